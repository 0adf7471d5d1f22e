package download

/** One HTTP request of a download: url, headers, target file, and the id of the download. */
class DownloadRequest(
    val id: Int,
    val url: String,
    val headers: Map<String, String>,
    val file: String,
    val method: String = "GET"
)
