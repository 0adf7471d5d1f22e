package option

/**
 * An optional value: present with its value, or empty when the value is null.
 */
class Option<T>(val value: T?) {
    val isPresent: Boolean get() = value != null

    override fun toString(): String = if (value != null) "Option($value)" else "Option.empty"
}
