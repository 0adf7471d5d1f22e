/*
 * Waits for DownloadManager completion broadcasts and, for the single download whose ID equals
 * downloadId, posts a notification that opens the downloaded file. onReceive ignores other IDs,
 * reads status and local URI from DownloadManager, turns the path into a FileProvider content URI
 * with a MIME type guessed from its extension, and wraps an ACTION_VIEW intent in a PendingIntent.
 * downloadId and fileName must be set before the broadcast arrives. After a failed or successful
 * download the receiver unregisters itself through the application context, so it must have been
 * registered there.
 */
package com.ralravik.eclass.includes;

import androidx.core.app.NotificationCompat;

import app.compat2.CompatHelper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralravik.eclass.R;

import java.io.File;
import java.net.URLDecoder;

@SuppressLint("NewApi")
public class DownloadReceiver extends BroadcastReceiver {

	public long downloadId;
	/**
	 * Decoded as UTF-8 URL encoding for display; if decoding fails, the raw value is shown.
	 */
	public String fileName;

	@Override
	public final void onReceive(Context context, Intent intent) {
	    // A broadcast with no ID extra yields -1.
	    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	    if (downloadId != id) {
	        return;
	    }
	    DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	    DownloadManager.Query query = new DownloadManager.Query();
	    query.setFilterById(id);
	    Cursor cursor = manager.query(query);

	    // it shouldn't be empty, but just in case
	    if (!cursor.moveToFirst()) {
	        // This early return does not unregister, so the receiver keeps listening.
	        cursor.close();
	        return;
	    }
	    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
	    // Any status other than successful unregisters the receiver and ends without a
	    // notification.
	    if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(statusIndex)) {
	        cursor.close();
	        context.getApplicationContext().unregisterReceiver(DownloadReceiver.this);
	        return;
	    }
	    statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
	    String downloadedTo = cursor.getString(statusIndex);
	    cursor.close();
        if (downloadedTo.substring(0, 7).matches("file://")) {
            downloadedTo = downloadedTo.substring(7);
        }

		String notificationSubtext = context.getString(R.string.download_success);
		String url = downloadedTo;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		if (mime == null) {
			mime = "*/*";
		}
		// The local URI is percent-encoded, so "My%20File.pdf" must become "My File.pdf" before
		// File can find it.
		String enc = Uri.decode(url);
		String fileprovider = context.getPackageName() + ".fileprovider";
		Uri contentUri = FileProvider.getUriForFile(context, fileprovider, new File(enc));
		Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
		openFileIntent.setDataAndType(contentUri , mime);
		openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		openFileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent openFilePendingIntent = null;
		// Android 12 and later require a mutability flag. The download ID cast to int is the
		// request code, so each download gets its own PendingIntent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			openFilePendingIntent = PendingIntent.getActivity(
					context, (int)id, openFileIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			openFilePendingIntent = PendingIntent.getActivity(
					context, (int)id, openFileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		String fileNameUTF8 = fileName;
		try {
			fileNameUTF8 = URLDecoder.decode(fileNameUTF8, "UTF-8");
		} catch(Exception e) { e.printStackTrace(); }

		NotificationCompat.Builder mBuilder;
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification needs a channel; creating one that already exists with the
		// "default" ID has no further effect.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CompatHelper.noOp();
			NotificationChannel mChannel = CompatHelper.createDefaultChannel(
					context.getResources().getString(R.string.notification));
			mBuilder = new NotificationCompat.Builder(context, "default");
			mNM.createNotificationChannel(mChannel);
		} else {
			mBuilder = new NotificationCompat.Builder(context, (String) null);
		}

		mBuilder.setSmallIcon(R.drawable.eclass_notification);
		mBuilder.setColor(context.getResources().getColor(R.color.actionbar_color));
		mBuilder.setContentTitle(notificationSubtext);
		mBuilder.setContentText(fileNameUTF8);
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker(notificationSubtext + ": " + fileNameUTF8);
		mBuilder.setOnlyAlertOnce(false);
		mBuilder.setContentIntent(openFilePendingIntent);
		// The notification ID is also the download ID, so separate downloads give separate
		// notifications.
		mNM.notify((int)id, mBuilder.build());

		Toast.makeText(context, notificationSubtext, Toast.LENGTH_SHORT).show();
		// Unregistering here means each receiver instance handles one completed download.
		context.getApplicationContext().unregisterReceiver(DownloadReceiver.this);
	}
}
