package notes

import app.notes2.EpubNote
import app.notes2.Record
import reader.epub.SyncStatus

/**
 * Turns notes into their Realm rows (app.notes2.Record) and back: the note's date is the record's
 * timestamp, its sync status is kept by name (an unknown name reads back as NONE).
 */
object NoteMapper {
    @JvmStatic
    fun toEntity(note: EpubNote): Record = Record().also {
        it.id = note.id
        it.bookId = note.bookId
        it.userId = note.userId
        it.href = note.href
        it.cfiRange = note.cfiRange
        it.pageNum = note.pageNum
        it.content = note.content
        it.timestamp = note.date
        it.setNote(note.note)
        it.pendingSyncStatus = note.pendingSyncStatus.name
    }

    @JvmStatic
    fun toEpubNote(record: Record): EpubNote = EpubNote(
        id = record.id,
        bookId = record.bookId,
        userId = record.userId,
        href = record.href,
        cfiRange = record.cfiRange,
        pageNum = record.pageNum,
        content = record.content,
        date = record.timestamp,
        note = record.note ?: "",
        pendingSyncStatus = SyncStatus.entries.firstOrNull { it.name == record.pendingSyncStatus } ?: SyncStatus.NONE,
    )
}

/** The note kept in this record. */
fun Record.toEpubNote(): EpubNote = NoteMapper.toEpubNote(this)
