/*
 * Lists a student's reserved eLibrary Plus books in a pull-to-refresh RecyclerView, with the
 * student's card bound into the list header. onCreate builds a ReprintHistoryViewHolder loader
 * from the student, school and session id and gives it a reference to this fragment. onCreateView
 * wires the adapter to the reservedBooks list and starts an initial background load. onRefresh
 * builds and queues a Volley request for the reserved book records.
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
import app.model.UiUtils;
import app.store.SqliteStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ReservedBooksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public ReprintHistoryViewHolder reservedLoader;
    public RecyclerView recyclerView;
    public View v;

    public ArrayList reservedBooks;
    public BookListAdapter reservedAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;

    public int accountId, studentId;
    public MyApplication myApplication;
    public EClassDatabase db;
    public SqliteStore settings;
    public SchoolInfo appConfig;
    public BilingualItem studentInfo;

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
        // The student must exist in the local database, since studentInfo is dereferenced without
        // a check; the school is then found by the student's school code.
        appConfig = db.getSchoolByCode(studentInfo.schoolCode);

        String lgr = MyApplication.getSessionId(accountId, myApplication);

        reservedLoader = new ReprintHistoryViewHolder(myApplication, appConfig, studentInfo, lgr);
        // The loader is built once per fragment, and reservedFragment gives it this fragment.
        reservedLoader.reservedFragment = this;

        // The list is created once here and handed to the adapter by reference in onCreateView.
        reservedBooks = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_elibrary_plus_reserved, container, false);

        recyclerView = v.findViewById(R.id.recycler_view);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3, R.color.loading_color_4);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        reservedAdapter = new BookListAdapter(2);
        reservedAdapter.filteredItems = new ArrayList<>();
        reservedAdapter.filter = new ModeFilter(reservedAdapter, 9);
        // items and reservedBooks are one shared list. filteredItems is its own list and starts as
        // a copy of the current contents.
        reservedAdapter.items = reservedBooks;
        reservedAdapter.context = myApplication;
        reservedAdapter.appConfig = appConfig;
        reservedAdapter.filteredItems.addAll(reservedBooks);
        reservedAdapter.fragment = this;
        recyclerView.setAdapter(reservedAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerViewHeader header = (RecyclerViewHeader) v.findViewById(R.id.header);
        header.attachTo(recyclerView);
        // The header attached above the list is filled with the school configuration and the
        // student's details.
        UiUtils.bindUserCard(header, this.getActivity().getApplicationContext(), appConfig, studentInfo);

        // Call Initial Load
        new BackgroundTask(this, 11).execute();

        return v;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here and is not turned off anywhere in this method.
        swipeRefreshLayout.setRefreshing(true);

        // Request the reserved book records
        ReprintHistoryViewHolder loader = reservedLoader;
        // The request is posted to the school's intranetUrl joined with "eclassappapi/index.php".
        String url = ViewUtils.join(new StringBuilder(), ((SchoolInfo) loader.school).intranetUrl, "eclassappapi/index.php");
        int userId = ((BilingualItem) loader.containerView).id;
        String sessionId = (String) loader.sessionId;
        // The nested objects below give the base JSON an "eClassRequest" entry holding Request
        // {TargetUserID}, RequestMethod "GetELibPlusReservedBookRecord", and the SessionID.
        JSONObject requestJson = ToolbarHelper.createRequestJson(loader.sessionId);
        JSONObject request = new JSONObject();
        JSONObject eClassRequest = new JSONObject();
        try {
            request.put("TargetUserID", userId);
            eClassRequest.put("Request", request);
            eClassRequest.put("RequestMethod", "GetELibPlusReservedBookRecord");
            eClassRequest.put("SessionID", sessionId);
            requestJson.put("eClassRequest", eClassRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppDataHelper encryptor = (AppDataHelper) loader.counter;
        // The body is encrypted when loader.counter is set, and sent as plain JSON when it is
        // null.
        JSONObject payload = encryptor != null ? encryptor.encryptRequest(requestJson.toString()) : requestJson;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, payload, new PenaltyLoadCallback(loader), new BorrowedLoadCallback(loader));
        // One retry after a 20000 ms timeout; with a multiplier of 1.0, the retry's timeout
        // becomes 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        ToolbarHelper.addToRequestQueue((MyApplication) loader.dialogManager, jsonRequest);
    }
}
