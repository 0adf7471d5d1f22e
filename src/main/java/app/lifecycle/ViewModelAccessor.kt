package app.lifecycle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.function.ValueProducer
import app.model2.AppUtils
import app.util5.ReaderUtils
import kotlin.reflect.KClass
import org.koin.androidx.scope.RetainedScopeActivity

class ViewModelAccessor(
    val activity: RetainedScopeActivity,
    val kind: Int
) : ValueProducer {
    /**
     * Kind 0 returns the scope, 1 the factory and 2 the store. Any other kind returns the default
     * creation extras.
     */
    override operator fun invoke(): Any {
        return when (this.kind) {
            0 -> {
                val host = activity
                val factoryLambda: ValueProducer = ViewModelAccessor(host, 1)
                val viewModelClass: KClass<ScopeViewModel> = ScopeViewModel::class
                val storeLambda: ValueProducer = ViewModelAccessor(host, 2)
                val extrasLambda: ValueProducer = ViewModelAccessor(host, 3)

                val factory = factoryLambda.invoke() as ViewModelProvider.Factory
                val store = storeLambda.invoke() as ViewModelStore
                // The provider returns the same ViewModel for this store and class, so its scope
                // outlives configuration changes.
                val viewModelInstance = (ViewModelProvider(
                    store,
                    factory,
                    extrasLambda.invoke() as CreationExtras
                ).get(viewModelClass.java))

                // The scope is created only on first access and reused on every later call.
                if (viewModelInstance.scope == null) {
                    val koinScope = AppUtils.getCreationExtras(host)
                    val newScopeId = ReaderUtils.describeObject(host)
                    val newScopeQualifier = ReaderUtils.toKotlinClassWrapper(host)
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
