// Stand-in for the EPUB toolkit's publication container (the toolkit is not served); written from the app's call sites.
package org.readium.r2.streamer.parser

import java.util.zip.ZipFile

/** The files of an .epub (a zip); paths are inside the book, with or without a leading "/". */
class EpubContainer(val path: String) {

    fun data(relativePath: String): ByteArray? {
        val name = relativePath.removePrefix("/")
        ZipFile(path).use { zip ->
            val entry = zip.getEntry(name) ?: return null
            return zip.getInputStream(entry).use { it.readBytes() }
        }
    }
}
