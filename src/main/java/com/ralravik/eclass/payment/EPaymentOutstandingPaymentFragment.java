/*
 * Shows a student's outstanding e-payment items in a pull-to-refresh list, with their total and a
 * badge count. onCreate finds the student, school and session from the account database.
 * onCreateView then fills the list from the local e-payment tables on a background task. A pull
 * gesture runs refreshEPaymentRecord, which sends an AES-encoded request through Volley, saves the
 * returned balance in the parent fragment's preferences, replaces the local outstanding and
 * transaction tables, and reloads the list. The list, the adapter and the empty footer all work on
 * one shared ArrayList, and the badge, balance label, preferences and money sign are static
 * members of EPaymentFragment that this code relies on being set.
 */
package com.ralravik.eclass.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.fragment.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.EPaymentSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.OutstandingPayment;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.ralravik.eclass.utils.TransactionRecord;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPaymentOutstandingPaymentFragment extends Fragment {

	/**
	 * Encodes each request and decodes each response, using the key taken from the application in
	 * onCreate.
	 */
	private AESHandler aesHandler;
	private EOutstandingPaymentAdapter eOutstandingPaymentAdapter;
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private EPaymentSQLiteHandler myEPaymentSQLiteHandler;
	private JsonWriterHandler jsonWriterHandler;
	private Jsonparser jsonparser;

	private PullToRefreshListView lv_epayment_list;

	/**
	 * Read from the hosting MainActivity; appStudentID keys both the local tables and the stored
	 * balance preference.
	 */
	private int appAccountID;
	private int appStudentID;
	private TextView epayment_total;

	private MyApplication applicationContext;

	private View noitem_footer_view;
	private View fragmentView;

	private School school;

	private String sessionID;

	private Student student;

	/**
	 * Backing list for the adapter. It is cleared and refilled in place and never replaced, so the
	 * adapter sees each change after notifyDataSetChanged.
	 */
	ArrayList<OutstandingPayment> outstandingPaymentList;
	/**
	 * The parsed server results and the balance are kept as fields so the background tasks and
	 * callbacks created in refreshEPaymentRecord can read them.
	 */
	ArrayList<OutstandingPayment> outstandingPayments;
	ArrayList<TransactionRecord> transactionRecords;

	String balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast and the MainActivity casts below mean the fragment only works inside that
		// activity and with the custom application class.
		applicationContext = (MyApplication) getActivity()
				.getApplicationContext();
		// Records "epayment" as the current fragment tag on the application object.
		applicationContext.setFragmentTag("epayment");
		jsonWriterHandler = new JsonWriterHandler();
		jsonparser = new Jsonparser();
		String AESKey = applicationContext.getAESKey();
		aesHandler = new AESHandler(AESKey);
		myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		myEPaymentSQLiteHandler = new EPaymentSQLiteHandler(applicationContext);
		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		// The school is looked up from the student's school code, and its intranet URL later forms
		// the refresh request address.
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(student
				.getSchoolCode());
		sessionID = MyApplication.getSessionId(appAccountID, getActivity()
				.getApplicationContext());
		// Inflated once and reused, so generateNoitenFooterView can add and remove the very same
		// view by reference.
		noitem_footer_view = getActivity().getLayoutInflater().inflate(
				R.layout.empty_list_item, null);
		outstandingPaymentList = new ArrayList<OutstandingPayment>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_epayment_topay,
				container, false);
		epayment_total = (TextView) fragmentView
				.findViewById(R.id.epayment_total);

		// Loads the cached items off the main thread. onPostExecute runs on the main thread only
		// after onCreateView has returned, so the adapter and list assigned below already exist
		// when it uses them.
		new AsyncTask<String, String, String>() {
			// Rows are collected in the background into a separate list, so the shared list is
			// only touched on the main thread.
			ArrayList<OutstandingPayment> tempOutstandingPayments = new ArrayList<OutstandingPayment>();

			@Override
			protected String doInBackground(String... params) {
				tempOutstandingPayments
						.addAll(myEPaymentSQLiteHandler
								.getAllOutstandingPayment(appStudentID));
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				outstandingPaymentList.clear();
				outstandingPaymentList.addAll(tempOutstandingPayments);
				eOutstandingPaymentAdapter.notifyDataSetChanged();
				// The total and the counter are worked out only after the list has been refilled,
				// since both read its current contents.
				String epaymentTotal = generateTotalAmountToPay();
				String epayment_totalText = applicationContext.getResources().getString(
						R.string.epayment_total)
						+ " ";
				epayment_total.setText(epayment_totalText
						+ EPaymentFragment.getMoneySign() + epaymentTotal);
				updateOutStandingPaymentCounter();
				// Shows the balance stored by the last successful refresh for this student, or
				// 0.00 if none has been stored yet.
				EPaymentFragment.tv_account_balance.setText(
						EPaymentFragment.getMoneySign()
						+ EPaymentFragment.mPreferences.getString(
						"EPaymentBalance" + appStudentID,
						"0.00"));
				// The footer is updated after the list is refilled, so it is removed when cached
				// items exist.
				generateNoitenFooterView();
			}
		}.execute();

		eOutstandingPaymentAdapter = new EOutstandingPaymentAdapter(
				outstandingPaymentList);

		lv_epayment_list = (PullToRefreshListView) fragmentView
				.findViewById(R.id.lv_epaymenttopay_list);

		View emptyHeaderView = getActivity().getLayoutInflater().inflate(
				R.layout.list_empty_header, null);
		// The header is added before setAdapter, the order ListView required on older platform
		// versions, and is passed as not selectable.
		lv_epayment_list.getRefreshableView().addHeaderView(emptyHeaderView,
				null, false);
		lv_epayment_list.setAdapter(eOutstandingPaymentAdapter);

		lv_epayment_list.setPullLabel(getString(R.string.pull_to_refresh));
		lv_epayment_list.setRefreshingLabel(getString(R.string.refreshing));
		lv_epayment_list
				.setReleaseLabel(getString(R.string.release_to_refresh));

		// A pull stamps the current time as the last-updated label and then starts the network
		// refresh. The spinner stays until one of the response paths calls onRefreshComplete.
		lv_epayment_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Timestamp currentTimeStamp = new Timestamp(new Date()
								.getTime());
						String currentTimeLabel = GlobalFunction.formatDate(
								currentTimeStamp, applicationContext, true, true);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(currentTimeLabel);
						refreshEPaymentRecord();
					}
				});

		// Runs once on the still-empty list, so the empty footer shows until the cached load
		// finishes.
		generateNoitenFooterView();

		return fragmentView;
	}

	/**
	 * Sums the amount strings of all listed items and formats the result with two decimals. An
	 * empty list gives "0.00". Each amount must parse as a double, or parseDouble throws.
	 */
	private String generateTotalAmountToPay() {
		String epaymentTotal = "0.00";
		if (outstandingPaymentList.size() > 0) {
			// The sum starts at 0.01, and that 0.01 is taken away before formatting. For amounts
			// 10.50 and 4.25 it reaches 14.76, then 14.75 is formatted as "14.75".
			double totalAmountToPay = 0.01;
			DecimalFormat df = new DecimalFormat("#0.00");
			for (int i = 0; i < outstandingPaymentList.size(); i++) {
				totalAmountToPay += Double.parseDouble(outstandingPaymentList
						.get(i).getAmount());
			}
			epaymentTotal = String.valueOf(df.format(totalAmountToPay - 0.01));
		}
		return epaymentTotal;
	}

	/**
	 * Builds the e-payment request from the session and the student's intranet user ID and sends
	 * it to the school's intranet API. On a "Y" result it replaces the local outstanding and
	 * transaction rows with the server's and redraws the list, total, balance and counter.
	 */
	private void refreshEPaymentRecord() {
		int studentIntranetID = myAccountSQLiteHandler.getStudentByAppStudentID(
				appStudentID).getUserID();
		String ePaymentDataRequestUrl = school.getIntranetURL()
				+ "eclassappapi/index.php";
		JSONObject ePaymentDataJsonRequest = null;
		try {
			ePaymentDataJsonRequest = jsonWriterHandler
					.wirteEPaymentDataJsonRequest(sessionID, studentIntranetID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request body is the encoded form of the JSON, and the response is decoded with the
		// same handler before it is read.
		JSONObject encodeEPaymentDataJson = aesHandler
				.EncodeInfo(ePaymentDataJsonRequest.toString());
		JsonObjectRequest ePaymentDataRequest = new JsonObjectRequest(
				ePaymentDataRequestUrl, encodeEPaymentDataJson,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject encodeResponse) {
						// The decoded response is logged in full before it is checked.
						JSONObject response = aesHandler
								.DecodeInfo(encodeResponse);
						GlobalFunction.showLog("i", "EPAYMENTResponse",
								response.toString());
						try {
							// Any result other than "Y" only ends the refresh, leaving the list
							// and the tables as they were.
							if (response.getString("ReturnResult").equals("Y")) {
								balance = response.getJSONObject("Result")
										.getString("Balance");
								// Saved under a per-student key, so onCreateView can show this
								// balance on the next start before any refresh.
								EPaymentFragment.mPreferences
										.edit()
										.putString(
												"EPaymentBalance"
														+ appStudentID, balance)
										.commit();

								JSONArray outstandingPaymentItemsArray = response
										.getJSONObject("Result")
										.getJSONArray("OutstandingPaymentItems");
								JSONArray transactionRecordsArray = response
										.getJSONObject("Result")
										.getJSONArray("TransactionRecords");

								outstandingPayments = jsonparser
										.parsePaymentItems(
												outstandingPaymentItemsArray,
												appStudentID);
								transactionRecords = jsonparser
										.parseTransactionRecords(
												transactionRecordsArray,
												appStudentID);

								// Old outstanding rows for this student are removed at once,
								// before the new ones are written in the background.
								myEPaymentSQLiteHandler
										.clearOutstandingPayment(appStudentID);

								if (outstandingPayments.size() > 0) {
									// Writes the new rows in the background, then rereads them
									// from the table on the main thread, so the list shows what
									// was stored rather than the parsed objects.
									new AsyncTask<String, String, String>() {
										@Override
										protected String doInBackground(
												String... params) {
											myEPaymentSQLiteHandler
													.addOutstandingPayment(outstandingPayments);
											return null;
										}

										@Override
										protected void onPostExecute(
												String result) {
											super.onPostExecute(result);
											outstandingPaymentList.clear();
											outstandingPaymentList
													.addAll(myEPaymentSQLiteHandler
															.getAllOutstandingPayment(appStudentID));
											eOutstandingPaymentAdapter
													.notifyDataSetChanged();

											String epaymentTotal = generateTotalAmountToPay();
											epayment_total
													.setText(applicationContext
															.getString(R.string.epayment_total)
															+ " "
															+ EPaymentFragment
															.getMoneySign()
															+ epaymentTotal);
											EPaymentFragment.tv_account_balance
													.setText(EPaymentFragment
															.getMoneySign()
															+ balance);
											updateOutStandingPaymentCounter();
											generateNoitenFooterView();
										}
									}.execute();
								} else {
									// With no items, the empty footer is added when only one
									// footer is present (the same test generateNoitenFooterView
									// uses), and the badge is hidden.
									if (lv_epayment_list.getRefreshableView()
											.getFooterViewsCount() == 1)
										lv_epayment_list
												.getRefreshableView()
												.addFooterView(
														noitem_footer_view,
														null, false);
									EPaymentFragment.tv_counter
											.setVisibility(View.INVISIBLE);
									// The shared list is emptied here on the main thread, and the
									// table is cleared again in the background.
									outstandingPaymentList.clear();
									eOutstandingPaymentAdapter
											.notifyDataSetChanged();

									new AsyncTask<String, String, String>() {
										@Override
										protected String doInBackground(
												String... params) {
											myEPaymentSQLiteHandler
													.clearOutstandingPayment(appStudentID);
											return null;
										}
									}.execute();
								}

								// Transaction records are replaced wholesale in the background:
								// the old ones are cleared and the new set is added. An empty set
								// just clears them.
								if (transactionRecords.size() > 0) {
									new AsyncTask<String, String, String>() {
										@Override
										protected String doInBackground(
												String... params) {
											myEPaymentSQLiteHandler
													.clearTransactionRecord(appStudentID);
											myEPaymentSQLiteHandler
													.addTransactionRecord(transactionRecords);
											return null;
										}
									}.execute();
								} else {
									new AsyncTask<String, String, String>() {
										@Override
										protected String doInBackground(
												String... params) {
											myEPaymentSQLiteHandler
													.clearTransactionRecord(appStudentID);
											return null;
										}
									}.execute();
								}

								// Every path through the response, including a JSON error, ends
								// the pull-to-refresh spinner.
								lv_epayment_list.onRefreshComplete();
							} else {
								lv_epayment_list.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lv_epayment_list.onRefreshComplete();
							Toast.makeText(
									applicationContext,
									applicationContext
											.getString(R.string.internet_request_error),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					// A network or server error also ends the spinner and shows the request-error
					// toast, leaving the list as it was.
					@Override
					public void onErrorResponse(VolleyError error) {
						GlobalFunction.showLog("i", "Volley_error",
								"epayment error");
						lv_epayment_list.onRefreshComplete();
						Toast.makeText(
								applicationContext,
								applicationContext
										.getString(R.string.internet_request_error),
								Toast.LENGTH_LONG).show();
					}
				});

		int socketTimeout = 20000;// 20 seconds
		// Allows 20 seconds for the first attempt and one retry. Volley enlarges the retry's
		// timeout by the backoff multiplier of 1, to 40 seconds.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		ePaymentDataRequest.setRetryPolicy(policy);
		// Sent through the application's shared request queue. Volley delivers the listeners on
		// the main thread, so they can update views directly.
		applicationContext.addRequestToQueue(ePaymentDataRequest);
	}

	/**
	 * A footer count of 1 is treated as the empty footer being absent and 2 as present. The view
	 * is added for an empty list, removed for a non-empty one, and otherwise left alone.
	 */
	private void generateNoitenFooterView() {
		if (outstandingPaymentList.isEmpty()
				&& lv_epayment_list.getRefreshableView().getFooterViewsCount() == 1) {
			lv_epayment_list.getRefreshableView().addFooterView(
					noitem_footer_view, null, false);
		} else if (!outstandingPaymentList.isEmpty()
				&& lv_epayment_list.getRefreshableView().getFooterViewsCount() == 2) {
			lv_epayment_list.getRefreshableView().removeFooterView(
					noitem_footer_view);
		}
	}

	/**
	 * Sets the badge on the parent fragment from the list size: 0 hides it, 1 to 99 shows the
	 * number, and above 99 shows the ninety-nine-plus string.
	 */
	private void updateOutStandingPaymentCounter() {
		int tobePaidCounter = outstandingPaymentList.size();
		EPaymentFragment.tv_counter.setVisibility(View.VISIBLE);
		int deviceDisplayWidth = 0;
		// If the fragment is not attached, the width stays 0, which picks the smaller text size
		// below.
		if (isAdded()) {
			Display mDisplay = getActivity().getWindowManager()
					.getDefaultDisplay();
			deviceDisplayWidth = mDisplay.getWidth();
			GlobalFunction.showLog("i", "deviceDisplayWidth",
					"deviceDisplayWidth" + deviceDisplayWidth);
		}
		if (tobePaidCounter != 0) {
			if (tobePaidCounter <= 99) {
				EPaymentFragment.tv_counter.setText(String
						.valueOf(tobePaidCounter));
				// A fresh TextView's text size is used as the default size, undoing any size set
				// earlier for the 99-plus case.
				EPaymentFragment.tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						new TextView(EPaymentFragment.tv_counter.getContext()).getTextSize());
			} else {
				EPaymentFragment.tv_counter.setText(String
						.valueOf(getResources().getString(
								R.string.ninety_nine_plus)));
				// The width is in pixels. On a 480-pixel-wide screen, 120 items show the plus text
				// in the smaller size; on a 720-pixel screen, they show it in the bigger one.
				if (deviceDisplayWidth > 550)
					EPaymentFragment.tv_counter
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(
											R.dimen.epayment_counter_textsize_bigger));
				else
					EPaymentFragment.tv_counter
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(
											R.dimen.epayment_counter_textsize_smaller));
			}
		} else {
			EPaymentFragment.tv_counter.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Read-only adapter over the shared list; the fragment changes the list and then calls
	 * notifyDataSetChanged.
	 */
	private class EOutstandingPaymentAdapter extends BaseAdapter {

		private ArrayList<OutstandingPayment> eOutstandingPaymentList = new ArrayList<OutstandingPayment>();

		/**
		 * Keeps the passed list by reference, replacing the empty list from the field initializer.
		 */
		public EOutstandingPaymentAdapter(
				ArrayList<OutstandingPayment> eOutstandingPaymentList) {
			this.eOutstandingPaymentList = eOutstandingPaymentList;
		}

		/**
		 * Every row reports itself disabled, so taps are ignored and rows are not highlighted.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return eOutstandingPaymentList.size();
		}

		@Override
		public OutstandingPayment getItem(int position) {
			return eOutstandingPaymentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its holder tag when given one, but the three text views are
		 * looked up again on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EOutstandingPaymentItemViewHolder vh = new EOutstandingPaymentItemViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				convertView = inflater.inflate(
						R.layout.outstanding_payment_list_item, parent, false);
				convertView.setTag(vh);
			} else {
				vh = (EOutstandingPaymentItemViewHolder) convertView.getTag();
			}
			vh.tv_outstanding_payment_item_title = (TextView) convertView
					.findViewById(R.id.tv_outstanding_payment_item_title);
			vh.tv_outstanding_payment_amount = (TextView) convertView
					.findViewById(R.id.tv_outstanding_payment_amount);
			vh.tv_outstanding_payment_deadline = (TextView) convertView
					.findViewById(R.id.tv_outstanding_payment_deadline);

			vh.tv_outstanding_payment_item_title.setText(getItem(position)
					.getItemName());
			vh.tv_outstanding_payment_amount.setText(EPaymentFragment
					.getMoneySign() + getItem(position).getAmount());
			// The deadline is shown as year-month-day in red. getPaymentDeadline must return a
			// Date or Number for SimpleDateFormat.format to accept it.
			vh.tv_outstanding_payment_deadline.setText(new SimpleDateFormat(
					"yyyy-MM-dd").format(getItem(position)
					.getPaymentDeadline()));
			vh.tv_outstanding_payment_deadline.setTextColor(getResources()
					.getColor(R.color.red));
			return convertView;
		}
	}

	/**
	 * Holds the three text views of one row and is stored as that row's tag.
	 */
	private class EOutstandingPaymentItemViewHolder {
		TextView tv_outstanding_payment_item_title;
		TextView tv_outstanding_payment_amount;
		TextView tv_outstanding_payment_deadline;
	}
}
