/*
 * Expand and collapse handler for search action views, where mode picks both the owner's type and
 * the behaviour. On expand, mode 0 only allows it and the other modes also move focus into the
 * action view. On collapse most modes clear the search view's focus and hide the keyboard. Mode 0
 * instead defers to the activity's back handling, and the default mode also refills the list.
 * owner must be the type its mode casts to, or a ClassCastException is thrown.
 */
package app.holder;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.model.UiUtils;
import app.groupmessage.ForwardGroupFragment2;
import app.groupmessage.GroupMessageListFragment;
import app.valrivo.ValriVoFragment;
import app.notification.PushMessageFragment;

import com.ralravik.eclass.announcement.AnnouncementFragment;
import com.ralravik.eclass.homework.HomeworkPagerFragment;
import com.ralravik.eclass.login.SchoolListActivity;
import com.ralravik.eclass.paymentByTng.EPaymentFragment;

/**
 * Expand/collapse listener for search menu items.
 * The concrete behaviour depends on the {@code mode} argument, which
 * selects the screen that owns the search item.
 */
public final class SearchViewListener implements MenuItem.OnActionExpandListener {

    public final int mode;
    public final Object owner;

    public SearchViewListener(Object owner, int mode) {
        this.mode = mode; this.owner = owner;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        Object owner = this.owner;
        switch (this.mode) {
            // The mode 0 owner is a SchoolListActivity. Returning false vetoes the collapse, so
            // the action view stays expanded and the back press decides what happens next.
            case 0:
                item.getActionView().clearFocus();
                ((SchoolListActivity) owner).onBackPressed();
                return false;
            // Modes 1 to 5 map to ValriVoFragment, PushMessageFragment, AnnouncementFragment,
            // HomeworkPagerFragment and EPaymentFragment. Each returns true, so the collapse
            // proceeds.
            case 1:
                ValriVoFragment valriVoFragment = (ValriVoFragment) owner;
                valriVoFragment.searchView.clearFocus();
                UiUtils.hideKeyboard(valriVoFragment.getActivity(),
                        valriVoFragment.getActivity().getCurrentFocus());
                return true;
            case 2:
                PushMessageFragment pushMessageFragment = (PushMessageFragment) owner;
                pushMessageFragment.searchView.clearFocus();
                UiUtils.hideKeyboard(pushMessageFragment.getActivity(),
                        pushMessageFragment.getActivity().getCurrentFocus());
                return true;
            case 3:
                AnnouncementFragment announcementFragment = (AnnouncementFragment) owner;
                announcementFragment.searchView.clearFocus();
                UiUtils.hideKeyboard(announcementFragment.getActivity(),
                        announcementFragment.getActivity().getCurrentFocus());
                return true;
            case 4:
                HomeworkPagerFragment homeworkPagerFragment = (HomeworkPagerFragment) owner;
                homeworkPagerFragment.searchView.clearFocus();
                UiUtils.hideKeyboard(homeworkPagerFragment.getActivity(),
                        homeworkPagerFragment.getActivity().getCurrentFocus());
                return true;
            case 5:
                EPaymentFragment ePaymentFragment = (EPaymentFragment) owner;
                ePaymentFragment.searchView.clearFocus();
                UiUtils.hideKeyboard(ePaymentFragment.getActivity(),
                        ePaymentFragment.getActivity().getCurrentFocus());
                return true;
            case 6:
                GroupMessageListFragment groupMessageListFragment = (GroupMessageListFragment) owner;
                // Focus and keyboard are touched only while the fragment's visible flag is set;
                // the collapse is allowed either way.
                if (groupMessageListFragment.visible) {
                    groupMessageListFragment.searchView.clearFocus();
                    UiUtils.hideKeyboard(groupMessageListFragment.getActivity(),
                            groupMessageListFragment.getActivity().getCurrentFocus());
                }
                return true;
            default:
                // The default branch covers ForwardGroupFragment2 and any mode above 6.
                ForwardGroupFragment2 forwardGroupFragment2 = (ForwardGroupFragment2) owner;
                forwardGroupFragment2.searchView.clearFocus();
                // Refills items from filteredItems and redraws the adapter, so the list shows
                // filteredItems' contents after the search closes. For example, items holding 2
                // hits and filteredItems holding 10 groups leaves items with those 10.
                forwardGroupFragment2.items.clear();
                forwardGroupFragment2.items.addAll(forwardGroupFragment2.filteredItems);
                forwardGroupFragment2.adapter.notifyDataSetChanged();
                forwardGroupFragment2.filteredItems.size();

                View currentFocusedView = forwardGroupFragment2.getActivity().getCurrentFocus();
                // getCurrentFocus() returns null when nothing in the window has focus, so the
                // keyboard is hidden only when a focused view supplies a window token.
                if (currentFocusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            forwardGroupFragment2.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            currentFocusedView.getWindowToken(), 0);
                }

                return true;
        }
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        switch (this.mode) {
            // Mode 0 allows the expansion without moving focus.
            case 0:
                return true;
            case 1:
                // Requesting focus on the action view sends typing into the search field as soon
                // as it opens.
                item.getActionView().requestFocus();
                return true;
            case 2:
                item.getActionView().requestFocus();
                return true;
            case 3:
                item.getActionView().requestFocus();
                return true;
            case 4:
                item.getActionView().requestFocus();
                return true;
            case 5:
                item.getActionView().requestFocus();
                return true;
            case 6:
                item.getActionView().requestFocus();
                return true;
            default:
                item.getActionView().requestFocus();
                return true;
        }
    }
}
