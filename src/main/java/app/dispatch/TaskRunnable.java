package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.background.ModeFilter;
import app.notification.NoticeListAdapter;
import app.notification.NoticeSyncTask;
import app.notification.PushMessageFragment;

/**
 * A small task posted by a screen, chosen by kind.
 * Kind 11: all push message list answers are in; NoticeSyncTask writes them to the store and the
 * list is then reloaded. Kind 12 (a NoticeListAdapter) and kind 13 (its ModeFilter): the push
 * message list was refilled, so it is shown from its first row. Kind 18: a search field of the
 * activity took focus, so the keyboard is shown for it.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11: {
                PushMessageFragment fragment = (PushMessageFragment) target;
                new NoticeSyncTask(fragment, fragment.pendingJsonA, fragment.pendingJsonB, fragment.pendingJsonC,
                        fragment.pendingJsonD, fragment.pendingJsonE).execute();
                return;
            }
            case 12:
            case 13: {
                NoticeListAdapter adapter = (NoticeListAdapter) (kind == 12 ? target : ((ModeFilter) target).target);
                PushMessageFragment fragment = (PushMessageFragment) adapter.fragmentOrFilter;
                if (fragment.listView != null && adapter.getCount() > 0) {
                    fragment.listView.setSelection(0);
                }
                return;
            }
            case 18: {
                Activity activity = (Activity) target;
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, 0);
                }
                return;
            }
            case 19: {
                // After a search from the reader's search screen, the keyboard is put away.
                app.search2.SearchFragment fragment = (app.search2.SearchFragment) target;
                View field = fragment.requireView().findFocus();
                if (field != null) {
                    ((InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(field.getWindowToken(), 0);
                }
                return;
            }
            default:
                return;
        }
    }
}
