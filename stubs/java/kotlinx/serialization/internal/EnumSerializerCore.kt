// Stand-in for kotlinx-serialization's internal EnumSerializer (R8-minified as
// kotlinx.serialization.internal.Q_2 in the app's build; not public in the served library, and named
// apart from its EnumSerializer). Only
// what the app's merged lambda (app/reader/bookmark/BookmarkTaskRunner, kind 4) calls: building
// the enum's descriptor, one element per constant, from its serial name.
package kotlinx.serialization.internal

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class EnumSerializerCore(@JvmField val values: Array<out Enum<*>>) {
    companion object {
        @OptIn(InternalSerializationApi::class)
        @JvmStatic
        fun createUnmarkedDescriptor(serialName: String, owner: EnumSerializerCore): SerialDescriptor =
            buildSerialDescriptor(serialName, SerialKind.ENUM) {
                for (value in owner.values) {
                    element(value.name, buildSerialDescriptor(serialName + "." + value.name, StructureKind.OBJECT))
                }
            }
    }
}
