/*
 * Looks up Throwable's public addSuppressed(Throwable) method by reflection once, when the object
 * initialises, and leaves the field null if no such method is found.
 */
package app.reflect

import java.lang.reflect.Method

public object SuppressedReflection {
    public val addSuppressedMethod: Method? =
        Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" &&
                it.parameterTypes.size == 1 &&
                it.parameterTypes[0] == Throwable::class.java
        }

    private val getSuppressedMethod: Method? =
        Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
}
