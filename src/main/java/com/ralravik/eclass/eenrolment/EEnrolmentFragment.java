/*
 * Shows the e-enrolment web pages for one student inside a WebView and links them to native
 * screens. onCreate resolves the student, school and parent records and builds the first URL from
 * a stored value, and onCreateView configures the WebView and loads it. When opened with an event
 * ID, a white loading overlay hides the WebView while the first page finishes. The client then
 * loads that event's activity view and removes the overlay once it finishes or an error arrives.
 * Payment redirect links open EEnrollmentPaymentActivity for a result that is handed back to the
 * page's backtolist script, and PDF viewer links open PdfActivity.
 */
package com.ralravik.eclass.eenrolment;

import app.background.PermissionRequestListener;

import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;

import app.model.SchoolInfo;
import app.model.BilingualItem;
import app.model.BilingualEntry;

import app.net.ToolbarHelper;

import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;

import app.model2.AppUtils;

import webview.WebViewSupport;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.file.PdfActivity;
import com.ralravik.eclass.main.MainActivity;

public class EEnrolmentFragment extends Fragment {

    public View mRootView;
    public WebView mWebView;
    public ProgressBar mProgressBar;
    public MyApplication applicationContext;
    public EClassDatabase eClassDatabase;
    public SchoolInfo mSchoolInfo;
    public BilingualItem mStudentInfo;
    public String mUrl = "";

    public int appAccountID;
    public int appStudentID;
    public boolean isWebViewAvalable;
    public int enrolEventID = -1; // -1 = not from activity view, just normal list
    public FrameLayout loadingOverlay; // full-screen progress, child of root when opened from activity view
    public boolean pendingRedirect; // true while loading the second URL (activity view)

    /**
     * Ends the loading state: it detaches the overlay if it is still attached, drops the
     * reference, clears pendingRedirect and shows the WebView again. A second call only repeats
     * the resets, and the null check lets it run even when no WebView was created.
     */
    public static void clearLoadingOverlay(EEnrolmentFragment fragment) {
        if (fragment.loadingOverlay != null && fragment.loadingOverlay.getParent() != null) {
            ((ViewGroup) fragment.loadingOverlay.getParent()).removeView(fragment.loadingOverlay);
        }
        fragment.loadingOverlay = null;
        fragment.pendingRedirect = false;
        if (fragment.mWebView != null) {
            fragment.mWebView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Request code shared by the payment launch in shouldOverrideUrlLoading and the check in
     * onActivityResult.
     */
    private final int REQUEST_CODE_FILE_PAYMENT = 1000;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle extras = getArguments();

        if (extras != null) {
            appAccountID = extras.getInt("AppAccountID");
            appStudentID = extras.getInt("AppStudentID");
            // The event ID is replaced only when the key is present, so a normal open keeps -1 and
            // gets no overlay or redirect.
            if (extras.containsKey("EnrolEventID"))
                enrolEventID = extras.getInt("EnrolEventID");
        }

        applicationContext = (MyApplication) getActivity().getApplicationContext();
        eClassDatabase = new EClassDatabase(applicationContext);
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(applicationContext));
        // The student record must resolve, because its schoolCode is read right away with no null
        // check; the parent record's id is read the same way below.
        mStudentInfo = eClassDatabase.getStudent(appStudentID);
        mSchoolInfo = eClassDatabase.getSchoolByCode(mStudentInfo.schoolCode);
        BilingualEntry parentInfo = eClassDatabase.getParentByAccount(appAccountID);

        // Language and student ID are appended with &, so the stored value is expected to already
        // end in a query string. For a stored value S, language en and student id 5, the result is
        // S&parLang=en&StudentID=5.
        mUrl = AppUtils.getStoredValue(applicationContext, "eEnrolmentUserViewSsoUrl", mStudentInfo.schoolCode, parentInfo.id) + "&parLang=" + AppUtils.getAppLanguage() + "&StudentID=" + mStudentInfo.id;

        isWebViewAvalable = WebViewSupport.isWebViewAvailable();
        if (isWebViewAvalable) {
            // Cookies are cleared on each creation, but only when a WebView exists, so the stored
            // URL loads without cookies left from earlier pages.
            AppUtils.clearCookies(applicationContext);
        }
    }

    public final void showExplanationDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String message = "";
        // Only types 1 and 2 get the storage explanation, and any other type shows an empty
        // message. The dialog cannot be cancelled, so it closes only through the button, which
        // hands the type to PermissionRequestListener.
        if (type == 1 || type == 2)    message = getString(R.string.permission_storage_explantion);
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(type, 9, this));
        builder.setMessage(message);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isWebViewAvalable) {
            // Without a WebView a toolbar-only view is returned and mRootView and mWebView stay
            // null, so neither the overlay nor the web client is ever set up.
            return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), container.getResources().getString(R.string.eenrolment), R.drawable.ic_menu_white_24dp);
        }

        mRootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.schoolinfo_webview_progressbar);
        mWebView = (WebView) mRootView.findViewById(R.id.schoolinfo_webview);

        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        String title = getString(R.string.eenrolment);
        toolbar.setTitle(title);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

        mWebView.setWebViewClient(new EEnrollmentWebViewClient());
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new WebChromeHandler(this, 12));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Pages are always fetched from the network instead of the cache. Pinch zoom stays on
        // while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setDownloadListener(new AttachmentDownloadListener(this, 8));

        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }

        // The overlay is built only for an event open. The null check stops a second overlay while
        // one is still held, and after the redirect enrolEventID is -1, so a recreated view gets
        // none.
        if (enrolEventID >= 0 && loadingOverlay == null) {
            FragmentActivity activity = getActivity();
            if (activity != null && mRootView != null && mRootView instanceof android.view.ViewGroup) {
                FrameLayout overlay = new FrameLayout(activity);
                overlay.setBackgroundColor(Color.WHITE);
                ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                overlay.addView(progress, lp);
                // addView stored lp as the spinner's params, so setting gravity on that same
                // object centres the spinner in the overlay.
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) progress.getLayoutParams();
                flp.gravity = android.view.Gravity.CENTER;
                // The RelativeLayout params and the BELOW rule expect the inflated root to be a
                // RelativeLayout that holds general_app_bar.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Put the loading layout below the app bar and hide the WebView until the redirect completes.
                rlp.addRule(RelativeLayout.BELOW, R.id.general_app_bar);
                ((android.view.ViewGroup) mRootView).addView(overlay, rlp);
                loadingOverlay = overlay;
                // INVISIBLE rather than GONE keeps the WebView in its place in the layout while
                // the page loads behind the overlay.
                mWebView.setVisibility(android.view.View.INVISIBLE);
            }
        }

        return mRootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the payment screen ends through finishWithResult, the extras are '' and 1, so the
        // script run is backtolist('',1). Any exception, including one from a null mWebView after
        // the fallback view, is printed and dropped.
        if (requestCode == REQUEST_CODE_FILE_PAYMENT && resultCode == 1001 && data != null) {
            try {
                String returnedSuccess = data.getStringExtra("success");
                String returnedCancel = data.getStringExtra("cancel");
                mWebView.evaluateJavascript("javascript:backtolist(" + returnedSuccess + "," + returnedCancel + ")", new ValueCallbackDispatcher(this, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-static, so it reads and writes the fragment's enrolEventID, pendingRedirect and
     * loadingOverlay directly.
     */
    public class EEnrollmentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Second stage: the activity view page has finished, so the overlay is removed and the
            // normal state returns.
            if (pendingRedirect) {
                clearLoadingOverlay(EEnrolmentFragment.this);
                return;
            }
            // First stage: enrolEventID is reset to -1 before loading, so the redirect happens
            // once and later page loads skip both branches.
            if (enrolEventID >= 0 && mSchoolInfo != null && mStudentInfo != null) {
                String baseUrl = mSchoolInfo.intranetUrl;
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    // A slash is added only when missing, so the fixed path is joined with exactly
                    // one slash; for example, a base ending in eclass becomes eclass/ first.
                    if (!baseUrl.endsWith("/")) baseUrl += "/";
                    String activityViewUrl = baseUrl + "home/eClassApp/common/eEnrolment2021/html/eEnrol_activity_view.php?isStudentApp=N&EnrolEventID=" + enrolEventID + "&StudentID=" + mStudentInfo.id;
                    enrolEventID = -1;
                    pendingRedirect = true;
                    view.loadUrl(activityViewUrl);
                    return;
                }
                // Without an intranet URL the first page stays in view and the overlay is removed,
                // while enrolEventID is left unchanged.
                clearLoadingOverlay(EEnrolmentFragment.this);
            } else if (enrolEventID >= 0) {
                // School or student info is missing, so no redirect can be built and only the
                // overlay is cleared.
                clearLoadingOverlay(EEnrolmentFragment.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The overlay is cleared on an error so the spinner does not keep covering the
            // WebView. enrolEventID is not reset, so a page that finishes later can still take the
            // redirect branch, now without an overlay.
            if (loadingOverlay != null || pendingRedirect) {
                clearLoadingOverlay(EEnrolmentFragment.this);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Uri.getQueryParameter returns null for an absent key, so either extra may be null.
            // The local enrolEventID string shadows the int field, which stays unchanged.
            // Returning true stops the WebView from loading the payment URL itself.
            if (url.contains("enroll_payment_redirect.php")) {
                // Parse query parameters from URL
                Uri uri = Uri.parse(url);
                String studentID = uri.getQueryParameter("StudentID");
                String enrolEventID = uri.getQueryParameter("EnrolEventID");

                Intent intent = new Intent(getActivity(), EEnrollmentPaymentActivity.class);
                intent.putExtra("AppAccountID", appAccountID);
                intent.putExtra("AppStudentID", appStudentID);
                intent.putExtra("FromModuleTag", "EEnrolmentFragment");
                intent.putExtra("moduleTag", 28);
                intent.putExtra("StudentID", studentID);
                intent.putExtra("EnrolEventID", enrolEventID);
                startActivityForResult(intent, REQUEST_CODE_FILE_PAYMENT);
                return true;
            } else if (url.contains("/home/pdf_viewer_module.php")) {
                // The whole viewer URL, query included, goes to PdfActivity, and returning true
                // keeps the WebView on the current page.
                Intent enrolmentIntent = new Intent(getActivity(), PdfActivity.class);
                enrolmentIntent.putExtra("pdfUrl", url);
                enrolmentIntent.putExtra("type", 0);
                startActivity(enrolmentIntent);
                return true;
            }
            // Every other URL takes the default handling and loads in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home opens the navigation drawer; the cast requires the fragment to be hosted by
            // MainActivity.
            case android.R.id.home:
                ((MainActivity) getActivity()).openDrawer();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // Marks the navigation item again each time the fragment resumes, which also needs a
        // MainActivity host.
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(28, 0);
    }
}
