/*
 * Shows one tab of a student's announcements as a pull-to-refresh list inside a parent
 * AnnouncementFragment. The PageStatus argument picks the tab. onCreate fills the shared
 * announcements list from the local database, and onCreateView builds the student header, the sort
 * buttons and the adapter. onResume and onRefresh start one SyncTask per recipient group.
 * reloadAnnouncements refills the list in the order given by the parent's topFirst flag, which the
 * pin and date buttons set before they reload. updateEmptyView keeps a single footer that shows a
 * tab-specific empty or no-search message when the list has no items.
 */
package com.ralravik.eclass.announcement;

import app.background.ItemClickHandler;
import app.background.RecordListAdapter;
import app.background.SyncTask;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.data.AppDataHelper;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import app.dispatch4.JsonModelParser;

import app.request.EClassRequestBuilder;

import app.notification.NoticeScrollListener;

import app.audio.AudioPlayer;

import com.android.volley.toolbox.ImageLoader;

import app.epayment.BadgeHelper;

import app.net.ToolbarHelper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.util.ArrayList;

public class AnnouncementListFragment extends Fragment implements OnRefreshListener {
    public MyApplication app;

    /**
     * Shared item list: filled in onCreate, given to the adapter in onCreateView, then cleared and
     * refilled in place by reloadAnnouncements.
     */
    public ArrayList announcements;
    public SwipeRefreshLayout swipeRefresh;
    public EClassDatabase dbHelper;
    public AppDataHelper apiHelper;
    /**
     * accountId, studentId and pageStatus come from the fragment arguments and stay 0 when no
     * arguments are given.
     */
    public int accountId;
    public int studentId;
    /**
     * Selects the tab: 0 loads group "S"; 1 and 2 load school news or groups "C"/"M" depending on
     * the school type; any other value loads teacher comments.
     */
    public int pageStatus;

    public BadgeHelper dataLoader;
    public SurveyDao settings;
    public AccountInfo account;
    public LocalizedOption userRecord;
    public BilingualItem student;
    public SchoolInfo schoolRecord;

    public ImageButton pinButton;
    public ImageButton dateButton;

    public View rootView;
    public ListView listView;
    /**
     * headerView carries the student details and the sort buttons, while emptyHeaderView is a
     * plain coloured spacer; the code below never attaches both at the same time.
     */
    public View headerView;
    public View emptyHeaderView;
    /**
     * Footer for an empty list: inflated and coloured in onCreate, attached later by
     * updateEmptyView.
     */
    public View emptyView;
    public RecordListAdapter adapter;

    public FragmentManager fragmentManager;

    public JsonModelParser formatter;
    public EClassRequestBuilder requestBuilder;
    public AppDataHelper apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getInt("AppAccountID");
            studentId = bundle.getInt("AppStudentID");
            pageStatus = bundle.getInt("PageStatus");
        }
        formatter = new JsonModelParser(12);
        requestBuilder = new EClassRequestBuilder();
        apiClient = new AppDataHelper(app.getAesKey());
        fragmentManager = getActivity().getSupportFragmentManager();
        dbHelper = new EClassDatabase(app);
        apiHelper = new AppDataHelper(app);
        settings = new SurveyDao(app, 1);
        // The account record must exist, because its schoolCode is read to find the school, and
        // the school's schoolType later picks the data source.
        account = dbHelper.getAccount(accountId);
        userRecord = dbHelper.getParentByAccount(accountId);
        student = dbHelper.getStudent(studentId);
        schoolRecord = dbHelper.getSchoolByCode(account.schoolCode);
        dataLoader = new BadgeHelper(account, schoolRecord, student, userRecord, app);
        announcements = new ArrayList<>();
        // The parent is cast to AnnouncementFragment without a check, so this fragment must be
        // nested in one; its topFirst flag chooses pinned-first or date order.
        Fragment parent = getParentFragment();

        // Example: with pageStatus 1, a school whose type is not "P" calls getAnnouncements with
        // 1, and a "P" school loads group "C" instead; pageStatus 2 does the same with 0 and "M".
        if (pageStatus == 0) {
            ArrayList announcementsFromDatabase = apiHelper.getSortedAnnouncementsByGroup("S", studentId, ((AnnouncementFragment) parent).topFirst);
            announcements.addAll(announcementsFromDatabase);
        } else if (pageStatus == 1) {
            if (!schoolRecord.schoolType.equals("P")) {
                ArrayList schoolNewsListFromDatabase = apiHelper.getAnnouncements(studentId, 1, ((AnnouncementFragment) parent).topFirst);
                announcements.addAll(schoolNewsListFromDatabase);
            } else {
                ArrayList announcementsFromDatabase = apiHelper.getSortedAnnouncementsByGroup("C", studentId, ((AnnouncementFragment) parent).topFirst);
                announcements.addAll(announcementsFromDatabase);
            }
        } else if (pageStatus == 2) {
            if (!schoolRecord.schoolType.equals("P")) {
                ArrayList schoolNewsListFromDatabase = apiHelper.getAnnouncements(studentId, 0, ((AnnouncementFragment) parent).topFirst);
                announcements.addAll(schoolNewsListFromDatabase);
            } else {
                ArrayList announcementsFromDatabase = apiHelper.getSortedAnnouncementsByGroup("M", studentId, ((AnnouncementFragment) parent).topFirst);
                announcements.addAll(announcementsFromDatabase);
            }
        } else {
            // getTeacherComments takes no sort flag, so the pin and date choice does not change
            // this tab's order.
            ArrayList teacherCommentsFromDatabase = apiHelper.getTeacherComments(studentId);
            announcements.addAll(teacherCommentsFromDatabase);
        }
        // The empty footer is built here, before any view exists, so that updateEmptyView can
        // attach it later; only its colours are set now, and its texts are set on each update.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item_new, null);
        TextView emptyListText = (TextView) emptyView.findViewById(R.id.empty_list_text);
        TextView emptyListSubtextText = (TextView) emptyView.findViewById(R.id.empty_list_subtext_text);
        RelativeLayout emptyListItem = (RelativeLayout) emptyView.findViewById(R.id.empty_list_item);
        emptyListItem.setBackgroundColor(getResources().getColor(R.color.announcement_background));
        emptyListText.setTextColor(getResources().getColor(R.color.announcement_empty_title));
        emptyListSubtextText.setTextColor(getResources().getColor(R.color.announcement_empty_subtitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_school_news_new, container, false);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.school_news_swipe_refresh);
        this.listView = (ListView) this.rootView.findViewById(R.id.lv_school_news_list);
        // Both headers are inflated without a parent because ListView.addHeaderView attaches them
        // itself.
        this.headerView = getActivity().getLayoutInflater().inflate(R.layout.announcement_list_header, null);
        this.emptyHeaderView = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
        View emptyHeaderBackground = this.emptyHeaderView.findViewById(R.id.list_empty_header_view);
        emptyHeaderBackground.setBackgroundColor(getResources().getColor(R.color.announcement_background));
        NetworkImageView UserImage = this.headerView.findViewById(R.id.iv_user_icon);
        TextView UserNameText = this.headerView.findViewById(R.id.tv_user_name);
        TextView UserClassText = this.headerView.findViewById(R.id.tv_user_class);
        this.pinButton = this.headerView.findViewById(R.id.ib_sorting_pin);
        this.dateButton = this.headerView.findViewById(R.id.ib_sorting_date);
        RelativeLayout sortButtonList = this.headerView.findViewById(R.id.rv_sorting_btn_list);
        UserNameText.setText(this.student.getLocalizedTitle());
        UserClassText.setText(this.student.getLocalizedName() + " - " + this.student.sortOrder2);
        ImageLoader imageCache = (AudioPlayer.getInstance(this.getContext())).imageLoader;
        // The photo path in detailEn is appended to the school's intranet URL; when detailEn is
        // empty, the bundled profile_pic is shown instead.
        String imageUrl = this.schoolRecord.intranetUrl + "/" + this.student.detailEn;
        if (!"".equals(this.student.detailEn)) {
            UserImage.setImageUrl(imageUrl, imageCache);
        } else {
            UserImage.setImageResource(R.drawable.profile_pic);
        }
        // Position 0 selects pin sort and 1 selects date sort, matching the switch in
        // SortButtonClickListener.
        this.pinButton.setOnClickListener(new SortButtonClickListener(this, 0));
        this.dateButton.setOnClickListener(new SortButtonClickListener(this, 1));
        Fragment parent = getParentFragment();

        // This runs before the adapter is created, so selectPinSort or selectDateSort only set the
        // button images and topFirst here; their reload is skipped by the adapter null check.
        if (parent != null) {
            if (((AnnouncementFragment) parent).topFirst) {
                selectPinSort();
            } else {
                selectDateSort();
            }
        }
        this.adapter = new RecordListAdapter(this, this.announcements);
        listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new NoticeScrollListener(this, 1));
        this.listView.setOnItemClickListener(new ItemClickHandler(this, 6));
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3, R.color.loading_color_4);
        // The spacer header is added first and cannot be selected; it stays unless the school flag
        // below allows the sort header.
        this.listView.addHeaderView(this.emptyHeaderView, null, false);
        // The header with the sort buttons can appear only when schoolNewsSupportOnTop is "1", and
        // then only if hasTopAnnouncements finds any for this student; a null flag keeps the
        // spacer.
        String schoolNewsSupportOnTop = this.settings.getSchoolFlag(this.schoolRecord.schoolCode, "schoolNewsSupportOnTop");
        if (schoolNewsSupportOnTop != null && schoolNewsSupportOnTop.equals("1")) {
            this.listView.removeHeaderView(headerView);
            this.listView.removeHeaderView(emptyHeaderView);
            if (apiHelper.hasTopAnnouncements(studentId)) {
                this.listView.addHeaderView(headerView, null, false);
            } else {
                this.listView.addHeaderView(emptyHeaderView, null, false);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Group "S" is always synced; "P" schools also sync "C" and "M", the groups that their
        // tabs 1 and 2 read.
        fetchAnnouncements("S");
        if(schoolRecord.schoolType.equals("P")) {
            fetchAnnouncements("C");
            fetchAnnouncements("M");
        }
        // The cast assumes the host activity is MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.setCheckedNavItem(2,0);
    }

    public void fetchAnnouncements(String recipient) {
        // Each call starts its own SyncTask for one recipient group, so onResume and onRefresh can
        // start up to three at once.
        SyncTask syncTask = new SyncTask(4,this, recipient);
        syncTask.execute();
    }

    /**
     * Rebuilds the current tab from the database in the parent's sort order. It then copies the
     * result into the adapter's unfiltered copy and stops the refresh spinner. Tabs above 2
     * reload teacher comments here.
     */
    public final void reloadAnnouncements() {
        Fragment parent = getParentFragment();
        int i = pageStatus;
        // The branches mirror onCreate's tab selection. Each one clears the list and notifies the
        // adapter, then refills the list, notifies again and refreshes the empty footer.
        if (i != 0) {
            if (i == 1) {
                if (!schoolRecord.schoolType.equals("P")) {
                    announcements.clear();
                    adapter.notifyDataSetChanged();
                    ArrayList announcements3 = apiHelper.getAnnouncements(studentId, 1, ((AnnouncementFragment)parent).topFirst);
                    announcements.addAll(announcements3);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                } else {
                    announcements.clear();
                    adapter.notifyDataSetChanged();
                    ArrayList sortedAnnouncements = apiHelper.getSortedAnnouncementsByGroup("C", studentId, ((AnnouncementFragment)parent).topFirst);
                    announcements.addAll(sortedAnnouncements);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            } else if (i == 2) {
                if (!schoolRecord.schoolType.equals("P")) {
                    announcements.clear();
                    adapter.notifyDataSetChanged();
                    ArrayList announcements3 = apiHelper.getAnnouncements(studentId, 0, ((AnnouncementFragment)parent).topFirst);
                    announcements.addAll(announcements3);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                } else {
                    announcements.clear();
                    adapter.notifyDataSetChanged();
                    ArrayList sortedAnnouncements = apiHelper.getSortedAnnouncementsByGroup("M", studentId, ((AnnouncementFragment)parent).topFirst);
                    announcements.addAll(sortedAnnouncements);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            } else {
                // Any pageStatus above 2 reloads teacher comments.
                announcements.clear();
                adapter.notifyDataSetChanged();
                ArrayList teacherComments = apiHelper.getTeacherComments(studentId);
                announcements.addAll(teacherComments);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        } else {
            announcements.clear();
            adapter.notifyDataSetChanged();
            ArrayList sortedAnnouncements = apiHelper.getSortedAnnouncementsByGroup("S", studentId, ((AnnouncementFragment)parent).topFirst);
            announcements.addAll(sortedAnnouncements);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }

        // The unfiltered copy that the search and page changes restore from.
        ArrayList items = adapter.allItems;
        // Clearing first makes the copy hold exactly the reloaded items instead of gaining
        // duplicates on every reload.
        items.clear();
        items.addAll(announcements);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Removes both headers and adds one back. With false it always adds the spacer; with true it
     * adds the sort header only when the student has top announcements, otherwise the spacer. It
     * does nothing before onCreateView has set listView.
     */
    public final void updateHeaderViews(Boolean isTop) {
        if (listView != null) {
            listView.removeHeaderView(headerView);
            listView.removeHeaderView(emptyHeaderView);
            if (!isTop) {
                listView.addHeaderView(emptyHeaderView, null, false);
            } else if (apiHelper.hasTopAnnouncements(studentId)) {
                listView.addHeaderView(headerView, null, false);
            } else {
                listView.addHeaderView(emptyHeaderView, null, false);
            }
        }
    }

    /**
     * Marks the date button active and swaps the white and grey icons. It then stores false in the
     * parent's topFirst and reloads once the adapter exists, so the reload reads the new order.
     */
    public final void selectDateSort() {
        dateButton.setSelected(true);
        pinButton.setSelected(false);
        dateButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_switch_date_white));
        pinButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_switch_pin_grey));

        Fragment parent = getParentFragment();
        ((AnnouncementFragment) parent).topFirst = false;
        if (adapter != null) reloadAnnouncements();
    }

    /**
     * Pinned-first counterpart of selectDateSort: the pin icon turns white and topFirst becomes
     * true before the reload.
     */
    public final void selectPinSort() {
        dateButton.setSelected(false);
        pinButton.setSelected(true);
        dateButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_switch_date_grey));
        pinButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_switch_pin_white));
        Fragment parent = getParentFragment();
        ((AnnouncementFragment) parent).topFirst = true;
        if (adapter != null) reloadAnnouncements();
    }

    /**
     * Attaches the empty footer once and resets its texts and image. It then picks the title by
     * precedence and shows the footer row only when the list is empty.
     */
    public final void updateEmptyView() {
        // Checking the footer count stops repeated calls from stacking copies of the same footer.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(emptyView, null, false);
        }

        if (emptyView != null) {
            RelativeLayout emptyListItem = (RelativeLayout) emptyView.findViewById(R.id.empty_list_item);
            ImageView emptyListImage = (ImageView) emptyView.findViewById(R.id.empty_list_image);
            TextView emptyListText = (TextView) emptyView.findViewById(R.id.empty_list_text);
            TextView emptyListSubtextText = (TextView) emptyView.findViewById(R.id.empty_list_subtext_text);
            ToolbarHelper.setTextFromResource(app, R.string.pull_to_refresh_announce, emptyListSubtextText);
            // Default title; the checks below may replace it.
            ToolbarHelper.setTextFromResource(app, R.string.no_message_announce, emptyListText);
            emptyListImage.setImageDrawable(app.getResources().getDrawable(R.drawable.p_sch_news));
            Fragment parent = getParentFragment();
            // Without a parent the method stops here, and the footer row keeps whatever visibility
            // it had before.
            if (parent == null) return;
            AnnouncementFragment parentFragment = (AnnouncementFragment) parent;
            // A non-empty search query switches the title to the no-search text.
            if (parentFragment.searchView != null) {
                if (parentFragment.searchView.getQuery().length() > 0) {
                    ToolbarHelper.setTextFromResource(app, R.string.no_search, emptyListText);
                }
            }

            // Tabs 1 and 2 of a "P" school have their own texts. Example: on tab 2 with a query
            // typed, no_message is set first and then replaced by no_search_message.
            if (this.pageStatus == 1) {
                if (this.schoolRecord.schoolType.equals("P")) {
                    ToolbarHelper.setTextFromResource(app, R.string.no_class_teacher_news, emptyListText);

                    if (parentFragment.searchView != null) {
                        if (parentFragment.searchView.getQuery().length() > 0) {
                            ToolbarHelper.setTextFromResource(app, R.string.no_search, emptyListText);
                        }
                    }
                }
            }
            else if (this.pageStatus == 2) {
                if (this.schoolRecord.schoolType.equals("P")) {
                    ToolbarHelper.setTextFromResource(app, R.string.no_message, emptyListText);
                    if (parentFragment.searchView != null) {
                        if (parentFragment.searchView.getQuery().length() > 0) {
                            ToolbarHelper.setTextFromResource(app, R.string.no_search_message, emptyListText);
                        }
                    }
                }
            }

            // The footer stays attached; only its row is hidden while the list has items.
            if (this.announcements.isEmpty()) {
                emptyListItem.setVisibility(View.VISIBLE);
            } else {
                emptyListItem.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Starts the same group syncs as onResume; setRefreshing(false) is called only in
        // reloadAnnouncements, not here.
        fetchAnnouncements("S");
        if (schoolRecord.schoolType.equals("P")) {
            fetchAnnouncements("C");
            fetchAnnouncements("M");
        }
    }
}
