/*
 * Shows one student's e-notices in a pull-to-refresh list that the All, Unsigned and Signed
 * buttons filter. onCreate loads the parent, student and school from the local account database. A
 * refresh sends an AES-encrypted POST through Volley, decrypts the reply and hands the notices to
 * ENoticeSQLiteHandler. updateENoticeList then refills the shared list from the database for the
 * current pageStatus, not from the response. onResume may show an authorization-code dialog once,
 * a successful validation rebuilds the view by detaching and reattaching the fragment, and tapping
 * a row opens ENoticeWebViewFragment with a signing URL.
 */
package com.ralravik.eclass.enotice;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.authorizationcode.AuthorizationConnectionHandler;
import com.ralravik.eclass.authorizationcode.AuthorizationDialogFragment;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.ENoticeSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.ENotice;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.ralravik.eclass.utils.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENoticeFragment extends Fragment implements View.OnClickListener,
		AuthorizationConnectionHandler.AuthorizationProgressListener {

	/**
	 * Filter codes kept in pageStatus; UNSIGNED and SIGNED become signed status 0 and 1 in the
	 * database query in updateENoticeList.
	 */
	private static final int ALL = 0;
	private static final int UNSIGNED = 1;
	private static final int SIGNED = 2;

	private School school;

	private int appAccountID;
	private int appStudentID;

	private Student student;
	private User parent;

	private AccountSQLiteHandler myAccountSQLiteHandler;
	private ENoticeSQLiteHandler mENoticeSQLiteHandler;
	private MyApplication applicationContext;
	private AESHandler aesHandler;

	/**
	 * Current filter, kept across refreshes so a network reload re-applies whichever button is
	 * selected.
	 */
	private int pageStatus;
	/**
	 * The adapter holds this same list object, so updateENoticeList clears and refills it in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<ENotice> eNoticeList;
	private ENoticeAdapter eNoticeAdapter;
	private PullToRefreshListView lv_enotice_list;

	private Button b_all, b_unsigned, b_signed;

	private AuthorizationDialogFragment authCodeDialog;

	private View fragmentView;
	private View noitem_footer_view;

	/**
	 * Limits the authorization dialog to one showing per fragment instance, although
	 * authCodeChecking runs on every onResume.
	 */
	private Boolean isAuthCodeDialogDisplayOnce = false;
	/**
	 * Stays empty unless the school has authorization codes enabled; it is appended to every
	 * signing URL either way.
	 */
	private String authCode = "";
	private int authCodeStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tag names the screen now shown; onItemClick changes it to "enotice_webview" just
		// before replacing this fragment.
		applicationContext = (MyApplication) getActivity().getApplicationContext();
		applicationContext.setFragmentTag("enotice");

        	// Initialize action bar
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();		
		
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.enotice));
		}

		// The same handler encrypts the request body and decrypts the response in
		// InternetENoticeRequest.
		aesHandler = new AESHandler(applicationContext.getAesKey());
		myAccountSQLiteHandler = new AccountSQLiteHandler(getActivity());
		mENoticeSQLiteHandler = new ENoticeSQLiteHandler(getActivity());
        
		// The host activity must be a MainActivity, or these casts throw ClassCastException.
		appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		appStudentID = ((MainActivity) getActivity()).getAppStudentID();
		GlobalFunction.showLog("i", "appAccountID_enotice", appAccountID + "");
		GlobalFunction.showLog("i", "appStudentID_enotice", appStudentID + "");

		myAccountSQLiteHandler.getAccountInfo(appAccountID).getAccountType();

		parent = myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		// The school comes from the student's school code and supplies both the intranet base URL
		// for requests and the school code for the authorization checks.
		school = myAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());

		pageStatus = ALL;
		eNoticeList = new ArrayList<ENotice>();
		// Inflated again in onCreateView for each new list, so the same view object can later be
		// found and removed by removeFooterView().
		noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.fragment_enotice, container, false);
		
		b_all = (Button) fragmentView.findViewById(R.id.b_enotice_all);
		b_unsigned = (Button) fragmentView.findViewById(R.id.b_enotice_unsigned);
		b_signed = (Button) fragmentView.findViewById(R.id.b_enotice_signed);
		// The All button starts highlighted to match pageStatus = ALL set in onCreate.
		b_all.setBackgroundResource(R.color.light_grey);
		b_all.setTextColor(getResources().getColor(R.color.black));

		b_all.setOnClickListener(this);
		b_unsigned.setOnClickListener(this);
		b_signed.setOnClickListener(this);

		eNoticeAdapter = new ENoticeAdapter(eNoticeList);
		lv_enotice_list = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_enotice_list);
		View empty_header_view = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
		noitem_footer_view = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
		
		// Passing false for isSelectable keeps the blank header from reacting to taps.
		lv_enotice_list.getRefreshableView().addHeaderView(empty_header_view, null, false);
		lv_enotice_list.setAdapter(eNoticeAdapter);

		lv_enotice_list.setPullLabel(getString(R.string.pull_to_refresh));
		lv_enotice_list.setRefreshingLabel(getString(R.string.refreshing));
		lv_enotice_list.setReleaseLabel(getString(R.string.release_to_refresh));

		lv_enotice_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The "last updated" label shows the moment the pull started, not when the
				// response arrives.
				Timestamp currentTimeStamp = new Timestamp((new Date()).getTime());

				String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);

				// A new request is built for each pull, so its body carries the session ID current
				// at that moment.
				JsonObjectRequest eNoticeRequest = InternetENoticeRequest();

				MyApplication globalVariable = (MyApplication) getActivity()
						.getApplicationContext();

				// The request runs asynchronously; the success and error listeners both call
				// onRefreshComplete to end the refresh animation.
				globalVariable.appComponent.add(eNoticeRequest);
			}
		});

		lv_enotice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Long tsLong = System.currentTimeMillis() / 1000;
				String timeStampString = tsLong.toString();

				// Two header views precede the list items
				Bundle bundle = new Bundle();
				// Example: the first notice sits at list position 2, so it reads
				// eNoticeList.get(0). The stored URL must already contain a query string, since
				// the parameters are joined with "&"; time is whole seconds since the epoch.
				bundle.putString("SignURL", eNoticeList.get(position - 1 - 1).getSignURL() + "&parLang="
						+ GlobalFunction.getLanguage() + "&time=" + timeStampString + "&AuthCode=" + authCode);
				bundle.putInt("AppNoticeID", eNoticeList.get(position - 1 - 1).getNotificationID());

				Fragment eNoticeWebView = new ENoticeWebViewFragment();
				eNoticeWebView.setArguments(bundle);

				applicationContext.setFragmentTag("enotice_webview");
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// The web view replaces this fragment in the main container, and the transaction
				// is not added to the back stack.
				fragmentTransaction.replace(R.id.fl_main_container, eNoticeWebView);
				fragmentTransaction.commit();
			}
		});

		// Shows the cached notices from the database before any network data arrives, then puts
		// the list into its refreshing state.
		updateENoticeList(ALL);
		lv_enotice_list.setRefreshing();

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a code saved elsewhere is re-read whenever the user returns to
		// this screen.
		authCodeChecking();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Builds the request without sending it; the caller must add it to a queue. If writing the
	 * JSON throws, the body stays an empty JSONObject and the request is still returned.
	 */
	public JsonObjectRequest InternetENoticeRequest() {

		String sessionID = MyApplication.getSessionId(appAccountID, applicationContext);

		JSONObject eClassRequestEncrypted = new JSONObject();
		
		try {
			JSONObject eClassRequest = JsonWriterHandler.writeENoticeRequestJson(student, parent, sessionID);
			eClassRequestEncrypted = aesHandler.EncodeInfo(eClassRequest.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The base intranet URL is joined directly to the API path, so it must already end with a
		// slash.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				school.getIntranetURL() + "eclassappapi/index.php", eClassRequestEncrypted,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						JSONArray JSONNoticeArray = new JSONArray();
						try {
							
							JSONObject decryptedResponse = aesHandler.DecodeInfo(response);
							
							GlobalFunction.showLog("i", "decryptedResponse", decryptedResponse.toString());

							// The decrypted reply must hold Result.Notice as an array; a missing
							// key throws JSONException and goes to the catch below.
							JSONObject Result = decryptedResponse.getJSONObject("Result");
							JSONNoticeArray = Result.getJSONArray("Notice");

							ArrayList<ENotice> refreshedNoticeList = new ArrayList<ENotice>();

							for (int i = 0; i < JSONNoticeArray.length(); i++) {
								JSONObject JSONNotice = JSONNoticeArray.getJSONObject(i);

								// Each notice is tagged with appStudentID so the database handler
								// can store and filter it per student.
								ENotice thisNotice = new ENotice(appStudentID, JSONNotice);
								refreshedNoticeList.add(thisNotice);
							}

							mENoticeSQLiteHandler.updateNoticeList(refreshedNoticeList, appStudentID);

							// Re-reads from the database with the current filter, so a refresh
							// while Signed is selected still shows only signed notices.
							updateENoticeList(pageStatus);

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(applicationContext, applicationContext.getString(R.string.network_unavailable),
									Toast.LENGTH_LONG).show();
						}

						// Runs after both success and failure, so the refresh indicator always
						// stops once a response has been received.
						eNoticeAdapter.notifyDataSetChanged();
						lv_enotice_list.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						GlobalFunction.showLog("i", "Volley_error", "error");

						// Display the error message to user
						Toast.makeText(applicationContext, applicationContext.getString(R.string.network_unavailable),
								Toast.LENGTH_LONG).show();

						lv_enotice_list.onRefreshComplete();
					}
				});

		// DefaultRetryPolicy(20000, 1, 1f) allows one retry, and the multiplier adds 20000 × 1 to
		// the timeout, so the retry waits 40 s; the worst case is about 60 s.
		int socketTimeout = 20000; // 20 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		jsonObjectRequest.setRetryPolicy(policy);

		return jsonObjectRequest;
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field. Any value other
	 * than the three filter codes leaves the list empty.
	 */
	private void updateENoticeList(int pageStatus) {

		eNoticeList.clear();
		
		switch (pageStatus) {
		case ALL:
			eNoticeList.addAll(mENoticeSQLiteHandler.getAllNoticeByAppStudentID(appStudentID));
			break;
		case UNSIGNED:
			eNoticeList.addAll(mENoticeSQLiteHandler.getNoticeListBySignedStatus(appStudentID, 0));
			break;
		case SIGNED:
			eNoticeList.addAll(mENoticeSQLiteHandler.getNoticeListBySignedStatus(appStudentID, 1));
			break;
		}
		
		// The code treats one footer as the list's own and a second as the "no items" footer.
		// Example: choosing Signed with no signed notices finds 1 footer and adds the empty
		// footer, making 2; choosing All with notices finds 2 and removes it.
		if(eNoticeList.isEmpty() && lv_enotice_list.getRefreshableView().getFooterViewsCount() == 1){
			lv_enotice_list.getRefreshableView().addFooterView(noitem_footer_view, null, false);
		} else if (!eNoticeList.isEmpty() && lv_enotice_list.getRefreshableView().getFooterViewsCount() == 2){
			lv_enotice_list.getRefreshableView().removeFooterView(noitem_footer_view);
		}

		eNoticeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Reset button background color and text color
		b_all.setBackgroundResource(R.color.actionbar_color);
		b_all.setTextColor(getResources().getColor(R.color.tab_text_blue));

		b_unsigned.setBackgroundResource(R.color.actionbar_color);
		b_unsigned.setTextColor(getResources().getColor(R.color.tab_text_blue));

		b_signed.setBackgroundResource(R.color.actionbar_color);
		b_signed.setTextColor(getResources().getColor(R.color.tab_text_blue));

		// Highlight the button that user selected
		view.setBackgroundResource(R.color.light_grey);
		((Button) view).setTextColor(getResources().getColor(R.color.black));

		switch (view.getId()) {
			case R.id.b_enotice_all:
				pageStatus = ALL;
				break;
	
			case R.id.b_enotice_unsigned:
				pageStatus = UNSIGNED;
				break;
	
			case R.id.b_enotice_signed:
				pageStatus = SIGNED;
				break;
		}

		updateENoticeList(pageStatus);
		eNoticeAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the dialog when the stored code is empty or its status is 0, and only if this instance
	 * has not yet shown it.
	 */
	private void authCodeChecking() {

		Boolean authCodeEnabled = GlobalFunction.isAuthCodeEnabled(school.getSchoolCode(), applicationContext);

		if (authCodeEnabled) {
			authCode = MyApplication.getAuthorizationCode(applicationContext, parent.getUserID(), school.getSchoolCode());
			authCodeStatus = MyApplication.getAuthorizationCodeStatus(applicationContext, parent.getUserID(), school.getSchoolCode());

			if ((authCode.equals("") || authCodeStatus == 0) && isAuthCodeDialogDisplayOnce == false) {

				authCodeDialog = AuthorizationDialogFragment.newInstance(appAccountID, authCode, authCodeStatus);
				authCodeDialog.show(getActivity().getSupportFragmentManager(), null);

				isAuthCodeDialogDisplayOnce = true;

			}
		}
	}

	/**
	 * Reads the code typed into the dialog into a local variable, which leaves the authCode field
	 * unchanged; the field is updated only from MyApplication in authCodeChecking.
	 */
	public void authCodeDialogDoPositiveClick() {

		String authCode = authCodeDialog.getAuthCodeEditText().getText().toString();

		AuthorizationConnectionHandler authorizationConnectionHandler = new AuthorizationConnectionHandler(
				applicationContext, appAccountID);
		authorizationConnectionHandler.setAuthorizationProgressListener(this);
		authorizationConnectionHandler.submitAuthorizationCode(authCode);
	}

	/**
	 * Detaching and reattaching the fragment destroys and recreates its view, so onCreateView runs
	 * again, reloads the list from the database and starts a new refresh.
	 */
	@Override
	public void onValidateSuccess() {
		GlobalFunction.showLog("i", "onValidateSuccess", "onValidateSuccess");

		FragmentTransaction fragTransaction = ((MainActivity) getActivity()).getSupportFragmentManager()
				.beginTransaction();
		fragTransaction.detach(ENoticeFragment.this);
		fragTransaction.attach(ENoticeFragment.this);

		fragTransaction.commit();
	}

	@Override
	public void onValidateFail() {
	}

	/**
	 * Reads the fragment's list object directly, so a change becomes visible after the fragment
	 * calls notifyDataSetChanged.
	 */
	private class ENoticeAdapter extends BaseAdapter {

		private ArrayList<ENotice> eNoticeList = new ArrayList<ENotice>();

		public ENoticeAdapter(ArrayList<ENotice> eNoticeList) {
			this.eNoticeList = eNoticeList;
		}

		@Override
		public boolean isEnabled(int position) {
			// A row can be clicked only when its notice is non-null.
			return getItem(position) == null ? false : super.isEnabled(position);
		}
		
		@Override
		public int getCount() {
			return eNoticeList.size();
		}

		@Override
		public ENotice getItem(int position) {
			return eNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row ID is the position, so IDs are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentView) {

			eNoticeItemViewHolder viewHolder;

			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.enotice_list_item, parentView, false);

				viewHolder = new eNoticeItemViewHolder();
				viewHolder.tv_enotice_item_title = (TextView) convertView.findViewById(R.id.tv_enotice_item_title);
				viewHolder.tv_enotice_item_time = (TextView) convertView.findViewById(R.id.tv_enotice_item_time);
				viewHolder.iv_enotice_item_sign_icon = (ImageView) convertView
						.findViewById(R.id.iv_enotice_item_sign_icon);
				viewHolder.tv_enotice_item_sign_text = (TextView) convertView
						.findViewById(R.id.tv_enotice_item_sign_text);
				viewHolder.tv_enotice_item_signed_text = (TextView) convertView
						.findViewById(R.id.tv_enotice_item_signed_text);
				viewHolder.tv_enotice_item_expired_text = (TextView) convertView
						.findViewById(R.id.tv_enotice_item_expired_text);
				viewHolder.tv_enotice_item_student_notice_text = (TextView) convertView
						.findViewById(R.id.tv_enotice_item_student_notice_text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (eNoticeItemViewHolder) convertView.getTag();
			}

			viewHolder.tv_enotice_item_title.setText(getItem(position).getNotificationTitle());
			viewHolder.tv_enotice_item_time.setText(GlobalFunction.formatDate(getItem(position).getDateStart(),
					getActivity(), false, true));

			Boolean isSigned = getItem(position).getIsSigned() == 1 ? true : false;
			Boolean allowLateSign = getItem(position).getAllowLateSigning() == 1 ? true : false;
			Boolean isExpired;
	
			// Date's deprecated getters compare calendar fields in the local time zone.
			Date dateEnd = getItem(position).getDateEnd();
			Date today = new Date();
	
			Boolean dateEquals = false;
	
			if (today.getYear() == dateEnd.getYear() && today.getMonth() == dateEnd.getMonth()
					&& today.getDate() == dateEnd.getDate()) {
				dateEquals = true;
			}
	
			// A notice expires only after its end day has passed. Example: an end date of today at
			// 00:00 is before now, but dateEquals is true, so it is not expired; an end date of
			// yesterday is expired.
			isExpired = dateEnd.before(today) && !dateEquals;
	
			// Precedence: a parent viewing a notice aimed at students always sees the
			// student-notice label, whatever its signed state. A signed notice comes next. When
			// late signing is allowed, an expired notice keeps the pen icon with alert styling;
			// otherwise it shows only the expired label.
			if (parent.getUserType().equals("P") && getItem(position).getTargetType().equals("S")) {
				displayAsStudentNotice(viewHolder);
			} else if (isSigned) {
				displaySigned(viewHolder);
			} else if (allowLateSign) {
				if (isExpired) {
					displayToBeSignExpired(viewHolder);
				} else {
					displayToBeSign(viewHolder);
				}
			} else {
				if (isExpired) {
					displayExpired(viewHolder);
				} else {
					displayToBeSign(viewHolder);
				}
			}

			return convertView;
		}

		private void displaySigned(eNoticeItemViewHolder viewHolder) {
			viewHolder.iv_enotice_item_sign_icon.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_sign_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_signed_text.setVisibility(View.VISIBLE);
			viewHolder.tv_enotice_item_expired_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_student_notice_text.setVisibility(View.GONE);
		}

		private void displayToBeSign(eNoticeItemViewHolder viewHolder) {
			viewHolder.iv_enotice_item_sign_icon.setVisibility(View.VISIBLE);
			viewHolder.iv_enotice_item_sign_icon.setImageResource(R.drawable.icon_sign_pen);
			viewHolder.tv_enotice_item_sign_text.setVisibility(View.VISIBLE);
			viewHolder.tv_enotice_item_sign_text.setText(getString(R.string.sign));
			viewHolder.tv_enotice_item_sign_text.setTextColor(getResources().getColor(R.color.unsigned_color));
			viewHolder.tv_enotice_item_signed_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_expired_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_student_notice_text.setVisibility(View.GONE);
		}

		private void displayToBeSignExpired(eNoticeItemViewHolder viewHolder) {
			viewHolder.iv_enotice_item_sign_icon.setVisibility(View.VISIBLE);
			viewHolder.iv_enotice_item_sign_icon.setImageResource(R.drawable.icon_sign_pen_alert);
			viewHolder.tv_enotice_item_sign_text.setVisibility(View.VISIBLE);
			viewHolder.tv_enotice_item_sign_text.setText(getString(R.string.expired));
			viewHolder.tv_enotice_item_sign_text.setTextColor(getResources().getColor(R.color.expired_color));
			viewHolder.tv_enotice_item_signed_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_expired_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_student_notice_text.setVisibility(View.GONE);
		}

		private void displayExpired(eNoticeItemViewHolder viewHolder) {
			viewHolder.iv_enotice_item_sign_icon.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_sign_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_signed_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_expired_text.setVisibility(View.VISIBLE);
			viewHolder.tv_enotice_item_student_notice_text.setVisibility(View.GONE);
		}

		private void displayAsStudentNotice(eNoticeItemViewHolder viewHolder) {
			viewHolder.iv_enotice_item_sign_icon.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_sign_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_signed_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_expired_text.setVisibility(View.GONE);
			viewHolder.tv_enotice_item_student_notice_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the row's child views after their first lookup, so recycled rows skip findViewById.
	 */
	private class eNoticeItemViewHolder {
		TextView tv_enotice_item_title;
		TextView tv_enotice_item_time;
		ImageView iv_enotice_item_sign_icon;
		TextView tv_enotice_item_sign_text;
		TextView tv_enotice_item_signed_text;
		TextView tv_enotice_item_expired_text;
		TextView tv_enotice_item_student_notice_text;
	}
}
