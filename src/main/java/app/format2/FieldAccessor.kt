/*
 * Wraps a mutable property so parsers can set it once and later require it, naming the field in
 * errors.
 */
package app.format2

import app.parser.FieldSetter
import kotlin.reflect.KMutableProperty1

class FieldAccessor(
  val property: KMutableProperty1<Any?, Any?>,
  val fieldName: String
) : FieldSetter {
  /**
   * The field name defaults to the property's own name.
   */
  constructor(property: KMutableProperty1<Any?, Any?>) : this(property, property.name)

  // Sets the value only when none is stored yet; returns the conflicting value otherwise.
  override fun trySet(target: Any?, value: Any?): Any? {
    val currentValue = property.get(target)
    when {
      currentValue == null -> {
        property.set(target, value)
        return null
      }
      currentValue == value -> return null
      else -> return currentValue
    }
  }

  fun requireValue(target: Any?): Any {
    // A stored null counts as unset and throws an error that carries the field name.
    return property.get(target) ?: throw IllegalStateException("Field $fieldName is not set")
  }
}
