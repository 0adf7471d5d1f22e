package app.format2

/**
 * One part of a date-time format: a field directive, a fixed text, a sequence, an optional part,
 * alternatives, or a signed part.
 */
interface FormatNode
