// Stand-in for Readium kotlin-toolkit (not served here): org.readium.r2.shared.publication.Locator,
// a position in a publication (resource href, media type, locations and text around it).
package org.readium.r2.shared.publication

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

data class Locator(
    val href: Url,
    val mediaType: MediaType,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text()
) : Parcelable {

    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
        val otherLocations: Map<String, Any> = emptyMap()
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", org.json.JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
            otherLocations.forEach { (k, v) -> put(k, v) }
        }

        companion object {
            fun fromJSON(json: JSONObject?): Locations {
                json ?: return Locations()
                val fragments = json.optJSONArray("fragments")?.let { a -> (0 until a.length()).map { a.getString(it) } }
                    ?: listOfNotNull(json.optString("fragment").takeIf { it.isNotEmpty() })
                val known = setOf("fragments", "fragment", "progression", "position", "totalProgression")
                val other = json.keys().asSequence().filter { it !in known }.associateWith { json.get(it) }
                // Takes progression, position and totalProgression as they are, whereas Readium
                // drops a progression or totalProgression outside 0 to 1 and a position below 1.
                return Locations(
                    fragments = fragments,
                    progression = if (json.has("progression")) json.getDouble("progression") else null,
                    position = if (json.has("position")) json.getInt("position") else null,
                    totalProgression = if (json.has("totalProgression")) json.getDouble("totalProgression") else null,
                    otherLocations = other
                )
            }
        }
    }

    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            before?.let { put("before", it) }
            highlight?.let { put("highlight", it) }
            after?.let { put("after", it) }
        }

        companion object {
            fun fromJSON(json: JSONObject?): Text = Text(
                before = json?.optString("before")?.takeIf { json.has("before") },
                highlight = json?.optString("highlight")?.takeIf { json.has("highlight") },
                after = json?.optString("after")?.takeIf { json.has("after") }
            )
        }
    }

    /** Same locator with a new total progression / progression, keeping the rest. */
    fun copyWithLocations(
        fragments: List<String> = locations.fragments,
        progression: Double? = locations.progression,
        position: Int? = locations.position,
        totalProgression: Double? = locations.totalProgression
    ): Locator = copy(locations = locations.copy(fragments = fragments, progression = progression, position = position, totalProgression = totalProgression))

    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href.toString())
        put("type", mediaType.toString())
        title?.let { put("title", it) }
        put("locations", locations.toJSON())
        put("text", text.toJSON())
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJSON().toString())
    }

    companion object {
        fun fromJSON(json: JSONObject?): Locator? {
            json ?: return null
            val href = Url(json.optString("href")) ?: return null
            val type = MediaType(json.optString("type")) ?: return null
            return Locator(
                href = href,
                mediaType = type,
                title = json.optString("title").takeIf { json.has("title") },
                locations = Locations.fromJSON(json.optJSONObject("locations")),
                text = Text.fromJSON(json.optJSONObject("text"))
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Locator> = object : Parcelable.Creator<Locator> {
            override fun createFromParcel(source: Parcel): Locator =
                fromJSON(JSONObject(source.readString()!!))!!

            override fun newArray(size: Int): Array<Locator?> = arrayOfNulls(size)
        }
    }
}
