package dialog

/** What the note dialog edits: a new note, an existing note, or the note of a highlight. */
enum class AlertType {
    ADD,
    EDIT_NOTE,
    EDIT_HIGHLIGHT
}
