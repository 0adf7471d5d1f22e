/*
 * Wraps a Kotlin class as a Key whose value is the Java class name from ClassNameUtils; equality
 * and hashing use only that name.
 */
package key

import app.util.names.ClassNameUtils
import kotlin.reflect.KClass

internal class ClassKey(val type: KClass<*>): Key {
    private val typeName = ClassNameUtils.getJavaClassName(type)

    override val value: String
        get() = typeName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass also rejects null.
        if (other?.javaClass != ClassKey::class.java) return false
        other as ClassKey
        if (typeName != other.typeName) return false
        return true
    }

    override fun hashCode(): Int {
        return typeName.hashCode()
    }

    override fun toString(): String {
        return "q:'$typeName'"
    }
}
