/*
 * Screen that lists a student's current reprint-card records, with pull-to-refresh, an apply
 * button and a menu entry for the history screen. onCreate resolves the account, school and people
 * from the local database and builds a ReprintCardLoader that reports back to this fragment.
 * onCreateView builds the list over a records list that the adapter shares. onResume and each pull
 * call requestCardRecord and set isLoading. Replies come back through onRequestSuccess or
 * onRequestFailure, which refill the shared list and clear isLoading. The row buttons and the
 * apply button read isLoading to ignore taps during a reload.
 */
package reprint.card;

import app.background.DialogClickListener;
import app.background.TaskDispatcher;
import app.core.EClassDatabase;
import app.dispatch4.JsonModelParser;
import app.epayment.MixedListAdapter;
import app.callback.ImageSelectCallback;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import android.app.AlertDialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReprintCardFragment extends Fragment implements View.OnClickListener, ReprintHistoryListener {
   public EClassDatabase dbHelper;
   public MyApplication app;
   public int accountId;
   public int studentId;
   public LocalizedOption student;
   public SchoolInfo account;
   public BilingualItem user;
   public FragmentManager fragmentManager;
   public View rootView;
   public View footerView;
   /**
    * Boxed flag, set to TRUE when a record request starts and to FALSE when a reply is handled.
    * Taps here and in ReprintActionClickListener are ignored while it is TRUE.
    */
   public Boolean isLoading;
   public PullToRefreshListView listView;
   /**
    * This is the same list object the adapter was built with, so it is changed in place with clear
    * and addAll rather than replaced.
    */
   public ArrayList records;
   public MixedListAdapter adapter;
   public ProgressDialogFragment loadingDialog;
   public ReprintCardLoader service;
   public JsonModelParser recordParser;

   public ReprintCardFragment() {
      this.isLoading = Boolean.FALSE;
   }

   /**
    * Handles both a record list and a cancel confirmation. With CurrentReprintCardRecord the list
    * is replaced in place. With CancelSuccess the progress dialog is dismissed and a fresh record
    * request starts, whose reply comes back here. A result with neither key leaves records
    * unchanged but still updates the footer and adapter below.
    */
   @Override
   public final void onRequestSuccess(JSONObject result) {
      try {
         if (result.has("CurrentReprintCardRecord")) {
            JSONArray recordArray = result.getJSONArray("CurrentReprintCardRecord");
            Objects.toString(recordArray);
            ArrayList parsedRecords = JsonModelParser.parseCardApplications(recordArray);
            parsedRecords.toString();
            this.records.clear();
            this.records.addAll(parsedRecords);
         } else if (result.has("CancelSuccess")) {
            this.loadingDialog.dismiss();
            this.listView.setRefreshing(true);
            this.service.requestCardRecord();
            this.isLoading = Boolean.TRUE;
         }
      } catch (JSONException e) {
         // A missing or malformed array ends here, which leaves records as they were, and the
         // footer and adapter updates below still run.
         e.printStackTrace();
      }

      // The apply footer shows only when there are no records; a single record is enough to remove
      // it.
      if (this.records.size() > 0) {
         this.listView.getRefreshableView().removeFooterView(this.footerView);
      } else {
         this.listView.getRefreshableView().getFooterViewsCount();
         // The footer is added only while the list has exactly one footer, so a second empty reply
         // does not add it twice: count 1, add, count 2, skip.
         if (this.listView.getRefreshableView().getFooterViewsCount() == 1) {
            this.listView.getRefreshableView().addFooterView(this.footerView, null, false);
         }
      }

      this.adapter.notifyDataSetChanged();
      // TaskDispatcher with code 9 is posted to the list with a 1000 ms delay, so it runs after
      // this reply's list changes.
      this.listView.postDelayed(new TaskDispatcher(this, 9), 1000L);
      this.isLoading = Boolean.FALSE;
   }

   @Override
   public final void onClick(View view) {
      // Only the footer's apply button is wired to this listener, and taps during a load are
      // ignored.
      if (view.getId() == R.id.bt_reprint_application && !this.isLoading) {
         Fragment fragment = new ReprintCardApplicationFragment();
         Bundle bundle = new Bundle();
         bundle.putInt("AppAccountID", this.accountId);
         bundle.putInt("AppStudentID", this.studentId);
         fragment.setArguments(bundle);
         FragmentTransaction transaction = this.fragmentManager.beginTransaction();
         transaction.replace(R.id.fl_main_container, fragment, "ReprintCardApplicationFragment");
         transaction.addToBackStack(null);
         transaction.commit();
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      BaseBundle arguments = this.getArguments();
      // Without arguments both IDs stay 0, and the database lookups below then use 0.
      if (arguments != null) {
         this.accountId = arguments.getInt("AppAccountID");
         this.studentId = arguments.getInt("AppStudentID");
      }

      this.app = (MyApplication)this.getActivity().getApplicationContext();
      EClassDatabase database = new EClassDatabase(this.getActivity());
      this.dbHelper = database;
      // An account must exist for accountId, because its schoolCode is read at once and it is
      // passed to the loader for the session ID.
      AccountInfo accountInfo = database.getAccount(this.accountId);
      this.account = this.dbHelper.getSchoolByCode(accountInfo.schoolCode);
      this.student = this.dbHelper.getParentByAccount(this.accountId);
      this.user = this.dbHelper.getStudent(this.studentId);
      this.fragmentManager = this.getActivity().getSupportFragmentManager();
      ReprintCardLoader loader = new ReprintCardLoader(this.app, accountInfo, this.account, this.student, this.user);
      this.service = loader;
      // The response handlers call back through listener cast to Fragment and
      // ReprintHistoryListener, so it is set here, before onResume sends any request.
      loader.listener = this;
      this.recordParser = new JsonModelParser(12);
      this.loadingDialog = new ProgressDialogFragment();
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.reprint_card_menu_item, menu);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.fragment_reprint_card, container, false);
      Toolbar toolbar = (Toolbar)this.rootView.findViewById(R.id.toolbar);
      // records and adapter are created here rather than in onCreate, so replies must not arrive
      // before the view exists; the first request is sent from onResume.
      this.records = new ArrayList<>();
      this.adapter = new MixedListAdapter(this, this.records);
      this.listView = (PullToRefreshListView)this.rootView.findViewById(R.id.lv_reprint_card_list);
      View headerView = this.getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
      // The header is added with null data and is not selectable, so tapping it does nothing.
      this.listView.getRefreshableView().addHeaderView(headerView, null, false);
      this.listView.setAdapter(this.adapter);
      this.listView.setPullLabel(this.getString(R.string.pull_to_refresh));
      this.listView.setRefreshingLabel(this.getString(R.string.refreshing));
      this.listView.setReleaseLabel(this.getString(R.string.release_to_refresh));
      // A pull asks the school for the records again; the reply comes back to onRequestSuccess.
      this.listView.setOnRefreshListener(refreshView -> {
         this.service.requestCardRecord();
         this.isLoading = Boolean.TRUE;
      });
      toolbar.setTitle(R.string.reprint_card);
      AppCompatActivity activity = (AppCompatActivity)this.getActivity();
      activity.setSupportActionBar(toolbar);
      ActionBar actionBar = activity.getSupportActionBar();
      actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
      actionBar.setDisplayHomeAsUpEnabled(true);
      // The footer is inflated here but not attached; onRequestSuccess attaches it when there are
      // no records.
      this.footerView = this.getActivity().getLayoutInflater().inflate(R.layout.reprint_card_application_item, null);
      ((Button)this.footerView.findViewById(R.id.bt_reprint_application)).setOnClickListener(this);
      return this.rootView;
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Home opens the drawer and reprint_history opens the history screen. Any other item goes
      // to the superclass.
      if (itemId != android.R.id.home) {
         if (itemId != R.id.reprint_history) {
            return super.onOptionsItemSelected(item);
         }
         Fragment fragment = new ReprintCardHistoryFragment();
         Bundle bundle = new Bundle();
         bundle.putInt("AppAccountID", this.accountId);
         bundle.putInt("AppStudentID", this.studentId);
         fragment.setArguments(bundle);
         FragmentTransaction transaction = this.fragmentManager.beginTransaction();
         transaction.replace(R.id.fl_main_container, fragment, "ReprintCardHistoryFragment");
         transaction.addToBackStack(null);
         transaction.commit();
         return true;
      }
      ((MainActivity)this.getActivity()).openDrawer();
      return true;
   }

   @Override
   public final void onResume() {
      super.onResume();
      ((MainActivity)this.getActivity()).setCheckedNavItem(31, 0);
      // Each return to this screen reloads the records: the spinner is shown and isLoading stays
      // TRUE until a reply is handled.
      this.listView.setRefreshing(true);
      this.service.requestCardRecord();
      this.isLoading = Boolean.TRUE;
   }

   @Override
   public final void onRequestFailure() {
      // loadingDialog's dialog is dereferenced, so it must exist before any failure arrives. It is
      // dismissed only when showing.
      this.listView.onRefreshComplete();
      this.isLoading = Boolean.FALSE;
      if (this.loadingDialog.getDialog() != null && this.loadingDialog.getDialog().isShowing()) {
         this.loadingDialog.dismiss();
      }
      // Every failure shows a send_fail alert, and its confirm button goes to DialogClickListener
      // with code 5 and this fragment.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      builder.setMessage(R.string.send_fail);
      builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 5));
      builder.setCancelable(true);
      builder.create().show();
   }
}
