package webpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.background.ViewUtils;
import app.core.EClassDatabase;
import app.model.BilingualEntry;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.webview.BackKeyListener;
import webview.WebViewSupport;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

/**
 * A drawer module that shows one web page in a web view, like the eSport screen: the page's URL is
 * the school setting named by urlKey() for the parent, with "&parLang=" ("en" or "b5") and
 * "&StudentID=" added. A file the page asks for is picked by another app and comes back to
 * onActivityResult with request code 100, which MainActivity hands on.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebPageFragment extends Fragment {

    public static final int FILE_CHOOSER_REQUEST = 100;

    public View rootView;
    public ProgressBar progressBar;
    public WebView webView;
    public boolean useNewLayout;

    public String url;
    public MyApplication app;
    public int accountId;
    public ValueCallback<Uri[]> filePathCallback;

    /** The title of the screen. */
    public abstract int titleRes();

    /** The screen's drawer index (see NavigationIds). */
    public abstract int navIndex();

    /** The school setting that holds the page's address. */
    public abstract String urlKey();

    /**
     * The web view's chrome client. A screen that the first commit's handlers serve by a kind
     * (WebChromeHandler, WebChromeClientImpl) returns that handler; one that none serves keeps
     * this client, which fills the progress bar and hands a file pick to another app.
     */
    public WebChromeClient chromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                getActivity().startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        };
    }

    /** What a download link does: the screen's AttachmentDownloadListener kind; none by default. */
    public DownloadListener downloadListener() {
        return null;
    }

    /** The page to load; by default the address in urlKey() for the fragment's student. */
    public String buildUrl(Bundle bundle) {
        EClassDatabase dataAccess = new EClassDatabase(app);
        accountId = bundle.getInt("AppAccountID");
        int studentId = bundle.getInt("AppStudentID");
        BilingualEntry student = dataAccess.getStudent(studentId);
        BilingualEntry parent = dataAccess.getParentByAccount(accountId);
        String parLang = AppUtils.getAppLanguage().equals("en") ? "en" : "b5";
        StringBuilder builder = new StringBuilder();
        ViewUtils.appendFourStrings(builder, AppUtils.getStoredValue(app, urlKey(), student.schoolCode, parent.id), "&parLang=", parLang, "&StudentID=");
        return builder.append(student.id).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        app = (MyApplication) getActivity().getApplicationContext();
        useNewLayout = WebViewSupport.isWebViewAvailable();
        if (useNewLayout) AppUtils.clearCookies(app);
        url = buildUrl(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!useNewLayout) {
            return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), getString(titleRes()), R.drawable.ic_menu_white_24dp);
        }
        rootView = inflater.inflate(R.layout.fragment_school_info_webview, container, false);
        progressBar = rootView.findViewById(R.id.schoolinfo_webview_progressbar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(titleRes()));
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);

        webView = rootView.findViewById(R.id.schoolinfo_webview);
        webView.requestFocus();
        webView.setOnKeyListener(new BackKeyListener(4));
        webView.setWebChromeClient(chromeClient());
        webView.setDownloadListener(downloadListener());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        if (url != null) { webView.loadUrl(url); }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) getActivity()).openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(navIndex(), 0);
    }
}
