package mapping

import app.ebook.sync.CreateBookmarkRequest
import app.ebook.sync.UpdateBookmarkRequest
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

/** The create call's body for this bookmark; its colour goes by hex code and by name. */
fun EpubBookmark.toCreateRequest(): CreateBookmarkRequest = CreateBookmarkRequest(
    user_id = userId,
    book_id = bookId,
    href = href,
    cfi_range = cfiRange ?: "",
    page_num = pageNum,
    content = content,
    name = color.name,
    color = color.hex,
    date = date,
)

/** The update call's body for this bookmark, sent with its id. */
fun EpubBookmark.toUpdateRequest(): UpdateBookmarkRequest = UpdateBookmarkRequest(
    id = id,
    user_id = userId,
    book_id = bookId,
    href = href,
    cfi_range = cfiRange ?: "",
    page_num = pageNum,
    content = content,
    name = color.name,
    color = color.hex,
    date = date,
)
