package selection

/** Text the reader has selected in a page: the words and where they stand (CFI range). */
class SelectedText(val text: String, val cfiRange: String?)
