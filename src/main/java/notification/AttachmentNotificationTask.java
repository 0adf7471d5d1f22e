/*
 * Fetches an attachment image on a background thread, then posts the push notification on the main
 * thread, using fields the caller sets before execute. doInBackground decodes the body at the
 * first url into a Bitmap, or returns null on an IOException. onPostExecute builds the
 * notification through PushNotificationHelper with an inbox line. When a picture arrived, it swaps
 * in a big-picture style.
 */
package notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.AccountInfo;
import pushnotification.PushNotificationHelper;

/**
 * Shows a push message whose payload names an attachment image: the image is fetched off the
 * main thread (execute(attachmentUrl)) and shown as the notification's big picture. A failed
 * download still posts the notification, without the picture.
 */
public class AttachmentNotificationTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Held weakly so a pending download does not keep the service alive. If the service is gone
     * when the image arrives, nothing is posted.
     */
    public WeakReference<Service> serviceReference;
    public AccountInfo account;
    public int studentId;
    public String notificationTitle;
    public String contentText;
    public String messageTitle;
    public String messageContent;
    /**
     * Used both for the pending intent and for notify, so a later notification with the same id
     * replaces this one.
     */
    public int notificationId;

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only urls[0] is read, so execute must be given at least one url.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, which leads to a notification
                // without a picture.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        Service service = serviceReference != null ? serviceReference.get() : null;
        if (service == null) {
            return;
        }
        PendingIntent pendingIntent = PushNotificationHelper.createPendingIntent(service, account, studentId, notificationId);
        NotificationCompat.InboxStyle lines = new NotificationCompat.InboxStyle();
        lines.setBigContentTitle(notificationTitle);
        lines.addLine(messageTitle + ": " + messageContent);
        NotificationCompat.Builder builder = PushNotificationHelper.buildNotification(service, notificationTitle, contentText,
                messageTitle, lines, pendingIntent);
        // setStyle replaces the inbox style, so the expanded view shows the picture with
        // messageContent as its summary instead of the "title: content" line.
        if (picture != null) {
            builder.setLargeIcon(picture);
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(picture)
                    .setBigContentTitle(notificationTitle)
                    .setSummaryText(messageContent));
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }
}
