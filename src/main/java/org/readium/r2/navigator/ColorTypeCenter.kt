package org.readium.r2.navigator

import android.graphics.Color

/**
 * The reader's colour theme, shared by the reader's screens and dialogs: 0 day, 1 sepia, 2 night.
 * Callers read it both as currentType and as getCurrentType().
 */
object ColorTypeCenter {

    /**
     * parseColor throws on a malformed colour string, here at the first use of the list.
     */
    class ColorType(bgColor: String, textColor1: String, textColor2: String, lineColor: String, highLightColor: String) {
        val bgColor = Color.parseColor(bgColor)
        val textColor1 = Color.parseColor(textColor1)
        val textColor2 = Color.parseColor(textColor2)
        val lineColor = Color.parseColor(lineColor)
        val highLightColor = Color.parseColor(highLightColor)
    }

    private val types by lazy {
        listOf(
            ColorType("#F6F6F6", "#31333A", "#999999", "#E5E5E5", "#F04B4B"),
            ColorType("#FFF4DF", "#31333A", "#9C8F78", "#EADFC8", "#F04B4B"),
            ColorType("#31333A", "#D9DDE1", "#8A8D93", "#45484F", "#F04B4B")
        )
    }

    private var type = 0

    /**
     * Renamed on the JVM, since this getter and getCurrentType() would otherwise both compile to
     * getCurrentType().
     */
    @get:JvmName("currentTypeValue")
    val currentType: ColorType?
        get() = types[type]

    fun getCurrentType(): ColorType? = currentType

    /** An unknown type falls back to the day theme. */
    fun changeColorType(type: Int) {
        // type always stays a valid index, so currentType never goes out of range.
        this.type = if (type in types.indices) type else 0
    }
}
