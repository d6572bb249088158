package org.readium.r2.testapp

import org.readium.r2.shared.Locations
import org.readium.r2.shared.LocatorText

/**
 * A bookmark: the book, the resource (index in the reading order, href, media type, chapter title),
 * the place in it and the text found there. id is set once it is stored.
 */
class Bookmark(
    var bookId: String,
    var publicationId: String,
    var resourceIndex: Long,
    var resourceHref: String,
    var resourceType: String,
    var resourceTitle: String,
    var location: Locations,
    var locatorText: LocatorText,
    var creationDate: Long = System.currentTimeMillis(),
    var id: Long? = null
)
