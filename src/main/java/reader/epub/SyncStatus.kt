package reader.epub

/**
 * Sync state of a locally stored bookmark, highlight or note against the e-book server:
 * NONE when in step, ADD/UPDATE/DELETE while that change waits to be sent, PENDING_DELETE when a
 * delete was sent but not yet confirmed.
 */
enum class SyncStatus {
    NONE,
    ADD,
    UPDATE,
    DELETE,
    PENDING_DELETE,
}
