// Stand-in for Glide's RequestManager as R8 named it (com.bumptech.glide.k; its lifecycle field is
// package-private in the served Glide, and it is named apart from that RequestManager): lifecycle
// is the lifecycle, addListener adds a listener to it. Used by the runnable that adds a request
// manager to its lifecycle on the main thread.
package com.bumptech.glide;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

public class LifecycleRequestManager implements LifecycleListener {
    public final LifecycleRef lifecycle;

    public LifecycleRequestManager(Lifecycle lifecycle) {
        this.lifecycle = new LifecycleRef(lifecycle);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    public static final class LifecycleRef {
        public final Lifecycle lifecycle;

        LifecycleRef(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        public void addListener(LifecycleListener listener) {
            lifecycle.addListener(listener);
        }
    }
}
