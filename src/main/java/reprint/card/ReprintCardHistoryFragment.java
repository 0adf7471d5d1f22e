/*
 * Lists a student's reprint card applications in a pull-to-refresh list and reloads them each time
 * the fragment resumes. onCreate builds a ReprintCardLoader from the local database records and
 * registers this fragment as its listener. onCreateView must run before onResume because it
 * creates records, the adapter and the list that the request and its callback use.
 * onRequestSuccess parses the ReprintCardRecordHistory array, refills records in place, shows or
 * hides an empty-list footer, refreshes the adapter and posts a delayed TaskDispatcher. Pull and
 * row taps go to RefreshListener and ItemClickHandler.
 */
package reprint.card;

import app.background.ItemClickHandler;
import app.background.TaskDispatcher;
import app.core.EClassDatabase;
import app.dispatch4.JsonModelParser;
import app.epayment.MixedListAdapter;
import app.listener.RefreshListener;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.ReprintCardItem;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReprintCardHistoryFragment extends Fragment implements ReprintHistoryListener{

    // Model
    public EClassDatabase database;
    public SchoolInfo schoolSettings;
    public LocalizedOption classInfo;
    public BilingualItem studentInfo;
    public ReprintCardLoader loader;
    /**
     * Refilled in place on each response, so the adapter built on this list sees the new rows.
     */
    public ArrayList<ReprintCardItem> records;
    /**
     * Raw array from the last response that contained the history key.
     */
    public JSONArray recordsJson;
    public MixedListAdapter adapter;


    public JsonModelParser jsonParser;


    // UI
    public PullToRefreshListView listView;


    public MyApplication app;
    public View rootView;
    /**
     * Inflated once and attached as a footer only while the list is empty.
     */
    public View emptyFooterView;
    public FragmentManager fragmentManager;

    public int accountId;
    public int studentId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getInt("AppAccountID");
            studentId = bundle.getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        // Initiate database
        database = new EClassDatabase(getActivity());
        AccountInfo account = database.getAccount(accountId);
        schoolSettings = database.getSchoolByCode(account.schoolCode);
        classInfo = database.getParentByAccount(accountId);
        studentInfo = database.getStudent(studentId);
        fragmentManager = getActivity().getSupportFragmentManager();

        loader = new ReprintCardLoader(app, account, schoolSettings, classInfo, studentInfo);
        // Lets the loader's results reach onRequestSuccess and onRequestFailure.
        loader.listener = this;
        jsonParser = new JsonModelParser(12);
        emptyFooterView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
    }

    @Override
    public final View onCreateView(LayoutInflater mInflater, ViewGroup vg, Bundle savedInstanceState) {
        rootView = mInflater.inflate(R.layout.fragment_reprint_card_history, vg, false);
        // Toolbar
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reprint_card_history);
        AppCompatActivity act = (AppCompatActivity)getActivity();
        ToolbarHelper.setupToolbar(act, toolbar, R.drawable.ic_action_back, true);

        // ListView
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_reprint_card_history_list);
        records = new ArrayList<>();
        adapter = new MixedListAdapter(this, records);

        View listHeader = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
        // Added with isSelectable false, so taps on the header are not treated as item clicks.
        listView.getRefreshableView().addHeaderView(listHeader, null, false);
        listView.setAdapter(adapter);

        listView.setPullLabel(getString(R.string.pull_to_refresh));
        listView.setRefreshingLabel(getString(R.string.refreshing));
        listView.setReleaseLabel(getString(R.string.release_to_refresh));
        listView.setOnRefreshListener(new RefreshListener(this, 15));
        listView.setOnItemClickListener(new ItemClickHandler(this, 3));

        // records was just created empty, so a new view starts with the empty footer. A footer
        // count of 1 is taken to mean that footer is not yet attached, so it is added at most
        // once.
        if(records.isEmpty()) {
            if(listView.getRefreshableView().getFooterViewsCount() == 1)
                listView.getRefreshableView().addFooterView(emptyFooterView,null,false);
        }else{
            if(listView.getRefreshableView().getFooterViewsCount() == 2)
                listView.getRefreshableView().removeFooterView(emptyFooterView);
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads whenever the user comes back to this screen.
        listView.setRefreshing(true);
        loader.requestCardHistory();
    }

    @Override
    public final void onRequestSuccess(JSONObject json) {
        try{
            // A response without the key, or one that fails to parse before clear runs, leaves the
            // current rows as they are; a JSONException is only printed.
            if(json.has("ReprintCardRecordHistory")){
                recordsJson = json.getJSONArray("ReprintCardRecordHistory");
                ArrayList<ReprintCardItem> parsedRecords = jsonParser.parseCardApplications(recordsJson);
                records.clear();
                records.addAll(parsedRecords);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        if (records.size() > 0) {
            // removeFooterView just returns false when the footer is absent, so no count check is
            // needed here.
            listView.getRefreshableView().removeFooterView(emptyFooterView);
        } else {
            if (listView.getRefreshableView().getFooterViewsCount() == 1) {
                listView.getRefreshableView().addFooterView(emptyFooterView, null, false);
            }
        }

        // Called after both the list and the footer change, so the rows redraw with the new data.
        adapter.notifyDataSetChanged();
        // Runs TaskDispatcher with this fragment and code 10 on the UI thread one second after the
        // update.
        listView.postDelayed(new TaskDispatcher(this, 10), 1000L);
    }

    @Override
    public final void onRequestFailure() {

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and returns true to mark the event handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
