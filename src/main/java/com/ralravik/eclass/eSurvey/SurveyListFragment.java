/*
 * Shows one tab of a student's survey list. onCreate reads the account id, student id and
 * pageStatus from the arguments, then loads the parent, student, school and account rows from the
 * local database. onCreateView builds a survey-mode SurveyHolder over a list it shares with this
 * fragment, and chooses the empty-view art and text for the tab. onViewCreated first shows stored
 * surveys through BackgroundTask 8; only the tab with pageStatus 0 then asks the school server for
 * a fresh list. Pull-to-refresh also calls loadSurveys.
 */
package com.ralravik.eclass.eSurvey;

import handlers.BatchActionHandler;

import app.background.BackgroundTask;
import app.background.ViewUtils;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import app.data.AppDataHelper;

import app.epayment.BadgeHelper;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.net.ToolbarHelper;

import app.request.EClassRequestBuilder;

import app.callback.KeyedCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SurveyListFragment extends Fragment implements OnRefreshListener {
    public ConstraintLayout emptyView;
    public MyApplication app;
    public int studentId;
    public BadgeHelper surveyLoader;
    public EClassDatabase dbHelper;
    public SurveyDao requestHelper;
    public EClassRequestBuilder apiClient;
    public RecyclerView recyclerView;
    public SurveyHolder adapter;
    /**
     * This is the same list object the adapter reads, so filling it and notifying the adapter
     * updates the rows.
     */
    public ArrayList items;
    public SwipeRefreshLayout swipeRefresh;
    public int accountId;
    public LocalizedOption accountInfo;
    public SchoolInfo schoolInfo;
    public BilingualItem studentInfo;
    /**
     * Values 0 and 1 and any other value select different empty-view art and text. Only 0 also
     * requests the list from the server when the view is created.
     */
    public int pageStatus;

    /**
     * Builds the survey-list request with the parent's id for both user arguments and the
     * account's session id. It runs the JSON through AppDataHelper.encryptRequest with the app's
     * AES key and posts it to the school's intranet API. The response goes to KeyedCallback 5
     * together with the same helper, and errors go to BatchActionHandler 24.
     */
    public final void loadSurveys() {
        String sessionId = MyApplication.getSessionId(this.accountId, this.app);
        AppDataHelper appHelper = new AppDataHelper(this.app.getAesKey());
        int userId = this.accountInfo.id;
        JSONObject jSONObject = appHelper.encryptRequest(this.apiClient.buildSurveyListRequest(userId, userId, sessionId).toString());
        JsonObjectRequest request = new JsonObjectRequest(ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php"), jSONObject,
                new KeyedCallback(5, this, appHelper), new BatchActionHandler(this, 24));
        // The request's retry policy is replaced (30 s, one retry) before the request is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        ToolbarHelper.addToRequestQueue(this.app, request);
    }

    /**
     * Shows the stored surveys of this tab again (BackgroundTask 8), after the server's list was
     * stored.
     */
    public final void reloadList() {
        new BackgroundTask(this, 8).execute(new Void[0]);
    }

    /**
     * Nothing happens unless the parent is a SurveyPagerFragment. In that case its pager adapter
     * is notified so every tab can redraw.
     */
    public final void refreshParentList() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SurveyPagerFragment) {
            ((SurveyPagerFragment) parentFragment).pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.app = (MyApplication) this.getActivity().getApplicationContext();
        Bundle arguments = this.getArguments();
        // With no arguments, both ids and pageStatus stay 0, so the tab behaves as the all-surveys
        // tab.
        if (arguments != null) {
            this.accountId = arguments.getInt("AppAccountID");
            this.studentId = arguments.getInt("AppStudentID");
            this.pageStatus = arguments.getInt("PageStatus");
        }
        new AppDataHelper(this.app.getAesKey());
        this.dbHelper = new EClassDatabase(this.getActivity());
        this.requestHelper = new SurveyDao(this.app, 0);
        this.apiClient = new EClassRequestBuilder();
        this.accountInfo = this.dbHelper.getParentByAccount(this.accountId);
        this.studentInfo = this.dbHelper.getStudent(this.studentId);
        // The school is looked up by the student's school code, so the student must be loaded
        // first and must exist.
        this.schoolInfo = this.dbHelper.getSchoolByCode(this.studentInfo.schoolCode);
        AccountInfo account = this.dbHelper.getAccount(this.accountId);
        // surveyLoader is built last because it needs the account, school, student and parent rows
        // loaded above.
        this.surveyLoader = new BadgeHelper(account, this.schoolInfo, this.studentInfo, this.accountInfo, this.app);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_esurvey, viewGroup, false);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_swipe_refresh);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_esurvey);
        this.emptyView = (ConstraintLayout) view.findViewById(R.id.cl_empty_view);
        ImageView emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
        TextView emptyText = (TextView) view.findViewById(R.id.tv_empty);
        int n = this.pageStatus;
        if (n == 0) {
            emptyImage.setImageResource(R.drawable.empty_survey_all);
            emptyText.setText(this.app.getString(R.string.esurvey_no_survey));
        } else if (n == 1) {
            emptyImage.setImageResource(R.drawable.empty_survey_pending);
            emptyText.setText(this.app.getString(R.string.esurvey_no_survey_pending));
        } else {
            emptyImage.setImageResource(R.drawable.empty_survey_completed);
            emptyText.setText(this.app.getString(R.string.esurvey_no_finish_survey));
        }
        // The new list is stored in this fragment and given to the adapter as the same object.
        ArrayList list = this.items = new ArrayList<>();
        SurveyHolder surveyAdapter = new SurveyHolder(0);
        surveyAdapter.items = list;
        // SurveyHolder casts this field back to SurveyListFragment when it creates survey holders.
        surveyAdapter.context = this;
        // Dates print as year-month-day in the device's default locale, for example 2-digit month
        // and day after a 4-digit year.
        surveyAdapter.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.adapter = surveyAdapter;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(this.adapter);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3,
                R.color.loading_color_4);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Stored surveys are requested before any network call, so the list can fill from local
        // data first.
        new BackgroundTask(this, 8).execute(new Void[0]);
        if (this.pageStatus == 0) {
            this.loadSurveys();
        }
    }

    @Override
    public final void onRefresh() {
        this.loadSurveys();
    }

}
