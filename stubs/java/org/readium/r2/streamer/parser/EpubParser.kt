// Stand-in for the EPUB toolkit's org.readium.r2.streamer.parser.EpubParser (the toolkit is not served); written from the app's call sites.
package org.readium.r2.streamer.parser

import android.util.Xml
import org.readium.r2.shared.Link
import org.readium.r2.shared.Publication
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.net.URI

/**
 * Opens an .epub: META-INF/container.xml names the package (OPF) document; its metadata gives the
 * title and identifier, its manifest and spine the reading order, and the table of contents comes
 * from the EPUB 3 navigation document or else from the NCX.
 */
class EpubParser {

    /** Returns null when there is no file at path; a file that is not an EPUB throws. */
    fun parse(path: String): PubBox? {
        if (!File(path).isFile) return null
        val container = EpubContainer(path)
        val containerXml = readXml(container, "META-INF/container.xml")
            ?: throw IllegalArgumentException("not an EPUB: META-INF/container.xml is missing")
        val opfPath = containerXml.find("rootfile")?.attrs?.get("full-path")
            ?: throw IllegalArgumentException("not an EPUB: no rootfile in container.xml")
        val opf = readXml(container, opfPath)
            ?: throw IllegalArgumentException("not an EPUB: $opfPath is missing")

        // Only the title and the identifier are read from the package metadata. The toolkit's
        // parser also fills in authors, languages, rendition settings and other metadata, none of
        // which exist in this stub.
        val publication = Publication()
        val uniqueId = opf.attrs["unique-identifier"]
        val identifiers = opf.findAll("identifier")
        publication.metadata.identifier =
            (identifiers.firstOrNull { it.attrs["id"] == uniqueId } ?: identifiers.firstOrNull())
                ?.text()?.takeIf { it.isNotEmpty() } ?: File(path).name
        publication.metadata.title = opf.find("title")?.text() ?: ""

        // manifest: id -> (href from the book root, media type, properties)
        val items = opf.find("manifest")?.children?.filter { it.name == "item" } ?: emptyList()
        val manifest = items.associateBy { it.attrs["id"] ?: "" }

        val spine = opf.find("spine")
        val tocItem = items.firstOrNull { (it.attrs["properties"] ?: "").split(" ").contains("nav") }
        val ncxItem = manifest[spine?.attrs?.get("toc") ?: ""]
            ?: items.firstOrNull { it.attrs["media-type"] == "application/x-dtbncx+xml" }
        publication.tableOfContents = when {
            tocItem != null -> navToc(container, resolve(opfPath, tocItem.attrs["href"] ?: ""))
            ncxItem != null -> ncxToc(container, resolve(opfPath, ncxItem.attrs["href"] ?: ""))
            else -> mutableListOf()
        }

        spine?.children?.filter { it.name == "itemref" }?.forEach { ref ->
            val item = manifest[ref.attrs["idref"] ?: ""] ?: return@forEach
            val href = resolve(opfPath, item.attrs["href"] ?: "")
            publication.readingOrder.add(Link().apply {
                this.href = href
                typeLink = item.attrs["media-type"]
                title = findTitle(publication.tableOfContents, href)
            })
        }
        return PubBox(publication, container)
    }

    private fun navToc(container: EpubContainer, navPath: String): MutableList<Link> {
        val doc = readXml(container, navPath) ?: return mutableListOf()
        val navs = doc.findAll("nav")
        val nav = navs.firstOrNull { it.attrs["type"] == "toc" } ?: navs.firstOrNull()
        val list = nav?.find("ol") ?: return mutableListOf()
        return navList(list, navPath)
    }

    private fun navList(ol: Node, navPath: String): MutableList<Link> =
        ol.children.filter { it.name == "li" }.map { li ->
            val label = li.children.firstOrNull { it.name == "a" || it.name == "span" }
            Link().apply {
                href = label?.attrs?.get("href")?.let { resolve(navPath, it) } ?: ""
                title = label?.text() ?: ""
                children = li.children.firstOrNull { it.name == "ol" }?.let { navList(it, navPath) }
                    ?: mutableListOf()
            }
        }.toMutableList()

    private fun ncxToc(container: EpubContainer, ncxPath: String): MutableList<Link> {
        val map = readXml(container, ncxPath)?.find("navMap") ?: return mutableListOf()
        return ncxPoints(map, ncxPath)
    }

    private fun ncxPoints(parent: Node, ncxPath: String): MutableList<Link> =
        parent.children.filter { it.name == "navPoint" }.map { point ->
            Link().apply {
                href = point.children.firstOrNull { it.name == "content" }?.attrs?.get("src")
                    ?.let { resolve(ncxPath, it) } ?: ""
                title = point.children.firstOrNull { it.name == "navLabel" }?.find("text")?.text() ?: ""
                children = ncxPoints(point, ncxPath)
            }
        }.toMutableList()

    /** Title of the first contents entry (depth first) that points at href, ignoring "#fragment". */
    private fun findTitle(toc: List<Link>, href: String): String? {
        for (link in toc) {
            if (link.href?.substringBefore('#') == href) return link.title
            findTitle(link.children, href)?.let { return it }
        }
        return null
    }

    /** Resolves href against the folder of the document at base; the result starts with "/". */
    private fun resolve(base: String, href: String): String {
        if (href.isEmpty()) return ""
        val resolved = URI("/" + base.removePrefix("/")).resolve(href.replace(" ", "%20"))
        return (resolved.path ?: "") + (resolved.rawFragment?.let { "#$it" } ?: "")
    }

    private companion object {
        /** HTML entities navigation documents use without declaring them. */
        val HTML_ENTITIES = mapOf(
            "nbsp" to "\u00a0", "ensp" to "\u2002", "emsp" to "\u2003", "mdash" to "\u2014", "ndash" to "\u2013",
            "hellip" to "\u2026", "middot" to "\u00b7", "ldquo" to "\u201c", "rdquo" to "\u201d",
            "lsquo" to "\u2018", "rsquo" to "\u2019", "copy" to "\u00a9"
        )
    }

    private class Node(val name: String, val attrs: Map<String, String>) {
        val children = mutableListOf<Node>()
        val content = StringBuilder()

        fun text(): String = content.toString().replace(Regex("[\\s\u00a0]+"), " ").trim()

        fun find(name: String): Node? = findAll(name).firstOrNull()

        fun findAll(name: String): List<Node> =
            children.flatMap { (if (it.name == name) listOf(it) else emptyList()) + it.findAll(name) }
    }

    /** Parses a document of the book into a tree keyed by local names; null if it is absent. */
    private fun readXml(container: EpubContainer, path: String): Node? {
        val bytes = container.data(path) ?: return null
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        runCatching { parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true) }
        runCatching { parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false) }
        parser.setInput(bytes.inputStream(), null)
        HTML_ENTITIES.forEach { (name, text) -> runCatching { parser.defineEntityReplacementText(name, text) } }
        val root = Node("", emptyMap())
        val stack = ArrayDeque<Node>().apply { add(root) }
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> {
                    val attrs = (0 until parser.attributeCount).associate {
                        parser.getAttributeName(it) to parser.getAttributeValue(it)
                    }
                    val node = Node(parser.name, attrs)
                    stack.last().children.add(node)
                    stack.add(node)
                }
                XmlPullParser.END_TAG -> stack.removeLast()
                XmlPullParser.TEXT -> stack.forEach { it.content.append(parser.text) }
                XmlPullParser.END_DOCUMENT -> return root.children.firstOrNull()
            }
        }
    }
}
