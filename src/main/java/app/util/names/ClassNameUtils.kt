package app.util.names

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object ClassNameUtils {
    // Cache of Java class names by KClass
    val classNameCache = ConcurrentHashMap<KClass<*>, String>()

    /**
     * Gets the fully qualified Java name of a class, caching it per [KClass].
     *
     * @param kClass The KClass to get the name from
     * @return The fully qualified Java class name
     */
    fun getJavaClassName(kClass: KClass<*>): String {
        // Retrieve from cache or compute and store if not present
        val cached = classNameCache[kClass]
        // Two threads can both miss and compute the name, but both store the same string, so the
        // race only repeats a cheap lookup.
        if (cached != null) {
            return cached
        }
        val name = kClass.java.name
        classNameCache[kClass] = name
        return name
    }
}
