// Stand-in for appcompat's ToolbarActionBar internals (appcompat; its menu-invalidate runnable is
// R8-named in the app): the window callback that fills the menu, and the toolbar's menu.
package app.ui;

import android.view.Menu;

import support.PanelCallback;

public class ToolbarCallback {
    public final PanelCallback windowCallback;
    private final Menu menu;

    public ToolbarCallback(PanelCallback windowCallback, Menu menu) {
        this.windowCallback = windowCallback;
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }
}
