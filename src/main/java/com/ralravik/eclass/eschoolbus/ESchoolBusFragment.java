/*
 * Shows the school bus section for one student, either as a category list or as an embedded
 * single-sign-on web page. onCreate loads the student, school and parent from the local database,
 * reads a stored SSO URL and a new-parent flag, and builds the page URL. onCreateView then picks
 * one of three screens from the flags set there: the category list for new parents, a WebView
 * loading the built URL for others, and a toolbar-only placeholder when no WebView is usable. The
 * toolbar's home button opens the main activity's navigation drawer.
 */
package com.ralravik.eclass.eschoolbus;

import app.background.ItemClickHandler;
import webview.WebViewSupport;
import app.core.EClassDatabase;
import app.valrivo.WebChromeHandler;
import app.model.BilingualEntry;
import app.model.BilingualItem;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.model2.AppUtils;
import app.webview.BackKeyListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ESchoolBusFragment extends Fragment {

    public EClassDatabase dbHelper;
    public String url;
    public boolean needsSetup;
    public int accountId;
    public int studentId;
    public SchoolInfo parentInfo;
    public BilingualItem student;
    public View rootView;
    public WebView webView;
    public ProgressBar progressBar;
    public MyApplication app;
    public boolean isNewParent;
    public ListView listView;
    /**
     * Title and icon resources for the category list, three of each in two arrays of equal length.
     */
    public final int[] categoryTitles = {R.string.eschool_bus_category_passenger_record, R.string.eschool_bus_category_passenger_applyleave, R.string.eschool_bus_category_contact_babysitter};
    public final int[] categoryIcons = {R.drawable.icon_schbus_record, R.drawable.icon_applyleave, R.drawable.icon_schbus};

    /**
     * url starts empty rather than null and is replaced in onCreate.
     */
    public ESchoolBusFragment() {
        this.url = "";
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // Without arguments both ids stay 0, and the database lookups below run with 0.
        if (arguments != null) {
            this.accountId = arguments.getInt("AppAccountID");
            this.studentId = arguments.getInt("AppStudentID");
        }
        this.app = (MyApplication) getActivity().getApplicationContext();
        this.dbHelper = new EClassDatabase(this.app);
        BilingualItem student = this.dbHelper.getStudent(this.studentId);
        this.student = student;
        this.parentInfo = this.dbHelper.getSchoolByCode(student.schoolCode);
        BilingualEntry parentByAccount = this.dbHelper.getParentByAccount(this.accountId);
        // Stored values are keyed by school code and parent id; the SSO URL uses the student's
        // school code, while the new-parent flag uses the school record's code.
        String string = AppUtils.getStoredValue(this.app, "eSchoolBusSsoUrl", this.student.schoolCode, parentByAccount.id);
        MyApplication app2 = this.app;
        String string2 = AppUtils.getStoredValue(app2, "eSchoolBusNewParent", this.parentInfo.schoolCode, parentByAccount.id);
        this.isNewParent = false;
        // Only the exact string "1" marks a new parent; null or any other value keeps the WebView
        // path.
        if (string2 != null && string2.equals("1")) {
            this.isNewParent = true;
        }
        try {
            URLEncoder.encode(this.student.detailZh, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder textBuilder = new StringBuilder();
        // The stored SSO URL must already carry a query string, because parameters are appended
        // with "&". For example, "<sso>?t=abc" becomes "<sso>?t=abc&parLang=<lang>&StudentID=12".
        // A null stored value leaves the URL null, so nothing is loaded.
        textBuilder.append(string);
        textBuilder.append("&parLang=");
        String appLanguage = AppUtils.getAppLanguage();
        textBuilder.append(appLanguage);
        textBuilder.append("&StudentID=");
        textBuilder.append(this.student.id);
        this.url = string == null ? null : textBuilder.toString();
        // needsSetup is true when a WebView can be used, and only then are cookies cleared, before
        // any page loads.
        this.needsSetup = WebViewSupport.isWebViewAvailable();
        if (this.needsSetup) {
            AppUtils.clearCookies(this.app);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The new-parent check comes first, so such parents see the list even when no WebView is
        // available.
        if (this.isNewParent) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_eschool_bus_category, viewGroup, false);
            ListView listView = (ListView) this.rootView.findViewById(R.id.lv_school_info_category_list);
            this.listView = listView;
            listView.setAdapter(new ESchoolBusAdapter(this));
            this.listView.setOnItemClickListener(new ItemClickHandler(this, 10));
        } else if (!this.needsSetup) {
            // Without a usable WebView, show a placeholder screen with only the toolbar
            return WebViewSupport.inflateToolbarView(layoutInflater, viewGroup, (AppCompatActivity) getActivity(), viewGroup.getResources().getString(R.string.eschoolbus), R.drawable.ic_menu_white_24dp);
        } else {
            this.rootView = layoutInflater.inflate(R.layout.fragment_school_info_webview, viewGroup, false);
            this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.schoolinfo_webview_progressbar);
            WebView webView = (WebView) this.rootView.findViewById(R.id.schoolinfo_webview);
            this.webView = webView;
            webView.setWebViewClient(new AnnouncementWebViewClient());
            this.webView.requestFocus();
            this.webView.setWebChromeClient(new WebChromeHandler(this, 18));
            this.webView.setOnKeyListener(new BackKeyListener(8));
            // This client replaces the one set just above and loads every link inside the same
            // WebView rather than handing it to another app.
            this.webView.setWebViewClient(new WebViewClient() {
                @Override // android.webkit.WebViewClient
                public boolean shouldOverrideUrlLoading(WebView webView2, String str) {
                    webView2.loadUrl(str);
                    return true;
                }
            });
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            // LOAD_NO_CACHE fetches each page from the network, so the SSO page is never served
            // from cache.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            this.webView.getSettings().setDisplayZoomControls(false);
            String str = this.url;
            // With no stored SSO URL the WebView stays blank.
            if (str != null) {
                this.webView.loadUrl(str);
            }
        }
        // Both inflated layouts must hold a view with this toolbar id; if findViewById returns
        // null, setTitle fails here.
        Toolbar toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eschoolbus);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home button is handled: it opens the drawer, which needs the host activity to
        // be MainActivity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        ((MainActivity) getActivity()).openDrawer();
        return true;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        // Marks this section in the main activity's navigation each time the fragment resumes.
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(29, 0);
    }

    /**
     * Leaves every link decision to the default WebViewClient behaviour.
     */
    public class AnnouncementWebViewClient extends WebViewClient {
        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return super.shouldOverrideUrlLoading(webView, str);
        }
    }
}
