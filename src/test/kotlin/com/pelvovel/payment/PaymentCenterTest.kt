package com.pelvovel.payment

import android.app.Activity
import android.app.Application
import com.alipay.sdk.app.PayTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentCenterTest {

    @Test
    fun `WeChat pay through PaymentCenter is never sent, so nothing is paid`() {
        ShadowLog.clear()
        PaymentCenter.init(RuntimeEnvironment.getApplication())
        PaymentCenter.requestPay(Order4PayB().apply {
            appid = "wx-app"; partnerid = "p1"; prepayid = "prepay-1"; packageStr = "Sign=WXPay"
            noncestr = "n"; timestamp = "1700000000"; sign = "s"
        })
        val logs = ShadowLog.getLogsForTag("WXAPI")
        assertEquals(1, logs.size)
        assertTrue(logs[0].msg.contains("not installed"))
    }

    @Test
    fun `Alipay answers failed, never the paid status 9000`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val status = PayTask(activity).payV2("order-str", true)["resultStatus"]?.toInt() ?: -1
        assertNotEquals(9000, status)
        assertEquals(4000, status)
    }
}
