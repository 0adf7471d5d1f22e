/*
 * Handles a download that a WebView page starts, either by handing the URL to another app with
 * ACTION_VIEW or by saving it through the system DownloadManager. The constructor binds a screen
 * object to an integer kind. onDownloadStart switches on that kind, casts target to the matching
 * screen class and calls that screen's startActivity, permission dialog and application object. On
 * the download paths, API 27 and up views the URL. API 26 and lower first checks
 * READ_EXTERNAL_STORAGE, then derives a file name and MIME type, registers a new DownloadReceiver
 * and queues a request into the public Downloads folder. Kinds without a case go to the default
 * branch, which treats target as an Activity.
 */
package app.valrivo;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.eReportCardKG.ReportCardKGFragment;
import com.ralravik.eclass.eSport.ESportFragment;
import com.ralravik.eclass.eenrolment.EEnrolmentFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.homework.HomeworkWebFragment;
import com.ralravik.eclass.iPortfolio.IPortfolioFragment;
import com.ralravik.eclass.imail.ImailFragment;
import com.ralravik.eclass.incentiveScheme2.IncentiveSchemeWebFragment;
import com.ralravik.eclass.includes.DownloadReceiver;
import com.ralravik.eclass.physicalFitness.PhysicalFitnessFragment;
import com.ralravik.eclass.schoolbus.SchoolBusFragment;
import com.ralravik.eclass.settings.PrivacyPolicyActivity;
import com.ralravik.eclass.settings.TermsOfUseActivity;
import com.ralravik.eclass.swimmingGala.SwimmingGalaFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.model2.AppUtils;
import app.webpage.ProgressWebFragment;
import app.webview.ParentWebsiteFragment;

/**
 * Download listener shared by several screens; {@code kind} selects which screen {@code target} is.
 */
public final class AttachmentDownloadListener implements DownloadListener {

    /**
     * Read only by onDownloadStart, where it picks the branch. Values 0 to 17 each have their own
     * case, and any other value goes to the default branch. The kind also fixes which class target
     * is cast to, so the constructor must receive a matching pair.
     */
    public final int kind;
    /**
     * Typed as Object and cast again on each call, so a target whose class does not match its
     * kind's case throws ClassCastException when a download starts. The default branch is the
     * exception: there the ClassCastException is swallowed along with everything else.
     */
    public final Object target;

    /**
     * Both fields are final, so one listener stays bound to one screen and one branch for its
     * whole life. Note that the argument order is target first and kind second.
     */
    public AttachmentDownloadListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private static boolean isDownloadableUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Of the five arguments the WebView supplies, only url, contentDisposition and mimetype are
     * read; userAgent and contentLength are ignored. Each numbered case returns right after its
     * work, so no case runs into the next one.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Kinds 1, 2, 3, 4, 7, 15, 16 and 17 only open the URL in another app. Kinds 0, 5, 6, 8,
        // 9, 10, 11, 12, 13 and 14 may download it. Every other value opens the URL from an
        // Activity in a new task.
        switch (kind) {
            // Kind 0 and kind 11 do not check the scheme up front. Instead, the whole permission
            // and download step sits inside a try block, and its catch opens the URL with
            // ACTION_VIEW.
            case 0: {
                ValriVoFragment2 fragment = (ValriVoFragment2) target;
                // The URL is parsed once, so the same Uri feeds the view intent, the download
                // request and the fallback intent in the catch.
                Uri uri = Uri.parse(url);
                // VERSION_CODES.O is API 26, so this branch runs on API 27 and up. There the URL
                // goes to another app with no permission check and no download.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) { // Above Android 8.0
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    try {
                        // The permission is checked on the fragment's own context. When it is
                        // missing, nothing is queued in this call and only the fragment's dialog
                        // is shown, so the download has to be started again once the permission is
                        // granted.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Inside this branch SDK_INT is at most 26, so this test is true only
                            // on API 26 itself, which passes 1 to the dialog; API 25 and lower
                            // pass 2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                                fragment.showPermissionDialog(1);
                            } else { // Below Android 8.0
                                fragment.showPermissionDialog(2);
                            }
                        } else {
                            // The same text is shown as the toast and later set as the request's
                            // description, so the user sees one wording in both places.
                            String toastText = fragment.app.getString(R.string.downloading_attachment);
                            Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                            // title is assigned on both branches of the header test below, so it
                            // is set before the extension step reads it.
                            String title;
                            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                            DownloadReceiver receiver = new DownloadReceiver();
                            // A fresh receiver is created and registered on the application object
                            // for every download. This happens before enqueue, so the receiver is
                            // already listening for ACTION_DOWNLOAD_COMPLETE when the request is
                            // queued.
                            fragment.app.registerReceiver(receiver, filter);
                            // The DownloadManager comes from the same application object that the
                            // receiver was registered on.
                            DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                            // RFC 5987 encoded file name
                            if (contentDisposition.contains("filename*=utf-8''")) {
                                // The offset 7 is the length of "utf-8''", so the name starts
                                // right after the marker. For example, "attachment;
                                // filename*=utf-8''a%20b.pdf" gives "a%20b.pdf". Only the text
                                // after the marker up to the next ';' is taken, so a parameter
                                // that follows it in the header is not part of the name. The
                                // contains test above is case-sensitive: a header with "UTF-8''"
                                // falls through to guessFileName instead.
                                title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                                title = title.split(";")[0].trim();
                                try {
                                    // URLDecoder turns each %XX sequence into UTF-8 characters and
                                    // also turns '+' into a space, so "my+file.pdf" becomes "my
                                    // file.pdf". A broken escape such as "a%2.pdf" throws
                                    // IllegalArgumentException. The outer catch then turns that
                                    // into the ACTION_VIEW fallback.
                                    title = URLDecoder.decode(title, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    // Every Java platform must support UTF-8, so this catch exists
                                    // only because the exception is checked. If it ever ran, title
                                    // would keep its still-encoded text.
                                    e.printStackTrace();
                                }
                            } else {
                                // Without the UTF-8 marker, the platform helper builds a name from
                                // the header, the URL and the reported MIME type.
                                title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                            }
                            // Takes the text from the last dot onward. For example,
                            // "report.v2.PDF" gives ".PDF", the next line drops the dot, and
                            // toLowerCase turns the lookup key into "pdf". A name with no dot
                            // gives an empty extension.
                            String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                            extension = extension.replace(".", "");
                            // MimeTypeMap returns null for an extension it does not know, which
                            // selects the null branch below.
                            String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                            String mimetype3;
                            // When the extension is unknown, the request gets no MIME type, so
                            // the one the server reports is used.
                            if (mimetype2 == null) {
                                mimetype3 = null;
                            } else {
                                mimetype3 = mimetype2;
                            }
                            // In kind 0 a URI that is not http or https throws here, before
                            // anything is queued. By then the toast has already been shown.
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setTitle(title);
                            request.setMimeType(mimetype3);
                            request.setDescription(toastText);
                            // The encoded form, not the readable title, becomes the file name
                            // under the public Downloads folder and is also stored on the
                            // receiver. The readable title is what the request displays.
                            String encodedTitle = AppUtils.urlEncode(title);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                            // enqueue returns the id the system assigns to this download. The id
                            // and the file name can only be written onto the receiver after
                            // queuing, because the id does not exist before then.
                            receiver.downloadId = downloadManager.enqueue(request);
                            receiver.fileName = encodedTitle;
                        }
                    } catch (IllegalArgumentException e) {
                        // DownloadManager.Request rejects URIs that are not http or https with
                        // IllegalArgumentException. In that case the URL is opened with
                        // ACTION_VIEW instead, so the click is not lost. The other download kinds
                        // check the scheme first.
                        e.printStackTrace();
                        // This reuses the Uri parsed before the try block, so the fallback opens
                        // exactly the address the download was tried with.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        fragment.startActivity(intent);
                    }
                }
                return;
            }
            // Kinds 1 to 4 never download. On every API level they pass the URL to another app
            // through the target's own startActivity.
            case 1: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((ParentWebsiteFragment) target).startActivity(intent);
                return;
            }
            // This target is an activity rather than a fragment, so startActivity here is the
            // activity's own method.
            case 2: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((PrivacyPolicyActivity) target).startActivity(intent);
                return;
            }
            // Like kind 2, this target is an activity that opens the link directly.
            case 3: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((TermsOfUseActivity) target).startActivity(intent);
                return;
            }
            // Same view-only handling as kinds 1 to 3, for the ProgressWebFragment target.
            case 4: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((ProgressWebFragment) target).startActivity(intent);
                return;
            }
            // This follows the same flow as kind 0, but a URI that DownloadManager.Request
            // rejects is opened with ACTION_VIEW before any download is started.
            case 5: {
                // Here the scheme test runs before the permission check. As a result, a URL that
                // is not http or https on API 26 or lower opens at once, without any request for
                // storage permission.
                AnnouncementWebViewFragment fragment = (AnnouncementWebViewFragment) target;
                Uri uri = Uri.parse(url);
                // Either condition alone is enough. On API 27 and up every URL is viewed, and on
                // API 26 or lower a mailto: or content: link is viewed too. Only an http or https
                // URL on API 26 or lower reaches the download step.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            // This screen's dialog method receives the same codes as kind 0: 1 on
                            // API 26 and 2 below it.
                            fragment.showStoragePermissionDialog(1);
                        } else { // Below Android 8.0
                            fragment.showStoragePermissionDialog(2);
                        }
                    } else {
                        String toastText = fragment.app.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.app.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            // This uses the same 7-character offset as kind 0. The name is
                            // the text after the last "utf-8''" up to the next ';'.
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        // The scheme was checked above, so the Request constructor here only ever
                        // sees http or https URIs.
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        // Each call queues a new download with its own receiver, so opening the
                        // same link twice queues two downloads.
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // This follows the same flow as kind 5: view on SDK 27 and up or for a URI that is
            // not http or https, download otherwise.
            case 6: {
                // The report card screen exposes the same members that kind 5 uses: getContext,
                // showStoragePermissionDialog, the app field and startActivity.
                ReportCardKGFragment fragment = (ReportCardKGFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            fragment.showStoragePermissionDialog(1);
                        } else { // Below Android 8.0
                            fragment.showStoragePermissionDialog(2);
                        }
                    } else {
                        String toastText = fragment.app.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.app.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            // For "inline; filename*=utf-8''report%20v2.pdf; size=10", the
                            // substring is "report%20v2.pdf; size=10". The split and trim on the
                            // next line keep "report%20v2.pdf", and decoding then gives "report
                            // v2.pdf".
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        // Continuing the example, "report v2.pdf" gives the key "pdf", and the
                        // lookup returns application/pdf for the request.
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        // The request's MIME type comes from the file name's extension. The
                        // mimetype argument is only passed to guessFileName and never set on the
                        // request.
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Like kinds 1 to 4, kind 7 only views the link and never downloads it.
            case 7: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((ESportFragment) target).startActivity(intent);
                return;
            }
            // This follows the same flow as kind 5. This screen keeps its application object in
            // the field named applicationContext rather than app.
            case 8: {
                EEnrolmentFragment fragment = (EEnrolmentFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    // The permission is still checked on the fragment's getContext, while the
                    // toast, receiver and DownloadManager below all use applicationContext.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            // showExplanationDialog receives the same API codes as the other
                            // screens' dialog methods: 1 on API 26 and 2 below it.
                            fragment.showExplanationDialog(1);
                        } else { // Below Android 8.0
                            fragment.showExplanationDialog(2);
                        }
                    } else {
                        String toastText = fragment.applicationContext.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.applicationContext, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.applicationContext.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Kind 9 follows kind 5's scheme-first flow. It differs only in calling
            // showPermissionRationale when the storage permission is missing.
            case 9: {
                ENoticeWebViewFragment fragment = (ENoticeWebViewFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            fragment.showPermissionRationale(1);
                        } else { // Below Android 8.0
                            fragment.showPermissionRationale(2);
                        }
                    } else {
                        String toastText = fragment.app.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.app.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Kind 10 matches kind 9 step for step, apart from the target class and its call to
            // showPermissionDialog.
            case 10: {
                EPOSFragment fragment = (EPOSFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            fragment.showPermissionDialog(1);
                        } else { // Below Android 8.0
                            fragment.showPermissionDialog(2);
                        }
                    } else {
                        String toastText = fragment.app.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.app.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Kind 11 uses kind 0's layout: no scheme check, and a catch for
            // IllegalArgumentException around the download step. It takes its application object
            // from the field named application.
            case 11: {
                HomeworkWebFragment fragment = (HomeworkWebFragment) target;
                Uri uri = Uri.parse(url);
                // On API 27 and up even a link that is not a web address goes straight to
                // ACTION_VIEW, so the catch below only matters on API 26 and lower.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) { // Above Android 8.0
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    try {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                                fragment.showPermissionDialog(1);
                            } else { // Below Android 8.0
                                fragment.showPermissionDialog(2);
                            }
                        } else {
                            String toastText = fragment.application.getString(R.string.downloading_attachment);
                            Toast.makeText(fragment.application, toastText, Toast.LENGTH_SHORT).show();
                            String title;
                            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                            DownloadReceiver receiver = new DownloadReceiver();
                            fragment.application.registerReceiver(receiver, filter);
                            DownloadManager downloadManager = (DownloadManager) fragment.application.getSystemService(Context.DOWNLOAD_SERVICE);
                            // RFC 5987 encoded file name
                            if (contentDisposition.contains("filename*=utf-8''")) {
                                title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                                title = title.split(";")[0].trim();
                                try {
                                    title = URLDecoder.decode(title, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                            }
                            String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                            extension = extension.replace(".", "");
                            String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                            String mimetype3;
                            if (mimetype2 == null) {
                                mimetype3 = null;
                            } else {
                                mimetype3 = mimetype2;
                            }
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setTitle(title);
                            request.setMimeType(mimetype3);
                            request.setDescription(toastText);
                            String encodedTitle = AppUtils.urlEncode(title);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                            receiver.downloadId = downloadManager.enqueue(request);
                            receiver.fileName = encodedTitle;
                        }
                    } catch (IllegalArgumentException e) {
                        // This catch also covers a broken percent escape in a UTF-8 header name,
                        // which URLDecoder reports as IllegalArgumentException. Such a download is
                        // opened in another app instead.
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        fragment.startActivity(intent);
                    }
                }
                return;
            }
            // Kind 12 follows kind 5's scheme-first flow and, like kind 11, uses the application
            // field for the toast, receiver and DownloadManager.
            case 12: {
                IPortfolioFragment fragment = (IPortfolioFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            fragment.showPermissionDialog(1);
                        } else { // Below Android 8.0
                            fragment.showPermissionDialog(2);
                        }
                    } else {
                        String toastText = fragment.application.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.application, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.application.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.application.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Kind 13 is the same scheme-first download flow, using the app field and
            // showPermissionDialog.
            case 13: {
                ImailFragment fragment = (ImailFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            fragment.showPermissionDialog(1);
                        } else { // Below Android 8.0
                            fragment.showPermissionDialog(2);
                        }
                    } else {
                        String toastText = fragment.app.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.app.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Kind 14 repeats kind 13's flow for the incentive scheme screen, with the same dialog
            // codes and the same file naming.
            case 14: {
                IncentiveSchemeWebFragment fragment = (IncentiveSchemeWebFragment) target;
                Uri uri = Uri.parse(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O || !isDownloadableUri(uri)) { // Above Android 8.0, or not http(s)
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    fragment.startActivity(intent);
                } else { // Android 8.0 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                            fragment.showPermissionDialog(1);
                        } else { // Below Android 8.0
                            fragment.showPermissionDialog(2);
                        }
                    } else {
                        String toastText = fragment.app.getString(R.string.downloading_attachment);
                        Toast.makeText(fragment.app, toastText, Toast.LENGTH_SHORT).show();
                        String title;
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        DownloadReceiver receiver = new DownloadReceiver();
                        fragment.app.registerReceiver(receiver, filter);
                        DownloadManager downloadManager = (DownloadManager) fragment.app.getSystemService(Context.DOWNLOAD_SERVICE);
                        // RFC 5987 encoded file name
                        if (contentDisposition.contains("filename*=utf-8''")) {
                            title = contentDisposition.substring(contentDisposition.lastIndexOf("utf-8''") + 7);
                            title = title.split(";")[0].trim();
                            try {
                                title = URLDecoder.decode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            title = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }
                        String extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        extension = extension.replace(".", "");
                        String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                        String mimetype3;
                        if (mimetype2 == null) {
                            mimetype3 = null;
                        } else {
                            mimetype3 = mimetype2;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype3);
                        request.setTitle(title);
                        request.setDescription(toastText);
                        String encodedTitle = AppUtils.urlEncode(title);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedTitle);
                        receiver.downloadId = downloadManager.enqueue(request);
                        receiver.fileName = encodedTitle;
                    }
                }
                return;
            }
            // Kinds 15, 16 and 17 end the view-only set. Each opens the URL with ACTION_VIEW
            // through its fragment and never touches DownloadManager.
            case 15: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((PhysicalFitnessFragment) target).startActivity(intent);
                return;
            }
            case 16: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((SchoolBusFragment) target).startActivity(intent);
                return;
            }
            case 17: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ((SwimmingGalaFragment) target).startActivity(intent);
                return;
            }
            // Reached for any kind outside 0 to 17. The catch of Throwable swallows every failure,
            // including a target that is not an Activity or a URL no app can open, so nothing is
            // shown and nothing is logged.
            default: {
                try {
                    // Unlike the numbered cases, the Uri goes into the Intent constructor, which
                    // sets it as the intent's data just as setData does.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK is set only on this path. The numbered cases start
                    // the viewer without extra flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) this.target).startActivity(intent);
                } catch (Throwable e) {}
            }
        }
    }

}
