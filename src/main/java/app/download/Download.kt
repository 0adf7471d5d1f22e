package app.download

/**
 * A file to fetch: where it comes from and where it goes.
 */
class Download(
    @JvmField val url: String,
    @JvmField val file: String = "",
)
