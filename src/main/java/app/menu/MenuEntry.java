package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;

/** One menu shown by a cascading popup (MenuHost), from the outermost to the innermost. */
public final class MenuEntry {
    public final MenuBuilder menu;

    public MenuEntry(MenuBuilder menu) {
        this.menu = menu;
    }
}
