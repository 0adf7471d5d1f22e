/*
 * Serves several list screens with one scroll listener class, and the constructor's mode says what
 * target is. For modes 0 to 4, target is a list fragment whose pull-to-refresh layout is switched
 * on and off in onScroll, and onScrollStateChanged ignores them. Any other mode treats target as a
 * ListPopupWindow and, in onScrollStateChanged, forces its pending resize to run when the user
 * starts dragging.
 */
package app.notification;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import p.ListPopupWindow;
import p.ResizePopupRunnable;

public final class NoticeScrollListener
        implements AbsListView.OnScrollListener {
    /**
     * Cast according to mode: PushMessageFragment, AnnouncementListFragment, NoticeListFragment,
     * ApplyLeaveListFragment or BabysitterListFragment for 0 to 4, otherwise ListPopupWindow; a
     * mismatched pair throws ClassCastException when the matching callback first runs.
     */
    public final Object target;
    public final int mode;

    public NoticeScrollListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Modes 0 to 4 do nothing on state changes; their only work is in onScroll.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                // Popup list: when touch scrolling starts, re-run the pending resize task at once
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ListPopupWindow popup = (ListPopupWindow) target;
                    // The resize is skipped when the popup never needs an input method or has no
                    // content view yet.
                    if (popup.popup.getInputMethodMode() != PopupWindow.INPUT_METHOD_NOT_NEEDED &&
                            popup.popup.getContentView() != null) {
                        Handler handler = popup.handler;
                        ResizePopupRunnable resizeTask = popup.resizePopupRunnable;
                        // Removing the queued callback before running it keeps the same resize
                        // from running a second time later.
                        handler.removeCallbacks(resizeTask);
                        resizeTask.run();
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top;
        boolean enabled;

        // Pull-to-refresh is only enabled while the list is scrolled to its top
        switch(mode) {
            // Each case reads the fragment's listView field, which the null check guards before
            // the view exists.
            case 0:
                PushMessageFragment fragment = (PushMessageFragment)target;
                ViewGroup listView = fragment.listView;
                // With no list or no rows, top counts as 0 so refresh stays enabled; a first row
                // at top -40 after scrolling disables it, and 0 enables it again.
                if(listView != null && listView.getChildCount() != 0) {
                    top = fragment.listView.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                enabled = top >= 0;
                fragment.swipeRefresh.setEnabled(enabled);
                return;

            case 1:
                com.ralravik.eclass.announcement.AnnouncementListFragment announcementFragment = (com.ralravik.eclass.announcement.AnnouncementListFragment)target;
                ViewGroup listView2 = announcementFragment.listView;
                if(listView2 != null && listView2.getChildCount() != 0) {
                    top = announcementFragment.listView.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                enabled = top >= 0;
                announcementFragment.swipeRefresh.setEnabled(enabled);
                return;

            case 2:
                com.ralravik.eclass.enotice.NoticeListFragment noticeFragment = (com.ralravik.eclass.enotice.NoticeListFragment)target;
                ViewGroup listView3 = noticeFragment.listView;
                if(listView3 != null && listView3.getChildCount() != 0) {
                    top = noticeFragment.listView.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                enabled = top >= 0;
                noticeFragment.swipeRefresh.setEnabled(enabled);
                return;

            // Modes 3 and 4 repeat the same check but toggle a field named refreshLayout instead
            // of swipeRefresh.
            case 3:
                com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment leaveFragment = (com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment)target;
                ViewGroup listView4 = leaveFragment.listView;
                if(listView4 != null && listView4.getChildCount() != 0) {
                    top = leaveFragment.listView.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                enabled = top >= 0;
                leaveFragment.refreshLayout.setEnabled(enabled);
                return;

            case 4:
                com.ralravik.eclass.eschoolbus.BabysitterListFragment babysitterFragment = (com.ralravik.eclass.eschoolbus.BabysitterListFragment)target;
                ViewGroup listView5 = babysitterFragment.listView;
                if(listView5 != null && listView5.getChildCount() != 0) {
                    top = babysitterFragment.listView.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                enabled = top >= 0;
                babysitterFragment.refreshLayout.setEnabled(enabled);
                return;

            // Popup mode has no scroll-position behaviour.
            default:
                return;
        }
    }

    private final void onScrollFling(AbsListView view, int position) {}

    private final void onScrollDown(AbsListView view, int position) {}

    private final void onScrollUp(AbsListView view, int position) {}

    private final void onScrollEnd(AbsListView view, int position) {}

    private final void onScrollStart(AbsListView view, int position) {}

    private final void onScrollPosition(AbsListView view, int first, int visible, int total) {}
}
