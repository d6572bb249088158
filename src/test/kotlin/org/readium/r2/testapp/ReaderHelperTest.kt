/*
 * Builds a two-chapter EPUB 3 file in the cache folder and opens it through ReaderHelper, whose
 * startActivity is overridden to capture the Bundle instead of starting a screen. It then starts a
 * ReaderActivity from that bundle under Robolectric. openBook also starts ReaderHelper's server,
 * so it must run before startReader, and stopServer shuts the server down after each test. The
 * tests check the parsed publication, a chapter fetched over HTTP from the server, and a bookmark
 * stored and read back.
 */
package org.readium.r2.testapp

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.pelvovel.universalib.origin.view.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.shared.Locations
import org.readium.r2.shared.LocatorText
import org.readium.r2.shared.Publication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The app's reader code (ReaderHelper, the reader activity, the bookmark database) on a small EPUB. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderHelperTest {

    class HostActivity : BaseActivity() {
        /**
         * A framework layout lets the host activity work without any of the app's layouts.
         */
        override fun getLayoutResID() = android.R.layout.simple_list_item_2
    }

    class ReaderActivity : R2EpubActivity() {
        /**
         * The reader's share, buy and navigation hooks do nothing here, so the tests never leave
         * the reader.
         */
        override fun showShareBookDialog() {}
        override fun buyBook() {}
        override fun goToCircle() {}
        override fun goToPublishEvaluate() {}
        override fun shareText(text: String) {}
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until openBook runs, so stopServer has nothing to stop in a test that opened no book.
     */
    private var helper: ReaderHelper? = null

    @After
    fun stopServer() {
        helper?.stopServer()
    }

    /** Opens a two-chapter EPUB 3 book through ReaderHelper; returns the bundle it hands to the reader. */
    private fun openBook(): Bundle {
        val file = File(app.cacheDir, "book.epub")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
            // The mimetype entry is written before any other.
            put("mimetype", "application/epub+zip")
            // container.xml points to OEBPS/content.opf as the package file.
            put("META-INF/container.xml", """<?xml version="1.0"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
<rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            // The spine orders c1 before c2, which F3 reads back as reading-order hrefs prefixed
            // with "/OEBPS/".
            put("OEBPS/content.opf", """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">
<metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="uid">urn:test:42</dc:identifier><dc:title>测试专栏</dc:title></metadata>
<manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
<item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="text/ch2.xhtml" media-type="application/xhtml+xml"/></manifest>
<spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            // The second contents entry nests an entry for ch2.xhtml#s2, which becomes
            // tableOfContents[1].children.
            put("OEBPS/nav.xhtml", """<?xml version="1.0" encoding="UTF-8"?><!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><head><title>目录</title></head><body>
<nav epub:type="toc"><ol><li><a href="text/ch1.xhtml">第一章</a></li>
<li><a href="text/ch2.xhtml">第二章</a><ol><li><a href="text/ch2.xhtml#s2">第二节</a></li></ol></li></ol></nav></body></html>""")
            for (n in listOf("一", "二")) {
                // "一" gives ch1 and "二" gives ch2; each body holds "第…章的正文", and both paragraphs
                // have the id s2.
                put("OEBPS/text/ch${if (n == "一") 1 else 2}.xhtml", """<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml"><head><title>$n</title></head><body><p id="s2">第${n}章的正文</p></body></html>""")
            }
        }
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The latch lets openBook wait up to 10 seconds for the handover, whichever thread it
        // comes on.
        val opened = CountDownLatch(1)
        var handed: Bundle? = null
        helper = object : ReaderHelper(host) {
            override fun startActivity(bundle: Bundle) {
                // The bundle is stored before the count-down, so after await returns, handed is
                // set.
                handed = bundle
                opened.countDown()
            }
        }.also {
            it.startServer()
            it.openEpubBook("42", "book42", file.path)
        }
        assertTrue(opened.await(10, TimeUnit.SECONDS))
        // the book is added to the server on the main thread
        shadowOf(Looper.getMainLooper()).idle()
        // Only reached after the latch counted down, so the !! holds.
        return handed!!
    }

    /**
     * The captured bundle becomes the extras of the reader's launch intent.
     */
    private fun startReader(bundle: Bundle): ReaderActivity =
        Robolectric.buildActivity(ReaderActivity::class.java, Intent(app, ReaderActivity::class.java).putExtras(bundle))
            .setup().get()

    @Test
    fun `F3 a book opened through ReaderHelper gives title, spine and contents, and the reader's chapter URL answers with the chapter`() {
        val bundle = openBook()
        val publication = bundle.getSerializable("publication") as Publication
        assertEquals("测试专栏", publication.metadata.title)
        assertEquals(listOf("/OEBPS/text/ch1.xhtml", "/OEBPS/text/ch2.xhtml"), publication.readingOrder.map { it.href })
        assertEquals(listOf("第一章", "第二章"), publication.tableOfContents.map { it.title })
        assertEquals(listOf("/OEBPS/text/ch2.xhtml#s2"), publication.tableOfContents[1].children.map { it.href })

        val reader = startReader(bundle)
        // The first fragment of the pager is the page of the first chapter.
        val page = reader.adapter.mFragments[0] as R2EpubPageFragment
        assertEquals("第一章", page.chapterTitle)
        val url = shadowOf(page.webView).lastLoadedUrl
        // Fetching the page's URL with URL.readText goes to ReaderHelper's server, which must
        // answer with the first chapter's text.
        assertTrue(url, URL(url).readText().contains("第一章的正文"))
    }

    @Test
    fun `F4 a bookmark stored through the bookmark database comes back for its page`() {
        val bundle = openBook()
        val publication = bundle.getSerializable("publication") as Publication
        val chapter = publication.readingOrder[0]
        // The bookmark carries book "42", the publication identifier, the first chapter's href and
        // type, progression 0.25 and a highlight.
        val id = BookmarksDatabase(app).bookmarks.insert(Bookmark(
            "42", publication.metadata.identifier, 0, chapter.href!!, chapter.typeLink!!, "第一章",
            Locations(progression = 0.25), LocatorText(highlight = "第一章的正文")
        ))
        assertNotNull(id)

        val reader = startReader(bundle)
        // the reader loads its bookmarks 100 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf(id), reader.getPageBookMarks(3, 10).map { it.id })
        assertEquals("第一章的正文", reader.getPageBookMarks(3, 10)[0].locatorText.highlight)
        assertTrue(reader.getPageBookMarks(4, 10).isEmpty())
    }
}
