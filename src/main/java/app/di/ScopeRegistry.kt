/*
 * Builds a registry that starts with exactly one scope, the root, recorded both in the key set and
 * in the id map under "_root_".
 */
package app.di

import app.injection.CreationExtras
import app.scope.DependencyScope
import key.StringKey
import java.util.concurrent.ConcurrentHashMap

class ScopeRegistry(val koin: CreationExtras) {
    val scopes: HashSet<StringKey>
    val scopesById: ConcurrentHashMap<String, DependencyScope>
    val rootScope: DependencyScope

    init {
        scopes = HashSet()
        scopesById = ConcurrentHashMap()
        rootScope = DependencyScope(ROOT_SCOPE, "_root_", true, koin)
        scopes.add(ROOT_SCOPE)
        scopesById["_root_"] = rootScope
    }

    companion object {
        val ROOT_SCOPE = StringKey("_root_")
    }
}
