package vocabulary

/**
 * Part of speech of a glossary word, read from the "(v)", "(adj)", "(adv)" after it in the book
 * ([label] is that abbreviation); anything else counts as a noun.
 */
enum class PartOfSpeech(val label: String) {
    NOUN("n"),
    VERB("v"),
    ADJECTIVE("adj"),
    ADVERB("adv"),
}
