/*
 * Shows one tab of the eNotice list. onCreate reads the account, student and PageStatus arguments,
 * loads the records, builds the request signer from the application's AES key and picks the
 * payment gateway URL from a school flag. onCreateView builds the list with a student header, an
 * empty-state footer and a NoticeListAdapter that shares noticeList. Once the view exists, a
 * background task starts and refreshIfNeeded either calls the payment gateway first or sends
 * GetNoticeListForApp directly. Pull-to-refresh collapses the parent's search field and then
 * follows the same path.
 */
package com.ralravik.eclass.enotice;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import app.background.BackgroundTask;
import app.background.ItemClickHandler;
import app.background.ModeFilter;
import app.background.ViewUtils;
import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.core.SurveyDao;
import app.data.AppDataHelper;
import app.epayment.BadgeHelper;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model.UiUtils;
import app.net.ToolbarHelper;
import app.notification.NoticeListAdapter;
import app.notification.NoticeScrollListener;
import app.request.EClassRequestBuilder;
import app.search.SearchMenuItem;
import app.view.tree.TaggedWrapper;

import callbacks.ErrorCallbacks;

import app.audio.AudioPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragment extends Fragment implements OnRefreshListener {

	public MyApplication application;
	public EClassDatabase dbAccess;
	public PushMessageDb dbSecondary;
	public LocalizedOption account;
	public BilingualItem student;
	public SchoolInfo schoolInfo;
	/**
	 * Built in onCreate from the same session, school, student and account records.
	 */
	public BadgeHelper dataProvider;
	public View rootView;
	public ListView listView;

	/**
	 * Encrypts outgoing requests, and NoticeListRequestListener uses it to decrypt gateway
	 * responses.
	 */
	public AppDataHelper requestSigner;

	public EClassRequestBuilder requestBuilder;

	/**
	 * The adapter's items field is this same list object, so changes to it appear in the adapter;
	 * allItems receives a copy of its elements when the adapter is built.
	 */
	public ArrayList noticeList;

	public int accountId;

	public int studentId;

	public String sessionId;

	public SharedPreferences prefs;
	public NoticeListAdapter noticeAdapter;

	public View emptyView;

	public AccountInfo sessionInfo;

	/**
	 * Taken from the school's PaymentGatewayPath flag, or the built-in default when the flag is
	 * null or empty.
	 */
	public String gatewayUrl;

	public String gatewayPath;

	public SwipeRefreshLayout swipeRefresh;

	/**
	 * Equals the tab position from NoticePagerAdapter; 2 and 1 have their own empty states, and 0
	 * or any other value uses the "all" state.
	 */
	public int pageStatus;

	public final void updateEmptyView() {
		// Checking the footer count keeps repeated calls from stacking duplicate footers.
		if ( listView.getFooterViewsCount() == 0 ) {

			listView.addFooterView( emptyView, null, false );

		}

		if ( emptyView != null ) {
			View emptylayout = emptyView.findViewById( R.id.empty_list_item );
			ImageView emptyImage = ((ImageView) emptyView.findViewById( R.id.empty_list_image ));
			TextView emptyText = ((TextView) emptyView.findViewById( R.id.empty_list_text ));
			TextView emptySubtext = ((TextView) emptyView.findViewById( R.id.empty_list_subtext_text ));
			emptySubtext.setVisibility( View.GONE );

			// For example, pageStatus 2 shows the due-date image, text and subtitle, 1 shows the
			// incomplete image with no subtitle, and 0 or any other value falls through to the
			// "all" image and text.
			switch ( pageStatus ) {
			// DUE DATE
			case 2: {
				emptyImage.setImageDrawable( application.getDrawable( R.drawable.papp_graphic_duedate ) );
				emptyText.setText( application.getString( R.string.enotice_empty_duedate ) );
				emptySubtext.setText( application.getString( R.string.enotice_empty_duedate_subtitle ) );
				emptySubtext.setVisibility( View.VISIBLE );
				break;
			}
			// INCOMPLETE
			case 1: {
				emptyImage.setImageDrawable( application.getDrawable( R.drawable.papp_graphic_incomplete ) );
				emptyText.setText( application.getString( R.string.enotice_empty_incomplete ) );
				emptySubtext.setVisibility( View.GONE );
				break;
			}
			// ALL
			case 0: {
			}
			default: {
				emptyImage.setImageDrawable( application.getDrawable( R.drawable.papp_graphic_all ) );
				emptyText.setText( application.getString( R.string.enotice_empty_all ) );
				emptySubtext.setVisibility( View.GONE );
				break;
			}
			}

			// Without a parent fragment the method returns before setting visibility, so the empty
			// layout keeps its previous state.
			Fragment parent = getParentFragment();
			if ( parent == null ) {
				return;
			}
			ENoticeViewPagerFragment noticeParent = ((ENoticeViewPagerFragment) parent);
			SearchMenuItem searchNotice = noticeParent.searchMenu;
			if ( searchNotice != null ) {
				CharSequence query = searchNotice.searchView.getQuery();
				int len = query.length();

				boolean hasQuery = len > 0;
				// A non-empty search query replaces the text with the no-search message, whatever
				// the tab.
				if ( hasQuery ) {
					ToolbarHelper.setTextFromResource( application, R.string.enotice_empty_no_search, emptyText );

				}

			}
			// The empty layout is shown only when noticeList has no items.
			if ( noticeList.isEmpty() ) {
				emptylayout.setVisibility( View.VISIBLE );
			} else {
				emptylayout.setVisibility( View.GONE );
			}

		}

	}

	public final void loadNotices() {
		// Reads the session id fresh on each call rather than using the value cached in onCreate.
		String sessionId2 = MyApplication.getSessionId( accountId, application );

		JSONObject requestMessage = ToolbarHelper.createRequestObject( requestBuilder );
		JSONObject request_data = new JSONObject();
		JSONObject eClassRequest;

		eClassRequest = new JSONObject();
		// The body nests Request (TargetUserID, CurrentUserID), RequestMethod, RequestID and
		// SessionID under eClassRequest, inside the builder's base object.
		try {
			request_data.put( "TargetUserID", student.id );
			request_data.put( "CurrentUserID", account.id );
			eClassRequest.put( "Request", request_data );
			eClassRequest.put( "RequestMethod", "GetNoticeListForApp" );
			eClassRequest.put( "RequestID", "RequestID" );
			eClassRequest.put( "SessionID", sessionId2 );
			requestMessage.put( "eClassRequest", eClassRequest );

		} catch ( JSONException e ) {

			// If a put fails, the partly filled message is still encrypted and sent below.
			e.printStackTrace();
		}

		requestMessage.toString();

		// onCreate always sets requestSigner, so in practice the message is encrypted.
		requestMessage = (requestSigner != null)
			? requestSigner.encryptRequest( requestMessage.toString() )
			: requestMessage;

		String domainURL = ViewUtils.appendTwoStrings( new StringBuilder(), schoolInfo.intranetUrl,
			"eclassappapi/index.php" );
		NoticeListRequestListener listener = new NoticeListRequestListener( this );
		// Volley takes the success listener before the error listener, so TaggedWrapper handles
		// the list response and a failure reaches NoticeListRequestListener.onErrorResponse, which
		// notifies the pager.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( domainURL, requestMessage, new TaggedWrapper( this, 22 ),
			listener);
		// A 20-second timeout, one retry and a backoff multiplier of 1.0 allow at most two
		// attempts of 20 seconds each.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

		ToolbarHelper.sendRequest( application, jsonObjectRequest );

	}

	/**
	 * The flag key is need_refresh<account id>_<school code>, e.g. need_refresh5_HVPS, as the payment
	 * page writes it. It is not
	 * cleared here, so every refresh repeats the gateway call while it stays true. Any exception
	 * is printed and no list load happens.
	 */
	public final void refreshIfNeeded() {
		try {
			String school = sessionInfo.appAccountId + "_" + sessionInfo.schoolCode;
			boolean need_refresh = prefs.getBoolean( "need_refresh" + school, false );
			if ( need_refresh ) {
				// A pending refresh goes to the payment gateway first; its response reloads the list.
				int studentId = dbAccess.getStudent( this.studentId ).id;

				String schoolCode = student.schoolCode;
				String sessionId2 = sessionId;
				String request_message = EClassRequestBuilder
					.buildRefreshPaymentDataRequest( studentId, schoolCode, sessionId2 )
					.toString();
				JSONObject encryptedRequest = requestSigner.encryptRequest( request_message );
				// Here NoticeListRequestListener is the success listener, so a gateway answer
				// triggers loadNotices, and errors go to ErrorCallbacks.
				JsonObjectRequest sr = new JsonObjectRequest( gatewayUrl, encryptedRequest, new NoticeListRequestListener( this ),
					new ErrorCallbacks( this, 15 ));
				sr.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
				AudioPlayer instance = AudioPlayer.getInstance( application );

				// Queued directly on AudioPlayer's request queue rather than through
				// ToolbarHelper.sendRequest.
				instance.getRequestQueue().add( sr );

			} else {
				loadNotices();
			}
		} catch ( Exception e ) {

			e.printStackTrace();
		}
	}

	@Override
	public final void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Bundle arguments = getArguments();
		if ( arguments != null ) {
			accountId = arguments.getInt( "AppAccountID" );
			studentId = arguments.getInt( "AppStudentID" );
			// PageStatus is the tab position that NoticePagerAdapter.getItem writes.
			pageStatus = arguments.getInt( "PageStatus" );
		}
		application = (MyApplication) getActivity().getApplicationContext();
		String encryptionKey = application.getAesKey();

		requestSigner = new AppDataHelper( encryptionKey );
		dbAccess = new EClassDatabase( getActivity() );
		dbSecondary = new PushMessageDb( getActivity() );
		requestBuilder = new EClassRequestBuilder();
		prefs = this.application.getSharedPreferences( "MyPrefsFile", Context.MODE_PRIVATE );
		account = dbAccess.getParentByAccount( accountId );
		student = dbAccess.getStudent( studentId );
		schoolInfo = dbAccess.getSchoolByCode( student.schoolCode );
		// Cached once here; refreshIfNeeded uses this value, while loadNotices fetches its own.
		sessionId = MyApplication.getSessionId( accountId, getActivity().getApplicationContext() );

		sessionInfo = dbAccess.getAccount( accountId );

		dataProvider = new BadgeHelper( sessionInfo, schoolInfo, student, account, application );
		SurveyDao settingsOption = new SurveyDao( application, 1 );

		gatewayPath = settingsOption.getSchoolFlag( schoolInfo.schoolCode, "PaymentGatewayPath" );
		// A null or empty flag falls back to the default gateway URL.
		if ( gatewayPath != null && !gatewayPath.equals( "" ) ) {
			gatewayUrl = gatewayPath;
		} else {

			gatewayUrl = "http://payment-gateway.example/webserviceapi/";
		}
		// Created before onCreateView passes it to the adapter; assigning a new list to this field
		// later would leave the adapter on the old one.
		noticeList = new ArrayList();

	}

	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		rootView = inflater.inflate( R.layout.fragment_enotice_new, container, false );
		swipeRefresh = rootView.findViewById( R.id.circular_swipe_refresh );

		listView = rootView.findViewById( R.id.lv_enotice_list );

		LayoutInflater activityInflater = getActivity().getLayoutInflater();

		View headerView = activityInflater.inflate( R.layout.list_student_header, null );
		Context context = getActivity().getApplicationContext();

		UiUtils.bindUserCard( headerView, context, schoolInfo, student );
		LayoutInflater emptyInflater = getActivity().getLayoutInflater();
		emptyView = emptyInflater.inflate( R.layout.empty_list_item_new, null );

		// The header is added before setAdapter, and passing false makes it unselectable.
		listView.addHeaderView( headerView, null, false );

		NoticeScrollListener scrollListener = new NoticeScrollListener( this, 2 );

		listView.setOnScrollListener( scrollListener );

		ArrayList searchableItems = this.noticeList;
		MyApplication app = application;

		NoticeListAdapter adapter = new NoticeListAdapter();
		adapter.items = new ArrayList();
		adapter.allItems = new ArrayList();
		adapter.fragmentOrFilter = new ModeFilter( adapter, 10 );
		// This replaces the empty list set above, so items ends up as noticeList itself.
		adapter.items = searchableItems;
		adapter.allItems.addAll( searchableItems );
		adapter.dateFormatOrApp = app;
		noticeAdapter = adapter;
		// Links the adapter back to this fragment through its filter field.
		noticeAdapter.filter = this;

		listView.setAdapter( noticeAdapter );
		listView.setOnItemClickListener( new ItemClickHandler( this, 7 ) );

		swipeRefresh.setOnRefreshListener( this );

		swipeRefresh.setColorSchemeResources( R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3,
			R.color.loading_color_4 );

		return rootView;
	}

	@Override
	public final void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		// Both the background task and the refresh run each time the view is created.
		new BackgroundTask( this, 12 ).execute( new Void[0] );
		refreshIfNeeded();
	}

	@Override
	public final void onRefresh() {
		Fragment parent = getParentFragment();
		if ( parent instanceof ENoticeViewPagerFragment ) {
			ENoticeViewPagerFragment en = (ENoticeViewPagerFragment) parent;
			// Any ENoticeViewPagerFragment parent is assumed to have built searchMenu already; a
			// focused search field is collapsed before reloading.
			boolean hasFocus = en.searchMenu.searchView.hasFocus();
			if ( hasFocus ) {
				en.searchMenu.collapseSearch();
			}
		}
		refreshIfNeeded();
	}

	public static void notifyParentAdapter( NoticeListFragment fragment ) {
		Fragment parent = fragment.getParentFragment();
		if ( parent instanceof ENoticeViewPagerFragment ) {
			ENoticeViewPagerFragment en = (ENoticeViewPagerFragment) parent;
			// notifyDataSetChanged makes the pager call getItemPosition for each page, which in
			// NoticePagerAdapter restarts each list's BackgroundTask.
			en.pagerAdapter.notifyDataSetChanged();
		}
	}
}
