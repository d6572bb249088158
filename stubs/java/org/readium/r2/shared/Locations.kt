// Stand-in for the EPUB toolkit's org.readium.r2.shared.Locations (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

import java.io.Serializable

/**
 * A place inside one resource: an element id ("#id"), a progression from 0.0 to 1.0, or a page
 * position.
 */
class Locations(
    var fragment: String? = null,
    var progression: Double? = null,
    var position: Int? = null
) : Serializable
