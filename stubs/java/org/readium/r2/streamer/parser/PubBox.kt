// Stand-in for the EPUB toolkit's org.readium.r2.streamer.parser.PubBox (the toolkit is not served); written from the app's call sites.
package org.readium.r2.streamer.parser

import org.readium.r2.shared.Publication

/** What the parser returns: the publication and the container its files are read from. */
class PubBox(var publication: Publication, var container: EpubContainer)
