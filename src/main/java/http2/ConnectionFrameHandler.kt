package http2

/** Reads the frames of one connection and applies them to it. */
class ConnectionFrameHandler(val connection: AddHighlightsContinuation)
