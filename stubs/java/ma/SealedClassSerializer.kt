// Stand-in for kotlinx-serialization's SealedClassSerializer as R8 left it in the app's build
// (ma.c_2; its descriptor lambda is not public in the served library). Only what the app's merged
// lambda (app/reader/bookmark/BookmarkTaskRunner, kind 5) calls: building the sealed descriptor
// ("type" plus "value" of one of the subclasses) from its serial name.
package ma

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class SealedClassSerializer(@JvmField val subclassDescriptors: List<SerialDescriptor>) {
    companion object {
        @OptIn(InternalSerializationApi::class)
        @JvmStatic
        fun buildDescriptor(serialName: String, owner: SealedClassSerializer): SerialDescriptor =
            buildSerialDescriptor(serialName, PolymorphicKind.SEALED) {
                element("type", PrimitiveSerialDescriptor(serialName + ".type", PrimitiveKind.STRING))
                element("value", buildSerialDescriptor("kotlinx.serialization.Sealed<" + serialName + ">", SerialKind.CONTEXTUAL) {
                    for (sub in owner.subclassDescriptors) {
                        element(sub.serialName, sub)
                    }
                })
            }
    }
}
