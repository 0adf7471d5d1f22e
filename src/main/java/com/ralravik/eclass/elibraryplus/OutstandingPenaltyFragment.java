/*
 * Lists a student's outstanding eLibrary Plus penalties in a pull-to-refresh RecyclerView with a
 * header, and shows the overall penalty total. onCreate builds a ReprintHistoryViewHolder loader
 * from the student, school and session id and points it back at this fragment. onCreateView wires
 * the adapter to the penaltys list, starts an initial background load and shows the stored total.
 * onRefresh builds and queues a Volley request for the penalty records, using the values the
 * loader holds.
 */
package com.ralravik.eclass.elibraryplus;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.BackgroundTask;
import app.background.ModeFilter;
import app.background.ViewUtils;
import app.data.AppDataHelper;
import app.core.EClassDatabase;
import app.net.ToolbarHelper;
import reprint.card.ReprintHistoryViewHolder;
import app.model.SchoolInfo;
import app.model.BilingualItem;
import app.store.SqliteStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OutstandingPenaltyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public ReprintHistoryViewHolder penaltyLoader;
    public RecyclerView recyclerView;
    public View v;

    public TextView overallPenaltyTextView;
    public ArrayList penaltys;
    public BookListAdapter penaltyAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;

    public int accountId, studentId;
    public MyApplication myApplication;
    public EClassDatabase db;
    public SqliteStore settings;
    public SchoolInfo appConfig;
    public BilingualItem studentInfo;

    public void updateOverallPenalty() {
        // The total comes from the "MyPrefsFile" preferences, under the student's typeCode
        // followed by "_OverallOutstandingPenalty". It is 0 when nothing has been stored yet.
        float oap = myApplication.getSharedPreferences("MyPrefsFile", 0).getFloat(studentInfo.typeCode + "_OverallOutstandingPenalty", 0);
        // Float text formatting is used, so a stored 12.5 shows as "$12.5" and a stored 0 shows as
        // "$0.0".
        String oapStr = "$" + String.valueOf(oap);
        overallPenaltyTextView.setText(oapStr);
        // Only a strictly positive total takes absent_color; zero or a negative value stays black.
        if (oap > 0) // If has penalty
            overallPenaltyTextView.setTextColor(myApplication.getResources().getColor(R.color.absent_color));
        else
            overallPenaltyTextView.setTextColor(myApplication.getResources().getColor(R.color.black));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments
        Bundle extras = this.getArguments();
        if (extras != null) {
            accountId = extras.getInt("AppAccountID");
            studentId = extras.getInt("AppStudentID");
        }

        myApplication = (MyApplication) getActivity().getApplicationContext();
        db = new EClassDatabase(myApplication);
        settings = new SqliteStore(myApplication);

        db.getAccount(accountId);
        studentInfo = db.getStudent(studentId);
        // studentInfo is dereferenced without a null check, so the student must exist in the local
        // database. The school is found by the student's school code.
        appConfig = db.getSchoolByCode(studentInfo.schoolCode);

        String lgr = MyApplication.getSessionId(accountId, myApplication);

        penaltyLoader = new ReprintHistoryViewHolder(myApplication, appConfig, studentInfo, lgr);
        // The loader is created once per fragment, not once per view, and is given this fragment
        // through penaltyFragment.
        penaltyLoader.penaltyFragment = this;

        // The list is created once here and shared by reference with the adapter in onCreateView,
        // so it outlives any single view.
        penaltys = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_elibrary_plus_outstanding_penalty, container, false);

        recyclerView = v.findViewById(R.id.recycler_view);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        overallPenaltyTextView = v.findViewById(R.id.overall_penalty_text_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3, R.color.loading_color_4);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        penaltyAdapter = new BookListAdapter(1);
        penaltyAdapter.filteredItems = new ArrayList<>();
        penaltyAdapter.filter = new ModeFilter(penaltyAdapter, 8);
        // items is the same list object as penaltys. filteredItems is a separate list that starts
        // as a copy of whatever penaltys holds at this moment.
        penaltyAdapter.items = penaltys;
        penaltyAdapter.context = myApplication;
        penaltyAdapter.appConfig = appConfig;
        penaltyAdapter.filteredItems.addAll(penaltys);
        penaltyAdapter.fragment = this;
        recyclerView.setAdapter(penaltyAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerViewHeader header = (RecyclerViewHeader) v.findViewById(R.id.header);
        // Attaching the header to the RecyclerView makes it appear above the list.
        header.attachTo(recyclerView);

        // Call Initial Load
        new BackgroundTask(this, 10).execute();

        // Display Penalty
        updateOverallPenalty();

        return v;
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on here; nothing in this method switches it off.
        swipeRefreshLayout.setRefreshing(true);

        // Request the outstanding penalty records
        ReprintHistoryViewHolder loader = penaltyLoader;
        // The endpoint is the school's intranetUrl joined with "eclassappapi/index.php".
        String url = ViewUtils.join(new StringBuilder(), ((SchoolInfo) loader.school).intranetUrl, "eclassappapi/index.php");
        int userId = ((BilingualItem) loader.containerView).id;
        String sessionId = (String) loader.sessionId;
        // The steps below add {"eClassRequest":{"Request":{"TargetUserID":<user
        // id>},"RequestMethod":"GetELibPlusOutstandingPenalty","SessionID":<session id>}} to the
        // base object built from the session id.
        JSONObject requestJson = ToolbarHelper.createRequestJson(loader.sessionId);
        JSONObject request = new JSONObject();
        JSONObject eClassRequest = new JSONObject();
        try {
            request.put("TargetUserID", userId);
            eClassRequest.put("Request", request);
            eClassRequest.put("RequestMethod", "GetELibPlusOutstandingPenalty");
            eClassRequest.put("SessionID", sessionId);
            requestJson.put("eClassRequest", eClassRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppDataHelper encryptor = (AppDataHelper) loader.counter;
        // When loader.counter holds an AppDataHelper, the whole JSON text is encrypted; when it is
        // null, the plain JSON is sent.
        JSONObject payload = encryptor != null ? encryptor.encryptRequest(requestJson.toString()) : requestJson;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, payload, new BorrowedFragmentCallback(loader), new PenaltyLoadCallback(loader));
        // Initial timeout of 20000 ms, one retry, and a backoff multiplier of 1.0, so the retry's
        // timeout grows to 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        // The request goes to the queue of the application held in loader.dialogManager.
        ToolbarHelper.addToRequestQueue((MyApplication) loader.dialogManager, jsonRequest);
    }
}
