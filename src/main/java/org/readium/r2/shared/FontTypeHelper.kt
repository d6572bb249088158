/*
 * Keeps the globally chosen font. fontType falls back to DEFAULT_FONT_TYPE while none is set, so
 * setFontType(null) restores the default.
 */
package org.readium.r2.shared

/**
 * @className FontTypeHelper
 * @packageName org.readium.r2.shared
 * @describe 当前字体的管理
 **/
object FontTypeHelper {
    class FontTypeB(val fontId: Int, val fontFileName: String, val fontPath: String,
                    val fontStyleName: String, val fontShowName: String)

    private var globalCurrentFontType: FontTypeB? = null
    val fontType: FontTypeB?
        get() = globalCurrentFontType ?: DEFAULT_FONT_TYPE
    /**
     * The default has id 0, with an empty file name and path.
     */
    val DEFAULT_FONT_TYPE: FontTypeB = FontTypeB(0, "",
            "", "Original",
            "默认字体")

    fun setFontType(fontType: FontTypeB?) {
        globalCurrentFontType = fontType
    }

}
