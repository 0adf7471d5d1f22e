package download

/** How a file is fetched: in one stream, or in byte-range slices side by side. */
enum class DownloadMode {
    SEQUENTIAL,
    PARALLEL
}
