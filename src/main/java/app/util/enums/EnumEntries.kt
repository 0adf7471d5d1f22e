/*
 * Marks a list that holds the constants of one enum type.
 */
package app.util.enums

interface EnumEntries<E : Enum<E>> : List<E>
