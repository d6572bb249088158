/*
 * Drives the real remote repositories end to end against BackendStub and checks the status codes
 * and token handling the app relies on. setUp asserts that the app's shared Retrofit client
 * already points at the address BackendStub.start returns, then resets the backend so each test
 * starts with no sessions and an empty call log. Each request goes through await, which pumps the
 * Robolectric main looper until the answer or error arrives. The test then inspects the response
 * together with the backend's state and its call log. logIn stores the user in the local account
 * repository, which the token tests then change or compare against.
 */
package com.pelvovel.repository.repository.remote

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelvovel.repository.RepositoryTestApp
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.repository.repository.remote.impl.RemoteAccountRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemoteCircleRepositoryImpl
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

/**
 * The protocol rules the app rests on, through the real Remote*RepositoryImpl (Retrofit, both interceptors, the
 * converter, results on the main thread) against the backend stand-in on localhost.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RepositoryTestApp::class)
class RemoteRepositoryProtocolTest {

    /**
     * The local account store: logIn writes the returned user here, and the A17 tests read it back
     * to see whether a refresh replaced the access token.
     */
    private val local = RepositoryFactory.local().accountRepository()

    @Before
    fun setUp() {
        // The app's clients are built once per JVM: they must point at the stand-in.
        assertEquals(BackendStub.start(), RetrofitClient.default.baseUrl().toString())
        // Clears the backend's sessions and call log, so the calls().takeLast checks see only this
        // test's requests.
        BackendStub.control("reset")
    }

    /** Subscribes as the app does and idles the main looper until the answer is delivered there. */
    private fun <T> await(o: Observable<NormalResponseB<T>>): NormalResponseB<T> {
        // Plain vars are enough because the callbacks only run when the main looper is idled
        // below, on this same thread.
        var res: NormalResponseB<T>? = null
        var err: Throwable? = null
        o.subscribe({ res = it }, { err = it })
        // Polls every 5 ms for at most 10 000 ms. The sleep lets the network thread make progress,
        // and idling then delivers whatever it posted to the main thread.
        val end = System.currentTimeMillis() + 10_000
        while (res == null && err == null && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A failed request is rethrown as an AssertionError that keeps its cause. A request that
        // never answers ends in its own message instead of hanging the test.
        err?.let { throw AssertionError("request failed", it) }
        return res ?: throw AssertionError("no answer within 10 s")
    }

    /**
     * Reads a table of the backend's state through its control endpoint. The reply's data object
     * holds the named table under its own key, and also a calls list of the requests served.
     */
    private fun state(table: String): JsonObject =
        JsonParser().parse(BackendStub.control("state?table=$table", null)).asJsonObject["data"].asJsonObject

    /**
     * Table "none" is asked for only to get the call log. Each entry is a method letter and a
     * path, such as "P /api/refreshtoken".
     */
    private fun calls() = state("none")["calls"].asJsonArray.map { it.asString }

    /**
     * The password travels in the "code" field. The mobile and prefix match the backend's default
     * user 10002.
     */
    private fun login(password: String) = await(RemoteAccountRepositoryImpl.instance.loginByAccount(
        RequestBodyHelper().addRaw("mobile", "13800000000").addRaw("mobilePrefix", "+86").addRaw("code", password)
            .addRaw("mobile_type", "2").addRaw("getui_token", "").builder()))

    private fun logIn(): UserB {
        val r = login("secret1")
        assertEquals("1", r.status)
        local.setUser(r.data)
        return r.data!!
    }

    @Test
    fun `A17 an expired token is refreshed and the request replayed with the new one`() {
        val before = logIn()
        // Marks the live session's token as expired, so the next request gets an expiry answer and
        // must refresh before replaying.
        BackendStub.control("tokens/expire")

        val r = await(RemoteAccountRepositoryImpl.instance.getUserInfo())

        assertEquals("1", r.status)
        assertEquals(10002, r.data!!.uid)
        assertEquals("小明", r.data!!.nickname)
        val after = local.getUser()!!
        assertNotEquals(before.access_token, after.access_token)
        assertEquals(before.refresh_token, after.refresh_token) // still usable by refreshes made at the same time
        val sessions = state("session")["session"].asJsonArray.map { it.asJsonObject }
        // The backend keeps the old session, marked expired, next to the new unexpired one, in
        // that order.
        assertEquals(listOf(before.access_token to true, after.access_token to false), sessions.map { it["token"].asString to it["expired"].asBoolean })
        assertEquals(listOf("G /api/user/baseinfo/get", "P /api/refreshtoken", "G /api/user/baseinfo/get"), calls().takeLast(3))
    }

    @Test
    fun `a token the server no longer knows gets status 9 for the app's logout handler, without a refresh`() {
        logIn()
        BackendStub.control("reset") // the server side forgets every session

        val r = await(RemoteCircleRepositoryImpl.instance.getCircleList())

        assertEquals("9", r.status)
        assertNotNull(r.info)
        // A token the server does not know must not trigger a refresh; only status 9 reaches the
        // caller.
        assertFalse(calls().contains("P /api/refreshtoken"))
    }

    @Test
    fun `A17 a refused refresh ends in status 9 instead of a replay that succeeds`() {
        // Replacing the stored refresh token with "stale" makes the backend refuse the refresh
        // while the access token still expires normally.
        local.setUser(logIn().apply { refresh_token = "stale" })
        BackendStub.control("tokens/expire")

        val r = await(RemoteAccountRepositoryImpl.instance.getUserInfo())

        assertEquals("9", r.status)
        // After the refused refresh, the stored access token is emptied, while the user object
        // itself stays stored.
        assertEquals("", local.getUser()!!.access_token)
        assertEquals(listOf("G /api/user/baseinfo/get", "P /api/refreshtoken", "G /api/user/baseinfo/get"), calls().takeLast(3))
    }

    @Test
    fun `a visitor asking for the posts of a closed circle gets status 3 and the reason`() {
        logIn()

        val r = await(RemoteCircleRepositoryImpl.instance.getPostList(101, 1, 1, 20, 0, 1, 0L, null))

        assertEquals("3", r.status)
        assertEquals("加入圈子后才能查看", r.info)
        // Even a refusal with status 3 carries a non-null data object alongside the reason.
        assertNotNull(r.data)
    }

    @Test
    fun `a wrong password is refused with status 0 and a readable reason`() {
        val r = login("wrong")

        assertEquals("0", r.status)
        assertEquals("手机号或密码错误", r.info)
        // A refused login creates no session on the backend.
        assertFalse(state("session")["session"].asJsonArray.size() > 0)
    }
}
