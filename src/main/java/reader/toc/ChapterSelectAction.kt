/*
 * Maps an arity to a chapter click handler: 0 navigates with no tab index, 1 with tab 0, and any
 * other value with tab 1.
 */
package reader.toc

import reader.toc.Chapter

fun ChapterSelectAction(arity: Int, instance: TableOfContentsFragment) : (Chapter) -> Unit = when (arity) {
   0 -> { chapter -> instance.navigateToChapter(chapter, null) }
   1 -> { chapter -> instance.navigateToChapter(chapter, 0) }
   else -> { chapter -> instance.navigateToChapter(chapter, 1) }
}
