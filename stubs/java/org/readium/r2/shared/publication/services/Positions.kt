// Stand-in for Readium kotlin-toolkit (not served here): the positions service accessor.
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

suspend fun Publication.positionsByReadingOrder(): List<List<Locator>> = computePositionsByReadingOrder()
