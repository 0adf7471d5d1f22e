/*
 * Names one spine entry by idref, with an optional id; serializable and parcelable.
 */
package reader.epub

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class EpubSpineItem(
    val idref: String,
    val id: String? = null
) : Parcelable
