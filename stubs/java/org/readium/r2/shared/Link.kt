// Stand-in for the EPUB toolkit's org.readium.r2.shared.Link (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

import java.io.Serializable

/**
 * A resource of the publication, or an entry of its table of contents. href is the path inside the
 * book, starting with "/" (e.g. "/OEBPS/ch1.xhtml"), with a "#fragment" for entries that point into a
 * resource; an entry without a target has href "".
 */
class Link : Serializable {
    var href: String? = null
    var typeLink: String? = null
    var title: String? = null
    var children: MutableList<Link> = mutableListOf()
}
