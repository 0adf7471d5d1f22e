/*
 * Shows the student's borrowed library books in a pull-to-refresh list with a user-card header.
 * onCreate loads the account, student and school from the local database and builds a
 * ReprintHistoryViewHolder, which carries the request context and points back to this fragment
 * through its dialog field. onCreateView builds a type-0 BookListAdapter over the fragment's items
 * list and starts BackgroundTask code 9. onRefresh posts a request whose success goes to
 * BorrowedLoadCallback and whose failure goes to BorrowedFragmentCallback. onCreate must run
 * before onCreateView, because the adapter uses app, account and items.
 */
package com.ralravik.eclass.elibraryplus;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.BackgroundTask;
import app.background.ModeFilter;
import app.background.ViewUtils;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.model.UiUtils;
import app.core.EClassDatabase;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.store.SqliteStore;
import app.data.AppDataHelper;
import reprint.card.ReprintHistoryViewHolder;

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

import org.json.JSONObject;

public class BorrowedBooksFragment
        extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared by reference with the adapter's items, so whatever is placed here is what the list
     * binds.
     */
    public ArrayList items;
    public SchoolInfo account;
    public EClassDatabase accountStore;
    public int accountId;
    public BookListAdapter adapter;
    public MyApplication app;
    public ReprintHistoryViewHolder loader;
    public SqliteStore helper;
    public RecyclerView recyclerView;
    public BilingualItem studentRecord;
    public int studentId;
    public View rootView;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        // Without arguments both ids stay 0 and the database lookups below use 0.
        if (args != null) {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
        }
        MyApplication application = (MyApplication) getActivity().getApplicationContext();
        app = application;
        accountStore = new EClassDatabase(app);
        helper = new SqliteStore(app);
        accountStore.getAccount(accountId);
        studentRecord = accountStore.getStudent(studentId);
        // The school is found through the student's schoolCode, so studentRecord must be non-null
        // here.
        account = accountStore.getSchoolByCode(studentRecord.schoolCode);
        String sessionId = MyApplication.getSessionId(accountId, app);
        loader = new ReprintHistoryViewHolder(app, account, studentRecord, sessionId);
        // Lets the request callbacks reach this fragment; BorrowedFragmentCallback reads this
        // field on errors.
        loader.dialog = this;
        items = new ArrayList<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elibrary_plus_borrowed, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3, R.color.loading_color_4);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        BookListAdapter bookAdapter = new BookListAdapter(0);
        bookAdapter.filteredItems = new ArrayList<>();
        bookAdapter.filter = new ModeFilter(bookAdapter, 7);
        bookAdapter.items = items;
        bookAdapter.context = app;
        bookAdapter.appConfig = account;
        // filteredItems is a copy of items as it stands now, so later changes to items are not
        // reflected in it.
        bookAdapter.filteredItems.addAll(items);
        adapter = bookAdapter;
        adapter.fragment = this;
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        RecyclerViewHeader header = (RecyclerViewHeader) rootView.findViewById(R.id.header);
        header.attachTo(recyclerView);
        // The empty-list header starts hidden.
        rootView.findViewById(R.id.empty_list_item_header).setVisibility(View.GONE);
        UiUtils.bindUserCard(header, getActivity().getApplicationContext(), account, studentRecord);
        (new BackgroundTask(this, 9)).execute(new Void[0]);
        return rootView;

    }

    @Override
    public final void onRefresh() {
        // The spinner is shown up front; BorrowedFragmentCallback turns it off on failure.
        swipeRefresh.setRefreshing(true);
        ReprintHistoryViewHolder loader = this.loader;
        // The endpoint is built by ViewUtils.join from the school's intranet URL and the API path.
        String url = ViewUtils.join(new StringBuilder(), ((SchoolInfo) loader.school).intranetUrl, "eclassappapi/index.php");
        // The loader's fields are loosely typed and cast here: containerView holds the student
        // record, counter the request context, and dialogManager the application.
        int appStudentId = ((BilingualItem) loader.containerView).id;
        String sessionId = (String) loader.sessionId;
        AppDataHelper requestContext = (AppDataHelper) loader.counter;
        JSONObject requestBody = EClassRequestBuilder.buildBorrowedBooksRequest(appStudentId, requestContext, sessionId);
        JsonObjectRequest request = new JsonObjectRequest(url, requestBody, new BorrowedLoadCallback(loader), new BorrowedFragmentCallback(loader));
        // A 20 s timeout with one retry and backoff multiplier 1.0, which Volley applies by
        // raising the retry's timeout to 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        ToolbarHelper.addToRequestQueue((MyApplication) loader.dialogManager, request);
    }
}
