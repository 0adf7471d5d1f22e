// Stand-in for Readium kotlin-toolkit (not served here): the opt-in marker of its experimental API.
package org.readium.r2.shared

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalReadiumApi
