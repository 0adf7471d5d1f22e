/*
 * Opens a full-screen image view for a message's attachment when its view is tapped. onClick picks
 * a handler by mode, but both handlers run the same steps: find the attachment path in the local
 * database, and if one is found, start GroupMessageImageActivity with a scale-up animation from
 * the tapped view. Only messages whose note is "I" are looked up; for any other note, or when no
 * attachment row exists, no screen opens.
 */
package app.groupmessage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import android.view.View;

import com.ralravik.eclass.groupmessage.GroupMessageImageActivity;

import app.core.EClassDatabaseHelper;
import app.core.GroupMessageDao;
import app.core.TaskHolder;
import app.model.ReportRecord;

public final class AttachmentImageClickListener implements View.OnClickListener {

    /**
     * Message whose id keys the attachment lookup and is passed on to the image screen as
     * "appGroupMessageID".
     */
    private final ReportRecord message;
    /**
     * Selects the handler in onClick: 0 runs handleDragStart, any other value runs handleDragHold.
     */
    private final int mode;

    public AttachmentImageClickListener(ReportRecord message, int mode) {
        this.mode = mode;
        this.message = message;
    }

    private final void handleDragStart(View view) {
        Context con = view.getContext();
        // Sets up the shared TaskHolder with a helper for this view's context before
        // TaskHolder.getInstance() is used below.
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(con));
        String path = null;
        // note must not be null, because equals is called on it.
        if (message.note.equals("I")) {
            String GET_ATTACHMENT_PATH_WHERE_APP_GROUP_MESSAGE_ID = "SELECT * FROM group_message_attachment WHERE AppGroupMessageID = '" + this.message.id + "'";
            SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(GET_ATTACHMENT_PATH_WHERE_APP_GROUP_MESSAGE_ID, null);
            // Each row overwrites path, so with several attachment rows the last row's FilePath
            // wins; with no rows, path stays null and nothing is launched.
            if (cursor.moveToFirst()) {
                do {
                    path = cursor.getString(cursor.getColumnIndex("FilePath"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The cursor is closed first, then the database is released.
            GroupMessageDao.release();
        }
        if (path != null) {
            Intent intent = new Intent(view.getContext(), GroupMessageImageActivity.class);
            intent.putExtra("attachmentPath", path);
            intent.putExtra("appGroupMessageID", this.message.id);
            // The new screen scales up from the whole tapped view: origin (0, 0) and the view's
            // own width and height.
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            Context context = view.getContext();

            Activity activity = null;
            // The view's context may be a wrapper around the Activity, so base contexts are
            // unwrapped until an Activity appears; if the chain ends without one, activity stays
            // null and the launch is skipped.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity)context;
                    break;
                }
                context = ((ContextWrapper)context).getBaseContext();
            }
            if (activity != null) {
                activity.startActivity(intent, options.toBundle());
            }
        }
    }

    private final void handleDragHold(View view) {
        Context con = view.getContext();
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(con));
        String path = null;
        if (this.message.note.equals("I")) {
            // Same steps as handleDragStart: query, keep the last FilePath, release, then launch
            // only if a path was found.
            String GET_ATTACHMENT_PATH_WHERE_APP_GROUP_MESSAGE_ID = "SELECT * FROM group_message_attachment WHERE AppGroupMessageID = '" + this.message.id + "'";
            SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(GET_ATTACHMENT_PATH_WHERE_APP_GROUP_MESSAGE_ID, null);
            if (cursor.moveToFirst()) {
                do {
                    path = cursor.getString(cursor.getColumnIndex("FilePath"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            GroupMessageDao.release();
        }
        if (path != null) {
            Intent intent = new Intent(view.getContext(), GroupMessageImageActivity.class);
            intent.putExtra("attachmentPath", path);
            intent.putExtra("appGroupMessageID", this.message.id);
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            Context context = view.getContext();

            Activity activity = null;
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity)context;
                    break;
                }
                context = ((ContextWrapper)context).getBaseContext();
            }
            if (activity != null) {
                activity.startActivity(intent, options.toBundle());
            }
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                handleDragStart(view);
                return;
            default:
                handleDragHold(view);
                return;
        }
    }

}
