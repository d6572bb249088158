/*
 * Default user settings as a JSON array of string-encoded color, font-size and font-family
 * entries.
 */
package org.readium.r2.streamer

object Const {

    val DEFAULT_USER_SETTING = "[\"{name:\\\"color\\\",value:\\\"#000000\\\"}\",\"{name:\\\"font-size\\\",value:\\\"115%\\\"}\",\"{name:\\\"font-family\\\",value:\\\"font1\\\"}\"]"

}
