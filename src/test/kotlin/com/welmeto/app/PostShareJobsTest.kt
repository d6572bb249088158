/*
 * Runs the reward, font size, image viewer and sharing jobs through the app's own screens under
 * Robolectric, against BackendStub, and checks both what the screens show and what the stub's
 * tables hold afterwards. Each test starts from a reset stub seeded with circle 101, its members
 * 10002 and 10003, and posts 501 to 503. It then logs in through AppDriver, so every screen opens
 * as user 10002. The helpers wrap AppDriver.waitFor so that a wait failing with
 * IllegalStateException becomes an AssertionError naming the screen's texts or the latest toast.
 * tap idles the main looper after each click, so the next lookup sees the settled screen.
 */
package com.welmeto.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.welmeto.app.ui.activity.ArticleRewardListActivity
import com.welmeto.app.ui.activity.FontSizeSettingActivity
import com.welmeto.app.ui.activity.ImagePreviewActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.ShareArticleActivity
import com.welmeto.app.ui.activity.SharePostActivity
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** Jobs D17–D20, K1–K3: rewards, font size, the image viewer and sharing posts, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PostShareJobsTest {
    /**
     * The logged-in activity from setUp; later steps use it as the Context for building detail
     * intents and for opening the settings.
     */
    private lateinit var main: Activity

    @Before
    fun setUp() {
        BackendStub.start()
        // The reset comes before the seed so that orders and rewards made by an earlier test can't
        // satisfy or spoil this test's substring checks on state.
        BackendStub.control("reset")
        // 小明 (10002, the user) and 小红 (10003) are members of 新手帮助 (101), which 官方小助手 (10001) owns.
        BackendStub.control("seed", """{
          "member": [{"gid": 101, "uid": 10002, "role": 3, "joinTime": 1, "expireTime": 0},
                     {"gid": 101, "uid": 10003, "role": 3, "joinTime": 1, "expireTime": 0}],
          "post": [{"cid": 501, "gid": 101, "uid": 10001, "type": 1, "content": "打赏我吧", "time": 100, "openReward": 1,
                    "picList": ["http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"]},
                   {"cid": 502, "gid": 101, "uid": 10002, "type": 1, "content": "我的帖子", "time": 200, "openReward": 1},
                   {"cid": 503, "gid": 101, "uid": 10001, "type": 1, "isLongText": 1, "title": "长文标题", "content": "<p>长文正文</p>", "time": 300, "openReward": 1}]
        }""")
        main = AppDriver.loggedIn()
        // The storage and camera grants let the picture pick in D20 and the poster save in K2
        // proceed without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
    }

    @After
    fun closeScreens() = AppDriver.closeAll()

    /**
     * All seeded posts are in circle 101, so only the cid varies; the closed-sharing test in K1
     * builds its own intent for circle 103.
     */
    private fun open(cid: Int): Activity = AppDriver.start(UIHelper.getPostDetailActivity(main, 101, cid))

    private fun article(cid: Int): Activity = AppDriver.start(UIHelper.getArticleDetailActivityIntent(main, 101, cid))

    /**
     * Passes once every string in t is among the screen's texts, in any order.
     */
    private fun seen(a: Activity, vararg t: String) = try { AppDriver.waitFor { AppDriver.texts(a).containsAll(t.toList()) } } catch (e: IllegalStateException) {
        throw AssertionError("${a.javaClass.simpleName} shows ${AppDriver.texts(a)}; toast ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Only the latest toast is compared, so a toast left over with the same text would pass at
     * once; K1 resets the toasts for that reason.
     */
    private fun toast(text: String) = try { AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == text } } catch (e: IllegalStateException) {
        throw AssertionError("toast ${ShadowToast.getTextOfLatestToast()}, wanted $text")
    }

    /**
     * Returns the stub's dump of one table as text; the tests match JSON fragments such as
     * "\"cid\":501" inside it.
     */
    private fun state(table: String) = BackendStub.control("state", """{"table":"$table"}""")

    /** A user's tap; the screen settles before the next one. */
    private fun tap(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        // Idling runs the work the click posted, so dialogs and started activities exist before
        // the caller looks for them.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The header's reward line, once the post has loaded. */
    private fun rewardLine(a: Activity, text: String): TextView {
        seen(a, text)
        return a.findViewById(R.id.tv_reward_count)
    }

    /** The post's "⋯" menu (SharePostDialog): it opens once the post's circle has loaded. */
    private fun menu(a: Activity): View {
        val fm = (a as androidx.fragment.app.FragmentActivity).supportFragmentManager
        // Until the "sharePost" fragment exists, each poll clicks the menu icon again, because
        // clicks made before the circle has loaded open nothing; the "&& false" keeps the click
        // branch from ending the wait.
        AppDriver.waitFor { fm.findFragmentByTag("sharePost") != null || a.findViewById<View>(R.id.toolbar_menu_icon).performClick() && false }
        return AppDriver.dialog(a, "sharePost")
    }

    /** A finger put down and lifted at the right or left end of [bar], as a user sets a seek bar. */
    private fun slide(bar: SeekBar, toEnd: Boolean) {
        // One pixel inside either end keeps the touch on the bar; a point in the padding clamps to
        // progress 0 or to the maximum.
        val x = if (toEnd) bar.width - 1f else 1f
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same spot with the same time t are enough, because the seek bar
        // sets its progress from where the touch lands.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { bar.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, bar.height / 2f, 0)) }
    }

    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /** The cashier opened by [from]: confirming with its default, Alipay, makes the order and hands it to the Alipay stand-in. */
    private fun payOnCashier(from: Activity, amount: String) {
        val cashier = AppDriver.next(from) as PaymentTypeSelectActivity
        // The cashier shows the amount exactly as typed, so "6.6" and "8" come back unformatted.
        assertEquals(amount, cashier.findViewById<TextView>(R.id.tv_price).text.toString())
        tap(cashier.window.decorView, R.id.tv_confirm)
        // Waiting for the cashier to finish lets the payment result reach the detail before the
        // caller checks the toasts or the tables.
        AppDriver.waitFor { cashier.isFinishing }
    }

    /** Opens the reward dialog from the detail's header, types [amount] as a custom amount and submits. */
    private fun reward(detail: Activity, amount: String) {
        // The prompt appears only on a post the user can reward, so the tap goes to a loaded
        // header.
        rewardLine(detail, "喜欢这个主题？赞赏一下作者")
        tap(detail.window.decorView, R.id.tv_reward)
        val d = AppDriver.dialog(detail, "RewardDialog")
        AppDriver.waitFor { d.findViewById<TextView>(R.id.tv_random_price).text.isNotEmpty() } // a random amount is offered first
        tap(d, R.id.tv_to_custom_price)
        // The amount is set on the field in one step rather than typed key by key.
        d.findViewById<TextView>(R.id.edt_price).text = amount
        tap(d, R.id.tv_reward)
    }

    @Test
    fun `D17 rewards a post's author - left unpaid nothing is given, paid it is`() {
        val detail = open(501)
        reward(detail, "6.6")
        payOnCashier(detail, "6.6")
        // With the stub's default pay mode, the first order stays unpaid and no reward row or
        // success toast may appear.
        assertTrue(state("order").contains("\"kind\":\"reward\"") && state("order").contains("\"status\":\"unpaid\""))
        assertFalse(state("reward").contains("\"cid\":501"))
        assertFalse(ShadowToast.getTextOfLatestToast() == "打赏成功")
        // From here on the stub treats payments as paid, so the reward of 8 completes and records
        // a row from 10002 with fee 8.0.
        BackendStub.control("pay", """{"mode":"paid"}""")
        reward(detail, "8")
        payOnCashier(detail, "8")
        toast("打赏成功")
        val rewards = state("reward")
        assertTrue(rewards, rewards.contains("\"cid\":501") && rewards.contains("\"fromUid\":10002") && rewards.contains("\"fee\":8.0"))
    }

    @Test
    fun `D17 the author cannot reward their own post`() {
        // User 10002 wrote post 502, so the reward line shows no rewards and tapping the reward
        // button refuses with a toast.
        val detail = open(502)
        rewardLine(detail, "暂未收到赞赏")
        tap(detail.window.decorView, R.id.tv_reward)
        toast("不能赞赏自己")
        // No cashier or any other activity may open for one's own post.
        assertTrue(shadowOf(detail).nextStartedActivity == null)
    }

    @Test
    fun `D18 sees who rewarded an article`() {
        // Two rewards on 503: 5 from 10003, and an anonymous 2 from the user themselves.
        BackendStub.control("seed", """{"reward": [{"cid": 503, "fromUid": 10003, "toUid": 10001, "fee": 5, "time": 1700000000},
          {"cid": 503, "fromUid": 10002, "toUid": 10001, "fee": 2, "isAnonymous": 1, "time": 1700000100}]}""")
        val detail = article(503)
        // The line counts 2 rewarders and shows the user's own 2 as ￥2.00; clicking it opens the
        // list.
        rewardLine(detail, "2人已赞赏，我已赞赏￥2.00 >").performClick()
        val list = AppDriver.next(detail)
        assertTrue(list is ArticleRewardListActivity)
        // The anonymous reward shows as "匿名", and the other as user 10003's nickname with ￥5.00.
        seen(list, "2人已赞赏", "匿名", "赞赏了￥2.00", "小红", "赞赏了￥5.00")
    }

    @Test
    fun `D19 font size from the settings and from a post's menu`() {
        UIHelper.gotoSettingActivity(main) // the Me tab's "设置"
        val settings = AppDriver.next(main)
        seen(settings, "标准")
        tap(settings.window.decorView, R.id.cl_font_size)
        val font = AppDriver.next(settings) as FontSizeSettingActivity
        val preview = font.findViewById<TextView>(R.id.tv_post_text)
        val small = preview.textSize
        slide(font.findViewById(R.id.seek_bar), toEnd = true)
        assertEquals(3, AppData.appSettingData.fontSize)
        assertTrue(preview.textSize > small)
        assertEquals(View.VISIBLE, font.findViewById<View>(R.id.tv_size_l).visibility)

        // The post opens after the change, so its content starts at the large size captured here.
        val detail = open(501)
        seen(detail, "打赏我吧")
        val content = detail.findViewById<TextView>(R.id.tv_content)
        val large = content.textSize
        tap(menu(detail), R.id.tv_font_size)
        slide(AppDriver.dialog(detail, "fontSettingDialog").findViewById(R.id.seek_bar), toEnd = false)
        assertEquals(1, AppData.appSettingData.fontSize)
        // The resize of the open post is not immediate, so the test waits for the smaller size.
        AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_content).textSize < large } // the open post re-renders
    }

    @Test
    fun `D20 views a post's images full screen`() {
        val detail = open(501)
        seen(detail, "打赏我吧")
        val grid = detail.findViewById<ViewGroup>(R.id.vml_picure)
        // One grid child per picList entry, so two pictures give two children; the second one
        // opens the viewer at "2/2".
        AppDriver.waitFor { grid.childCount == 2 }
        grid.getChildAt(1).performClick()
        val viewer = AppDriver.next(detail)
        assertTrue(viewer is ImagePreviewActivity)
        seen(viewer, "2/2")
        // Setting the page directly does what a swipe would do, and the counter follows.
        viewer.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        seen(viewer, "1/2")
        // The delete button stays hidden when viewing a post's pictures, unlike the comment box's
        // own picture.
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.iv_delete).visibility)
    }

    @Test
    fun `D20 a picture in the comment box can be viewed and deleted`() {
        val detail = open(501)
        seen(detail, "打赏我吧")
        tap(detail.window.decorView, R.id.tv_comment)
        val box = AppDriver.dialog(detail, "comment")
        tap(box, R.id.iv_picture)
        tap(AppDriver.dialog(detail, "pickPictureType"), R.id.btn_gallery)
        // Taking the started intent lets receiveResult route the answer to the same request.
        val picker = shadowOf(detail).nextStartedActivityForResult
        val png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val file = java.io.File(detail.cacheDir, "pick.png").also { it.writeBytes(png) }
        // The picker answers with a list of file paths under "outputList"; here the list's only
        // entry is the file just written to the cache.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, android.content.Intent().putExtra("outputList", arrayListOf(file.path)))
        AppDriver.waitFor { box.findViewById<View>(R.id.iv_comment).visibility == View.VISIBLE }
        tap(box, R.id.iv_comment)
        val viewer = AppDriver.next(detail)
        assertTrue(viewer is ImagePreviewActivity)
        tap(viewer.window.decorView, R.id.iv_delete)
        // Once the viewer has deleted the picture, its result goes back to the detail, and the box
        // hides the picture.
        AppDriver.giveBack(viewer, detail)
        assertEquals(View.GONE, box.findViewById<View>(R.id.iv_comment).visibility)
    }

    @Test
    fun `K1 shares a post's link to WeChat, Moments and Weibo, and copies it`() {
        val detail = open(501)
        // menu() reopens the dialog each time, since a chosen option does not leave it open.
        tap(menu(detail), R.id.tv_share_wx)
        toast("分享失败 微信未安装")
        // The next expected toast has the same text, so clearing the toasts keeps the first one
        // from satisfying it.
        ShadowToast.reset()
        tap(menu(detail), R.id.tv_share_wx_circle)
        toast("分享失败 微信未安装")
        tap(menu(detail), R.id.tv_share_weibo)
        toast("分享失败 微博未安装")
        tap(menu(detail), R.id.tv_copy_link)
        toast("已复制至剪贴板")
        // The copied text must equal the share URL that WebStatics builds for circle 101 and post
        // 501.
        assertEquals(WebStatics.getSharePost(101, 501), clipboard())
    }

    @Test
    fun `K1 a circle that closed sharing refuses it`() {
        // Circle 103 has banShare set, and the user is a member of it, so the post opens but
        // sharing is refused.
        BackendStub.control("seed", """{"circle": [{"gid": 103, "ownerUid": 10001, "name": "不分享圈", "banShare": 1}],
          "member": [{"gid": 103, "uid": 10002, "role": 3}], "post": [{"cid": 601, "gid": 103, "uid": 10001, "type": 1, "content": "不外传"}]}""")
        val detail = AppDriver.start(UIHelper.getPostDetailActivity(main, 103, 601))
        seen(detail, "不外传")
        // The post has already been seen, so a single click opens the menu.
        tap(detail.window.decorView, R.id.toolbar_menu_icon)
        tap(AppDriver.dialog(detail, "sharePost"), R.id.tv_share_wx)
        toast("该圈子已关闭主题分享功能")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved poster
    fun `K2 shares a post as a poster image and saves it`() {
        val detail = open(501)
        tap(menu(detail), R.id.tv_to_image)
        val poster = AppDriver.next(detail)
        assertTrue(poster is SharePostActivity)
        seen(poster, "官方小助手", "打赏我吧")
        tap(poster.window.decorView, R.id.iv_theme_2)
        tap(poster.window.decorView, R.id.tv_share_weixin)
        toast("分享失败 微信未安装")
        tap(poster.window.decorView, R.id.tv_save_image)
        toast("已保存到相册")
        // The saved poster's file name begins with the circle and post ids; the !! fails the test
        // if the folder is missing.
        assertTrue(java.io.File(Const.FILE_SHARE_IMAGE).list()!!.any { it.startsWith("post-101-501-") })
    }

    @Test
    fun `K3 shares an article as a poster`() {
        val detail = article(503)
        tap(menu(detail), R.id.tv_to_image)
        val poster = AppDriver.next(detail)
        assertTrue(poster is ShareArticleActivity)
        val web = shadowOf(poster.findViewById<android.webkit.WebView>(R.id.webview))
        // Robolectric's WebView only records the URL, so the test waits for it and then fires
        // onPageFinished by hand.
        AppDriver.waitFor { web.lastLoadedUrl != null }
        web.webViewClient.onPageFinished(poster.findViewById(R.id.webview), web.lastLoadedUrl) // the poster page has loaded
        val render = web.lastEvaluatedJavascript
        // The render call names 'postImage', starts with the white theme and carries the article's
        // title.
        assertTrue(render, render.startsWith("javascript:callRRRender('postImage',") && render.contains("\"theme\":\"white\"") && render.contains("长文标题"))
        tap(poster.window.decorView, R.id.iv_theme_2)
        // Choosing the second theme calls the render script again, now with the "ring" layout.
        assertTrue(web.lastEvaluatedJavascript.contains("\"layout\":\"ring\""))
    }
}
