/*
 * Static helpers, callable from Java, that copy a list or take its end element; firstItem and
 * lastItem throw on an empty list.
 */
package app.util2

/** List helpers. */
object ListUtils {
    @JvmStatic
    fun <T> toArrayList(list: List<T>): ArrayList<T> = ArrayList(list)

    @JvmStatic
    fun firstItem(list: List<*>): Any? = list.first()

    @JvmStatic
    fun lastItem(list: List<*>): Any? = list.last()
}
