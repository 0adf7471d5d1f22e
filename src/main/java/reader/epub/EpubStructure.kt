/*
 * Bundles the spine order, two string maps and the OPF path into one serializable, parcelable
 * value.
 */
package reader.epub

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * mediaTypes defaults to null, so readers must handle its absence.
 */
@Serializable
@Parcelize
data class EpubStructure(
    val spine: List<EpubSpineItem>,
    val manifest: Map<String, String>,
    val mediaTypes: Map<String, String>? = null,
    val opfPath: String
) : Parcelable
