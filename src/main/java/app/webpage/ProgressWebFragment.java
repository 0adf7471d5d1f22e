package app.webpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.valrivo.AttachmentDownloadListener;
import app.valrivo.WebChromeHandler;

import com.ralravik.eclass.R;

/**
 * A web page shown under a loading bar: the page at the "url" argument, its progress drawn by
 * WebChromeHandler kind 4 and its downloads handed to the browser by AttachmentDownloadListener
 * kind 4.
 */
public class ProgressWebFragment extends Fragment {
    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parent_website, container, false);
        progressBar = rootView.findViewById(R.id.parent_webview_progressbar);
        webView = rootView.findViewById(R.id.parent_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeHandler(this, 4));
        webView.setDownloadListener(new AttachmentDownloadListener(this, 4));
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getString("url") != null) {
            webView.loadUrl(arguments.getString("url"));
        }
        return rootView;
    }
}
