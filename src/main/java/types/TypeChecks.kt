package types

/** Which classes are written to JSON as a single value. */
object TypeChecks {
    @JvmStatic
    fun isSimpleType(type: Class<*>): Boolean =
        type.isPrimitive || type == String::class.java || type == java.lang.Boolean::class.java ||
            type == Character::class.java || Number::class.java.isAssignableFrom(type) || type.isEnum
}
