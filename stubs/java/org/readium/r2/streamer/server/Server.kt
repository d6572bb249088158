// Stand-in for the EPUB toolkit's org.readium.r2.streamer.server.Server (the toolkit is not served); written from the app's call sites.
package org.readium.r2.streamer.server

import android.content.Context
import android.content.res.AssetManager
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.Publication
import org.readium.r2.streamer.parser.EpubContainer
import java.io.File
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Local HTTP server on 127.0.0.1: serves each added book under "/<name>/<path in the book>" and the
 * reader's own files under /styles, /scripts and /fonts. HTML documents of a book get the reader's
 * stylesheet and script, the loaded fonts and the user settings (read from the user properties file
 * on every request) injected before </head>.
 */
class Server(port: Int) : NanoHTTPD("127.0.0.1", port) {

    private class Book(val publication: Publication, val container: EpubContainer, val userPropertiesPath: String)

    private val books = ConcurrentHashMap<String, Book>()
    private val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    private val fonts = ConcurrentHashMap<String, ByteArray>()

    fun addEpub(publication: Publication, container: EpubContainer, fileName: String, userPropertiesPath: String) {
        books[fileName.removeSuffix("/")] = Book(publication, container, userPropertiesPath)
    }

    /**
     * The assets argument is ignored here, and a fixed column-paging stylesheet built into this
     * stub is served at /styles/r2-reader.css. The toolkit's server instead loads its ReadiumCSS
     * stylesheets from the app's assets.
     */
    fun loadReadiumCSSResources(assets: AssetManager) {
        files["/styles/$CSS_NAME"] = "text/css" to READER_CSS.toByteArray()
    }

    /**
     * The assets argument is ignored here too, and the single built-in r2 paging script is served
     * at /scripts/r2-reader.js. The toolkit's server loads its scripts from the app's assets
     * instead.
     */
    fun loadR2ScriptResources(assets: AssetManager) {
        files["/scripts/$SCRIPT_NAME"] = "application/javascript" to READER_JS.toByteArray()
    }

    /** Loads the fonts the reader downloaded earlier (external files folder "font"). */
    fun loadR2FontResources(context: Context) {
        context.getExternalFilesDir("font")?.listFiles()?.filter { it.isFile }?.forEach { file ->
            fonts[file.name] = file.readBytes()
        }
    }

    /** Serves a font at /fonts/<fileName>, as font family <fileName without extension>. */
    fun loadCustomFont(inputStream: InputStream, context: Context, fileName: String) {
        fonts[fileName] = inputStream.use { it.readBytes() }
    }

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        files[uri]?.let { (type, bytes) -> return ok(type, bytes) }
        if (uri.startsWith("/fonts/")) {
            fonts[uri.removePrefix("/fonts/")]?.let { return ok(mimeType(uri), it) }
        }
        val prefix = "/" + uri.removePrefix("/").substringBefore('/')
        val book = books[prefix] ?: return notFound()
        val path = uri.removePrefix(prefix)
        val data = book.container.data(path) ?: return notFound()
        val type = mimeType(path)
        if (type == "application/xhtml+xml" || type == "text/html") {
            return ok("$type; charset=utf-8", inject(String(data, Charsets.UTF_8), book).toByteArray())
        }
        return ok(type, data)
    }

    private fun inject(html: String, book: Book): String {
        val style = StringBuilder()
        fonts.keys.forEach {
            style.append("@font-face { font-family: \"${it.substringBeforeLast('.')}\"; src: url(\"/fonts/$it\"); }\n")
        }
        style.append("body {")
        userSettings(book.userPropertiesPath).forEach { (name, value) -> style.append(" $name: $value;") }
        style.append(" }")
        val head = "<link rel=\"stylesheet\" type=\"text/css\" href=\"/styles/$CSS_NAME\"/>\n" +
                "<style type=\"text/css\">\n$style\n</style>\n" +
                "<script type=\"text/javascript\" src=\"/scripts/$SCRIPT_NAME\"></script>\n"
        val end = html.indexOf("</head>", ignoreCase = true)
        return if (end >= 0) html.substring(0, end) + head + html.substring(end) else head + html
    }

    /** The user properties file holds a JSON array of {name, value}; a missing file gives none. */
    private fun userSettings(path: String): List<Pair<String, String>> {
        val file = File(path)
        if (!file.isFile) return emptyList()
        return runCatching {
            val array = JSONArray(file.readText())
            (0 until array.length()).map {
                val item = JSONObject(array.get(it).toString())
                item.getString("name") to item.getString("value")
            }
        }.getOrDefault(emptyList())
    }

    private fun ok(type: String, bytes: ByteArray): Response =
        newFixedLengthResponse(Response.Status.OK, type, bytes.inputStream(), bytes.size.toLong())

    private fun notFound(): Response =
        newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")

    private fun mimeType(path: String): String =
        when (path.substringAfterLast('.').lowercase()) {
            "xhtml", "xht", "xml" -> "application/xhtml+xml"
            "html", "htm" -> "text/html"
            "css" -> "text/css"
            "js" -> "application/javascript"
            "ttf" -> "font/ttf"
            "otf" -> "font/otf"
            "woff" -> "font/woff"
            "svg" -> "image/svg+xml"
            else -> getMimeTypeForFile(path) ?: "application/octet-stream"
        }

    companion object {
        const val CSS_NAME = "r2-reader.css"
        const val SCRIPT_NAME = "r2-reader.js"

        /** Lays each document out in columns one screen wide, so a page is one column. */
        private const val READER_CSS = """
html { height: 100vh; margin: 0; padding: 0; overflow: hidden; }
body { height: 100vh; margin: 0; padding: 24px 20px; box-sizing: border-box;
       -webkit-column-width: calc(100vw - 40px); column-width: calc(100vw - 40px);
       -webkit-column-gap: 40px; column-gap: 40px; column-fill: auto;
       word-wrap: break-word; line-height: 1.6; }
img, svg, video { max-width: 100%; max-height: calc(100vh - 48px); }
"""

        /**
         * Paging inside one document. The app's web view calls r2.* and is told each page change
         * through the "R2Android" interface (onPage(index, count)).
         */
        private const val READER_JS = """
var r2 = {
  width: function() { return window.innerWidth; },
  pageCount: function() {
    return Math.max(1, Math.round(document.scrollingElement.scrollWidth / r2.width()));
  },
  currentPage: function() { return Math.round(window.scrollX / r2.width()); },
  report: function() {
    if (window.R2Android) R2Android.onPage(r2.currentPage(), r2.pageCount());
  },
  goToPage: function(page) {
    page = Math.max(0, Math.min(page, r2.pageCount() - 1));
    window.scrollTo(page * r2.width(), 0);
    r2.report();
  },
  next: function() {
    var page = r2.currentPage();
    if (page + 1 >= r2.pageCount()) return false;
    r2.goToPage(page + 1);
    return true;
  },
  previous: function() {
    var page = r2.currentPage();
    if (page <= 0) return false;
    r2.goToPage(page - 1);
    return true;
  },
  goToProgression: function(progression) {
    r2.goToPage(Math.floor(progression * r2.pageCount()));
  },
  goToAnchor: function(id) {
    var element = document.getElementById(id);
    if (!element) { r2.goToPage(0); return; }
    var left = element.getBoundingClientRect().left + window.scrollX;
    r2.goToPage(Math.floor(left / r2.width()));
  },
  setStyle: function(name, value) {
    var progression = r2.currentPage() / r2.pageCount();
    document.body.style.setProperty(name, value);
    r2.goToProgression(progression);
  },
  firstVisibleText: function() {
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var range = document.createRange();
    while (walker.nextNode()) {
      if (walker.currentNode.textContent.trim().length == 0) continue;
      range.selectNodeContents(walker.currentNode);
      var rects = range.getClientRects();
      for (var j = 0; j < rects.length; j++) {
        if (rects[j].right > 0 && rects[j].left < r2.width()) {
          var text = '';
          do { text += walker.currentNode.textContent; } while (text.trim().length < 100 && walker.nextNode());
          return text.replace(/\s+/g, ' ').trim();
        }
      }
    }
    return '';
  },
  selectedText: function() { return window.getSelection().toString(); }
};
"""
    }
}
