/*
 * Shows one school news item in a WebView. onCreate reads the contentURL, student and account
 * arguments and loads the parent, school and student records. onCreateView either returns a
 * toolbar-only view from WebViewSupport or sets up the WebView, which happens only when
 * isWebViewAvailable returned true. onViewCreated loads the given URL. When no URL was passed, it
 * looks the item up by moduleRecordId in the local school_annoucement table and loads the stored
 * URL with the app language, or falls back to an encrypted Volley request.
 * AnnouncementWebViewClient decides whether a tapped link stays in the page or opens the list, the
 * PDF viewer or another app.
 */
package com.ralravik.eclass.announcement;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.PermissionRequestListener;

import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.Person;
import app.model.SchoolInfo;

import app.net.ProviderAdapter;
import app.net.ToolbarHelper;

import app.callback.MultiCallback;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import app.model2.AppUtils;

import app.data.AppDataHelper;

import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;

import app.request.EClassRequestBuilder;

import app.audio.AudioPlayer;

import webview.WebViewSupport;

import androidx.fragment.app.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.file.PdfActivity;
import com.ralravik.eclass.main.MainActivity;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AnnouncementWebViewFragment extends Fragment {
    public MyApplication app;
    public WebView webView;
    /**
     * onCreate replaces this with the contentURL argument, which is null when the key is missing;
     * a null value makes onViewCreated look the item up by moduleRecordId.
     */
    public String contentUrl = "";

    public View rootView;
    public ProgressBar progressBar;
    
    public MyApplication appContext;
    public EClassDatabase dbHelper;
    public AppDataHelper apiClient;
    public int studentId;
    public LocalizedOption userRecord;
    /**
     * Holds the SchoolInfo for the parent's school code; its intranetUrl is the base of the API
     * request.
     */
    public SchoolInfo accountRecord;
    public int accountId;
    public BilingualItem studentRecord;
    public Bundle arguments;
    /**
     * Set from WebViewSupport.isWebViewAvailable(). When it is false, no WebView is created, and
     * onViewCreated returns early so webView is never used.
     */
    public boolean useNewUi;

    /**
     * Two specific school codes get the efolder title; every other school gets school_news.
     */
    public String getTitleText() {
        return accountRecord.schoolCode.equals("216003") || accountRecord.schoolCode.equals("SIS_UAT") ? getString(R.string.efolder) : getString(R.string.school_news);
    }

    /**
     * Explains storage access before asking for it: request codes 1 and 2 show the same text, and
     * any other code shows an empty message. The dialog cannot be cancelled, so it closes only
     * through its button, whose listener receives the request code.
     */
    public void showStoragePermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 5, this));

        String message = "";
        switch (requestCode) {
            case 1:
                message = getString(R.string.permission_storage_explantion);
                break;
            case 2:
                message = getString(R.string.permission_storage_explantion);
                break;
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 生命周期 - 创建
        setHasOptionsMenu(true);
        app = (MyApplication) getActivity().getApplicationContext();
        // Arguments are required here, because they are read without a null check.
        arguments = getArguments();
        this.contentUrl = arguments.getString("contentURL");
        useNewUi = WebViewSupport.isWebViewAvailable();
        if (useNewUi) {
            // Cookies are cleared only on the WebView path, before any page is loaded.
            AppUtils.clearCookies(app);
        }
        studentId = arguments.getInt("AppStudentID");
        accountId = arguments.getInt("AppAccountID");
        appContext = (MyApplication) getActivity().getApplicationContext();
        dbHelper = new EClassDatabase(getActivity());
        apiClient = new AppDataHelper(appContext.getAesKey());
        
        userRecord = dbHelper.getParentByAccount(accountId);
        // The school is found through the parent's schoolCode, so a parent record must exist for
        // this account.
        accountRecord = dbHelper.getSchoolByCode(userRecord.schoolCode);
        studentRecord = dbHelper.getStudent(studentId);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 生命周期 - 创建视图

        if (!useNewUi) {
            // Without a usable WebView, only a toolbar view is returned, and webView and
            // progressBar stay null.
            return WebViewSupport.inflateToolbarView(inflater, container, (AppCompatActivity) getActivity(), getTitleText(), R.drawable.ic_arrow_back_white_24dp);
        } else {
            rootView = inflater.inflate(R.layout.fragment_enotice_webview_new, container, false);
            progressBar = rootView.findViewById(R.id.pb_enotice_webview_progressbar);
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setTitle(getTitleText());
            ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);

            webView = rootView.findViewById(R.id.wv_enotice_webview);
            webView.setWebViewClient(new AnnouncementWebViewClient());
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeHandler(this, 6));
            // JavaScript, automatic window opening and DOM storage are turned on; LOAD_NO_CACHE
            // makes every load go to the network instead of the cache.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Pinch zoom works without the on-screen zoom buttons.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            // Links that the WebView is left to load and that start a download reach this
            // listener.
            webView.setDownloadListener(new AttachmentDownloadListener(this, 5));
            return rootView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's back arrow pops this fragment off the back stack; any other item goes
            // to the default handling.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                handled = true;
                break;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Keeps the main navigation on the same item that the list fragment selects.
        activity.setCheckedNavItem(2,0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing is loaded when onCreateView returned the toolbar-only view.
        if(!useNewUi) {
            return;
        }

        if (contentUrl == null) {
            int moduleRecordId = arguments.getInt("moduleRecordId");
            long currentTime = System.currentTimeMillis();
            // The holder must be initialized before getInstance() can open the database.
            TaskHolder.initializeInstance2(new EClassDatabaseHelper(getActivity()));

            // 查询
            Person person = null;
            SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
            // Matches rows for this student and the requested intranet announcement id.
            String sql = "SELECT * FROM school_annoucement WHERE AppStudentID = " + studentId + " AND IntranetAnnouncementID = " + moduleRecordId;
            Cursor cursor = db.rawQuery(sql, null);

            // 使用moveToFirst()方法检查结果是否非空
            String tag = MyApplication.logTag;
            if (cursor.moveToFirst()) {
                // Each matching row builds a new Person, so when several rows match the last one
                // is kept; with no match, person stays null and the network path runs.
                do {
                    // 数据处理
                    @SuppressLint("Range") int appAnnotncementID = cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"));
                    @SuppressLint("Range") String title = AppUtils.htmlToPlainText(cursor.getString(cursor.getColumnIndex("Title")));
                    String contentUrl = ToolbarHelper.getStringColumn(cursor, "ContentURL");
                    String posterName = ToolbarHelper.getStringColumn(cursor, "PosterName");
                    String postDateStr = ToolbarHelper.getStringColumn(cursor, "PostDate");
                    String postDateFormat = "yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat sqlDateTimeFormat = new SimpleDateFormat(postDateFormat);
                    String targetGroup = ToolbarHelper.getStringColumn(cursor, "TargetGroup");
                    @SuppressLint("Range") int appStudentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"));
                    Timestamp postDate = null;
                    // PostDate is parsed with the yyyy-MM-dd HH:mm:ss pattern; on a ParseException
                    // the stack trace is printed and postDate stays null.
                    try {
                        java.util.Date parsedDate = sqlDateTimeFormat.parse(postDateStr);
                        postDate = new Timestamp(parsedDate.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    @SuppressLint("Range") int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                    @SuppressLint("Range") int onTop = cursor.getInt(cursor.getColumnIndex("OnTop"));

                    // The Person is built from the requested moduleRecordId and studentId, not
                    // from the row's own id columns.
                    person = new Person(
                            moduleRecordId,
                            studentId,
                            title,
                            contentUrl,
                            posterName,
                            targetGroup,
                            postDate,
                            isRead,
                            onTop);
                } while (cursor.moveToNext());
            }
            // The cursor and the database are closed before the page load or the network request
            // starts.
            cursor.close();
            TaskHolder.getInstance().closeDatabase();

            if (person == null) {
                String eclassSessionId = MyApplication.getSessionId(accountId, appContext);
                try {
                    // JSON 格式的请求参数
                    String jsonString = EClassRequestBuilder.buildNoticeUrlRequest(studentRecord, userRecord, moduleRecordId, eclassSessionId, "SchoolNews").toString();

                    // 对请求参数加密
                    JSONObject jsonObject = apiClient.encryptRequest(jsonString);

                    // The reply goes to MultiCallback and any failure goes to ProviderAdapter;
                    // nothing is loaded into the page in this method.
                    MultiCallback jsonObjResponListener = new MultiCallback(this, 5);

                    ProviderAdapter jsonObjErrorListener = new ProviderAdapter(7);

                    JsonObjectRequest jsonObjRequest = new JsonObjectRequest(accountRecord.intranetUrl + "eclassappapi/index.php", jsonObject, jsonObjResponListener, jsonObjErrorListener);

                    // 20000 ms initial timeout with one retry. Volley adds the timeout times the
                    // multiplier 1.0 on retry, so the retry waits up to 40000 ms.
                    jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                    AudioPlayer.getInstance(appContext).getRequestQueue().add(jsonObjRequest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tag = MyApplication.logTag;
                // This writes the contentUrl field, not the loop's local of the same name; the
                // stored URL gets "&parLang=" and the current app language appended.
                contentUrl = person.email + "&parLang=" + AppUtils.getAppLanguage();
                if (contentUrl != null) {
                    webView.loadUrl(contentUrl);
                }
            }
        } else {
            // A URL passed in the arguments is loaded unchanged, without the language parameter.
            if (contentUrl != null) {
                webView.loadUrl(contentUrl);
            }
        }
    }

    /**
     * Routes tapped links by URL, and returning true stops the WebView from loading the link
     * itself. The checks run in order, so a URL ending in view_announcement.php is handled before
     * the path checks.
     */
    public class AnnouncementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.endsWith("view_announcement.php")) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // close transition
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                // The new list fragment is given no arguments, so its account, student and page
                // ids stay 0.
                fragmentTransaction.replace(R.id.fl_main_container,new AnnouncementListFragment(),null);
                fragmentTransaction.commit();
                return true;
            } else if (url.contains("/home/pdf_viewer_module.php")) {
                // PDF viewer links open PdfActivity with the full URL and type 1 instead of
                // loading in the page.
                Intent intent = new Intent(getActivity(), PdfActivity.class);
                intent.putExtra("pdfUrl", url);
                intent.putExtra("type", 1);
                startActivity(intent);
                return true;
            } else if (url.contains("/home/download_attachment.php")) {
                // The default WebViewClient returns false, so the WebView loads this link itself
                // and any download it starts reaches the download listener.
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // Any other link is handed to whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        }
    }
}
