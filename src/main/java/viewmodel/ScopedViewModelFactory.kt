package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import instance.InstanceRequest
import key.Key
import scope.Scope
import viewmodel.context.ViewModelContext
import kotlin.reflect.KClass

/**
 * 通过 [scope] 解析并创建 [ViewModel].
 */
class ScopedViewModelFactory<VM : ViewModel>(
    val kClass: KClass<*>,
    val scope: Scope,
    val parameters: Key?,
    val extrasSource: (() -> CreationExtras)?
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored; kClass and parameters pick the instance, and the result is cast to R
     * unchecked. extras must be MutableCreationExtras or the cast throws.
     */
    override fun <R : ViewModel> create(modelClass: Class<R>, extras: CreationExtras) = scope.resolve(
        InstanceRequest(ViewModelContext(
            extrasSource,
            extras as MutableCreationExtras,
        ), 10),
        parameters,
        kClass
    ) as R
}
