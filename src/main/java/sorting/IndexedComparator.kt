package sorting

import com.tonyodev.fetch2.Download

/** Orders items by their index; kind 14 orders downloads by id. */
class IndexedComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int = when (kind) {
        14 -> (first as Download).id.compareTo((second as Download).id)
        else -> 0
    }
}
