/*
 * Writes each built body into an okio Buffer and reads it back as UTF-8. This lets the tests check
 * typed JSON from addRaw, "{}" from an empty helper, and raw text passed to builder(json)
 * unchanged.
 */
package com.pelvovel.repository.net.core

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RequestBodyHelperTest {

    private fun bodyText(helper: RequestBodyHelper): String =
            Buffer().also { helper.builder().writeTo(it) }.readUtf8()

    @Test
    fun `addRaw collects typed JSON and builder sends it as application json`() {
        val helper = RequestBodyHelper()
                .addRaw("id", 12)
                .addRaw("from", 1)
                .addRaw("inviter", "u9")
                .addRaw("remark", null)
        val body = helper.builder()
        assertEquals("application", body.contentType()!!.type())
        assertEquals("json", body.contentType()!!.subtype())
        // Parsing the text keeps the check independent of key order. isNumber shows that 12 was
        // sent as a number, not as text.
        val json = com.google.gson.JsonParser().parse(bodyText(helper)).asJsonObject
        assertEquals(12, json.get("id").asInt)
        assertEquals(true, json.get("id").asJsonPrimitive.isNumber)
        assertEquals("u9", json.get("inviter").asString)
        assertEquals(false, json.has("remark"))
    }

    @Test
    fun `mRawJson is absent until something is added, and a retry flag joins the kept body`() {
        val helper = RequestBodyHelper()
        assertNull(helper.mRawJson)
        assertEquals("{}", bodyText(helper))
        helper.addRaw("id", 3).addRaw("jisuApp", 1)
        helper.addRaw("failed", 1)
        // The retry flag is one more addRaw, so the map holds all three keys with their values.
        assertEquals(mapOf("id" to 3, "jisuApp" to 1, "failed" to 1), helper.getMRawJson())
    }

    @Test
    fun `builder of a serialised bean sends that text unchanged`() {
        val json = """{"cid":"5","reason":"广告"}"""
        val text = Buffer().also { RequestBodyHelper().builder(json).writeTo(it) }.readUtf8()
        assertEquals(json, text)
    }
}
