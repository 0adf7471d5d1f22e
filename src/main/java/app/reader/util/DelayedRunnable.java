package app.reader.util;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.menu.MenuEntry;

/**
 * A Runnable posted for later, whose work kind picks. Kind 3: a cascading popup's hover on an
 * item (posted by TaskHolder.onItemHoverEnter): the menu shown after the hovered one (when any) is
 * closed, and the item's submenu, if it has one and is enabled, is opened without closing the
 * popup.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    public DelayedRunnable(int kind, Object owner, Object first, Object second, Object third) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                MenuEntry next = (MenuEntry) first;
                MenuItem item = (MenuItem) second;
                MenuBuilder menu = (MenuBuilder) third;
                if (next != null) {
                    next.menu.close(false);
                }
                if (item.isEnabled() && item.hasSubMenu()) {
                    menu.performItemAction(item, MenuBuilder.FLAG_PERFORM_NO_CLOSE);
                }
                return;
            }
        }
    }
}
