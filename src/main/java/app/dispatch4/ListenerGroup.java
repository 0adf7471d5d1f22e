package app.dispatch4;

import app.util.ArrayUtil;
import ui.target.ImageTarget;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ListenerGroup implements ImageSaveCallback {

    /**
     * Weak keys let unreferenced targets drop out without removal, so a target must stay
     * referenced elsewhere to receive callbacks.
     */
    public final Set<ImageTarget> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public final void onStart() {
        for (ImageTarget target : ArrayUtil.snapshot(this.listeners)) target.onStart();
    }

    @Override
    public final void onStop() {
        for (ImageTarget target : ArrayUtil.snapshot(this.listeners)) target.onStop();
    }

    @Override
    public final void onDestroy() {
        for (ImageTarget target : ArrayUtil.snapshot(this.listeners)) target.onDestroy();
    }
}
