/*
 * Shows one student's stored RensaTec sick leaves grouped by year and pulls fresh ones from the
 * school's web service. onCreate takes the account and student ids from the arguments and loads
 * the student and the student's school. onCreateView wires the list, pull-to-refresh and add
 * button, then shows the stored rows before starting a sync. sync posts an encrypted Volley
 * request. refresh rebuilds the list sections from loadRecords, which reads the leave rows and
 * then each leave's disease and symptom rows. sickLeaveDb and listAdapter live for the whole
 * fragment and are reused by every refresh.
 */
package com.ralravik.eclass.rensatec;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.data.AppDataHelper;
import app.model.BilingualItem;
import app.model.DiseaseType;
import app.model.ReportSummary;
import app.model.SymptomType;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.rensatec.AgreementErrorHandler;
import app.rensatec.RecordAdapter;
import app.request.EClassRequestBuilder;
import app.sickleave.SickLeaveController;
import app.section.SectionListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The RensaTec sick records of a student, opened from the drawer (nav_rensatec) or a "rensaTecMain"
 * push message: the sick leaves stored in rensatec_sick_leave, newest year first, one RecordAdapter
 * section per year with the diseases and symptoms of each leave. The button adds a record
 * (RensaTecAddRecordActivity). Opening the screen or pulling the list asks the school for the
 * records (sync); AgreementErrorHandler hands the reply to BackgroundTask (case 20), which stores
 * it and calls refresh(false). refresh reads the stored records again.
 */
public class RensaTecSickRecordFragment extends Fragment {

    public MyApplication app;
    /**
     * Reused by every loadRecords call, which opens it before querying the leave, disease and
     * symptom tables.
     */
    public PushMessageDb sickLeaveDb;
    /**
     * Loaded by studentId. Its schoolCode selects school, and its id goes into the sync request.
     */
    public BilingualItem student;
    /**
     * Its intranetUrl is the base of the sync request URL.
     */
    public SchoolInfo school;
    /**
     * Both ids stay 0 when the fragment has no arguments.
     */
    public int accountId;
    public int studentId;

    /**
     * Null until onCreateView runs. refresh returns at once while it is null, so a refresh before
     * the view exists changes nothing.
     */
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Created once and kept. refresh empties and refills its sections instead of replacing the
     * adapter.
     */
    public final SectionListAdapter listAdapter = new SectionListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            accountId = arguments.getInt("AppAccountID");
            studentId = arguments.getInt("AppStudentID");
        }
        // getActivity() must be non-null here, so onCreate relies on the fragment being attached.
        app = (MyApplication) getActivity().getApplicationContext();
        sickLeaveDb = new PushMessageDb(app, 1);
        EClassDatabase database = new EClassDatabase(app);
        student = database.getStudent(studentId);
        // The student row is dereferenced here, so a student must exist for studentId before the
        // school can be looked up.
        school = database.getSchoolByCode(student.schoolCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rensatec_sick_record, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.nav_rensatec));
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        emptyView = (TextView) rootView.findViewById(R.id.tv_rensatec_no_record);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_rensatec_sick_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(listAdapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_rensatec_sick_record);
        // A pull starts a new sync. sync turns the spinner on itself.
        refreshLayout.setOnRefreshListener(this::sync);
        Button addButton = (Button) rootView.findViewById(R.id.btn_rensatec_add_record);
        // The add screen gets the same account and student ids, so a new record belongs to this
        // student.
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), RensaTecAddRecordActivity.class);
            intent.putExtra("AppAccountID", accountId);
            intent.putExtra("AppStudentID", studentId);
            startActivity(intent);
        });
        // Stored rows are shown first with the spinner left turning. sync then asks for newer
        // data, and the later refresh(false) stops the spinner.
        refresh(true);
        sync();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(0, R.id.nav_rensatec);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here. Every other item goes to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        ((MainActivity) getActivity()).openDrawer();
        return true;
    }

    /** Asks the school for the student's sick leaves; the reply is stored and shown (see above). */
    public final void sync() {
        refreshLayout.setRefreshing(true);
        // The controller gets the app, its AES key, the student and this fragment.
        SickLeaveController controller = new SickLeaveController(app, app.getAesKey(), student, this);
        JSONObject request = EClassRequestBuilder.buildRensaTecSickLeaveListRequest(student.id,
                MyApplication.getSessionId(accountId, app));
        // The request JSON is turned into a string and encrypted with the app's AES key. The
        // resulting JSON object is the POST body.
        JSONObject body = new AppDataHelper(app.getAesKey()).encryptRequest(request.toString());
        // The same handler object is both the success listener and the error listener of the
        // request.
        AgreementErrorHandler handler = new AgreementErrorHandler(controller, 0);
        // intranetUrl is joined directly to the API path, so it must end with a slash for the URL
        // to be well formed.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(school.intranetUrl + "eclassappapi/index.php", body, handler, handler);
        // Volley's DefaultRetryPolicy waits 20000 ms on the first try. It retries once, and with a
        // backoff multiplier of 1.0 the retry waits 40000 ms (20000 + 20000 × 1.0).
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }

    /**
     * Lists the stored records again; loading tells whether the refresh spinner keeps turning (a
     * sync with the school still running).
     */
    public final void refresh(boolean loading) {
        // Before onCreateView there are no views to fill, so nothing is rebuilt.
        if (rootView == null) {
            return;
        }
        // Clearing first keeps repeated refreshes from stacking duplicate sections.
        listAdapter.removeAllSections();
        RecordAdapter section = null;
        for (ReportSummary record : loadRecords()) {
            // This grouping depends on the query's Year DESC order, which keeps one year's rows
            // together. For example, years 2024, 2024, 2023 give a section "2024" with two records
            // and a section "2023" with one.
            if (section == null || section.year != record.sickCount) {
                section = new RecordAdapter(R.layout.rensatec_sick_record_header, R.layout.rensatec_sick_record_footer,
                        R.layout.rensatec_sick_record_item);
                section.context = getContext();
                section.year = record.sickCount;
                section.records = new ArrayList();
                listAdapter.addSection(String.valueOf(section.year), section);
            }
            section.records.add(record);
        }
        listAdapter.notifyDataSetChanged();
        // The empty message shows only when no stored record produced a section.
        emptyView.setVisibility(listAdapter.sections.isEmpty() ? View.VISIBLE : View.GONE);
        refreshLayout.setRefreshing(loading);
    }

    /**
     * The student's sick leaves, newest sick date first, as BackgroundTask stores them: startDate
     * the leave date, endDate the sick date, sickCount the year, details the diseases and items
     * the symptoms.
     */
    public final ArrayList<ReportSummary> loadRecords() {
        // ids runs parallel to records: ids.get(i) is the local AppSickLeaveID of records.get(i),
        // used to find that leave's diseases and symptoms.
        ArrayList<ReportSummary> records = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        sickLeaveDb.openDatabase();
        Cursor cursor = sickLeaveDb.database.rawQuery(
                "SELECT * FROM rensatec_sick_leave WHERE AppStudentID = ? ORDER BY Year DESC, SickDate DESC",
                new String[] {String.valueOf(studentId)});
        while (cursor.moveToNext()) {
            ReportSummary record = new ReportSummary();
            // total holds SickLeaveID, absentCount holds eClassLeaveID, and otherCount holds the
            // student id. These fields are reused for values their names don't describe.
            record.total = cursor.getInt(cursor.getColumnIndex("SickLeaveID"));
            // Both dates go through parseNullableDate, because either column may be empty.
            record.startDate = PushMessageDb.parseNullableDate(cursor.getString(cursor.getColumnIndex("LeaveDate")));
            record.endDate = PushMessageDb.parseNullableDate(cursor.getString(cursor.getColumnIndex("SickDate")));
            record.sickCount = cursor.getInt(cursor.getColumnIndex("Year"));
            record.absentCount = cursor.getInt(cursor.getColumnIndex("eClassLeaveID"));
            record.otherCount = studentId;
            record.details = new ArrayList();
            record.items = new ArrayList();
            records.add(record);
            ids.add(cursor.getInt(cursor.getColumnIndex("AppSickLeaveID")));
        }
        // The leave cursor is closed before the per-leave queries. For n leaves there are 2n + 1
        // queries in all.
        cursor.close();
        for (int i = 0; i < records.size(); i++) {
            String[] args = new String[] {String.valueOf(ids.get(i))};
            Cursor diseases = sickLeaveDb.database.rawQuery("SELECT * FROM rensatec_disease WHERE AppSickLeaveID = ?", args);
            while (diseases.moveToNext()) {
                DiseaseType disease = new DiseaseType();
                disease.key = diseases.getString(diseases.getColumnIndex("DiseaseCode"));
                // The label comes from the row's Other column, next to the disease code.
                disease.label = diseases.getString(diseases.getColumnIndex("Other"));
                records.get(i).details.add(disease);
            }
            diseases.close();
            Cursor symptoms = sickLeaveDb.database.rawQuery("SELECT * FROM rensatec_symptom WHERE AppSickLeaveID = ?", args);
            while (symptoms.moveToNext()) {
                SymptomType symptom = new SymptomType();
                symptom.key = symptoms.getString(symptoms.getColumnIndex("SymptomCode"));
                symptom.label = symptoms.getString(symptoms.getColumnIndex("Other"));
                records.get(i).items.add(symptom);
            }
            symptoms.close();
        }
        // This runs only once every cursor of this read has been closed.
        PushMessageDb.releaseAfterInsert();
        return records;
    }
}
