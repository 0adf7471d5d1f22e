package http2

/** HTTP/2 error codes (RFC 7540 section 7) sent when a stream or the connection is closed. */
enum class UploadCallback(val httpCode: Int) {
    PROTOCOL_ERROR(1),
    REFUSED_STREAM(7),
}
