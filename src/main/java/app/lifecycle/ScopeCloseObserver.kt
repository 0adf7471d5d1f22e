package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.di.DependencyScope

class ScopeCloseObserver(val scope: DependencyScope) : DefaultLifecycleObserver {
    /**
     * Closes the scope when the observed lifecycle is destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        this.scope.close()
    }
}
