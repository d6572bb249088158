/*
 * Runs the Alipay SDK's payV2 from a plain Robolectric activity with a dummy order and checks the
 * status it answers.
 */
package com.pelvovel.payment

import android.app.Activity
import android.app.Application
import com.alipay.sdk.app.PayTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentCenterTest {

    @Test
    fun `Alipay answers failed, never the paid status 9000`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A missing resultStatus becomes -1, which fails the second check.
        val status = PayTask(activity).payV2("order-str", true)["resultStatus"]?.toInt() ?: -1
        assertNotEquals(9000, status)
        assertEquals(4000, status)
    }
}
