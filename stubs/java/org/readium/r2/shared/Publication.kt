// Stand-in for the EPUB toolkit's org.readium.r2.shared.Publication (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

import java.io.Serializable

/**
 * A parsed publication: its metadata, the reading order (spine) and the table of contents.
 */
class Publication : Serializable {
    /**
     * Only EPUB here; Readium's TYPE enum has more kinds, such as CBZ.
     */
    enum class TYPE { EPUB }

    var type = TYPE.EPUB
    var metadata = Metadata()
    var readingOrder: MutableList<Link> = mutableListOf()
    var tableOfContents: MutableList<Link> = mutableListOf()
}

class Metadata : Serializable {
    var identifier = ""
    var title = ""
}
