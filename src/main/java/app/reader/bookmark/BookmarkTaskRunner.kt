/*
 * Bundles several no-argument tasks into one function object, chosen by kind, with owner and
 * argument cast to the types that kind needs. Kinds 0 and 1 launch work in a view model's scope
 * and return Unit at once, without waiting. Kind 0 deletes one bookmark and serves as the delete
 * dialog's positive callback. Kind 2 builds an error message, kinds 3 to 5 build serial
 * descriptors, and the last kind maps JSON names to element indices.
 */
package app.reader.bookmark

import androidx.lifecycle.viewModelScope
import bookmarks.sync.EpubBookmark
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.EnumSerializerCore
import kotlinx.serialization.internal.ObjectSerializerCore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
class BookmarkTaskRunner(val kind: Int, val owner: Any, val argument: Any) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val vm = (owner as BookmarkFragment).viewModel
                val bookmark = argument as EpubBookmark
                // viewModelScope outlives the fragment, so the deletion keeps running after the
                // dialog and screen close.
                vm.viewModelScope.launch {
                    vm.bookmarkRepository.deleteBookmarks(listOf(bookmark))
                }
                Unit
            }

            1 -> {
                val reader = owner as ReaderFragment
                val vm = reader.viewModel
                val highlightId = argument as String
                // The first highlight with a matching id is deleted (saveBookmarkAlt). If none
                // matches, nothing is deleted.
                vm.highlights.value.firstOrNull {
                    it.highlightId == highlightId
                }?.let { highlight ->
                    vm.viewModelScope.launch {
                        vm.saveBookmarkAlt(highlight)
                    }
                }
                Unit
            }

            // With an owner element of 3 the message starts "Only found 3 digits in a row, but
            // need to parse ", followed by the operation's own description.
            2 -> {
                "Only found " + (owner as Ref.IntRef).element + " digits in a row, but need to parse " +
                    (argument as ka.NumberSpanParserOperation).whatThisExpects()
            }

            3 -> {
                // Kind 3 takes the serializer as owner and the name as argument; kinds 4 and 5
                // take them the other way round.
                ObjectSerializerCore.buildDescriptor(owner as ObjectSerializerCore, argument as String)
            }

            4 -> {
                EnumSerializerCore.createUnmarkedDescriptor(owner as String, argument as EnumSerializerCore)
            }

            5 -> {
                ma.SealedClassSerializer.buildDescriptor(owner as String, argument as ma.SealedClassSerializer)
            }

            else -> {
                // Maps the serial names and alternative names of every element to its index
                val map = LinkedHashMap<String, Int>()
                val json = argument as Json
                val descriptor = owner as SerialDescriptor
                // Names are lowercased only for enums when the Json configuration decodes enums
                // case-insensitively; otherwise names stay as written and the element's own name
                // is not added.
                val lowercaseNames = json.configuration.decodeEnumsCaseInsensitive && descriptor.kind == SerialKind.ENUM
                for (index in 0 until descriptor.elementsCount) {
                    // singleOrNull yields null when an element has no JsonNames annotation or more
                    // than one, so then no alternative names are added.
                    val jsonNames = descriptor.getElementAnnotations(index).filterIsInstance<JsonNames>().singleOrNull()
                    jsonNames?.names?.forEach { name ->
                        putName(map, descriptor, if (lowercaseNames) name.lowercase() else name, index)
                    }
                    val elementName = if (lowercaseNames) {
                        descriptor.getElementName(index).lowercase()
                    } else {
                        null
                    }
                    if (elementName != null) {
                        putName(map, descriptor, elementName, index)
                    }
                }
                // When no element contributed a name, an empty map is returned instead of the
                // unused LinkedHashMap.
                if (map.isEmpty()) {
                    emptyMap<String, Int>()
                } else {
                    map
                }
            }
        }
    }

    /** Maps [name] to [index]; a name already given to another element is a conflict. */
    private fun putName(map: MutableMap<String, Int>, descriptor: SerialDescriptor, name: String, index: Int) {
        // Any name already in the map, whichever element holds it, makes putName throw, so each
        // key maps to exactly one index.
        val taken = map[name]
        if (taken != null) {
            throw SerializationException(
                "The suggested name '" + name + "' for " + descriptor.getElementName(index) +
                    " is already one of the names for " + descriptor.getElementName(taken) + " in " + descriptor
            )
        }
        map[name] = index
    }
}
