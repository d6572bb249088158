// Stand-in for the EPUB toolkit's org.readium.r2.shared.Locator (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

import java.io.Serializable

/** A reading position: the resource (href and media type), the book title and the place inside. */
class Locator(
    val href: String,
    val type: String,
    val title: String?,
    val locations: Locations,
    val text: LocatorText?
) : Serializable
