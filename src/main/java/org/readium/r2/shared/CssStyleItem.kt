/*
 * Holds one CSS name/value pair as a UserProperty, printed as "name: value".
 */
package org.readium.r2.shared

/**
 * @className CssStyleItem
 * @packageName org.readium.r2.shared
 * @describe 样式对象
 **/
class CssStyleItem(var styleName: String, var styleValue: String) :
        UserProperty(styleName, styleValue) {
    var index = 0
    override fun toString(): String {
        return "$styleName: $styleValue"
    }
}
