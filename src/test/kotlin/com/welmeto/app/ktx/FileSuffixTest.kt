/*
 * Checks findUrlSuffix, which drops the query and fragment, keeps the case and gives "" when there
 * is no extension or the receiver is null, and findFileSuffix, which gives null when there is no
 * extension.
 */
package com.welmeto.app.ktx

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FileSuffixTest {

    @Test
    fun `url suffix ignores query and fragment`() {
        assertEquals("pdf", "https://files.example/a/report.pdf?e=1#p2".findUrlSuffix())
        // Both the extension form and the plain call form are covered.
        assertEquals("MP3", findUrlSuffix("https://files.example/voice.MP3"))
        assertEquals("", "https://files.example/a/noext".findUrlSuffix())
        assertEquals("", (null as String?).findUrlSuffix())
    }

    @Test
    fun `file suffix is null without an extension`() {
        assertEquals("docx", "/sdcard/Download/plan.v2.docx".findFileSuffix())
        assertNull("/sdcard/Download/README".findFileSuffix())
    }
}
