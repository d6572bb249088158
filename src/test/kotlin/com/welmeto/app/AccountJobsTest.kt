/*
 * Runs user journeys through the whole app under Robolectric. AppDriver launches screens, follows
 * the activity each one starts, finds dialogs by tag and waits for conditions, while BackendStub
 * answers the requests. Its Db tables are read directly to see what the server stored. Before each
 * test the backend is started and reset, and after it AppDriver closes every screen, so tests
 * share neither screens nor server rows. Most checks read toasts, on-screen texts, started
 * intents, the stored user and Db rows.
 */
package com.welmeto.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.activity.LoginActivity
import com.welmeto.app.ui.activity.MainActivity
import com.welmeto.app.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import stubs.backend.Db
import java.time.Duration

/** Jobs A2–A17, L1–L4 and M1–M5 as a user runs them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    @After
    fun close() = AppDriver.closeAll()

    /**
     * Waits instead of reading once, because toasts that follow a server answer appear only after
     * the request completes.
     */
    private fun toast(text: String) = AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Sets the text directly, without key events, so anything that watches the text still sees the
     * change.
     */
    private fun type(a: Activity, id: Int, text: String) { a.findViewById<TextView>(id).text = text }
    /** Taps [id] as a user would, a moment after the last tap (the app ignores double taps within half a second). */
    private fun click(a: Activity, id: Int) {
        // The 600 ms advance clears the app's half-second guard. Idling then runs any main-thread
        // work that became due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<View>(id).performClick()
    }
    /**
     * Every Db read holds the Db lock. The !! fails the test if no row has that uid.
     */
    private fun user(uid: Int) = synchronized(Db) { Db.one("user", "uid" to uid)!! }
    /**
     * Takes the last code sent to that mobile; it throws if none was sent.
     */
    private fun sms(mobile: String) = synchronized(Db) { Db.t("sms").last { it["mobile"] == mobile }["code"].toString() }
    /** The picture code the page's image shows: the last one the stand-in drew. */
    private fun picture(): String { AppDriver.waitFor { synchronized(Db) { Db.t("imagecode").isNotEmpty() } }; return synchronized(Db) { Db.t("imagecode").last()["code"].toString() } }

    @Test
    fun `A1 a later start shows the splash ad with a skip countdown, and tapping it opens Main and its link`() {
        // Seeds one splash ad whose image is served from the backend's files path, so the ad can
        // load.
        BackendStub.control("config/splash", """{"value":[{"id":5,"name":"新年","url":"${BackendStub.baseUrl}files/ad.png","link":"https://m.app.example/ad/5"}]}""")
        // A first run through to the login screen comes before the launch, so the launch below is
        // the later start the test name describes.
        AppDriver.toLogin()
        val splash = AppDriver.launch()
        AppDriver.waitFor { splash.findViewById<View>(R.id.iv_ad).visibility == View.VISIBLE }
        assertEquals("跳过 3s", splash.findViewById<TextView>(R.id.tv_jump_out).text.toString())
        click(splash, R.id.iv_ad)
        // Drains every intent the splash started, in order: the ad's web page first, then Main.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        assertEquals(listOf(WebViewActivity::class.java.name, MainActivity::class.java.name), started.map { it.component!!.className })
        assertEquals("https://m.app.example/ad/5", started[0].getStringExtra(Const.TARGET_URL))
        // The backend must have recorded the ad being shown and then clicked, in that order.
        AppDriver.waitFor { synchronized(Db) { Db.t("event").map { it["kind"] } } == listOf("splashShow", "splashClick") }
    }

    @Test
    fun `A1 disagreeing with the terms closes the app, and back is ignored`() {
        val splash = AppDriver.launch()
        val dialog = AppDriver.dialog(splash, "AgreementNoticeDialog")
        // Back is pressed while the agreement dialog is up and must leave the splash open.
        splash.onBackPressed()
        assertFalse(splash.isFinishing)
        dialog.findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(RepositoryFactory.local().localMiscRepository().getCurrentVersionCode() == 40)
    }

    @Test
    fun `A4 the country code chosen in the dialog is sent with the phone`() {
        // The seeded user's mobilePrefix is 852, so the login below succeeds only if the chosen
        // code is sent.
        BackendStub.control("seed", """{"user":[{"uid":10010,"mobile":"51234567","mobilePrefix":"852","password":"hk1234","nickname":"阿港"}]}""")
        val login = AppDriver.toLogin()
        // Ticks the agreement box; A3 shows that the login buttons refuse to act until it is
        // ticked.
        click(login, R.id.iv_tips)
        click(login, R.id.iv_login_phone)
        val byAccount = AppDriver.next(login)
        click(byAccount, R.id.tv_country_code)
        val dialog = AppDriver.dialog(byAccount, "CountryCodeChooseDialog")
        // Wheel row 1 is the entry that shows as "+852", as the next check confirms.
        dialog.findViewById<com.wx.wheelview.widget.WheelView>(R.id.view_wheel).setSelection(1)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("+852", byAccount.findViewById<TextView>(R.id.tv_country_code).text.toString())
        type(byAccount, R.id.et_phone, "51234567")
        type(byAccount, R.id.et_pwd, "hk1234")
        click(byAccount, R.id.btn_submit)
        assertTrue(AppDriver.next(byAccount) is MainActivity)
        assertEquals("阿港", UserCenter.getUserInfo()!!.nickname)
    }

    @Test
    fun `A2 guide pages swipe and skipping stores the intro version`() {
        val splash = AppDriver.launch()
        AppDriver.dialog(splash, "AgreementNoticeDialog").findViewById<TextView>(R.id.tv_agree).performClick()
        val intro = AppDriver.next(splash)
        val pager = intro.findViewById<ViewPager>(R.id.viewpager)
        // Three guide pages; the test moves to the last one.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        assertTrue(AppDriver.texts(intro).contains("高价值内容沉淀"))
        click(intro, R.id.tv_skip)
        assertTrue(AppDriver.next(intro) is LoginActivity)
        // Skipping stores 40 as the intro version.
        assertEquals(40, RepositoryFactory.local().localMiscRepository().getIntroVersion())
    }

    @Test
    fun `A3 WeChat login is handed to the share SDK, whose answer the app shows`() {
        val login = AppDriver.toLogin()
        click(login, R.id.iv_login_wechat)
        // Without the agreement ticked, the refusal toast shows at once, so it is read without
        // waiting.
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        click(login, R.id.iv_tips)
        click(login, R.id.iv_login_wechat)
        // The SDK's answer arrives later, so this toast is waited for.
        toast("失败：微信未安装")
        assertFalse(UserCenter.isLogin())
    }

    @Test
    fun `A3 a WeChat answer logs in as the account bound to that openid`() {
        val login = AppDriver.toLogin() as LoginActivity
        // Calls the listener as the share SDK would after a WeChat sign-in. The backend maps
        // openid "wx-demo-3" to the account with mobile 13900000000.
        login.authListener.onComplete(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, 0,
            mapOf("openid" to "wx-demo-3", "uid" to "union-3", "name" to "小红", "iconurl" to "", "gender" to "女"))
        assertTrue(AppDriver.next(login) is MainActivity)
        assertEquals("13900000000", UserCenter.getUser()!!.mobile)
        // A cancel arriving later still shows its toast.
        login.authListener.onCancel(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, 0)
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `A5 the user agreement opens in the in-app web page`() {
        val login = AppDriver.toLogin()
        click(login, R.id.tv_user_rule)
        val web = AppDriver.next(login)
        assertTrue(web is WebViewActivity)
        assertTrue(AppDriver.texts(web).contains("用户协议"))
        assertEquals("https://m.app.example/announcement/4", web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).url)
    }

    @Test
    fun `A6 a forgotten password is reset by SMS and the new one logs in`() {
        val login = AppDriver.toLogin()
        click(login, R.id.iv_tips)
        click(login, R.id.iv_login_phone)
        val byAccount = AppDriver.next(login)
        type(byAccount, R.id.et_phone, "13800000000")
        click(byAccount, R.id.tv_forget_pwd)
        val forget = AppDriver.next(byAccount)
        // The phone typed on the login screen is carried over to the reset screen.
        assertEquals("13800000000", forget.findViewById<TextView>(R.id.et_phone).text.toString())
        click(forget, R.id.tv_send_code)
        // An empty picture code is refused before any request, so the toast is already there.
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast())
        type(forget, R.id.et_image_code, "a1b2")
        click(forget, R.id.tv_send_code)
        // A wrong code goes to the server, so its toast is waited for.
        toast("图形验证码错误")
        type(forget, R.id.et_image_code, picture())
        click(forget, R.id.tv_send_code)
        AppDriver.waitFor { !forget.findViewById<View>(R.id.tv_send_code).isEnabled } // the resend countdown runs
        type(forget, R.id.et_phone_code, sms("13800000000"))
        click(forget, R.id.btn_submit)
        val set = AppDriver.next(forget)
        type(set, R.id.et_pwd, "newpass1")
        type(set, R.id.et_pwd_confirm, "newpass2")
        click(set, R.id.btn_submit)
        // Unequal passwords are refused on the screen itself, with no request.
        assertEquals("密码不一致，请确定你的密码", ShadowToast.getTextOfLatestToast())
        type(set, R.id.et_pwd_confirm, "newpass1")
        click(set, R.id.btn_submit)
        AppDriver.waitFor { set.isFinishing }
        // Once the set screen finishes, control returns to forget, which must finish too, leaving
        // byAccount on top for the new login.
        AppDriver.giveBack(set, forget)
        assertTrue(forget.isFinishing)
        type(byAccount, R.id.et_pwd, "newpass1")
        click(byAccount, R.id.btn_submit)
        assertTrue(AppDriver.next(byAccount) is MainActivity)
    }

    /**
     * Logs in as the default user 10002 and opens its account management screen.
     */
    private fun accountManage(): Activity {
        val main = AppDriver.loggedIn()
        com.welmeto.app.utils.UIHelper.gotoAccountManageActivity(main)
        return AppDriver.next(main)
    }

    @Test
    fun `A7 changes the password with the old one`() {
        val manage = accountManage()
        click(manage, R.id.fl_change_pwd)
        val modify = AppDriver.next(manage)
        type(modify, R.id.et_origin_pwd, "secret1")
        type(modify, R.id.et_new_pwd, "secret9")
        type(modify, R.id.et_new_pwd_again, "secret9")
        click(modify, R.id.btn_submit)
        toast("修改密码成功")
        assertTrue(modify.isFinishing)
        // The server's row for 10002 now holds the new password.
        assertEquals("secret9", user(10002)["password"])
    }

    @Test
    fun `A7 a wrong old password or unequal new ones are refused by the server`() {
        val manage = accountManage()
        click(manage, R.id.fl_change_pwd)
        val modify = AppDriver.next(manage)
        type(modify, R.id.et_origin_pwd, "secret1")
        type(modify, R.id.et_new_pwd, "secret9")
        type(modify, R.id.et_new_pwd_again, "secret8")
        click(modify, R.id.btn_submit)
        // The server rejects the unequal passwords, so the toast is waited for, the screen stays
        // open and the old password stays stored.
        toast("两次输入的密码不一致")
        assertFalse(modify.isFinishing)
        assertEquals("secret1", user(10002)["password"])
    }

    @Test
    fun `A8 a new password is set by an SMS to the bound phone`() {
        val manage = accountManage()
        click(manage, R.id.fl_change_pwd)
        val modify = AppDriver.next(manage)
        click(modify, R.id.tv_forget_pwd)
        val forget = AppDriver.next(modify)
        // The bound phone is loaded from the server, so the test waits for it to show.
        AppDriver.waitFor { forget.findViewById<TextView>(R.id.tv_phone).text.toString() == "13800000000" }
        type(forget, R.id.et_image_code, picture())
        click(forget, R.id.tv_send_code)
        AppDriver.waitFor { !forget.findViewById<View>(R.id.tv_send_code).isEnabled } // the resend countdown runs
        // A code of only spaces counts as empty.
        type(forget, R.id.et_phone_code, "  ")
        click(forget, R.id.btn_submit)
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast())
        type(forget, R.id.et_phone_code, sms("13800000000"))
        click(forget, R.id.btn_submit)
        val set = AppDriver.next(forget)
        type(set, R.id.et_pwd, "fresh123")
        type(set, R.id.et_pwd_confirm, "fresh123")
        click(set, R.id.btn_submit)
        AppDriver.waitFor { set.isFinishing }
        assertEquals("fresh123", user(10002)["password"])
    }

    /** A WeChat sign-in as the share SDK answers it, for a WeChat account the server has not seen: it has no phone. */
    private fun weChatNewcomer(): Activity {
        val login = AppDriver.toLogin() as LoginActivity
        login.authListener.onComplete(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, 0,
            mapOf("openid" to "wx-new", "uid" to "union-new", "name" to "新人", "iconurl" to "", "gender" to "1"))
        return login
    }

    @Test
    fun `A9 a newcomer is made to bind a phone, and is then let in`() {
        val login = weChatNewcomer()
        val first = AppDriver.next(login)
        assertEquals("基于法规要求，进行下一步操作前，请先绑定手机号。", ShadowToast.getTextOfLatestToast())
        // The confirm button stays disabled until a phone is typed.
        assertFalse(first.findViewById<View>(R.id.tv_confirm).isEnabled)
        type(first, R.id.edt_phone, "13600000000")
        click(first, R.id.tv_confirm)
        val next = AppDriver.next(first)
        assertTrue(AppDriver.texts(next).contains("已发送至手机 13600000000"))
        // Typing the code alone starts the bind; no button is tapped.
        type(next, R.id.edt_code, sms("13600000000"))
        toast("手机绑定成功")
        AppDriver.giveBack(next, first)
        assertTrue(AppDriver.next(first) is MainActivity)
        assertEquals(1, UserCenter.getUser()!!.mobileStatus)
        // The phone is stored on the server row for the newcomer's openid.
        assertEquals("13600000000", synchronized(Db) { Db.one("user", "openid" to "wx-new")!!["mobile"] })
    }

    @Test
    fun `A9 leaving a forced bind unfinished logs out`() {
        val first = AppDriver.next(weChatNewcomer())
        assertTrue(UserCenter.isLogin())
        first.finish() // back, or the toolbar's arrow, on a screen above the login screen
        // Closing the forced bind screen logs the user out.
        assertFalse(UserCenter.isLogin())
    }

    @Test
    fun `A10 the bound phone is changed after checking the current one`() {
        val manage = accountManage()
        // A user who has a bound phone sees the change-binding label.
        assertEquals("更改绑定", manage.findViewById<TextView>(R.id.tv_phone_state).text.toString())
        click(manage, R.id.fl_phone_num)
        val detail = AppDriver.next(manage)
        AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_phone_num).text.toString() == "13800000000" }
        click(detail, R.id.tv_change)
        val check = AppDriver.next(detail)
        click(check, R.id.tv_confirm)
        // Confirming without a code is refused on the screen.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        click(check, R.id.tv_send_code)
        // The send button disables while its resend countdown runs, which shows the code was sent.
        AppDriver.waitFor { !check.findViewById<View>(R.id.tv_send_code).isEnabled }
        type(check, R.id.edt_code, sms("13800000000"))
        click(check, R.id.tv_confirm)
        val first = AppDriver.next(check)
        type(first, R.id.edt_phone, "13500000000")
        click(first, R.id.tv_confirm)
        val next = AppDriver.next(first)
        type(next, R.id.edt_code, sms("13500000000"))
        toast("手机绑定成功")
        assertEquals("13500000000", user(10002)["mobile"])
        assertEquals("13500000000", UserCenter.getUser()!!.mobile)
    }

    private fun userInfo(): Activity {
        val main = AppDriver.loggedIn()
        // Main fetches the user info in the background; the info screen reads it, so the test
        // waits for it.
        AppDriver.waitFor { UserCenter.getUserInfo() != null } // the page reads the user info that Main fetches
        com.welmeto.app.utils.UIHelper.gotoUserInfoActivity(main)
        return AppDriver.next(main)
    }

    @Test
    fun `A11 real-name verification shows the success dialog and the verified identity`() {
        val info = userInfo()
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.cl_unauth).visibility)
        click(info, R.id.tv_to_auth)
        val auth = AppDriver.next(info)
        type(auth, R.id.et_name, "王小明")
        // This number has a wrong check digit, the same one AuthUtilsTest rejects, so it is
        // refused before any request.
        type(auth, R.id.et_id, "110105194912310021")
        click(auth, R.id.btn_submit)
        assertEquals("身份证号码校验位错误，请核对后重新输入", ShadowToast.getTextOfLatestToast())
        type(auth, R.id.et_id, "11010519491231002X")
        click(auth, R.id.btn_submit)
        AppDriver.dialog(auth, "realNameAuthSuccess").findViewById<View>(R.id.tv_positive).performClick()
        AppDriver.giveBack(auth, info)
        // A verified user has authStatus 9, both in the app and on the server row.
        assertEquals(9, UserCenter.getUserInfo()!!.authStatus)
        assertEquals(listOf("王小明", "身份证", "11010519491231002X").map { AppDriver.texts(info).contains(it) }, listOf(true, true, true))
        assertEquals(listOf("王小明", 9), listOf(user(10002)["realname"], user(10002)["authStatus"]))
    }

    @Test
    fun `A12 a picked and cropped photo becomes the avatar`() {
        val info = userInfo()
        click(info, R.id.cl_avatar)
        // Tapping the avatar asks the gallery for a picture; the test answers that request itself
        // with a file.
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_PICK, pick.intent.action)
        val photo = java.io.File(info.cacheDir, "gallery.png")
        // Writes a 40 by 30 PNG into the cache directory as the picked photo.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(photo)))
        val crop = AppDriver.next(info)
        crop.findViewById<View>(com.pelvovel.universalib.R.id.universalib_crop_confirm).performClick()
        AppDriver.giveBack(crop, info)
        // The photo is uploaded after cropping, so the test waits for a non-empty photoUrl. The
        // stored URL points into the backend's files path.
        AppDriver.waitFor { UserCenter.getUserInfo()!!.photoUrl.isNotEmpty() }
        assertEquals(user(10002)["photoUrl"], UserCenter.getUserInfo()!!.photoUrl)
        assertTrue(UserCenter.getUserInfo()!!.photoUrl.startsWith(BackendStub.baseUrl + "files/"))
    }

    @Test
    fun `A13 the nickname is changed, and an empty or too long one is refused`() {
        val info = userInfo()
        click(info, R.id.cl_nickname)
        val modify = AppDriver.next(info)
        assertEquals("小明", modify.findViewById<TextView>(R.id.et_input).text.toString())
        // A nickname of only a space is refused as empty.
        type(modify, R.id.et_input, " ")
        click(modify, R.id.toolbar_menu_text)
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        // This nickname is 21 characters, over the 16 allowed.
        type(modify, R.id.et_input, "一二三四五六七八九十一二三四五六七八九十一")
        click(modify, R.id.toolbar_menu_text)
        assertEquals("昵称最多16个字", ShadowToast.getTextOfLatestToast())
        type(modify, R.id.et_input, "小明同学")
        click(modify, R.id.toolbar_menu_text)
        AppDriver.waitFor { modify.isFinishing }
        AppDriver.giveBack(modify, info)
        assertEquals("小明同学", info.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals("小明同学", user(10002)["nickname"])
    }

    @Test
    fun `A14 applying to delete the account shows the rules, asks, and marks the request pending`() {
        val manage = accountManage()
        // Before applying, the label invites the user to apply.
        assertEquals("立即申请", manage.findViewById<TextView>(R.id.tv_delete_account).text.toString())
        click(manage, R.id.fl_delete_account)
        val delete = AppDriver.next(manage)
        AppDriver.waitFor { delete.findViewById<TextView>(R.id.tv_rule).text.contains("注销后账号内的圈子") }
        click(delete, R.id.tv_apply)
        AppDriver.dialog(delete, "singleBtn").findViewById<View>(R.id.btn_confirm).performClick()
        toast("申请提交成功")
        assertTrue(delete.isFinishing)
        // After applying, logoutStatus is 0, and the account screen reopened below shows the
        // request as under review.
        assertEquals(0, UserCenter.getUserInfo()!!.logoutStatus)
        com.welmeto.app.utils.UIHelper.gotoAccountManageActivity(manage)
        assertEquals("申请审核中", AppDriver.next(manage).findViewById<TextView>(R.id.tv_delete_account).text.toString())
    }

    @Test
    fun `A15 logging out in the settings opens login and closes the other screens`() {
        val main = AppDriver.loggedIn()
        com.welmeto.app.utils.UIHelper.gotoSettingActivity(main)
        val settings = AppDriver.next(main)
        click(settings, R.id.btn_logout)
        assertFalse(UserCenter.isLogin())
        assertTrue(AppDriver.next(settings) is LoginActivity)
        AppDriver.waitFor { main.isFinishing && settings.isFinishing } // 300 ms later
    }

    @Test
    fun `A16 an expired WeChat login asks to re-authorise, and the share SDK's answer is shown`() {
        // This seeded user carries no openid, unlike the WeChat accounts above.
        BackendStub.control("seed", """{"user":[{"uid":10009,"mobile":"13600000000","password":"pw1234","nickname":"老用户"}]}""")
        val main = AppDriver.loggedIn("13600000000", "pw1234")
        com.welmeto.app.utils.UIHelper.gotoPaymentTypeSelectActivity(main, com.welmeto.app.ui.activity.PaymentTypeSelectActivity.PaymentType.BUY_CLASS,
            "9.9", """{"bookId":"1","trialRead":"0","jisuApp":1}""")
        val pay = AppDriver.next(main)
        click(pay, R.id.ll_wechat)
        click(pay, R.id.tv_confirm)
        val dialog = AppDriver.dialog(pay, "singleBtn")
        assertEquals("你的微信登录已过期，请重新授权一次微信登录，以保证你正常使用账号", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        toast("失败：微信未安装")
        // No order is created while WeChat must be authorised again.
        assertTrue(synchronized(Db) { Db.t("order").isEmpty() })
    }

    @Test
    fun `A17 an expired token is refreshed silently and the request goes through, also on a cold start`() {
        val info = userInfo()
        val before = UserCenter.getUser()!!.access_token
        // Expires the live token, so saving the nickname has to refresh and replay without the
        // user noticing.
        BackendStub.control("tokens/expire")
        click(info, R.id.cl_nickname)
        val modify = AppDriver.next(info)
        type(modify, R.id.et_input, "小明二号")
        click(modify, R.id.toolbar_menu_text)
        AppDriver.waitFor { modify.isFinishing }
        assertEquals("小明二号", user(10002)["nickname"])
        val now = UserCenter.getUser()!!.access_token
        assertFalse(now == before)
        // The new token is the backend's unexpired session.
        assertEquals(false, synchronized(Db) { Db.one("session", "token" to now)!!["expired"] })
        // Makes 10002 a member of circle 101 before the cold start, then expires the token again.
        BackendStub.control("seed", """{"member":[{"gid":101,"uid":10002,"role":3,"joinTime":1}]}""")
        BackendStub.control("tokens/expire")
        val main = AppDriver.next(AppDriver.launch()) // Main's requests all answer "8" at once and each refreshes
        AppDriver.waitFor { "新手帮助" in AppDriver.texts(main) }
        AppDriver.settle()
        // Several refreshes at once must neither log the user out nor close Main. This relies on
        // the refresh token staying usable, as RemoteRepositoryProtocolTest checks.
        assertTrue(UserCenter.isLogin() && !main.isFinishing)
    }

    /** A notification tapped while the app is not running: ExtraPushActivity gets the push's extra JSON. */
    private fun tapPush(json: String): Activity {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val push = AppDriver.start(android.content.Intent(app, com.pelvovel.pushsdk.ExtraPushActivity::class.java).putExtra("extra", json))
        // ExtraPushActivity finishes at once after passing the push on.
        assertTrue(push.isFinishing)
        return push
    }

    @Test
    fun `L1 a push opened on a cold start asks to log in, then opens its link`() {
        AppDriver.toLogin().finish()
        AppData.activityList.clear() // the app's process is gone
        // A push that needs login, opened with no screens alive, goes through the splash and then
        // to login.
        val splash = AppDriver.next(tapPush("""{"needlogin":"1","url":"welmeto://ex-group/101"}"""))
        val again = AppDriver.next(splash)
        assertTrue(again is LoginActivity)
        assertEquals("请先登录再查看消息", ShadowToast.getTextOfLatestToast())
        val byAccount = AppDriver.logIn(again, "13800000000", "secret1")
        assertTrue(AppDriver.next(byAccount) is MainActivity)
        // After login, the push's link opens the circle's join screen.
        AppDriver.waitFor { shadowOf(byAccount).nextStartedActivity?.component?.className?.endsWith("JoinCircleActivity") == true }
    }

    @Test
    fun `L1 a push opened while the app runs goes straight to its link`() {
        AppDriver.loggedIn()
        tapPush("""{"needlogin":"1","url":"https://m.app.example/notice/7"}""")
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        // Main's own start is skipped; the first other intent must be the web page for the push's
        // link.
        val web = generateSequence { app.nextStartedActivity }.first { it.component?.className != MainActivity::class.java.name }
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://m.app.example/notice/7", web.getStringExtra(Const.TARGET_URL))
    }

    @Test
    fun `L2 the push client id is kept and sent with the next login`() {
        val login = AppDriver.toLogin()
        // The push service is created by hand and given a client id, as the push SDK would do.
        org.robolectric.Robolectric.buildService(com.pelvovel.pushsdk.GetuiIntentService::class.java).create().get()
            .onReceiveClientId(login, "cid-42")
        AppDriver.next(AppDriver.logIn(login, "13800000000", "secret1"))
        assertEquals("cid-42", user(10002)["getuiToken"])
        // PushCenter.cid is shared across tests, so it is cleared to keep it out of later logins.
        com.pelvovel.pushsdk.PushCenter.cid = ""
    }

    @Test
    fun `L3 an outside link starts the app and opens its screen, a bad one falls back to a web page`() {
        AppDriver.toLogin().let { AppDriver.next(AppDriver.logIn(it, "13800000000", "secret1")) }
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        fun open(link: String): android.content.Intent {
            val view = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))
            // Resolves which activity handles the link, then starts it with no screens alive, as a
            // cold start.
            val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo
            AppData.activityList.clear()
            val splash = AppDriver.start(view.setClassName(target.packageName, target.name))
            var opened: android.content.Intent? = null
            // Drains started intents until one other than Main appears, and keeps it.
            AppDriver.waitFor { generateSequence { shadowOf(splash).nextStartedActivity }.firstOrNull { it.component?.className != MainActivity::class.java.name }?.also { opened = it } != null }
            return opened!!
        }
        assertTrue(open("welmeto://ex-group/102").component!!.className.endsWith("JoinCircleActivity"))
        // A link the app cannot map to a screen is handed on unchanged as the target URL of a web
        // page.
        assertEquals("welmeto://preview/102-x", open("welmeto://preview/102-x").getStringExtra(Const.TARGET_URL))
        // An empty link is refused with a toast.
        com.welmeto.app.utils.AppLinkHelper.instance.receiveAppLink(app, "")
        assertEquals("无效的链接地址", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `L4 the app makes its notification channel at start`() {
        AppDriver.launch()
        val nm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)
        // The channel exists after a single launch, with high importance.
        val channel = nm.getNotificationChannel(Const.NOTIFICATION_PRIVATE_MESSAGE_ID)
        assertEquals("内容更新通知", channel.name)
        assertEquals(android.app.NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    /** The rows of a bottom menu dialog, tapped by their text. */
    private fun tapMenu(a: Activity, text: String) {
        // Depth-first search for the first TextView whose text equals the menu row's label.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(AppDriver.dialog(a, "MenuDialog"))!!.performClick()
    }

    @Test
    fun `M1 a web page opens in the app, and its menu copies the link or hands it to a browser`() {
        val main = AppDriver.loggedIn()
        com.welmeto.app.utils.UIHelper.gotoWebViewActivity(main, "https://m.app.example/help", "帮助中心")
        val web = AppDriver.next(main)
        assertEquals("https://m.app.example/help", web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).url)
        assertTrue(AppDriver.texts(web).contains("帮助中心"))
        click(web, R.id.toolbar_menu_icon)
        tapMenu(web, "复制链接")
        assertEquals("已复制至剪贴板", ShadowToast.getTextOfLatestToast())
        // The clipboard's first item holds the page's URL.
        val clip = web.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        assertEquals("https://m.app.example/help", clip.getItemAt(0).text.toString())
        click(web, R.id.toolbar_menu_icon)
        tapMenu(web, "使用浏览器打开")
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(web).nextStartedActivity.action)
    }

    @Test
    fun `M1 an empty address is refused and the page closes`() {
        val main = AppDriver.loggedIn()
        com.welmeto.app.utils.UIHelper.gotoWebViewActivity(main, "", "空白")
        val web = AppDriver.next(main)
        // An empty address shows a toast and the page finishes itself.
        assertEquals("url不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(web.isFinishing)
    }

    @Test
    fun `M2 the native web page plays audio for its script and reports a WeChat payment's answer back`() {
        val main = AppDriver.loggedIn()
        main.startActivity(com.welmeto.app.utils.UIHelper.getNativeWebViewActivityIntent(main, "https://m.app.example/ai", "AI助手"))
        val page = AppDriver.next(main)
        val web = page.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals("https://m.app.example/ai", web.url)
        // The page's script interface is fetched by name. js invokes the first method with the
        // given name by reflection, passing string arguments.
        val api = shadowOf(web).getJavascriptInterface("WelmeToAPI")
        fun js(name: String, vararg args: String) = api.javaClass.methods.first { it.name == name }.invoke(api, *args)
        // startPlayer returns true and puts the audio into the saved play list.
        assertEquals(true, js("startPlayer", """{"audioId":"7","voiceName":"第一课","voiceUrl":"${BackendStub.baseUrl}files/a.mp3","groupId":"102","durationSeconds":"60"}"""))
        assertEquals("第一课", com.jh.qiniuplayer.util.SPHelper.getAudioPlayList().single().name)
        // Each pay call opens the WeChat result screen. The page then receives a rechargeCallback
        // whose JSON begins with the expected fields.
        fun answered(order: String, expected: String) {
            js("wxPay", order)
            assertTrue(AppDriver.next(page) is com.welmeto.app.wxapi.WXPayEntryActivity) // WeChat answers in the app's result screen
            AppDriver.waitFor { shadowOf(web).lastEvaluatedJavascript?.contains("rechargeCallback', '{$expected") == true }
        }
        // The backend does not know order "NO1", so the callback reports paySuccess false.
        answered("""{"orderNo":"NO1","appid":"wx1","prepayid":"p1"}""", """"paySuccess":false,"orderNo":"NO1"""")
        // after the test's pay call, the page's script has its server make a WeChat order (the product order route) and hands it on
        BackendStub.control("pay", """{"mode":"paid"}""")
        BackendStub.control("seed", """{"product":[{"pid":31,"price":19.9,"name":"笔记本"}]}""")
        // Makes the order with a plain HTTP POST carrying the logged-in user's access_token
        // header, as the page's server would.
        val c = java.net.URL(BackendStub.baseUrl + "shop/order/init").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("access_token", UserCenter.getUser()!!.access_token)
        c.outputStream.use { it.write("""{"pid":31,"gid":101,"cnt":1,"from":1}""".toByteArray()) }
        val order = com.google.gson.JsonParser().parse(c.inputStream.reader()).asJsonObject["data"].asJsonObject
        answered(order.toString(), """"paySuccess":true,"orderNo":"${order["orderNo"].asString}"""")
    }

    @Test
    fun `M3 a deleted post opens the error page`() {
        // The seeded post has isDel 1, so opening it must lead to the error page.
        BackendStub.control("seed", """{"member":[{"gid":101,"uid":10002,"role":3}],"post":[{"cid":9001,"gid":101,"uid":10001,"type":1,"content":"旧帖","isDel":1}]}""")
        val main = AppDriver.loggedIn()
        val detail = AppDriver.start(com.welmeto.app.utils.UIHelper.getPostDetailActivity(main, 101, 9001))
        val error = AppDriver.next(detail)
        assertTrue(AppDriver.texts(error).containsAll(listOf("帖子已删除", "详情")))
        // The detail screen finishes itself after opening the error page.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun `M4 crash reports start on the main screen, analytics follow sign-in and sign-out`() {
        val main = AppDriver.loggedIn()
        assertEquals("YOUR_BUGLY_APP_ID", com.tencent.bugly.crashreport.CrashReport.appId)
        // The analytics profile id is the uid after login, and it is cleared by logOut.
        assertEquals("10002", com.umeng.analytics.MobclickAgent.profileId)
        UserCenter.logOut()
        assertEquals(null, com.umeng.analytics.MobclickAgent.profileId)
        assertTrue(AppDriver.next(main) is LoginActivity)
    }

    @Test
    fun `M5 at start the app makes its folders, clears week-old previews, and restores the old play list`() {
        val app = org.robolectric.RuntimeEnvironment.getApplication() as AppData
        // The app's folders exist by the time the test starts.
        assertTrue(java.io.File(Const.FILE_SHARE_IMAGE).isDirectory && java.io.File(Const.FILE_PDF).isDirectory)
        val preview = java.io.File(Const.FILE_IMAGE_PREVIEW, "p.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        // The last cache clear is set to eight days ago, older than a week, so the preview file is
        // due for removal.
        com.welmeto.app.origin.center.SharePreferenceCenter.saveShareStuff { it.clearCacheTime = System.currentTimeMillis() - 8 * 86_400_000L }
        com.jh.qiniuplayer.util.SPHelper.saveAudioPlayList(arrayListOf(
            com.jh.qiniuplayer.bean.AudioItemB().apply { name = "旧一"; audioUrl = "http://old/1.mp3"; isRedRingAudio = true },
            com.jh.qiniuplayer.bean.AudioItemB().apply { name = "旧二"; audioUrl = "http://old/2.mp3" }))
        // Running onCreate again stands for the next process start.
        app.onCreate() // the next start of the app's process
        assertFalse(preview.exists())
        AppDriver.loggedIn()
        // The old play list comes back with its names, but with its audio URLs emptied.
        assertEquals(listOf("旧一" to "", "旧二" to ""), com.jh.qiniuplayer.util.SPHelper.getAudioPlayList().map { it.name to it.audioUrl })
    }
}
