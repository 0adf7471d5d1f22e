package util.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds the value itself; subclasses can veto a write in beforeChange and react to it in
 * afterChange.
 */
abstract class ObservableProperty<T>(private var value: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>,
    ): T {
        return value
    }

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: T,
    ) {
        // The old value is captured before the write so both callbacks get the value being
        // replaced. There is no equality check, so assigning an equal value still runs both
        // callbacks.
        this.value.let { oldValue ->
            if (!beforeChange(property, oldValue, value)) {
                return // veto
            }
            this.value = value
            // Runs only when the write was accepted, and after the new value is stored.
            afterChange(property, oldValue, value)
        }
    }

    /**
     * The callback which is called before a change to a property value is attempted.
     * The value of the property hasn't been changed yet, when this callback is invoked.
     * If the callback returns `true` the value of the property is being set to the new value,
     * and if the callback returns `false` the new value is discarded and the property remains
     * its old value.
     */
    abstract fun beforeChange(
        property: KProperty<*>,
        oldValue: T,
        newValue: T,
    ): Boolean

    /**
     * The callback which is called after the change of the property is made. The value of the
     * property has changed when this callback is invoked.
     */
    open fun afterChange(
        property: KProperty<*>,
        oldValue: T,
        newValue: T,
    ) {
    }

    override fun toString(): String = "ObservableProperty(value=$value)"
}
