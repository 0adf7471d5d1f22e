package key

/**
 * Names a Koin definition or scope; the keys of this package are Koin qualifiers.
 */
typealias Key = org.koin.core.qualifier.Qualifier
