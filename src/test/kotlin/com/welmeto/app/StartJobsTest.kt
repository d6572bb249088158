/*
 * Covers cold start and login through AppDriver against a BackendStub that is reset before each
 * test. Each test checks the screen reached, UserCenter's login state and the toast shown. The
 * last test forces the server to forget the session, to show that such an answer logs the user
 * out.
 */
package com.welmeto.app

import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.activity.LoginActivity
import com.welmeto.app.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.content.Intent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    @Test
    fun `A1 cold start shows the agreement, stores it, and ends on login`() {
        val login = AppDriver.toLogin()
        assertTrue(login is LoginActivity)
        // After the agreement, the local repository records 40 as the current version code.
        assertEquals(40, RepositoryFactory.local().localMiscRepository().getCurrentVersionCode())
        assertFalse(UserCenter.isLogin())
    }

    @Test
    fun `A4 logs in with phone and password`() {
        // logIn returns the login screen, and next gives the activity that screen started.
        val main = AppDriver.next(AppDriver.logIn(AppDriver.toLogin(), "13800000000", "secret1"))
        assertTrue(main is MainActivity)
        assertTrue(UserCenter.isLogin())
        assertEquals("小明", UserCenter.getUserInfo()!!.nickname)
    }

    @Test
    fun `A4 empty phone gives the code's own toast`() {
        // A phone of spaces counts as empty, so the code's own prompt shows.
        AppDriver.logIn(AppDriver.toLogin(), "  ", "secret1")
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(UserCenter.isLogin())
    }

    @Test
    fun `A4 wrong password is refused with the server's message`() {
        val byAccount = AppDriver.logIn(AppDriver.toLogin(), "13800000000", "wrong")
        // The refusal comes from the server, so its toast appears only after the reply; the test
        // waits for it.
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(UserCenter.isLogin())
        // The login screen stays open after a refusal.
        assertFalse(byAccount.isFinishing)
    }

    @Test
    fun `A15 a logged-out answer from the server logs the user out and opens login`() {
        val main = AppDriver.next(AppDriver.logIn(AppDriver.toLogin(), "13800000000", "secret1"))
        BackendStub.control("reset") // the server forgets every session: the next request answers status 9
        // Restarting MainActivity makes a request, which the emptied stub answers as logged out.
        AppDriver.start(Intent(main, MainActivity::class.java))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The login screen is started from the application, so the test watches the application's
        // started activities and compares class names.
        AppDriver.waitFor { app.nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertFalse(UserCenter.isLogin())
    }
}
