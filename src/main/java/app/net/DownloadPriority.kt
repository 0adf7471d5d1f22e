package app.net

/** The priority of a download in the queue (stored as -1, 0 and 1). */
enum class DownloadPriority(val value: Int) {
    LOW(-1),
    NORMAL(0),
    HIGH(1),
}
