/*
 * Dialog for muting group-message push notifications for a chosen number of hours. onCreate loads
 * the app user, its parent record and its school; if the school is missing, the dialog dismisses
 * itself and shows a toast. onViewCreated labels the hour choices by language and shows when the
 * current mute ends if the "groupMessageMutedTime" preference is set; otherwise it hides the
 * not-muted choice and the subtitle. It then wires the radio group and buttons to DownloadEntry
 * and ScriptResultCallback. updateState switches between the duration list and the yes/no
 * confirmation, and mutePushMessage sends the chosen hours in a Volley JSON request.
 */
package app.groupmessage;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.MultiCallback;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.data.AppDataHelper;
import app.model.GroupUserInfo;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.util.DateUtils2;
public class MuteAlertDialogFragment extends androidx.fragment.app.DialogFragment {
    public int appUserInfoId;
    /** The index of the chosen radio button, set by DownloadEntry. */
    public int selectedPosition;
    public RelativeLayout muteDialog;
    public RelativeLayout alertDialog;
    public RadioGroup muteRadioGroup;
    public GroupMessageListFragment listFragment;
    public Button cancelButton;
    public EClassRequestBuilder request;
    public GroupMessageDao database;
    public MyApplication app;
    public EClassDatabase schoolDatabase;
    public GroupUserInfo appUser;
    public LocalizedOption school;
    public Button noButton;
    public Button yesButton;
    public RelativeLayout subTitleLayout;
    public RelativeLayout muteRadioLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * Maps a radio position to hours, and the stored mute time decides the list. With a stored
     * time, position 0 is "0". Without one, the "0" entry is dropped and position is lowered by
     * one, so the same position still gives the same hours. Example: position 2 gives "2" in both
     * cases, as index 2 of seven entries or index 1 of six.
     */
    public void mutePushMessage(int position) {
        String tag = MyApplication.logTag;
        SharedPreferences preferences = this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String prefsDeviceId = preferences.getString("DeviceID", "");
        String[] muteOptions;
        if (preferences.getString("groupMessageMutedTime", null) != null) {
            muteOptions = new String[]{"0", "1", "2", "4", "8", "12", "24"};

        } else {
            muteOptions = new String[]{"1", "2", "4", "8", "12", "24"};
            position--;
        }
        EClassRequestBuilder requestBuilder = this.request;
        String selectedHours = muteOptions[position];
        GroupUserInfo userInfo = this.appUser;
        // The body starts from ToolbarHelper.createRequestJson with the builder made in onCreate;
        // a JSONException while adding fields is only printed, and the request is still sent.
        JSONObject json = ToolbarHelper.createRequestJson(requestBuilder);
        try {
            json.put("RequestMethod", "mutePushMessageByDeviceID");
            json.put("MuteHours", selectedHours);
            json.put("DeviceID", prefsDeviceId);
            json.put("IntranetUserID", userInfo.intranetUserId);
            json.put("SchoolCode", userInfo.schoolCode);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        tag = json.toString();
        tag = MyApplication.logTag;
        // The endpoint is read from the system property eclass.muteUrl, with a built-in fallback;
        // responses go to AppDataHelper mode 4 and errors to MultiCallback mode 23.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(System.getProperty("eclass.muteUrl", "https://messaging.example/webserviceapi/index.php?reqtype=json"), json, new AppDataHelper(this, 4), new MultiCallback(this, 23));

        // Volley retry policy with a 20 s initial timeout and one retry; under the multiplier 1.0
        // the retry's timeout grows to 40 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ToolbarHelper.addToRequestQueue(this.app, jsonRequest);
    }


    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.appUserInfoId = args.getInt("AppUserInfoID");
        }
        this.app = (MyApplication) getActivity().getApplicationContext();
        this.database = new GroupMessageDao(getActivity(), 1);
        this.schoolDatabase = new EClassDatabase(this.app);
        GroupUserInfo appUser = this.database.findUserInfoById(this.appUserInfoId);
        this.appUser = appUser;
        // The school code comes from the user's parent record, not from the user row.
        this.school = this.schoolDatabase.getParent(appUser.parentId);
        this.schoolDatabase.getAccount(this.school.sortOrder);
        String schoolCode = this.school.schoolCode;
        String key = this.app.getAesKey();

        new AppDataHelper(key);
        SchoolInfo schoolInfo = this.schoolDatabase.getSchoolByCode(schoolCode);
        // A missing school dismisses the dialog and shows a toast, but the rest of onCreate still
        // runs.
        if (schoolInfo == null) {
            dismiss();
            String message = getString(R.string.school_not_found);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        this.request = new EClassRequestBuilder();
        getActivity().getSupportFragmentManager();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_message_mute_alert_box, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout alertDialog = this.alertDialog = (RelativeLayout) view.findViewById(R.id.rl_group_mute_alert_dialog);
        RelativeLayout muteDialog = this.muteDialog = (RelativeLayout) view.findViewById(R.id.rl_group_mute_dialog);
        this.muteRadioLayout = (RelativeLayout) view.findViewById(R.id.rl_group_mute_radio_dialog);
        this.subTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_group_mute_dialog_subTitle);
        this.cancelButton = (Button) view.findViewById(R.id.btn_group_mute_dialog_cancel);
        this.noButton = (Button) view.findViewById(R.id.btn_group_mute_alert_dialog_no);
        this.yesButton = (Button) view.findViewById(R.id.btn_group_mute_alert_dialog_yes);
        TextView subTitleText = (TextView) view.findViewById(R.id.txt_group_mute_dialog_subTitle);
        RadioGroup muteRadioGroup = this.muteRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        RadioButton notMuteRadioButton = (RadioButton) view.findViewById(R.id.not_muted);
        RadioButton mute1HRadioButton = (RadioButton) view.findViewById(R.id.muted1H);
        RadioButton mute2HRadioButton = (RadioButton) view.findViewById(R.id.muted2H);
        RadioButton mute4HRadioButton = (RadioButton) view.findViewById(R.id.muted4H);
        RadioButton mute8HRadioButton = (RadioButton) view.findViewById(R.id.muted8H);
        RadioButton mute12HRadioButton = (RadioButton) view.findViewById(R.id.muted12H);
        RadioButton mute24HRadioButton = (RadioButton) view.findViewById(R.id.muted24H);

        // Only English uses the plural string for 2 to 24 hours; every other language uses the
        // singular for each choice.
        String appLanguage = AppUtils.getAppLanguage();
        mute1HRadioButton.setText("1 " + getString(R.string.group_mute_hour));
        if (appLanguage.equals("en")) {
            mute2HRadioButton.setText("2 " + getString(R.string.group_mute_hours));
            mute4HRadioButton.setText("4 " + getString(R.string.group_mute_hours));
            mute8HRadioButton.setText("8 " + getString(R.string.group_mute_hours));
            mute12HRadioButton.setText("12 " + getString(R.string.group_mute_hours));
            mute24HRadioButton.setText("24 " + getString(R.string.group_mute_hours));
        } else {
            mute2HRadioButton.setText("2 " + getString(R.string.group_mute_hour));
            mute4HRadioButton.setText("4 " + getString(R.string.group_mute_hour));
            mute8HRadioButton.setText("8 " + getString(R.string.group_mute_hour));
            mute12HRadioButton.setText("12 " + getString(R.string.group_mute_hour));
            mute24HRadioButton.setText("24 " + getString(R.string.group_mute_hour));
        }

        // The stored mute end, in the yyyy-MM-dd HH:mm:ss pattern, decides what the dialog shows.
        String groupMessageMutedTime = this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("groupMessageMutedTime", null);
        if (groupMessageMutedTime != null) {
            try {
                SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat formatterHour = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatterCompareDate = new SimpleDateFormat("yyyy-MM-dd");

                // Parsing the date
                Date compareDate = formatterCompareDate.parse(groupMessageMutedTime);
                // The same string is parsed twice. The date-only pattern reads just the leading
                // date and gives midnight of that day for the comparison, while the full pattern
                // keeps the hour and minute shown as HH:mm. A parse failure is only printed and
                // leaves the subtitle unset.
                Date settingDate = formatterDate.parse(groupMessageMutedTime);

                // Mute ends today, otherwise tomorrow
                if (DateUtils2.isSameDay(compareDate, new Date())) {
                    subTitleText.setText(getString(R.string.group_mute_until) + " " + formatterHour.format(settingDate));
                } else {
                    // Any stored day other than today is labelled tomorrow, followed by the HH:mm
                    // time.
                    subTitleText.setText(getString(R.string.group_mute_until) + " " + getString(R.string.group_mute_tomorrow) + " " + formatterHour.format(settingDate));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            float height = 305.0f;
            // Converts 305 dp to pixels with rounding; for example, density 1.5 gives 457.5 + 0.5,
            // so 458 px, and density 2 gives 610.
            int px = (int) ((getContext().getResources().getDisplayMetrics().density * height) + 0.5f);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, px);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.v_group_mute_dialog_subTitle_line);
            muteRadioLayout.setLayoutParams(layoutParams);
            // Hiding the not-muted choice matches the six-entry option list that mutePushMessage
            // uses when no mute time is stored.
            notMuteRadioButton.setVisibility(View.GONE);
            this.subTitleLayout.setVisibility(View.GONE);
        }

        // Cancel and No go to ScriptResultCallback modes 0 and 1 and Yes to mode 2, while
        // DownloadEntry receives radio changes together with the group.
        this.cancelButton.setOnClickListener(new ScriptResultCallback(this, 0));
        this.noButton.setOnClickListener(new ScriptResultCallback(this, 1));
        muteRadioGroup.setOnCheckedChangeListener(new DownloadEntry(this, muteRadioGroup));

        this.yesButton.setOnClickListener(new ScriptResultCallback(this, 2));
        // Starts on the duration list with the buttons enabled and no choice checked.
        updateState(false, false);
    }

    /**
     * Shows the confirmation (confirming) or the list of mute times; going back to the list clears
     * the choice. While the request is sent (requesting) the buttons are disabled. A failed request
     * comes back here with both false.
     */
    public void updateState(boolean confirming, boolean requesting) {
        alertDialog.setVisibility(confirming ? View.VISIBLE : View.GONE);
        muteDialog.setVisibility(confirming ? View.GONE : View.VISIBLE);
        if (!confirming) {
            // Clearing the check lets a later pick of the same duration register as a new check
            // change.
            muteRadioGroup.clearCheck();
        }
        yesButton.setEnabled(!requesting);
        noButton.setEnabled(!requesting);
    }
}
