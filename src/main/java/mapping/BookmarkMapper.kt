package mapping

import bookmarks.sync.BookmarkColor
import bookmarks.sync.BookmarkSyncEntity
import bookmarks.sync.EpubBookmark
import reader.epub.SyncStatus

/**
 * Turns bookmarks into their Realm rows and back; colour and sync status are kept by name (an
 * unknown name reads back as yellow, NONE).
 */
object BookmarkMapper {
    @JvmStatic
    fun toEntity(bookmark: EpubBookmark): BookmarkSyncEntity = BookmarkSyncEntity().also {
        it.id = bookmark.id
        it.bookId = bookmark.bookId
        it.userId = bookmark.userId
        it.href = bookmark.href
        it.cfiRange = bookmark.cfiRange
        it.pageNum = bookmark.pageNum
        it.content = bookmark.content
        it.color = bookmark.color.name
        it.date = bookmark.date
        it.pendingSyncStatus = bookmark.pendingSyncStatus.name
    }

    @JvmStatic
    fun toBookmark(entity: BookmarkSyncEntity): EpubBookmark = EpubBookmark(
        id = entity.id,
        bookId = entity.bookId,
        userId = entity.userId,
        href = entity.href,
        cfiRange = entity.cfiRange,
        pageNum = entity.pageNum,
        content = entity.content,
        color = BookmarkColor.entries.firstOrNull { it.name == entity.color } ?: BookmarkColor.BOOKMARK_YELLOW,
        date = entity.date,
        pendingSyncStatus = SyncStatus.entries.firstOrNull { it.name == entity.pendingSyncStatus } ?: SyncStatus.NONE,
    )
}
