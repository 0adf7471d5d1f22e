package reader.epub

/**
 * Colour theme of the reader (see ReaderSettings.getColors for the colours of each).
 * Saved by name in the reader settings.
 */
enum class ReaderTheme {
    LIGHT,
    DARK,
    SEPIA,
    MATCHA,
}
