/*
 * Shows one student's e-payment history in a pull-to-refresh list and keeps the
 * outstanding-payment counter and balance label of EPaymentFragment in step with it. On view
 * creation it reads cached transaction records and outstanding payments from local SQLite on a
 * background thread, then fills the list and sets the balance text from shared preferences.
 * Pulling the list sends an AES-encoded JSON request through Volley to the school's intranet API.
 * A successful reply saves the balance, replaces both SQLite caches and redraws the list. The
 * list, its adapter and the "no item" footer logic all work on the single transactionRecordList,
 * which is only ever cleared and refilled in place.
 */
package com.ralravik.eclass.payment;

import android.annotation.SuppressLint;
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
import com.google.common.primitives.Ints;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPaymentTransactionRecordFragment extends Fragment {
	
	private View fragmentView;
	private JsonWriterHandler jsonWriterHandler;
	private AESHandler aesHandler;
	private AccountSQLiteHandler myAccountSQLiteHandler;
	private EPaymentSQLiteHandler myEPaymentSQLiteHandler;
	private Jsonparser jsonparser;
	private MyApplication applicationContext;
	private School school;
	private Student student;
	private int appStudentID;
	private int appAccountID;
	private String sessionID;
	private PullToRefreshListView lv_epaymentrecord_list;
	private TransactionRecordAdapter eOutstandingPaymentAdapter;
	private ArrayList<TransactionRecord> transactionRecordList;
	private View noitem_footer_view;
	/**
	 * Types 1, 5 and 6 are drawn with the refill colour in the credit layout. Any other non-debit
	 * type, such as 7 or 11, falls to the refund colour.
	 */
	private final int[] arrayCreditTypeList = new int[] {1, 5, 6};
	private final int[] arrayRefundTypeList = new int[] {7, 11};
	/**
	 * Types listed here get the debit layout and red text. getView tests membership with a linear
	 * Ints.contains search.
	 */
	private final int[] arrayDebitTypeList = new int[] {2, 3, 4, 8, 9, 10};
	private boolean generate_noiten_footerView = false;
	
	/**
	 * A new holder is built for every row, so nothing is cached between calls. Only the credit or
	 * only the debit fields are filled, depending on the row's type.
	 */
	private class TransactionRecordItemViewHolder{
	    TextView tv_transaction_record_credit_item_time,
	    tv_transaction_record_credit_itemtype,
	    tv_transaction_record_credit_item_amount,
	    tv_transaction_record_credit_item_balanca_after,
	    tv_transaction_record_debit_item_time,
	    tv_transaction_record_debit_item_title,
	    tv_transaction_record_debit_itemtype,
	    tv_transaction_record_debit_item_amount,
	    tv_transaction_record_debit_item_balanca_after;
		
	}
	
	/**
	 * Set in onResponse and read by the AsyncTasks started there. Keeping them as fields lets
	 * those anonymous tasks see the values parsed by the latest reply.
	 */
	ArrayList<OutstandingPayment> outstandingPayments;
	ArrayList<TransactionRecord> transactionRecords;
	String  balance;
	
	/**
	 * Adapter over the fragment's transaction list; each row's layout, label and colours depend on
	 * the record's type code.
	 */
	private class TransactionRecordAdapter extends BaseAdapter {

		/**
		 * Stores the reference it is given, and the field initializer below runs before this body,
		 * so the adapter shares the fragment's list. Clearing and refilling that list in place is
		 * what makes notifyDataSetChanged show new data.
		 */
		public TransactionRecordAdapter(ArrayList<TransactionRecord> transactionRecordList) {
			this.transactionRecordList=transactionRecordList;
		}

		ArrayList<TransactionRecord> transactionRecordList = new ArrayList<TransactionRecord>();
		@Override
		public int getCount() {
			return transactionRecordList.size();
		}
		
        /**
         * Returning false makes every row non-clickable and non-selectable.
         */
        @Override
        public boolean isEnabled(int i) {
            return false;
        }

		@Override
		public TransactionRecord getItem(int position) {
			return transactionRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position, so it does not identify a record across refreshes.
			return position;
		}

		@SuppressLint("SimpleDateFormat") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
	    	TransactionRecordItemViewHolder viewHolder = new TransactionRecordItemViewHolder(); 

			TransactionRecord thisTransactionRecord = this.getItem(position);
			String payment_item_type="";
			
			// Maps the type code to a label and a layout; for example, type 4 gets the
			// transaction_to label and the debit layout. An unknown type gets the credit layout
			// and keeps the empty label.
			switch (thisTransactionRecord.getType()) {
			case 1:
				payment_item_type=getResources().getString(R.string.top_up);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_credit_list_item, parent, false);  
				break;
			case 2:
				payment_item_type=getResources().getString(R.string.payment);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_debit_list_item, parent, false);  
				break;
			case 3:
				payment_item_type=getResources().getString(R.string.sales);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_debit_list_item, parent, false);  
				break;
			case 4:
				payment_item_type=getResources().getString(R.string.transaction_to);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_debit_list_item, parent, false);  
				break;
			case 5:
				payment_item_type=getResources().getString(R.string.transaction_from);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_credit_list_item, parent, false);  
				break;
			case 6:
				payment_item_type=getResources().getString(R.string.cancel_payment);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_credit_list_item, parent, false);  
				break;
			case 7:
				payment_item_type=getResources().getString(R.string.refund);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_credit_list_item, parent, false);  
				break;
			case 8:
				payment_item_type=getResources().getString(R.string.pps_fee);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_debit_list_item, parent, false);  
				break;
			case 9:
				payment_item_type=getResources().getString(R.string.cancel_deposit);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_debit_list_item, parent, false);  
				break;
			case 10:
				payment_item_type=getResources().getString(R.string.donation_to_school);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_debit_list_item, parent, false);  
				break;
			case 11:
				payment_item_type=getResources().getString(R.string.pos_refund);;
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_credit_list_item, parent, false);  
				break;
				
			default:
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_payment_credit_list_item, parent, false);  
				break;
			}

			convertView.setTag(viewHolder);  

			
	    	// Type 8, for instance, is in the debit list, so its time, title, amount, balance and
	    	// label go into the debit layout, with amount and label in red.
	    	if (Ints.contains(arrayDebitTypeList, thisTransactionRecord.getType())){
 	
	    		viewHolder.tv_transaction_record_debit_item_time = (TextView) convertView.findViewById(R.id.tv_transaction_record_debit_item_time);
	    		viewHolder.tv_transaction_record_debit_item_title = (TextView) convertView.findViewById(R.id.tv_transaction_record_debit_item_title);
	    		viewHolder.tv_transaction_record_debit_itemtype = (TextView) convertView.findViewById(R.id.tv_transaction_record_debit_itemtype);
	    		viewHolder.tv_transaction_record_debit_item_amount = (TextView) convertView.findViewById(R.id.tv_transaction_record_debit_item_amount); 
	    		viewHolder.tv_transaction_record_debit_item_balanca_after = (TextView) convertView.findViewById(R.id.tv_transaction_record_debit_item_balanca_after); 

	    		
	    		// Only the date part is shown, as yyyy-MM-dd. A null time leaves whatever text the
	    		// layout defines.
	    		if (thisTransactionRecord.getTime() != null) {
	    			viewHolder.tv_transaction_record_debit_item_time.setText(
	    		    	new SimpleDateFormat("yyyy-MM-dd").format(thisTransactionRecord.getTime()));
	    		}
	    		
	    		if (thisTransactionRecord.getItemName() != null) {
	    			viewHolder.tv_transaction_record_debit_item_title.setText(thisTransactionRecord.getItemName());
	    		}
	    	
	    		if (thisTransactionRecord.getAmount()!= null) {
	    			// The money sign from EPaymentFragment is put in front of the amount's string
	    			// form by plain concatenation, with no number formatting.
	    			viewHolder.tv_transaction_record_debit_item_amount.setText( EPaymentFragment.getMoneySign() + thisTransactionRecord.getAmount() );
	    			viewHolder.tv_transaction_record_debit_item_amount.setTextColor(getResources().getColor(R.color.red));
	    		}
	    		
	    		if (thisTransactionRecord.getBalance()!= null) {
	    			viewHolder.tv_transaction_record_debit_item_balanca_after.setText(EPaymentFragment.getMoneySign() +  thisTransactionRecord.getBalance() );
	    		}
	    		
	    		// payment_item_type starts as "" rather than null, so for an unknown type this
	    		// sets an empty label.
	    		if (payment_item_type!= null) {
	    			viewHolder.tv_transaction_record_debit_itemtype.setText(payment_item_type);
	    			viewHolder.tv_transaction_record_debit_itemtype.setTextColor(getResources().getColor(R.color.red));
	    		}
	    			

	    	} else {

	    		// Credit and refund rows have no title view, so the item name is not shown for
	    		// them.
	    		viewHolder.tv_transaction_record_credit_item_time = (TextView) convertView.findViewById(R.id.tv_transaction_record_credit_item_time);
	    		viewHolder.tv_transaction_record_credit_itemtype = (TextView) convertView.findViewById(R.id.tv_transaction_record_credit_itemtype);
	    		viewHolder.tv_transaction_record_credit_item_amount = (TextView) convertView.findViewById(R.id.tv_transaction_record_credit_item_amount);
	    		viewHolder.tv_transaction_record_credit_item_balanca_after = (TextView) convertView.findViewById(R.id.tv_transaction_record_credit_item_balanca_after);

	    		
	    		if (thisTransactionRecord.getTime() != null) {
	    			viewHolder.tv_transaction_record_credit_item_time.setText(
	    		    	new SimpleDateFormat("yyyy-MM-dd").format(thisTransactionRecord.getTime()));
	    		}
	    	

	    		if (payment_item_type!= null) {
	    			viewHolder.tv_transaction_record_credit_itemtype.setText(payment_item_type);
	    		}

	    		if (thisTransactionRecord.getAmount()!= null) {
	    			viewHolder.tv_transaction_record_credit_item_amount.setText(EPaymentFragment.getMoneySign() +  thisTransactionRecord.getAmount());
	    		}

	    		if (thisTransactionRecord.getBalance()!= null) {
	    			viewHolder.tv_transaction_record_credit_item_balanca_after.setText(EPaymentFragment.getMoneySign() +  thisTransactionRecord.getBalance());
	    		}
	    		
	    		// Picks the colour inside the credit layout: types 1, 5 and 6 use refill. A type
	    		// such as 11, or any unknown type, is not in that list and uses refund.
	    		if (Ints.contains(arrayCreditTypeList, thisTransactionRecord.getType())) {
	    			viewHolder.tv_transaction_record_credit_itemtype.setTextColor(getResources().getColor(R.color.refill));
	    			viewHolder.tv_transaction_record_credit_item_amount.setTextColor(getResources().getColor(R.color.refill));
	    		} else {
	    			viewHolder.tv_transaction_record_credit_itemtype.setTextColor(getResources().getColor(R.color.refund));
	    			viewHolder.tv_transaction_record_credit_item_amount.setTextColor(getResources().getColor(R.color.refund));
	    		}
	    		
	    	}
	    	
			return convertView;
		}
		
	}

	/**
	 * Sets up helpers and resolves the student, school and session before any view exists. The
	 * cast requires the host activity to be MainActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = ((MyApplication) getActivity().getApplicationContext());
		jsonWriterHandler = new JsonWriterHandler();
		jsonparser = new Jsonparser();
		String aesKey = applicationContext.getAESKey();
		aesHandler = new AESHandler(aesKey);
		myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
		myEPaymentSQLiteHandler = new EPaymentSQLiteHandler(applicationContext);
		appAccountID = ((MainActivity) this.getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) this.getActivity()).getAppStudentID();
		// The student must be loaded first, because its school code is the key for the school
		// lookup on the next line.
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());
		sessionID = MyApplication.getSessionId(appAccountID, applicationContext);

		// Created here rather than in onCreateView, so the list outlives view recreation and the
		// adapter built later shares this instance.
		transactionRecordList = new ArrayList<TransactionRecord>();
		// Inflated once, so generateNoitenFooterView can add and remove this same instance by
		// reference.
		noitem_footer_view =getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		fragmentView = inflater.inflate(R.layout.fragment_epayment_record, container, false);

		eOutstandingPaymentAdapter= new TransactionRecordAdapter(transactionRecordList);
		
		lv_epaymentrecord_list = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_epaymentrecord_list);
		
		// Reads the cache off the main thread. onPostExecute runs on the main thread, where the
		// adapter and the EPaymentFragment views may be touched.
		new AsyncTask<String, String, String>() {

		   	protected ArrayList<TransactionRecord> tempTransactionRecords = new ArrayList<TransactionRecord>();
		   	protected ArrayList<OutstandingPayment> tempOutstandingPayments = new ArrayList<OutstandingPayment>();

			@Override
			protected String doInBackground(String... params) {
				tempTransactionRecords = myEPaymentSQLiteHandler.getAllTransactionRecords(appStudentID);
				tempOutstandingPayments = myEPaymentSQLiteHandler.getAllOutstandingPayment(appStudentID);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				// Refilled in place instead of replaced, so the adapter's shared reference stays
				// valid.
				transactionRecordList.clear();
				transactionRecordList.addAll(tempTransactionRecords);
				eOutstandingPaymentAdapter.notifyDataSetChanged();
				// The preference key is per student, e.g. "EPaymentBalance12" for appStudentID 12.
				// It shows "0.00" until a refresh has stored a balance.
				EPaymentFragment.tv_account_balance.setText(EPaymentFragment.getMoneySign() 
						+ EPaymentFragment.mPreferences.getString("EPaymentBalance"+appStudentID, "0.00"));
				updateOutStandingPaymentCounter(tempOutstandingPayments);	
				generateNoitenFooterView();
			}
		}.execute();

		// The empty header is added before setAdapter, which older ListView versions require, and
		// it is passed as not selectable.
		View empty_header_view =  getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
		lv_epaymentrecord_list.getRefreshableView().addHeaderView(empty_header_view, null, false);
		
		lv_epaymentrecord_list.setAdapter(eOutstandingPaymentAdapter);
		lv_epaymentrecord_list.setPullLabel(getString(R.string.pull_to_refresh));
		lv_epaymentrecord_list.setRefreshingLabel(getString(R.string.refreshing));
		lv_epaymentrecord_list.setReleaseLabel(getString(R.string.release_to_refresh));
		// A pull stamps the loading layout with the current time as its last-updated label, then
		// starts the network refresh.
		lv_epaymentrecord_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	
            	Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
            	String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
            	
            	refreshEPaymentRecord();
            }
        });
		lv_epaymentrecord_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {			
			@Override
			public void onLastItemVisible() {
			}
		});	
		// Runs before the background load finishes, so it reflects whatever the list already
		// holds: empty on first creation. onPostExecute calls it again with the loaded data.
		generateNoitenFooterView();
		
		return fragmentView;
	}

	/**
	 * Fetches balance, outstanding payments and transaction records for the current student and
	 * replaces the local cache with them. It also ends the pull-to-refresh animation on success,
	 * failure or a malformed reply.
	 */
	public void refreshEPaymentRecord(){

		// The server identifies the student by its intranet user id, not by appStudentID, so the
		// student row is read again here.
		int studentIntranetID = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID).getUserID();
		String ePaymentDataRequestUrl = school.getIntranetURL() + "eclassappapi/index.php";
		JSONObject ePaymentDataJsonRequest = null;		

		try {
			ePaymentDataJsonRequest = jsonWriterHandler.wirteEPaymentDataJsonRequest(sessionID,studentIntranetID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request body is the AES-encoded form of the JSON. Because a body is given, Volley's
		// JsonObjectRequest sends it as a POST.
		JSONObject encodeEPaymentDataJson = aesHandler.EncodeInfo(ePaymentDataJsonRequest.toString());
		
		JsonObjectRequest ePaymentDataRequest = new JsonObjectRequest(ePaymentDataRequestUrl,encodeEPaymentDataJson,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject encodeResponse)  {
				// The reply is decoded with the same AES handler before any field is read.
				JSONObject response = aesHandler.DecodeInfo(encodeResponse);

				JSONArray outstandingPaymentItemsArray,transactionRecordsArray;
				GlobalFunction.showLog("i","EPAYMENTResponse",response.toString());

				try {
					// Only a ReturnResult of "Y" updates the balance, the cache and the list. Any
					// reply ends the refresh animation.
					if(response.getString("ReturnResult").equals("Y")){

						balance = response.getJSONObject("Result").getString("Balance");
						// commit writes synchronously, under the same per-student key that
						// onCreateView reads, so the next view creation shows this balance.
						EPaymentFragment.mPreferences.edit().putString("EPaymentBalance"+appStudentID, balance).commit();
                        outstandingPaymentItemsArray = response.getJSONObject("Result").getJSONArray("OutstandingPaymentItems");
                        transactionRecordsArray = response.getJSONObject("Result").getJSONArray("TransactionRecords");
                        outstandingPayments = jsonparser.parsePaymentItems(outstandingPaymentItemsArray,appStudentID);
                        transactionRecords = jsonparser.parseTransactionRecords(transactionRecordsArray,appStudentID);

                        // Write the parsed arrays into the DB
						if(outstandingPayments.size()>0){

							// Clears, inserts and rereads outstanding payments in the background,
							// so the counter is computed from what the database actually holds.
							new AsyncTask<String, String, String>() {
								ArrayList<OutstandingPayment> tempOutstandingPayments = new ArrayList<OutstandingPayment>();
								@Override
								protected String doInBackground(String... params) {
									myEPaymentSQLiteHandler.clearOutstandingPayment(appStudentID);
									myEPaymentSQLiteHandler.addOutstandingPayment(outstandingPayments);
									tempOutstandingPayments = myEPaymentSQLiteHandler.getAllOutstandingPayment(appStudentID);
									return null;
								}
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									updateOutStandingPaymentCounter(tempOutstandingPayments);	
								}
							}.execute();
						}else{
							// An empty reply still clears the stored outstanding payments for this
							// student.
							new AsyncTask<String, String, String>() {
								@Override
								protected String doInBackground(String... params) {
									myEPaymentSQLiteHandler.clearOutstandingPayment(appStudentID);
									return null;
								}
							}.execute();
						}

						// Non-empty records replace the cache in the background. Once that
						// finishes, the list is reloaded from the database and the balance label
						// is updated.
						if(transactionRecords.size()>0){
						    new AsyncTask<String, String, String>() {
								@Override
								protected String doInBackground(String... params) {
									myEPaymentSQLiteHandler.clearTransactionRecord(appStudentID);
									myEPaymentSQLiteHandler.addTransactionRecord(transactionRecords);
									return null;
								}
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									transactionRecordList.clear();
									GlobalFunction.showLog("i","CLEAREPAMENTLIST","1 CLEAREPAMENTLIST");
									transactionRecordList.addAll(myEPaymentSQLiteHandler.getAllTransactionRecords(appStudentID));
									eOutstandingPaymentAdapter.notifyDataSetChanged();
									EPaymentFragment.tv_account_balance.setText(EPaymentFragment.getMoneySign() + balance);
									generateNoitenFooterView();
	
								}
							}.execute();
						}else{
							
							// With no records, the visible list is cleared at once, while the
							// cached rows are deleted in the background.
							transactionRecordList.clear();
							GlobalFunction.showLog("i","CLEAREPAMENTLIST","2 CLEAREPAMENTLIST");
							eOutstandingPaymentAdapter.notifyDataSetChanged();
							// A footer count of one is treated as the no-item footer being absent,
							// so the check stops it from being added twice.
							if(	lv_epaymentrecord_list.getRefreshableView().getFooterViewsCount()==1){
								lv_epaymentrecord_list.getRefreshableView().addFooterView(noitem_footer_view, null, false);
							}
							
							new AsyncTask<String, String, String>() {
								@Override
								protected String doInBackground(String... params) {
									myEPaymentSQLiteHandler.clearTransactionRecord(appStudentID);
									return null;
								}
							}.execute();
						}
						// Called right after the background tasks are started, so the refresh
						// animation may end before the list is redrawn.
						lv_epaymentrecord_list.onRefreshComplete();
					}else{
						lv_epaymentrecord_list.onRefreshComplete();
						Toast.makeText(applicationContext, applicationContext.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					lv_epaymentrecord_list.onRefreshComplete();
					Toast.makeText(applicationContext, applicationContext.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
				} 	   	    
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalFunction.showLog("i","Volley_error","epayment error");
				lv_epaymentrecord_list.onRefreshComplete();
				Toast.makeText(applicationContext, applicationContext.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
			}
		}
		);
		
		// Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
		// multiplier.
		int socketTimeout = 20000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		ePaymentDataRequest.setRetryPolicy(policy);
		// The request runs on the queue owned by MyApplication, and its callbacks arrive on the
		// main thread.
		applicationContext .addRequestToQueue(ePaymentDataRequest);
		
	}

	/**
	 * Shows the no-item footer only while the list is empty, using the footer count to tell
	 * whether it is already attached. For example, an empty list with one footer gets it added,
	 * and a filled list with two footers has it removed.
	 */
	private void generateNoitenFooterView(){

		if (transactionRecordList.isEmpty() && lv_epaymentrecord_list.getRefreshableView().getFooterViewsCount()==1){
			lv_epaymentrecord_list.getRefreshableView().addFooterView(noitem_footer_view, null, false);
		}else if(!transactionRecordList.isEmpty() && lv_epaymentrecord_list.getRefreshableView().getFooterViewsCount()==2){
			lv_epaymentrecord_list.getRefreshableView().removeFooterView(noitem_footer_view);
		}
	}

	/**
	 * Sets the outstanding-payment badge in EPaymentFragment from the number of items in the given
	 * list.
	 */
	private void updateOutStandingPaymentCounter(ArrayList<OutstandingPayment> outstandingPaymentList){

		int tobePaidCounter = outstandingPaymentList.size();
		EPaymentFragment.tv_counter.setVisibility(View.VISIBLE);
		int deviceDisplayWidth = 0;

		// The width is read only while the fragment is attached, because getActivity is needed. If
		// it is not attached, the width stays 0 and the smaller text size applies.
		if(this.isAdded()) {
			Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
			deviceDisplayWidth = mDisplay.getWidth();
			GlobalFunction.showLog("i", "deviceDisplayWidth", "deviceDisplayWidth" + deviceDisplayWidth);
		}
		// Zero items hide the badge, while it still keeps its space. A count such as 5 is shown as
		// "5" at the default size of a fresh TextView. A count such as 150 shows the
		// ninety_nine_plus string, with the bigger size when the display is wider than 550 pixels.
		if (tobePaidCounter != 0) {
			if(tobePaidCounter <=99){
				EPaymentFragment.tv_counter.setText(String.valueOf(tobePaidCounter));
				EPaymentFragment.tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, new TextView(EPaymentFragment.tv_counter.getContext()).getTextSize());
			}else{
				EPaymentFragment.tv_counter.setText(String.valueOf(getResources().getString(R.string.ninety_nine_plus)));
				if(deviceDisplayWidth > 550) {
                	EPaymentFragment.tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(	R.dimen.epayment_counter_textsize_bigger));
				}else{
                	EPaymentFragment.tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(	R.dimen.epayment_counter_textsize_smaller));
				}
			}
		} else {
            EPaymentFragment.tv_counter.setVisibility(View.INVISIBLE);
        }



	}

}
