/*
 * Implements an action mode owned by a ToolbarPresenter. The mode builds its own MenuBuilder and
 * sets itself as that menu's presenter, so the menu's item selections and menu changes come back
 * to it and go on to the mode callback. Title, subtitle, custom view and the title-optional flag
 * are read from and written to the presenter's context view. finish and invalidate act only while
 * the presenter's activeMode is this instance. finish also clears the callback, so menu events
 * after it are ignored.
 */
package app.ui;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import com.google.android.gms.internal.measurement.s0_2;

import java.lang.ref.WeakReference;

import app.view.ActionMode2;
import app.view.ActionModeMenuInflater;

import app.menu.MenuBuilder;
import app.menu.MenuPresenterCallback;

import app.widget.OverflowPresenter;


public final class ActionModeImpl extends ActionMode2 implements MenuPresenterCallback {
    public s0_2 callback;
    public final Context context;
    public final MenuBuilder menu;
    public final ToolbarPresenter owner;
    /**
     * Held weakly, so the mode does not keep the custom view alive. getCustomView returns null if
     * no view was ever set or if the view has been collected.
     */
    public WeakReference viewRef;

    public ActionModeImpl(ToolbarPresenter toolbarPresenter, Context context, s0_2 modeCallback) {
        this.owner = toolbarPresenter;
        this.context = context;
        this.callback = modeCallback;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        menuBuilder.showAsAction = 1;
        this.menu = menuBuilder;
        this.menu.presenter = this;
    }

    @Override // app.view.ActionMode2
    public final void finish() {
        ToolbarPresenter toolbarPresenter = this.owner;
        // A mode that is no longer the presenter's active one returns here. A second finish call
        // returns here too, because the first call clears activeMode at its end.
        if (toolbarPresenter.activeMode != this) {
            return;
        }
        boolean z = toolbarPresenter.isShowing;
        boolean z2 = toolbarPresenter.isDeferred;
        // When the presenter is neither showing nor deferred, onDestroyActionMode is called right
        // away. Otherwise the mode and its callback are stored on the presenter's pending fields
        // instead of being notified here.
        if (!z && !z2) {
            this.callback.onDestroyActionMode(this);
        } else {
            toolbarPresenter.pendingMode = this;
            toolbarPresenter.pendingCallback = this.callback;
        }
        // Once this is null, onMenuItemSelected returns false and onMenuChanged returns early.
        this.callback = null;
        toolbarPresenter.setActionModeVisible(false);
        ActionBarContextView actionBarContextView = toolbarPresenter.contextView;
        if (actionBarContextView.k == null) {
            actionBarContextView.e();
        }
        toolbarPresenter.overlayLayout.setHideOnContentScrollEnabled(toolbarPresenter.hideOnContentScroll);
        toolbarPresenter.activeMode = null;
    }

    @Override // app.view.ActionMode2
    public final View getCustomView() {
        WeakReference weakReference = this.viewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override // app.view.ActionMode2
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override // app.view.ActionMode2
    public final MenuInflater getMenuInflater() {
        // A new inflater is built on every call and wraps the mode's own context.
        return new ActionModeMenuInflater(this.context);
    }

    @Override // app.view.ActionMode2
    public final CharSequence getSubtitle() {
        return this.owner.contextView.getSubtitle();
    }

    @Override // app.view.ActionMode2
    public final CharSequence getTitle() {
        return this.owner.contextView.getTitle();
    }

    @Override // app.menu.MenuPresenterCallback
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        s0_2 modeCallback = this.callback;
        if (modeCallback != null) {
            return modeCallback.onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override // app.view.ActionMode2
    public final void invalidate() {
        if (this.owner.activeMode != this) {
            return;
        }
        MenuBuilder menuBuilder = this.menu;
        // The finally block pairs startDispatch with stopDispatch even if onPrepareActionMode
        // throws.
        menuBuilder.stopDispatch();
        try {
            this.callback.onPrepareActionMode(this, menuBuilder);
        } finally {
            menuBuilder.startDispatch();
        }
    }

    @Override // app.view.ActionMode2
    public final boolean isTitleOptional() {
        return this.owner.contextView.s;
    }

    @Override // app.view.ActionMode2
    public final void setCustomView(View view) {
        this.owner.contextView.setCustomView(view);
        this.viewRef = new WeakReference(view);
    }

    @Override // app.view.ActionMode2
    public final void setSubtitleRes(int i) {
        // The string resource is resolved through the presenter's context, not the context stored
        // on this mode.
        setSubtitle(this.owner.context.getResources().getString(i));
    }

    @Override // app.view.ActionMode2
    public final void setSubtitle(CharSequence charSequence) {
        this.owner.contextView.setSubtitle(charSequence);
    }

    @Override // app.view.ActionMode2
    public final void setTitleRes(int i) {
        setTitle(this.owner.context.getResources().getString(i));
    }

    @Override // app.view.ActionMode2
    public final void setTitle(CharSequence charSequence) {
        this.owner.contextView.setTitle(charSequence);
    }

    @Override // app.view.ActionMode2
    public final void setTitleOptional(boolean z) {
        // The flag is stored on the mode as well as pushed to the view, but isTitleOptional reads
        // it back from the view.
        this.titleOptional = z;
        this.owner.contextView.setTitleOptional(z);
    }

    @Override // app.menu.MenuPresenterCallback
    public final void onMenuChanged(MenuBuilder menuBuilder) {
        // After a change, invalidate re-runs onPrepareActionMode only if this mode is still
        // active. Then the context view's overflow presenter, if there is one, is dismissed.
        if (this.callback == null) {
            return;
        }
        invalidate();
        OverflowPresenter presenter = this.owner.contextView.d;
        if (presenter != null) {
            presenter.dismiss();
        }
    }
}
