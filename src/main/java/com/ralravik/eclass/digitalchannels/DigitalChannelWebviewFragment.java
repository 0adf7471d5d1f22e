/*
 * Shows a photo's comment or information web page, reads the page's counts back through a
 * JavaScript bridge, and on back reopens DigitalChannelPhotoViewPager with those counts and the
 * page position. It is a FragmentActivity started by an Intent whose extras carry the URL,
 * position, album, student, account and group type. When a comment or information page finishes
 * loading, a javascript: call passes the result of the page's get_Comment_Fav_Data() to onData
 * under the bridge name "android". onData stores the totals that onBackPressed later sends on.
 */
package com.ralravik.eclass.digitalchannels;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;

@SuppressLint("JavascriptInterface")
public class DigitalChannelWebviewFragment extends FragmentActivity{
	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private int pagePosition;
	private int favoriteTotal;
	private int commentTotal;
	private int viewTotal;
	private int appStudentID;
	private int appAccountID;
	private int targetGroupType;
	private int albumID;
	
	/**
	 * getIntent().getExtras() must not be null because every extra is read without a check; int
	 * keys that are missing read as 0.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_digital_channels_photo_detail_webview);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			this.setTaskDescription(GlobalFunction.getTaskDescription());
		}
		Bundle bundle = getIntent().getExtras();
		pagePosition = bundle.getInt("PagePosition");
		albumID = bundle.getInt("AlbumID");
		appStudentID = bundle.getInt("AppStudentID");
		appAccountID = bundle.getInt("AppAccountID");
		targetGroupType = bundle.getInt("PhotoGroupType");
		url = bundle.getString("URL");
		GlobalFunction.showLog("i", "DigitalChannelWebviewFragment", url + " pagePosition is:" + pagePosition);
		
		webView = (WebView) findViewById(R.id.wv_digital_channels_photo_detail_webview);
		progressBar = (ProgressBar) findViewById(R.id.pb_digital_channels_photo_detail_webview_progressbar);
		progressBar.setVisibility(View.VISIBLE);
		GlobalFunction.showLog("i", "DigitalChannelWebviewFragment", "get webView");
		webView.setWebViewClient( new WebViewClient(){  
			public void onPageStarted(WebView view , String url, Bitmap favicon){
				GlobalFunction.showLog("i", "DigitalChannelWebviewFragment", "onPageStarted:" + url);
				super.onPageStarted(view, url, favicon);
				
            }
            public void onPageFinished(WebView view, String url){
            	progressBar.setVisibility(View.INVISIBLE);
            	// The check runs on every finished load, including pages reached through links, as
            	// long as the address names one of the two scripts.
            	if(url.contains("photo_comment.php") || 
            			url.contains("photo_information.php")){
            		webView.loadUrl("javascript:android.onData(get_Comment_Fav_Data())");
                }
            }
        });
		webView.setWebChromeClient(new WebChromeClient());
		// The bridge object is the activity itself, so pages reach onData as android.onData; only
		// methods marked @JavascriptInterface are exposed.
		webView.addJavascriptInterface(this, "android");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Only http and https addresses are loaded; any other address leaves the page empty and
		// the progress bar visible.
		if(isWebUrl(url)){
			webView.loadUrl(url);
		}
	}
	
	/**
	 * The parsed scheme is compared case-insensitively, so "HTTPS" passes, while null, a value
	 * with no scheme, or any other scheme gives false.
	 */
	private static boolean isWebUrl(String value){
		if(value == null){
			return false;
		}
		String scheme = Uri.parse(value).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * Any total that onData never received is sent as 0.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		Intent i = new Intent(DigitalChannelWebviewFragment.this, DigitalChannelPhotoViewPager.class);
        Bundle bundle = new Bundle();
        bundle.putInt("AlbumID",albumID);
        bundle.putInt("AppStudentID",appStudentID);
        bundle.putInt("AppAccountID",appAccountID);
        bundle.putInt("CommentTotal", commentTotal);
        bundle.putInt("FavoriteTotal", favoriteTotal);
        bundle.putInt("ViewTotal", viewTotal);
        bundle.putInt("PhotoGroupType", targetGroupType);
        bundle.putInt("extra_image",pagePosition);
        i.putExtras(bundle);
        startActivity(i);
        DigitalChannelWebviewFragment.this.overridePendingTransition(R.animator.top_to_bottom_in, R.animator.top_to_bottom_out);
        finish();
	}
	
	/**
	 * Parses "key=value" pairs joined by &. For "CommentTotal=4&FavoriteTotal=2", commentTotal
	 * becomes 4, favoriteTotal becomes 2 and viewTotal keeps its previous value. Pairs that do not
	 * split into exactly two parts on = are skipped, and unknown keys are ignored.
	 */
	@JavascriptInterface
	public void onData(String value){
		String tempSplitString[];
		String temp[];
		tempSplitString = value.split("&");
		for(String tempValue: tempSplitString){
			temp = tempValue.split("=");
			if(temp.length == 2){
				if(temp[0].equals("CommentTotal")){
					commentTotal = Integer.valueOf(temp[1]);
				}else if(temp[0].equals("FavoriteTotal")){
					favoriteTotal = Integer.valueOf(temp[1]);
				}else if(temp[0].equals("ViewTotal")){
					viewTotal = Integer.valueOf(temp[1]);
			   }
		   }
	   }
	}
}
