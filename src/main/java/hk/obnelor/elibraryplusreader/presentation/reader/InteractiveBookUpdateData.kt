package hk.obnelor.elibraryplusreader.presentation.reader

import reader.epub.BookType

/**
 * Data class for interactive book update.
 */
data class InteractiveBookUpdateData(
    val interactiveBookPages: List<Any?>,
    val currentInteractiveBookPageIndex: Int,
    val bookType: BookType?,
    val isLoading: Boolean
)
