/*
 * Holds one shared SerializersModule in a static companion field, set once to an empty module when
 * the class is first loaded, so it registers no contextual or polymorphic serializers.
 */
package app.serialization

import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

abstract class SerializersModuleHolder {

    companion object {
        @JvmField
        val serializersModule: SerializersModule

        init {
            emptyMap<Any, Any>()
            emptyMap<Any, Any>()
            emptyMap<Any, Any>()
            emptyMap<Any, Any>()
            emptyMap<Any, Any>()
            serializersModule = EmptySerializersModule()
        }
    }

}
