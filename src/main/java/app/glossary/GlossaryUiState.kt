/*
 * Holds the glossary screen's loading flag, its term list and an optional error message.
 */
package app.glossary

import vocabulary.GlossaryTerm

data class GlossaryUiState(
    val isLoading: Boolean = false,
    val glossaries: List<GlossaryTerm> = emptyList(),
    val error: String? = null
)
