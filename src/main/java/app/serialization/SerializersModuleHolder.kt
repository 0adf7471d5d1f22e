package app.serialization

import app.dispatch4.SerializersModuleBuilder
import app.util2.MapFactory

abstract class SerializersModuleHolder {

    companion object {
        @JvmField
        val serializersModule: SerializersModuleBuilder

        init {
            MapFactory.emptyMap()
            MapFactory.emptyMap()
            MapFactory.emptyMap()
            MapFactory.emptyMap()
            MapFactory.emptyMap()
            // Built once when the companion is initialised. @JvmField exposes it to Java as a
            // static field.
            serializersModule = SerializersModuleBuilder(11)
        }
    }

}
