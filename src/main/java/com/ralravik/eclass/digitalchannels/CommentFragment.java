/*
 * Shows the comment page for one photo in a WebView and reports the page's counts back to the host
 * activity. onCreate resolves the account, school, parent and photo records from the fragment
 * arguments and local storage. onCreateView then uses those records to build the page URL, so it
 * depends on onCreate having found all of them. The page calls onData through the "android"
 * JavaScript bridge, and onData turns the reported totals into the activity's result.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.LocalizedOption;
import app.model.Photo;
import app.model.SchoolInfo;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.model2.AppUtils;
import app.valrivo.WebChromeHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class CommentFragment extends Fragment
{
	public int			appPhotoId;
	public int			appAccountId;
	public int			photoId;
	public LocalDataStore commentStore;
	public LocalizedOption	accountInfo;
	public Photo		photoInfo;
	public SchoolInfo	userSession;
	public MyApplication app;
	/**
	 * The three totals start at -1 so that a count the page never reports still reaches the
	 * result, as -1.
	 */
	public int			commentTotal	= -1;
	public int			favoriteTotal	= -1;
	public int			viewTotal		= -1;
	
	public WebView		webView;
	public ProgressBar progressBar;
	
	@Override
	public final void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		Bundle arguments = getArguments ();
		// Without arguments no record is loaded, and onCreateView would then fail on the null
		// userSession.
		if ( arguments != null )
		{
			appPhotoId = arguments.getInt( "AppPhotoID", -1 );
			appAccountId = arguments.getInt("AppAccountID", -1 );
			arguments.getInt("AppStudentID", -1);
			photoId = arguments.getInt ( "PhotoID", -1 );
			
			app = (MyApplication) getActivity ( ).getApplicationContext ( );
			EClassDatabase db = new EClassDatabase ( getActivity () );
			commentStore = new LocalDataStore ( getActivity () );
			userSession = db.getSchoolByCode(db.getAccount(appAccountId).schoolCode);
			accountInfo = db.getParentByAccount(appAccountId);
			// The photo is looked up by its app-side id first and by the PhotoID argument only if
			// that finds nothing. No lookup happens when AppPhotoID is absent (-1), which leaves
			// photoInfo null for onCreateView.
			if (appPhotoId != -1) {
				photoInfo = commentStore.getPhotoByAppId (appPhotoId);
				if (photoInfo == null) {
					photoInfo = commentStore.getPhotoByPhotoId(photoId);
				}
			}
		}
		AppUtils.clearCookies(app);
	}
	
	@Override
	public final View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate ( R.layout.fragment_dc2_comment, container, false );
		webView = (WebView) view.findViewById ( R.id.web_view );
		progressBar = (ProgressBar) view.findViewById ( R.id.progress_bar );
		
		CommentPageClient c2WebViewClient = new CommentPageClient (this);
		
		// Registering the fragment as "android" is what lets the page's script call onData.
		// WebView runs such calls on a background thread, not the main thread.
		webView.addJavascriptInterface(this, "android");
		webView.setWebViewClient ( c2WebViewClient );
		webView.requestFocus ( );
		webView.setWebChromeClient(new WebChromeHandler(this, 7));
		webView.getSettings ( ).setJavaScriptEnabled ( true );
		webView.getSettings ( ).setJavaScriptCanOpenWindowsAutomatically ( true );
		webView.getSettings ( ).setDomStorageEnabled ( true );
		webView.getSettings().setAllowFileAccess (true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls (true);
		webView.getSettings().setDisplayZoomControls (false);
		String commentUrl = AppUtils.getStoredValue (getActivity(),
			"photoCommentUrl", userSession.schoolCode, accountInfo.id );
		boolean isEn = AppUtils.getAppLanguage().equals("en");
		String lang = "&parLang=" + (isEn ? "en" : "zh");
		// The URL is the stored comment URL followed by the photo id and a language flag. An app
		// language of "en" gives "&parLang=en"; any other language gives "&parLang=zh".
		String url = commentUrl + "&photoID=" + photoInfo.photoId + lang;
		webView.loadUrl(url);
		
		return view;
	}
	
	/**
	 * Expects name=value pairs joined by '&', for example "CommentTotal=3&ViewTotal=20", which
	 * sets commentTotal to 3 and viewTotal to 20 and leaves favoriteTotal unchanged.
	 */
	@JavascriptInterface
	public void onData (String data)
	{
		String[] values = data.split("\\&");
		for (String value : values) {
			String[] nameValuePair = value.split("\\=");
			// A piece with no '=' or with more than one is skipped, as is any unknown name. A
			// value that is not a number makes Integer.valueOf throw.
			if (nameValuePair.length == 2) {
				if (nameValuePair[0].equals("CommentTotal")) {
					commentTotal = Integer.valueOf(nameValuePair[1]);
				} else if (nameValuePair[0].equals("FavoriteTotal")) {
					favoriteTotal = Integer.valueOf(nameValuePair[1]);
				} else if (nameValuePair[0].equals("ViewTotal")) {
					viewTotal = Integer.valueOf(nameValuePair[1]);
				}
			}
		}
		Intent intent = new Intent ();
		Bundle bundle = new Bundle ();
		bundle.putInt ( "CommentTotal", commentTotal );
		bundle.putInt ( "FavoriteTotal", favoriteTotal );
		bundle.putInt ( "ViewTotal", viewTotal );
		intent.putExtras ( bundle );
		// The result is set again on every call, so the activity returns whatever the last report
		// carried.
		getActivity ( ).setResult ( Activity.RESULT_OK, intent );
	}
}
