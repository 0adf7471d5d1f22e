/*
 * Lets a ViewModelProvider create view models by resolving kClass from the Koin scope, with
 * parameters passed as the qualifier; the requested modelClass is not used.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import org.koin.androidx.viewmodel.parameter.AndroidParametersHolder
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier.Qualifier as Key
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/**
 * 通过 [scope] 解析并创建 [ViewModel].
 */
@OptIn(KoinInternalApi::class)
class ScopedViewModelFactory<VM : ViewModel>(
    val kClass: KClass<*>,
    val scope: Scope,
    val parameters: Key?,
    val extrasSource: (() -> CreationExtras)?
) : ViewModelProvider.Factory {

    /**
     * extras must be a MutableCreationExtras or the cast throws. It reaches the definition through
     * AndroidParametersHolder, and the resolved instance is cast to R unchecked.
     */
    override fun <R : ViewModel> create(modelClass: Class<R>, extras: CreationExtras) = scope.get<Any>(
        kClass,
        parameters,
    ) {
        AndroidParametersHolder(null, extras as MutableCreationExtras)
    } as R
}
