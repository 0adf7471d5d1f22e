package hk.obnelor.elibraryplusreader.presentation.reader

import org.readium.r2.shared.publication.Publication
import app.data.realm.ProgressLog
import app.reader.ReaderUiState

/**
 * Data class for progress update.
 */
data class ProgressUpdateData(
    val progress: ProgressLog?,
    val publication: Publication?,
    val interactiveBookPages: List<Any?>,
    val uiState: ReaderUiState
)
