package app.notification;

import com.google.android.material.tabs.TabLayout;

/**
 * The tabs over the push message list (kind 0): tab 0 shows all messages and tab 1 the starred
 * ones; the list is read again for the chosen tab.
 */
public final class PushMessageTabListener implements TabLayout.OnTabSelectedListener {
    public final PushMessageFragment fragment;
    public final int kind;

    public PushMessageTabListener(PushMessageFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        fragment.selectedTab = tab.getPosition();
        fragment.loadMessages();
        fragment.updateEmptyView();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
