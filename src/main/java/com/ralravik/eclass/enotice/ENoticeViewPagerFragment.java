/*
 * Runs the eNotice screen. onCreate reads the account and student ids from the arguments, loads
 * the parent, student and school records, and sets the tab count from the school's
 * eNoticeAppWebviewV2 flag. onCreateView builds the toolbar and a NoticePagerAdapter on the child
 * fragment manager, then links the tabs to the pager. onResume checks whether the school uses
 * authorization codes and, when no code is stored or its status is 0, shows the authorization
 * dialog once. A submitted code goes to AuthorizationConnectionHandler, and a successful check
 * detaches and reattaches this fragment. The public fields are read by the adapter and by the
 * child list pages.
 */
package com.ralravik.eclass.enotice;

import handlers.BatchActionHandler;

import app.core.EClassDatabase;
import app.core.SurveyDao;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.search.SearchMenuItem;

import app.authcode.AuthCodeListener;
import app.authcode.ReattachFragmentRunnable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementPageListener;
import com.ralravik.eclass.authorizationcode.AuthorizationConnectionHandler;
import com.ralravik.eclass.authorizationcode.AuthorizationDialogFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

public class ENoticeViewPagerFragment extends Fragment
	implements AuthCodeListener, AuthorizationConnectionHandler.AuthorizationProgressListener {

	/**
	 * Holds the authorization code status read in onResume and passed to the dialog; a value of 0
	 * counts as not yet authorized.
	 */
	public int selectedTab;

	/**
	 * The default of 3 is always overwritten in onCreate before onCreateView passes the value to
	 * the adapter.
	 */
	public int tabCount = 3;

	public int accountId;

	public int studentId;

	public EClassDatabase dbAccess;

	public LocalizedOption account;

	public SchoolInfo schoolInfo;

	public MyApplication application;

	public SurveyDao settings;

	public ViewPager viewPager;

	public NoticePagerAdapter pagerAdapter;

	public SearchMenuItem searchMenu;

	/**
	 * Set once the authorization dialog is shown and never reset here, so later resumes do not
	 * open a second dialog.
	 */
	public Boolean dialogShown = Boolean.FALSE;

	/**
	 * These three titles are returned by NoticePagerAdapter.getPageTitle for positions 0, 1 and 2.
	 */
	public String allTabTitle;

	public String toBeSignedTitle;

	public String starredTitle;

	/**
	 * The stored authorization code; an empty string means no code has been saved.
	 */
	public String cachedKey = "";

	@Override
	public final void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Without this call onCreateOptionsMenu is never invoked, and searchMenu, which the child
		// pages read, stays null.
		setHasOptionsMenu( true );
		Bundle bundle = getArguments();
		// Without arguments both ids stay 0, and the database lookups below use id 0.
		if ( bundle != null ) {

			accountId = bundle.getInt( "AppAccountID" );
			studentId = bundle.getInt( "AppStudentID" );
		}
		application = (MyApplication) getActivity().getApplicationContext();
		dbAccess = new EClassDatabase( getActivity() );
		settings = new SurveyDao( application, 1 );

		account = dbAccess.getParentByAccount( accountId );
		BilingualItem student = dbAccess.getStudent( studentId );
		// The school is found through the student's school code; onCreateView and onResume both
		// read schoolInfo and depend on this lookup.
		schoolInfo = dbAccess.getSchoolByCode( student.schoolCode );

		allTabTitle = getString( R.string.all );
		toBeSignedTitle = getString( R.string.tobesignedtitle );
		starredTitle = getString( R.string.starred );

		SurveyDao settingsOption = settings;
		String code = schoolInfo.schoolCode;
		String webviewEnabled = settingsOption.getSchoolFlag( code, "eNoticeAppWebviewV2" );

		// For example, a flag of "1" gives 3 tabs, while "0", any other value or a missing flag
		// gives 2.
		if ( webviewEnabled != null ) {
			boolean z = !webviewEnabled.equals( "1" );
			if ( !z ) {
				tabCount = 3;
			} else {
				tabCount = 2;
			}
		} else {

			tabCount = 2;
		}

	}

	@Override
	public final void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		// The child lists read this menu's search query when they choose empty-state text, and
		// collapse it on pull-to-refresh.
		searchMenu = new SearchMenuItem( menu, inflater, getActivity(), true, new BatchActionHandler( this, 26 ) );
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override
	public final View onCreateView(
		LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState ) {
		View rootView = inflater.inflate( R.layout.fragment_enotice_view_pager, container, false );
		Toolbar toolbar = rootView.findViewById( R.id.toolbar );
		viewPager = rootView.findViewById( R.id.viewpager );

		TabLayout tabLayout = rootView.findViewById( R.id.tabs );

		String eClassAppName = schoolInfo.schoolCode;
		// These two school codes get the ecircular title, and every other code gets the enotice
		// title.
		boolean isUatSchool = eClassAppName.equals( "216003" ) || eClassAppName.equals( "SIS_UAT" );
		String title;
		if ( isUatSchool ) {
			title = getString( R.string.ecircular );
		} else {
			title = getString( R.string.enotice );
		}

		toolbar.setTitle( title );

		// Home presses from this toolbar reach onOptionsItemSelected, which opens the drawer.
		ToolbarHelper.setupToolbar( (AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true );

		// The child fragment manager makes the list pages children of this fragment, so
		// getParentFragment in NoticeListFragment returns this fragment.
		FragmentManager fragmentManager = getChildFragmentManager();
		ENoticeViewPagerFragment fragment = this;
		ViewPager viewPager = this.viewPager;
		// The page count is fixed when the adapter is built, so later changes to tabCount do not
		// add or remove pages.
		NoticePagerAdapter adapter = new NoticePagerAdapter( fragment, fragmentManager, tabCount );
		pagerAdapter = adapter;
		viewPager.setAdapter( adapter );
		ViewPager viewPager2 = viewPager;

		int param = 1;
		AnnouncementPageListener announcementPageListener = new AnnouncementPageListener( fragment, viewPager2,
			param );
		viewPager2.addOnPageChangeListener( announcementPageListener );

		// The tab labels come from the adapter's getPageTitle.
		tabLayout.setupWithViewPager( viewPager );

		return rootView;

	}

	@Override
	public final boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		case android.R.id.home:

			// The cast assumes the host activity is MainActivity; any other host would throw here.
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.openDrawer();

			return true;

		default:
			return super.onOptionsItemSelected( item );
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		MainActivity act = (MainActivity) getActivity();
		act.setCheckedNavItem( 3, 0 );

		String code = schoolInfo.schoolCode;
		// Only schools for which AppUtils reports authorization codes as applied are checked.
		if ( AppUtils.isAuthCodeApplied( application, code ) ) {

			String code2 = schoolInfo.schoolCode;
			int i = account.id;

			cachedKey = MyApplication.getAuthorizationCode( application, i, code2 );

			String code3 = schoolInfo.schoolCode;
			int i2 = account.id;

			selectedTab = MyApplication.getAuthorizationCodeStatus( application, i2, code3 );

			// For example, a stored code of "" or a status of 0 opens the dialog, while a
			// non-empty code with a nonzero status skips it.
			if ( cachedKey.equals( "" ) || (selectedTab == 0) ) {
				if ( !dialogShown ) {
					final int accountId = this.accountId;
					String filterMode = cachedKey;
					AuthorizationDialogFragment dialog = AuthorizationDialogFragment.newInstance( accountId, filterMode, selectedTab );
					// Setting the listener routes the dialog's submitted code back to
					// onAuthCodeSubmit.
					dialog.listener = this;
					FragmentManager manager = getActivity().getSupportFragmentManager();
					String tag = null;
					dialog.show( manager, tag );
					dialogShown = Boolean.TRUE;
				}
			}

		}
	}

	@Override
	public final void onAuthCodeSubmit( String input ) {
		// The handler reports its result back through onValidateSuccess or onValidateFail on this
		// fragment.
		AuthorizationConnectionHandler verifier = new AuthorizationConnectionHandler( application, accountId );
		verifier.authorizationProgressListener = this;
		verifier.submitAuthorizationCode( input );
	}

	@Override
	public final void onValidateSuccess() {
		FragmentManager manager = getActivity().getSupportFragmentManager();

		FragmentTransaction transaction = manager.beginTransaction();
		// Detached, then attached again once this commits, so the view is rebuilt with the saved code.
		transaction.detach( this );

		ReattachFragmentRunnable runnable = new ReattachFragmentRunnable( this );
		transaction.runOnCommit( runnable );
		transaction.commit();
	}

	/**
	 * On failure nothing changes, and dialogShown stays true, so onResume does not show the dialog
	 * again.
	 */
	@Override
	public final void onValidateFail() {
	}

}
