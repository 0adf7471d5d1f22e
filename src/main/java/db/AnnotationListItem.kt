package db

import album.AlbumPickerState

/** Builds its value once from the picker state and keeps it in [instance]. */
abstract class AnnotationListItem {
    var instance: Any? = null

    abstract fun build(state: AlbumPickerState): Any?
}
