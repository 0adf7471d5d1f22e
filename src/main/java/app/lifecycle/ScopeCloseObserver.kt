/*
 * Closes the given Koin scope when the observed lifecycle owner reaches its destroy event.
 */
package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.koin.core.scope.Scope

class ScopeCloseObserver(val scope: Scope) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        this.scope.close()
    }
}
