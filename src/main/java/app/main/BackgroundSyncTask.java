package app.main;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.GroupMessageDao;
import app.model.GroupUserInfo;
import app.model.MessageGroup;

import com.ralravik.eclass.main.MainActivity;

import java.util.ArrayList;

/**
 * Background work of MainActivity. Kind 0 counts the unread group messages stored for the
 * signed-in parent and sends the total as "GroupMessageRedDot" in a "ReloadBadge" broadcast
 * ("0" when none). Kind 1, started once from onCreate, only logs.
 */
public final class BackgroundSyncTask extends AsyncTask<Object, Void, Integer> {
    public final MainActivity activity;
    public final int kind;

    public BackgroundSyncTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        if (kind != 0) {
            return null;
        }
        GroupUserInfo user = activity.groupUserInfo;
        if (user == null) {
            return 0;
        }
        GroupMessageDao dao = new GroupMessageDao(activity.app, 1);
        ArrayList<MessageGroup> groups = dao.getMessageGroups(activity.school.schoolCode, user.id, true);
        int unread = 0;
        for (MessageGroup group : groups) {
            unread += dao.countUnreadMessages(group.id);
        }
        return unread;
    }

    @Override
    protected void onPostExecute(Integer unread) {
        if (unread == null) {
            return;
        }
        Intent intent = new Intent("ReloadBadge");
        intent.putExtra("GroupMessageRedDot", unread <= 0 ? "0" : String.valueOf(unread));
        LocalBroadcastManager.getInstance(activity.app).sendBroadcast(intent);
    }
}
