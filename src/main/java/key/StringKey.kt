/*
 * A Key compared by its string, which is also its printed form.
 */
package key

data class StringKey(override val value: String) : Key {
    override fun toString(): String {
        return value
    }
}
