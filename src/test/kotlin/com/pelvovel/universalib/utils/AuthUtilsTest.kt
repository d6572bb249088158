/*
 * Checks the text returned by AuthUtils.IDCardValidate. A valid 18-character number, including one
 * ending in a lowercase x, returns an empty string. Each kind of fault returns its own message.
 */
package com.pelvovel.universalib.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/**
 * A11: RealNameAuthPresenter submits only when IDCardValidate returns "" and otherwise shows the
 * returned text.
 */
class AuthUtilsTest {

    @Test
    fun `A11 a valid ID number passes`() {
        assertEquals("", AuthUtils.IDCardValidate("11010519491231002X"))
        assertEquals("", AuthUtils.IDCardValidate("11010519491231002x"))
        assertEquals("", AuthUtils.IDCardValidate("440524198001010013"))
    }

    @Test
    fun `A11 a wrong check digit is refused with a reason`() {
        // This differs from the first valid number only in its last character, 1 instead of X, so
        // only the check digit is wrong.
        val message = AuthUtils.IDCardValidate("110105194912310021")
        assertNotEquals("", message)
        assertEquals("身份证号码校验位错误，请核对后重新输入", message)
    }

    @Test
    fun `wrong length, letters, impossible birthday or unknown area are refused`() {
        assertEquals("身份证号码应为15位或18位", AuthUtils.IDCardValidate("1101051949"))
        assertEquals("身份证号码格式错误：除18位号码的最后一位可为X外都应为数字", AuthUtils.IDCardValidate("11010519491231A02X"))
        // Its birth date part, 19490230, is February 30, which does not exist.
        assertEquals("身份证号码中的出生日期无效", AuthUtils.IDCardValidate("110105194902300021"))
        assertEquals("身份证号码中的地区编码错误", AuthUtils.IDCardValidate("990105194912310021"))
    }
}
