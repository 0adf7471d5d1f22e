package app.reader.bookmark

import androidx.lifecycle.viewModelScope
import bookmarks.sync.EpubBookmark
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.Q_2
import kotlinx.serialization.internal.w_2

/**
 * Zero-argument task whose action is chosen by kind. The owner and argument are cast to what that
 * kind expects.
 */
class BookmarkTaskRunner(val kind: Int, val owner: Any, val argument: Any) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val vm = (owner as BookmarkFragment).viewModel
                val bookmark = argument as EpubBookmark
                // The removal runs in the view model's scope, so it continues after the dialog and
                // the fragment's view are gone.
                vm.viewModelScope.launch {
                    vm.removeBookmark(bookmark)
                }
                Unit
            }

            1 -> {
                val reader = owner as ReaderFragment
                val vm = reader.viewModel
                val highlightId = argument as String
                // The first note with a matching id is saved. If no note matches, nothing is
                // saved.
                vm.notes.value.firstOrNull {
                    it.id == highlightId
                }?.let { highlight ->
                    vm.viewModelScope.launch {
                        vm.saveBookmarkAlt(highlight)
                    }
                }
                Unit
            }

            2 -> {
                "Only found " + (owner as Ref.IntRef).element + " digits in a row, but need to parse " +
                    (argument as ka.h_2).b()
            }

            3 -> {
                w_2.a(owner as w_2, argument as String)
            }

            4 -> {
                Q_2.b(owner as String, argument as Q_2)
            }

            5 -> {
                ma.c_2.c(owner as String, argument as ma.c_2)
            }

            else -> {
                // Maps the serial names and alternative names of every element to its index
                val map = LinkedHashMap<String, Int>()
                val json = argument as qa.b_2
                val descriptor = owner as SerialDescriptor
                // Names are lowercased only when both checks hold. In that case the alternative
                // names and the element names are both lowercased.
                val lowercaseNames = json.a.m && descriptor.kind == oa.g_2.e
                ra.l_2.q(descriptor, json)
                for (index in 0 until descriptor.elementsCount) {
                    val jsonNames = H9.x_2.p0(
                        descriptor.getElementAnnotations(index).filterIsInstance<qa.n_2>()
                    ) as qa.n_2?
                    jsonNames?.names?.forEach { name ->
                        ra.l_2.g(map, descriptor, if (lowercaseNames) name.lowercase() else name, index)
                    }
                    // Without lowercasing, element names are not added to the map; only the
                    // alternative names are.
                    val elementName = if (lowercaseNames) {
                        descriptor.getElementName(index).lowercase()
                    } else {
                        null
                    }
                    if (elementName != null) {
                        ra.l_2.g(map, descriptor, elementName, index)
                    }
                }
                // An empty map is never returned; a separate value is returned in its place.
                if (map.isEmpty()) {
                    H9.J_2.m()
                    H9.B_2.a
                } else {
                    map
                }
            }
        }
    }
}
