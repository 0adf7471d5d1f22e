/*
 * Binds the single row at the top of the home list: the toolbar, the student's name and class, an
 * optional identity line, a round portrait, the school banner and navigation icon, the school
 * subtitle, and the day's arrival and leave status. HomeFragment picks the layout and fills the
 * public fields before adding the section, and bindItem reads all of them. The attendance part
 * turns a comma-separated code pair into a localized label and color. It then places the time,
 * label and remark in different views, depending on attendanceMode and the detailed flag.
 */
package app.home;

import app.background.ViewUtils;

import imageloader.SchoolImageLoader;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.SchoolInfo;

import app.model2.AppUtils;

import app.core.SurveyDao;

import app.attendance.AttendanceStatusInfo;

import com.android.volley.toolbox.ImageLoader;

import app.callback.CreationExtras;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.audio.AudioPlayer;

import app.section.ListSection;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.regex.PatternSyntaxException;

public final class HomeHeaderSection extends ListSection {
    /**
     * Used for the toolbar, resources, strings and Glide, and must be an AppCompatActivity for the
     * support action bar calls.
     */
    public AppCompatActivity activity;
    public Context context;

    public BilingualItem homeInfo;
    public SchoolInfo studentInfo;
    public AccountInfo accountInfo;
    public AttendanceStatusInfo attendanceStatusInfo;

    // 0 = hidden, 1 = full day, 2 = morning only
    public int attendanceMode;

    public HomeHeaderSection(int layoutId) {
        super(layoutId);
    }

    @Override
    public final int getContentCount() {
        // Exactly one row: the whole header is a single item built from the layout passed to the
        // constructor.
        return 1;
    }

    @Override
    public final ViewHolder createItemHolder(View view) {
        return new HomeHeaderViewHolder(view);
    }

    @Override
    public final void bindItem(ViewHolder rawHolder, int position) {
        HomeHeaderViewHolder holder = (HomeHeaderViewHolder) rawHolder;
        Toolbar toolbar = holder.toolbar;
        // On every bind the title is cleared and this toolbar becomes the support action bar, so
        // its menu icon acts as the Up item that HomeFragment handles by opening the drawer.
        toolbar.setTitle("");
        AppCompatActivity activity = this.activity;
        activity.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(com.ralravik.eclass.R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        BilingualItem homeInfo = this.homeInfo;

        String name2 = homeInfo.getLocalizedName();
        // The class line is the localized name, a spaced hyphen, then sortOrder2.
        String className = name2 + " - " + homeInfo.sortOrder2;
        String studentFullName = homeInfo.getLocalizedTitle();

        holder.nameTextView.setText(studentFullName);
        holder.classTextView.setText(className);

        // The identity note is picked by app language and made visible only when non-empty; an
        // empty value leaves the view as the layout set it.
        String identity = AppUtils.getAppLanguage().equals("en") ? homeInfo.noteZh : homeInfo.noteEn;

        if (!identity.isEmpty()) {
            TextView identityText = holder.identityTextView;
            identityText.setVisibility(View.VISIBLE);
            identityText.setText(identity);
        }

        AudioPlayer audioPlayer = AudioPlayer.getInstance(activity);
        audioPlayer.getClass();

        SchoolInfo studentInfo = this.studentInfo;

        // The photo URL joins the school's intranet URL and the stored photo path with a slash.
        String studentPhotoUrl = studentInfo.intranetUrl + "/" + homeInfo.detailEn;

        if (!studentPhotoUrl.isEmpty()) {
            // Glide shows the loading drawable while fetching, caches with its automatic disk
            // strategy and crops the image to a circle.
            com.bumptech.glide.RequestBuilder requestBuilder = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.get(activity)
                    .getRequestManagerRetriever()
                    .get(activity)
                    .load(studentPhotoUrl)
                    .placeholder(com.ralravik.eclass.R.drawable.loading);
            requestBuilder = (com.bumptech.glide.RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            com.bumptech.glide.RequestBuilder rounded = (com.bumptech.glide.RequestBuilder) requestBuilder.circleCrop();
            rounded.into(holder.portraitImageView);
        }

        String imageModeFlag = new SurveyDao(activity, 1).getSchoolFlag(studentInfo.schoolCode, "HideHomepageStudentPhotoIfNotUploaded");
        String placeholderPath = "/images/myaccount_personalinfo/samplephoto_official.png";

        // The border is hidden only when the school flag is "1" and the photo path is the sample
        // photo. Both branches set visibility because a reused holder may keep the earlier state.
        if (imageModeFlag != null && imageModeFlag.equals("1") && homeInfo.detailEn.equals(placeholderPath)) {
            holder.studentImageBorder.setVisibility(View.GONE);
        } else {
            holder.studentImageBorder.setVisibility(View.VISIBLE);
        }

        ImageLoader cache = AudioPlayer.getInstance(activity).imageLoader;
        MyApplication app = MyApplication.instance;
        // A loader is built on each bind from the account and school, and its callback must be set
        // before load is called.
        SchoolImageLoader placeholderGenerator = new SchoolImageLoader(this.accountInfo, studentInfo, app);
        // The banner and the navigation header icon are filled in asynchronously through the
        // SchoolImageLoader callback.
        CreationExtras request = new CreationExtras(24, this, holder.bannerImageView, cache, holder.navHeaderIconImageView);
        placeholderGenerator.callback = request;
        placeholderGenerator.load();

        // The subtitle uses the English school name for "en" and the Chinese name for any other
        // language.
        String localizedSubtitle = AppUtils.getAppLanguage().equals("en") ? studentInfo.englishName : studentInfo.chineseName;

        holder.navSubtitleTextView.setText(localizedSubtitle);

        AttendanceStatusInfo attendanceStatus = this.attendanceStatusInfo;
        // With no status, as when HomeFragment passes null, binding stops here and the attendance
        // views keep what they already show.
        if (attendanceStatus == null) return;

        // The local names differ from the fields they read: leaveStatus holds leaveTime, leaveTime
        // holds leaveRemark, and attendStatus holds arriveRemark.
        String attendTime = attendanceStatus.arriveTime;
        String leaveStatus = attendanceStatus.leaveTime;
        String statusString = attendanceStatus.statusCodes;
        String leaveTime = attendanceStatus.leaveRemark;
        String attendStatus = attendanceStatus.arriveRemark;
        boolean isArrivalTimeEnabled = attendanceStatus.detailedMode;
        String[] statusTokens;
        String latestArrivalStatusSymbol = "";
        String latestLeaveStatusSymbol = "";
        try {
            // Trace: "T,ELPM" gives a late arrival and an early leave. "P" alone sets the arrival
            // symbol, then index 1 throws and is caught, and the leave symbol stays empty.
            statusTokens = statusString.split(",");
            latestArrivalStatusSymbol = statusTokens[0];
            latestLeaveStatusSymbol = statusTokens[1];
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        Resources resources = activity.getResources();
        // Both colors start black, so an unknown symbol keeps black with a null label.
        int arrivalStatusTextColor = resources.getColor(R.color.black);
        int leaveStatusTextColor = resources.getColor(R.color.black);

        String arrivalDisplayStatusText = null;
        String leaveDisplayStatusText = null;

        // Arrival symbols map to a label and color: P is on time, P_include_late is in, A is
        // absent, T is late and O is outing. The symbols are distinct, so at most one of these
        // checks matches.
        if (latestArrivalStatusSymbol.equals("P")) {
            arrivalDisplayStatusText = activity.getString(R.string.onTime);
            arrivalStatusTextColor = resources.getColor(R.color.black);
        }

        if (latestArrivalStatusSymbol.equals("P_include_late")) {
            arrivalDisplayStatusText = activity.getString(R.string.in);
            arrivalStatusTextColor = resources.getColor(R.color.black);
        }

        if (latestArrivalStatusSymbol.equals("A")) {
            arrivalDisplayStatusText = activity.getString(R.string.absent);
            arrivalStatusTextColor = resources.getColor(R.color.absent_color);
        }

        if (latestArrivalStatusSymbol.equals("T")) {
            arrivalDisplayStatusText = activity.getString(R.string.late);
            arrivalStatusTextColor = resources.getColor(R.color.late_color_for_home);
        }

        if (latestArrivalStatusSymbol.equals("O")) {
            arrivalDisplayStatusText = activity.getString(R.string.outing);
            arrivalStatusTextColor = resources.getColor(R.color.outing_color);
        }

        // ELAM and ELPM both give early leave, NL_display_status gives out in black, and NL leaves
        // the label null.
        if (latestLeaveStatusSymbol.equals("ELAM")) {
            leaveDisplayStatusText = activity.getString(R.string.early_leave);
            leaveStatusTextColor = resources.getColor(R.color.earlyleave_color);
        }

        if (latestLeaveStatusSymbol.equals("ELPM")) {
            leaveDisplayStatusText = activity.getString(R.string.early_leave);
            leaveStatusTextColor = resources.getColor(R.color.earlyleave_color);
        }

        if (latestLeaveStatusSymbol.equals("NL")) {
        }

        if (latestLeaveStatusSymbol.equals("NL_display_status")) {
            leaveDisplayStatusText = activity.getString(R.string.out);
            leaveStatusTextColor = resources.getColor(R.color.black);
        }

        int attendanceMode = this.attendanceMode;
        TextView attendStatusTextView = holder.attendStatusTextView;
        TextView attendTimeTextView = holder.attendTimeTextView;
        // Mode 1 shows arrival and leave, and mode 2 shows arrival only. Mode 0 comes with the
        // layout without attendance and sets nothing here.
        if (attendanceMode == 1) {
            TextView leaveStatusTextView = holder.leaveStatusTextView;
            TextView leaveTimeTextView = holder.leaveTimeTextView;
            // Detailed mode sets all four views to size 18 and joins each label to its time in one
            // view.
            if (isArrivalTimeEnabled) {
                attendTimeTextView.setTextSize(18.0f);
                leaveTimeTextView.setTextSize(18.0f);
                attendStatusTextView.setTextSize(18.0f);
                leaveStatusTextView.setTextSize(18.0f);

                // A "---" time shows the label alone, and a null label clears the view. Otherwise
                // the time is followed by the label in parentheses, or shown bare when there is no
                // label.
                if (attendTime.equals("---")) {
                    attendTimeTextView.setText(arrivalDisplayStatusText);
                } else {
                    if (arrivalDisplayStatusText == null) {
                        attendTimeTextView.setText(attendTime);
                    } else {
                        arrivalDisplayStatusText = ViewUtils.concatThree("(", arrivalDisplayStatusText, ")");
                        attendTimeTextView.setText(attendTime + arrivalDisplayStatusText);
                    }
                }
                // A "---" remark leaves the status view untouched.
                if (!attendStatus.equals("---")) {
                    attendStatusTextView.setText(attendStatus);
                    attendStatusTextView.setTextColor(activity.getResources().getColor(R.color.black));
                }
                // The leave text is built like the arrival text but is always drawn in black,
                // ignoring leaveStatusTextColor.
                if (leaveStatus.equals("---")) {
                    leaveStatusTextView.setText(leaveDisplayStatusText);
                    leaveStatusTextView.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    if (leaveDisplayStatusText == null) {
                        leaveStatusTextView.setText(leaveStatus);
                        leaveStatusTextView.setTextColor(activity.getResources().getColor(R.color.black));
                    } else {
                        leaveDisplayStatusText = ViewUtils.concatThree("(", leaveDisplayStatusText, ")");
                        leaveStatusTextView.setText(leaveStatus + leaveDisplayStatusText);
                        leaveStatusTextView.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                }
                // A "---" remark clears the view so no earlier text stays.
                if (!leaveTime.equals("---")) {
                    leaveTimeTextView.setText(leaveTime);
                } else {
                    leaveTimeTextView.setText("");
                }
            } else {
                // Plain mode keeps the time and label apart: the time view gets the time, and the
                // status view gets the label in parentheses with its color. With a "---" time, the
                // label goes into the time view instead.
                if (attendTime.equals("---")) {
                    attendTimeTextView.setText(arrivalDisplayStatusText);
                    attendTimeTextView.setTextColor(arrivalStatusTextColor);
                } else {
                    if (arrivalDisplayStatusText == null) {
                        attendTimeTextView.setText(attendTime);
                        attendStatusTextView.setText(arrivalDisplayStatusText);
                        attendStatusTextView.setTextColor(arrivalStatusTextColor);
                    } else {
                        arrivalDisplayStatusText = ViewUtils.concatThree("(", arrivalDisplayStatusText, ")");
                        attendTimeTextView.setText(attendTime);
                        attendStatusTextView.setText(arrivalDisplayStatusText);
                        attendStatusTextView.setTextColor(arrivalStatusTextColor);
                    }
                }
                // With a "---" leave time, the leave label is written into leaveTimeTextView in
                // its color, and leaveStatusTextView is left as is.
                if (leaveStatus.equals("---")) {
                    leaveTimeTextView.setText(leaveDisplayStatusText);
                    leaveTimeTextView.setTextColor(leaveStatusTextColor);
                } else {
                    if (leaveDisplayStatusText == null) {
                        leaveTimeTextView.setText(leaveStatus);
                        leaveStatusTextView.setText(leaveDisplayStatusText);
                        leaveStatusTextView.setTextColor(leaveStatusTextColor);
                    } else {
                        leaveDisplayStatusText = ViewUtils.concatThree("(", leaveDisplayStatusText, ")");
                        leaveTimeTextView.setText(leaveStatus);
                        leaveStatusTextView.setText(leaveDisplayStatusText);
                        leaveStatusTextView.setTextColor(leaveStatusTextColor);
                    }
                }
            }
        } else if (attendanceMode == 2) {
            // Morning mode follows the plain arrival rules; a null label is set as it is, which
            // clears the status view.
            if (attendTime.equals("---")) {
                attendTimeTextView.setText(arrivalDisplayStatusText);
                attendTimeTextView.setTextColor(arrivalStatusTextColor);
            } else {
                if (arrivalDisplayStatusText != null)
                    arrivalDisplayStatusText = ViewUtils.concatThree("(", arrivalDisplayStatusText, ")");
                attendTimeTextView.setText(attendTime);
                attendStatusTextView.setText(arrivalDisplayStatusText);
                attendStatusTextView.setTextColor(arrivalStatusTextColor);
            }
        }
    }
}
