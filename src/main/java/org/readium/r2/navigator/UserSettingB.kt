/*
 * Serializable holder for reader colour, font, font size and brightness settings.
 */
package org.readium.r2.navigator

import java.io.Serializable

class UserSettingB : Serializable {
    var colorType = 0
    var fontType = 0
    var fontSize = 0
    var screenBrightness = 0
}
