package app.downloader

/**
 * Fetches downloads with its settings; settings.c is the base URL that relative download URLs are
 * resolved against.
 */
class Downloader(@JvmField val settings: Settings) {
    class Settings(@JvmField val c: Any?)
}
