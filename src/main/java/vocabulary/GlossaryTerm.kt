package vocabulary

import app.glossary.GlossaryEntity

/**
 * One glossary entry of a book, as found in a chapter's glossary list: [term] the entry's value,
 * [wording] the word as shown (read aloud by TTS), its [partOfSpeech], the [definition] text and
 * [read] the name of its audio file ("" when none). [id] joins book, chapter and term.
 */
data class GlossaryTerm(
    val id: String,
    val bookId: Int,
    val chapterId: String,
    val chapterTitle: String,
    val term: String,
    val wording: String,
    val partOfSpeech: PartOfSpeech,
    val definition: String,
    val read: String,
) {
    /** The chapter file the term is listed in (its [chapterId]). */
    val href: String get() = chapterId

    /** The headword key that the page's long-press hands on (its [term]). */
    val key: String get() = term

    /** The Realm row of this term. */
    fun toEntity(): GlossaryEntity = GlossaryEntity().also {
        it.id = id
        it.bookId = bookId
        it.chapterId = chapterId
        it.chapterTitle = chapterTitle
        it.term = term
        it.wording = wording
        it.partOfSpeech = partOfSpeech.name
        it.definition = definition
        it.read = read
    }

    companion object {
        /** The term kept in [entity]; an unknown part of speech reads as a noun. */
        @JvmStatic
        fun from(entity: GlossaryEntity): GlossaryTerm = GlossaryTerm(
            id = entity.id,
            bookId = entity.bookId,
            chapterId = entity.chapterId,
            chapterTitle = entity.chapterTitle,
            term = entity.term,
            wording = entity.wording,
            partOfSpeech = PartOfSpeech.entries.firstOrNull { it.name == entity.partOfSpeech } ?: PartOfSpeech.NOUN,
            definition = entity.definition,
            read = entity.read,
        )
    }
}
