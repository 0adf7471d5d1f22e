/*
 * Collects two fragment flows by tag. Tag 0 reacts to the loading flag by picking an initial
 * chapter, and any other tag submits a new term list to the glossary adapter.
 */
package app.glossary

import vocabulary.GlossaryTerm
import kotlinx.coroutines.flow.FlowCollector

class GlossaryFlowCollector(
    private val fragment: GlossaryFragment,
    private val tag: Int
) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (tag) {
            0 -> {
                val loading = value as Boolean
                if (!loading) {
                    // With no chapters yet, the emission is ignored. Otherwise the chapter whose
                    // href equals currentQuery is chosen, falling back to the first chapter.
                    val list = fragment.viewModel.chapters.takeIf { it.isNotEmpty() } ?: return
                    val chapter =
                        fragment.currentQuery?.let { targetHref -> list.firstOrNull { it.href == targetHref } }
                            ?: list.first()
                    fragment.binding!!.filterTextView.text = chapter.title
                    fragment.viewModel.selectedChapter.value = chapter
                }
            }
            else -> {
                val list = value as List<GlossaryTerm>
                fragment.glossaryAdapter.submitList(list, null)
            }
        }
    }
}
