package app.datetime.serializers

import option.Option

/**
 * Writes an Option as the text of its value; an empty Option gives null.
 */
object OptionSerializer {
    fun serialize(option: Option<*>): String? = option.value?.toString()
}
