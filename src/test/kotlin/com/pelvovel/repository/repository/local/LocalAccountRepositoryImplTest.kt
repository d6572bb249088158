/*
 * Robolectric tests of the local account store, run on the bare RepositoryTestApp. logIn stores a
 * user and its info. The tests then check isLogin, the getters, the SharedPreferences entry, and
 * the access_token header that TokenAddInterceptor adds. repo is the shared instance, the same one
 * reached through RepositoryFactory.local().
 */
package com.pelvovel.repository.repository.local

import android.content.Context
import com.pelvovel.repository.RepositoryTestApp
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.intercepotor.TokenAddInterceptor
import com.pelvovel.repository.repository.local.impl.LocalAccountRepositoryImpl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = RepositoryTestApp::class)
class LocalAccountRepositoryImplTest {

    private val repo: LocalAccountRepository = LocalAccountRepositoryImpl.instance

    /** access_token header of a request sent through the app's TokenAddInterceptor. */
    private fun sentToken(): String? {
        // Sends a request through TokenAddInterceptor. The second interceptor records the request
        // it receives and answers without a network, so the header shows what the app would send.
        var seen: Request? = null
        val client = OkHttpClient.Builder()
                .addInterceptor(TokenAddInterceptor())
                .addInterceptor { chain ->
                    seen = chain.request()
                    Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "{}")).build()
                }.build()
        client.newCall(Request.Builder().url("http://localhost/api/user/baseinfo/get").build()).execute().close()
        // null means the interceptor added no access_token header.
        return seen!!.header("access_token")
    }

    private fun logIn() {
        // UserB's constructor argument is the access token that the header and the stored JSON are
        // checked against.
        repo.setUser(UserB("acc-1").apply {
            refresh_token = "ref-1"
            id = "42"
            mobile = "13800000000"
        })
        repo.setUserInfo(UserInfoB("acc-1").apply {
            uid = 42
            nickname = "Ann"
        })
    }

    @Test
    fun `A4 the logged-in user is kept and its token goes out with requests`() {
        assertFalse(repo.isLogin())
        assertNull(sentToken())

        logIn()

        assertTrue(RepositoryFactory.local().accountRepository().isLogin())
        assertEquals("acc-1", repo.getUser()!!.access_token)
        assertEquals("ref-1", repo.getUser()!!.refresh_token)
        assertEquals(42, repo.getUserInfo()!!.uid)
        // The user is persisted as JSON under share_user in the RedRing preferences file, and the
        // check looks for the token field in that text.
        val stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("RedRing", Context.MODE_PRIVATE).getString("share_user", "")!!
        assertTrue(stored.contains("\"access_token\":\"acc-1\""))
        assertEquals("acc-1", sentToken())
    }

    @Test
    fun `A15 logging out clears the user and its info`() {
        logIn()
        repo.clearUser()
        repo.clearUserInfo()

        assertFalse(repo.isLogin())
        assertNull(repo.getUser())
        assertNull(repo.getUserInfo())
        assertNull(sentToken())
    }

    @Test
    fun `storing no user counts as logged out`() {
        logIn()
        // Setting a null user alone turns isLogin false, even while the user info is still stored.
        repo.setUser(null)
        assertFalse(repo.isLogin())
    }
}
