package app.menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A cascading popup's state that its hover listener (TaskHolder) works on: the menus it shows
 * (MenuEntry, outermost first) and the handler on which a submenu's delayed show is posted, with
 * the menu as token.
 */
public final class MenuHost {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<MenuEntry> entries = new ArrayList<>();
}
