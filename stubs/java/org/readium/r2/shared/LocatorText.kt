// Stand-in for the EPUB toolkit's org.readium.r2.shared.LocatorText (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

import java.io.Serializable

/** Text found at a reading position. */
class LocatorText(var highlight: String? = null) : Serializable
