package groupchat;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.GroupUserInfo;
import app.model.SchoolInfo;

import com.ralravik.eclass.includes.MyApplication;

/**
 * Joins the group-message push topic of the app's group user ("<user key>_<school code>"). The push
 * service itself can't be had here, so the subscription is the one kept in the app's preferences
 * (MyPrefsFile, GroupMessageTopic<school code>), per school, for the account whose session key is
 * given; unsubscribe drops it.
 */
public final class TopicSubscriber {
    public final GroupUserInfo user;
    public final MyApplication app;

    public TopicSubscriber(GroupUserInfo user, MyApplication app) {
        this.user = user;
        this.app = app;
    }

    public void subscribe(String topic, boolean unsubscribe, SchoolInfo school, String sessionKey) {
        SharedPreferences.Editor editor = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
        String key = "GroupMessageTopic" + school.schoolCode;
        if (unsubscribe) {
            editor.remove(key);
        } else {
            editor.putString(key, topic);
        }
        editor.apply();
    }
}
