/*
 * Holds a reader's feature switches and layout flags as one immutable value, storable with
 * kotlinx.serialization or passable in an Android Parcel.
 */
package reader.epub

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Every feature switch defaults to on; night mode, right-to-left and vertical layout default to
 * off.
 */
@Serializable
@Parcelize
data class EpubDisplaySettings(
    val enableDisplayMode: Boolean = true,
    val enableZoom: Boolean = true,
    val enableSearch: Boolean = true,
    val enableThemeSetting: Boolean = true,
    val enableHighlight: Boolean = true,
    val enableFontSize: Boolean = true,
    val enableGlossary: Boolean = true,
    val enableTTS: Boolean = true,
    val enableToc: Boolean = true,
    val isNightMode: Boolean = false,
    val isRightToLeft: Boolean = false,
    val isVertical: Boolean = false
) : Parcelable
