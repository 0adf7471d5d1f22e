/*
 * Shows the details page for one photo in a WebView. onCreate reads account and photo IDs from the
 * arguments and loads the school and parent records for the account. It then looks up the photo
 * locally, first by app ID and then by server photo ID. onCreateView builds the page URL from a
 * stored base value, the photo ID and the language. It depends on schoolInfo and parentOption
 * having been set in onCreate.
 */
package com.ralravik.eclass.digitalchannels;

import app.background.ViewUtils;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.media.TextBuilder;
import app.valrivo.WebChromeHandler;
import app.model.LocalizedOption;
import app.model.Photo;
import app.model.SchoolInfo;
import app.model2.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class PhotoInfoFragment extends Fragment {
    public int appPhotoId;
    public Photo photo;
    public SchoolInfo schoolInfo;
    public LocalizedOption parentOption;
    public MyApplication myApplication;
    public WebView webView;
    public ProgressBar progressBar;
    public LocalDataStore localDataStore;
    public int appAccountId;
    public int photoId;

    @Override 
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // -1 stands for a missing argument. The local photo lookup below runs only when
            // AppPhotoID was given.
            this.appPhotoId = arguments.getInt("AppPhotoID", -1);
            this.appAccountId = arguments.getInt("AppAccountID", -1);
            arguments.getInt("AppStudentID", -1);
            this.photoId = arguments.getInt("PhotoID", -1);
            this.myApplication = (MyApplication) getActivity().getApplicationContext();
            EClassDatabase database = new EClassDatabase(getActivity());
            this.localDataStore = new LocalDataStore(getActivity());
            // The account's school code finds the school. Its schoolCode later keys the stored
            // base URL.
            this.schoolInfo = database.getSchoolByCode(database.getAccount(this.appAccountId).schoolCode);
            this.parentOption = database.getParentByAccount(this.appAccountId);
            if (this.appPhotoId != -1) {
                Photo storedPhoto = this.localDataStore.getPhotoByAppId(this.appPhotoId);
                this.photo = storedPhoto;
                // When no stored photo has this app ID, the server PhotoID is tried instead. The
                // photo can still end up null.
                if (storedPhoto == null) {
                    this.photo = this.localDataStore.getPhotoByPhotoId(this.photoId);
                }
            }
        }
        // Cookies are cleared here, before onCreateView loads the page.
        AppUtils.clearCookies(this.myApplication);
    }

    @Override 
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dc2_more_info, viewGroup, false);
        WebView webView = (WebView) inflate.findViewById(R.id.web_view);
        this.webView = webView;
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress_bar);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        this.webView.requestFocus();
        this.webView.setWebChromeClient(new WebChromeHandler(this, 8));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        // The page is fetched from the network on each load and never from the cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        // The base URL is stored under "photoInforUrl" and scoped by school code and parent ID.
        String storedValue = AppUtils.getStoredValue(getActivity(), "photoInforUrl", this.schoolInfo.schoolCode, this.parentOption.id);
        // The loaded photo's own photoId is preferred over the PhotoID argument. For example, with
        // photo 42 and app language "en", the URL ends "&photoID=42&parLang=en". Any language
        // other than "en" sends "&parLang=zh".
        this.webView.loadUrl(ViewUtils.appendIntAndString(TextBuilder.create(storedValue).append("&photoID="), this.photo != null ? this.photo.photoId : this.photoId, AppUtils.getAppLanguage().equals("en") ? "&parLang=en" : "&parLang=zh"));
        return inflate;
    }
}
