// Stand-in for an internal kotlinx-serialization serializer of a Kotlin object (R8-minified as
// kotlinx.serialization.internal.w_2 in the app's build; not public in the served library, and named
// apart from its ObjectSerializer). Only
// what the app's merged lambda (app/reader/bookmark/BookmarkTaskRunner, kind 3) calls: building
// the object's descriptor from its serial name and annotations.
package kotlinx.serialization.internal

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class ObjectSerializerCore(@JvmField val objectAnnotations: List<Annotation> = emptyList()) {
    companion object {
        @OptIn(InternalSerializationApi::class)
        @JvmStatic
        fun buildDescriptor(owner: ObjectSerializerCore, serialName: String): SerialDescriptor =
            buildSerialDescriptor(serialName, StructureKind.OBJECT) { annotations = owner.objectAnnotations }
    }
}
