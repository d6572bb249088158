/*
 * Holds the colors of a shared post card as hex strings, each stored by a setter and read back
 * with "FF" prepended as full-alpha ARGB. Each *Val property turns that string into a packed Int
 * on first read and caches it. Set every color, and substrateStatus, before the first *Val read:
 * cached values don't follow later setters. A string that isn't hex makes the parse throw
 * NumberFormatException.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class PostShareColorItemB : BaseB() {
    /**
     * When this is 1, getSubstrateColor returns opaque white whatever substrateColor holds.
     */
    var substrateStatus = 0

    private var bgColor1: String = ""
    /**
     * The stored text is used as is; a six-digit RRGGBB value becomes AARRGGBB with alpha FF.
     */
    fun getBgColor1() = "FF$bgColor1"
    fun setBgColor1(value: String) {
        bgColor1 = value
    }

    var bgColor1Val = 0
        get() {
            // Zero marks "not yet parsed"; once set, the field keeps its value even if setBgColor1
            // changes the string.
            if (field == 0) {
                // The string is parsed as a Long because "FF..." exceeds Int range; toInt then
                // wraps it to signed, e.g. "FF336699" gives 4281558681, then -13408615.
                field = this.getBgColor1().toLong(16).toInt()
            }

            return field
        }

    private var bgColor2: String = ""
    fun getBgColor2() = "FF$bgColor2"
    fun setBgColor2(value: String) {
        bgColor2 = value
    }

    var bgColor2Val = 0
        get() {
            if (field == 0) {
                field = this.getBgColor2().toLong(16).toInt()
            }

            return field
        }

    private var timeColor: String = ""
    fun getTimeColor() = "FF$timeColor"
    fun setTimeColor(value: String) {
        timeColor = value
    }

    var timeColorVal = 0
        get() {
            if (field == 0) {
                field = this.getTimeColor().toLong(16).toInt()
            }

            return field
        }

    private var titleColor: String = ""
    fun getTitleColor() = "FF$titleColor"
    fun setTitleColor(value: String) {
        titleColor = value
    }

    var titleColorVal = 0
        get() {
            if (field == 0) {
                field = this.getTitleColor().toLong(16).toInt()
            }

            return field
        }

    private var qrColor: String = ""
    fun getQrColor() = "FF$qrColor"
    fun setQrColor(value: String) {
        qrColor = value
    }

    var qrColorVal = 0
        get() {
            if (field == 0) {
                field = this.getQrColor().toLong(16).toInt()
            }

            return field
        }

    private var substrateColor: String = ""
    /**
     * Status 1 forces white; any other value uses the stored substrateColor with FF alpha.
     */
    fun getSubstrateColor() = if (substrateStatus == 1) "FFFFFFFF" else "FF$substrateColor"
    fun setSubstrateColor(value: String) {
        substrateColor = value
    }

    var substrateColorVal = 0
        get() {
            if (field == 0) {
                field = this.getSubstrateColor().toLong(16).toInt()
            }

            return field
        }

    private var subColor: String = ""
    fun getSubColor() = "FF$subColor"
    fun setSubColor(value: String) {
        subColor = value
    }

    var subColorVal = 0
        get() {
            if (field == 0) {
                field = this.getSubColor().toLong(16).toInt()
            }

            return field
        }
}
