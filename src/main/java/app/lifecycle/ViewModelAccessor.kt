/*
 * Obtains a Koin scope for an activity and keeps it in a ScopeHandlerViewModel, so the same scope
 * is reused for as long as the activity's view-model store holds that view model. Kind 0 does the
 * work, building three more accessors of kinds 1, 2 and 3 that supply the factory, store and
 * creation extras for ViewModelProvider.
 */
package app.lifecycle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.ScopeHandlerViewModel
import org.koin.core.component.getScopeId
import org.koin.core.component.getScopeName
import kotlin.reflect.KClass
import org.koin.androidx.scope.RetainedScopeActivity

class ViewModelAccessor(
    val activity: RetainedScopeActivity,
    val kind: Int
) : () -> Any {
    override operator fun invoke(): Any {
        // Any kind other than 0, 1 or 2 returns the creation extras.
        return when (this.kind) {
            0 -> {
                val host = activity
                val factoryLambda: () -> Any = ViewModelAccessor(host, 1)
                val viewModelClass: KClass<ScopeHandlerViewModel> = ScopeHandlerViewModel::class
                val storeLambda: () -> Any = ViewModelAccessor(host, 2)
                val extrasLambda: () -> Any = ViewModelAccessor(host, 3)

                val factory = factoryLambda.invoke() as ViewModelProvider.Factory
                val store = storeLambda.invoke() as ViewModelStore
                val viewModelInstance = (ViewModelProvider(
                    store,
                    factory,
                    extrasLambda.invoke() as CreationExtras
                ).get(viewModelClass.java))

                // A scope is created only when the view model has none, so later calls against the
                // same store return the existing scope.
                if (viewModelInstance.scope == null) {
                    val koinScope = host.getKoin()
                    val newScopeId = host.getScopeId()
                    val newScopeQualifier = host.getScopeName()
                    // The scope is fetched or created under the activity's own scope ID and scope
                    // name.
                    viewModelInstance.scope =
                        koinScope.getOrCreateScope(newScopeId, newScopeQualifier, null)
                }
                viewModelInstance.scope!!
            }
            1 -> activity.defaultViewModelProviderFactory
            2 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
