/*
 * Lists a student's homework and class homework photos, reloads them on demand, and on one page
 * mode lets the user pick a date range. onCreate reads the arguments, looks up the student and
 * school in the local database, wires a RequestHelper and sets a default range covering the last
 * seven days. onCreateView builds the list, header and date fields, and onViewCreated starts a
 * BackgroundTask. The from/to year, month and day fields and the yyyy-MM-dd strings are shared
 * state: DateFieldClickListener reads them to seed the picker, and DatePickerListener writes them
 * and then calls isValidRange and onRefresh.
 */
package com.ralravik.eclass.homework;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.BackgroundTask;
import app.background.RequestHelper;
import app.background.ViewUtils;

import app.model.BaseRecord;
import app.model.BilingualEntry;
import app.model.BilingualItem;
import app.model.Notification2;
import app.model.NoticeEntry;
import app.model.SchoolInfo;
import app.model.UiUtils;

import app.callback.MultiCallback;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.data.AppDataHelper;
import app.dispatch3.SwitchDispatcher;
import app.model2.AppUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.shared.TaggedHandler;
import com.google.android.material.snackbar.Snackbar;
import app.dispatch4.JsonModelParser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkFragment extends Fragment implements OnRefreshListener {
	public int sortId = 0;
	public int accountId;
	public int studentId;
	/**
	 * These are -1 until onCreate fills them. Months are zero-based, as in Calendar and
	 * DatePickerDialog.
	 */
	public int fromYear = -1;
	public int fromMonth = -1;
	public int fromDay = -1;
	public int toYear = -1;
	public int toMonth = -1;
	public int toDay = -1;
	public int pageStatus;
	public String fromDate;
	public String toDate;
	/**
	 * Holds the from-date set in onCreate; later changes to fromDate leave it as it was.
	 */
	public String defaultFromDate;
	public EClassDatabase dataStore;
	public LocalDataStore repository;
	public MyApplication application;
	public SchoolInfo account;
	public BilingualItem student;
	public RequestHelper requestHelper;
	public ArrayList homeworkItems;
	public SwipeRefreshLayout swipeRefreshLayout;
	public View rootView;
	public TextView fromDateView;
	public TextView toDateView;
	public com.ralravik.eclass.homework.HomeworkAdapter adapter;
	public RecyclerView recyclerView;

	/**
	 * Compares fromDate with toDate. A from-date later than the to-date shows the invalid-duration
	 * snackbar, a gap over 31 days shows the over-limit one, and in either case only dateView, the
	 * field just edited, turns the absent colour. A gap of exactly 31 passes.
	 */
	public static boolean isValidRange(HomeworkFragment fragment, TextView dateView) {
		boolean isValidRange = false;
		if (AppUtils.isDateOnOrBefore(fragment.fromDate, fragment.toDate) == false) {
			Snackbar snackbar = Snackbar.make(fragment.rootView, fragment.rootView.getResources().getText(R.string.ehomework_invalid_duration), Snackbar.LENGTH_LONG);
			((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
			snackbar.show();
			dateView.setTextColor(fragment.getResources().getColor(R.color.absent_color));
		} else if (AppUtils.daysBetween(fragment.fromDate, fragment.toDate) > 31) {
			Snackbar snackbar = Snackbar.make(fragment.rootView, fragment.rootView.getResources().getText(R.string.ehomework_duration_over_limit), Snackbar.LENGTH_LONG);
			((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
			snackbar.show();
			dateView.setTextColor(fragment.getResources().getColor(R.color.absent_color));
		} else {
			// Both fields go back to gray on success, because the other field may still be red
			// from an earlier failed pick.
			fragment.fromDateView.setTextColor(fragment.getResources().getColor(R.color.gray));
			fragment.toDateView.setTextColor(fragment.getResources().getColor(R.color.gray));
			isValidRange = true;
		}
		return isValidRange;
	}

	/**
	 * Parses a yyyy-MM-dd string, formats it with AppUtils.formatChatDate and appends the weekday
	 * in the default locale, for example (Mon) in English. application must already be set, so
	 * onCreate has to run first.
	 */
	public final String formatDateLabel(String date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat day = new SimpleDateFormat("(E)");
		String result = "";
		try {
			Date parsed = fmt.parse(date);
			Timestamp ts = new Timestamp(parsed.getTime());
			String chatDate = AppUtils.formatChatDate(ts, application, Boolean.FALSE, Boolean.FALSE);
			result = chatDate + day.format(parsed);
		} catch (ParseException e) {
			// an unparseable date gives an empty label
		}
		return result;
	}

	/**
	 * Kind 3 opens the homework web page in this activity, kind 6 opens the image activity, and
	 * any other kind does nothing.
	 */
	public final void openItem(BaseRecord item) {
		int kind = item.kind;
		if (kind == 3) {
			NoticeEntry i = (NoticeEntry) item;
			Bundle args = new Bundle();
			// The page URL is the item's title with the app language added as the parLang
			// parameter; sequence is passed as the homework ID.
			args.putString("HomeworkURL", i.title + "&parLang=" +AppUtils.getAppLanguage());
			args.putInt("AppHomeworkID", i.sequence);
			HomeworkWebFragment webFragment = new HomeworkWebFragment();
			webFragment.setArguments(args);
			UiUtils.hideKeyboard(application, getView());
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();
			AppUtils.setFragmentAnimations(tr);
			// Back returns to this list because of addToBackStack. The EHomeworkWebViewFragment
			// tag lets the web fragment be found by tag.
			tr.replace(R.id.fl_main_container, webFragment, "EHomeworkWebViewFragment");
			tr.addToBackStack(null);
			tr.commit();
		} else if (kind == 6) {
			Notification2 i = (Notification2) item;
			Intent intent = new Intent(getActivity(), EHomeworkImageActivity.class);
			// The title is used as the image path, which EHomeworkImageActivity passes on to its
			// fragment.
			intent.putExtra("imagePath", i.title);
			getActivity().startActivity(intent);
		}
	}

	public final void notifyParentAdapter() {
		Fragment parentFragment = getParentFragment();
		// Only a HomeworkPagerFragment parent is notified; with any other parent or none, nothing
		// happens.
		if (parentFragment instanceof HomeworkPagerFragment) {
			HomeworkPagerFragment pager = (HomeworkPagerFragment) parentFragment;
			pager.pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt reads a missing key as 0. With no arguments at all, the four fields keep
		// their defaults.
		Bundle saved = getArguments();
		if (saved != null) {
			accountId = saved.getInt("AppAccountID");
			studentId = saved.getInt("AppStudentID");
			pageStatus = saved.getInt("PageStatus");
			sortId = saved.getInt("ToDoSortID");
		}

		application = (MyApplication) getActivity().getApplicationContext();
		dataStore = new EClassDatabase(application);
		repository = new LocalDataStore(application,2);
		// The student is loaded before the school because its schoolCode selects the school
		// record. onRefresh later takes the intranet URL from that school record.
		dataStore.getAccount(accountId);
		student = dataStore.getStudent(studentId);
		account = dataStore.getSchoolByCode(student.schoolCode);
		String sessionId = MyApplication.getSessionId(accountId, application);
		// The helper holds everything onRefresh reads: school, student, session, the encoder used
		// for encryptRequest, and the application used to reach the request queue. refreshListener
		// and fragment point back to this fragment.
		RequestHelper helper = new RequestHelper();
		helper.application = application;
		helper.school = account;
		helper.student = student;
		helper.sessionId = sessionId;
		helper.encoder = new AppDataHelper(application.getAesKey());
		helper.requestBuilder = new EClassRequestBuilder();
		helper.dataStore = new LocalDataStore(application, 2);
		helper.wrapper = new JsonModelParser(12);
		requestHelper = helper;
		helper.refreshListener = this;
		helper.fragment = this;
		homeworkItems = new ArrayList();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar today = Calendar.getInstance();
		toYear = today.get(Calendar.YEAR);
		toMonth = today.get(Calendar.MONTH);
		toDay = today.get(Calendar.DAY_OF_MONTH);
		// The to-date is today, and the from-date is seven days earlier. Calendar.add rolls back
		// across month and year ends, so the 3rd of a month gives a day late in the previous
		// month.
		toDate = format.format(today.getTime());
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_YEAR, -7);
		fromYear = from.get(Calendar.YEAR);
		fromMonth = from.get(Calendar.MONTH);
		fromDay = from.get(Calendar.DAY_OF_MONTH);
		fromDate = format.format(from.getTime());
		defaultFromDate = fromDate;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ehomework, container, false);
		recyclerView = rootView.findViewById(R.id.ehomework_recycler_view);
		swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

		recyclerView.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(llm);

		// The adapter is given homeworkItems itself, so refilling that list and calling
		// notifyDataSetChanged updates the rows.
		adapter = new com.ralravik.eclass.homework.HomeworkAdapter(homeworkItems, application);
		// fragment is set only after the adapter exists, which is why ItemClickListener checks it
		// for null.
		adapter.fragment = this;
		recyclerView.setAdapter(adapter);

		swipeRefreshLayout.setOnRefreshListener(this);

		RecyclerViewHeader header = rootView.findViewById(R.id.header);
		header.attachTo(recyclerView);

		View emptyHeaderView = rootView.findViewById(R.id.empty_header_view);

		View header_layout = rootView.findViewById(R.id.date_input_card_view);
		// The date range card appears only when pageStatus is 2; otherwise fromDateView and
		// toDateView stay null and no date listeners are attached.
		if (pageStatus == 2) {
			header_layout.setVisibility(View.VISIBLE);
			if (pageStatus == 2) {
				fromDateView = rootView.findViewById(R.id.from_date_input_text_view);
				toDateView = rootView.findViewById(R.id.to_date_input_text_view);
				String fromDateStr = formatDateLabel(fromDate);
				fromDateView.setText(fromDateStr);
				String toDateStr = formatDateLabel(toDate);
				toDateView.setText(toDateStr);

				// Mode 0 edits the from field and mode 1 the to field.
				DateFieldClickListener fromDateClickListener = new DateFieldClickListener(this,0);
				fromDateView.setOnClickListener(fromDateClickListener);
				DateFieldClickListener toDateClickListener = new DateFieldClickListener(this,1);
				toDateView.setOnClickListener(toDateClickListener);
			}
		} else {
			header_layout.setVisibility(View.GONE);
		}

		View emptyListReminder = rootView.findViewById(R.id.empty_list_item_header);
		// The reminder shows the state of homeworkItems at view creation; this method does not
		// update it afterwards.
		if (homeworkItems.size() > 0) {
			emptyListReminder.setVisibility(View.GONE);
		} else {
			emptyListReminder.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The load starts only after the view and adapter exist.
		BackgroundTask backgroundTask = new BackgroundTask(this, 14);
		backgroundTask.execute(new Void[0]);
	}

	@Override
	public final void onRefresh() {
		// The spinner is turned on here, and both requests are queued without waiting for each
		// other.
		swipeRefreshLayout.setRefreshing(true);

		// Homework list request
		RequestHelper helper = requestHelper;
		int userId = ((BilingualItem) helper.student).id;
		StringBuilder builder = new StringBuilder();
		SchoolInfo school = (SchoolInfo) helper.school;
		// Both requests go to the school's intranetUrl followed by eclassappapi/index.php.
		String url = ViewUtils.appendTwoStrings(builder, school.intranetUrl, "eclassappapi/index.php");
		JSONObject request = new JSONObject();
		try {
			String sessionId = (String) helper.sessionId;
			// If building the request throws JSONException, the empty JSONObject created above is
			// encrypted and sent instead.
			request = EClassRequestBuilder.buildHomeworkListRequest(sessionId, userId, userId, school);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject encodedRequest = ((AppDataHelper) helper.encoder).encryptRequest(request.toString());
		JsonObjectRequest listRequest = new JsonObjectRequest(url, encodedRequest, (Response.Listener) new TaggedHandler(helper), new SwitchDispatcher(helper, 25));
		// Volley uses a 20 s first timeout and allows one retry; the 1.0 backoff multiplier raises
		// the retry's timeout to 40 s.
		listRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		ToolbarHelper.addToRequestQueue((MyApplication) helper.application, listRequest);

		// Homework image request
		RequestHelper helper2 = requestHelper;
		String imageUrl = ViewUtils.appendTwoStrings(new StringBuilder(), ((SchoolInfo) helper2.school).intranetUrl, "eclassappapi/index.php");
		String sessionId = (String) helper2.sessionId;
		BilingualEntry user = (BilingualItem) helper2.student;
		JSONObject imageRequest = ToolbarHelper.createBaseRequest((EClassRequestBuilder) helper2.requestBuilder);
		JSONObject requestBody = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		try {
			// The image request names the GetHomeworkImageForApp method and targets the student's
			// id.
			eClassRequest.put("RequestMethod", "GetHomeworkImageForApp");
			eClassRequest.put("RequestID", "RequestID");
			eClassRequest.put("SessionID", sessionId);
			requestBody.put("TargetUserID", user.id);
			eClassRequest.put("Request", requestBody);
			imageRequest.put("eClassRequest", eClassRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageRequest.toString();
		AppDataHelper encoder = (AppDataHelper) helper2.encoder;
		// Unlike the list request, this one falls back to the plain JSON when the helper has no
		// encoder.
		JSONObject encodedImageRequest = encoder == null ? imageRequest : encoder.encryptRequest(imageRequest.toString());
		JsonObjectRequest imagesRequest = new JsonObjectRequest(imageUrl, encodedImageRequest, new MultiCallback(helper2, 10), new SwitchDispatcher(helper2, 19));
		// This request has a 60 s first timeout and one retry, which waits up to 120 s under the
		// same backoff rule.
		imagesRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
		ToolbarHelper.addToRequestQueue((MyApplication) helper2.application, imagesRequest);
	}
}
