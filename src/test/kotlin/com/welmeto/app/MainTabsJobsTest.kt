/*
 * Drives the logged-in app under Robolectric against a stub backend, to check the main tabs
 * (circles, discover, messages, me) and the settings screens. Each test resets the stub, then
 * seeds table rows or sets config values as JSON and opens the main screen. It then taps views by
 * id or by visible text, and polls until the UI, the stub's recorded calls or its tables reach the
 * expected state. Started screens are read from the shadow activity's queue of started intents,
 * and toasts from ShadowToast. The After hook closes the screens so the next test starts with
 * nothing laid out.
 */
package com.welmeto.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.JoinCircleActivity
import com.welmeto.app.ui.activity.WaitAuditCircleActivity
import com.welmeto.app.ui.activity.ModifyPwdActivity
import com.welmeto.app.ui.activity.BindPhoneDetailActivity
import com.welmeto.app.ui.activity.DeleteAccountActivity
import java.io.File
import com.welmeto.app.ui.activity.CommentMsgListActivity
import com.welmeto.app.ui.activity.MyAskActivity
import com.welmeto.app.ui.activity.MyAnswerActivity
import com.welmeto.app.ui.activity.EnterCircleApplyListActivity
import com.welmeto.app.ui.activity.NotificationCenterActivity
import com.welmeto.app.ui.activity.PostDetailActivity
import com.welmeto.app.utils.WebStatics
import com.suke.widget.SwitchButton
import android.provider.Settings
import com.welmeto.app.ui.activity.PublishListActivity
import com.welmeto.app.ui.activity.BookRackActivity
import com.welmeto.app.ui.activity.GiftCardActivity
import com.welmeto.app.ui.activity.SettingActivity
import com.welmeto.app.ui.activity.WalletPanelActivity
import com.welmeto.app.ui.adapter.DiscoverRecommendAdapter
import com.welmeto.app.ui.fragment.DiscoverRecommendFragment
import com.pelvovel.repository.bean.discover.DiscoverItemB
import com.pelvovel.repository.core.RepositoryFactory
import android.view.Gravity
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import com.welmeto.app.ui.activity.WebViewActivity
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import com.pelvovel.universalib.origin.view.BaseFragment
import com.welmeto.app.ui.fragment.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/**
 * The Robolectric runner simulates the Android framework and the main looper in-process, so
 * activities, fragments and views run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class MainTabsJobsTest {
    @Before
    fun reset() {
        // Its return value is also used as the base address of the stub (see the version configs),
        // so it is called again wherever that address is needed.
        BackendStub.start()
        // Reset is sent before any seed or config of the test body, so assertions on calls() and
        // state() concern only what the current test set up.
        BackendStub.control("reset")
    }

    @After
    fun close() = AppDriver.closeAll() // a screen left open would still lay out at the next test's start

    /**
     * The JSON maps table names to arrays of rows. Seeds add up within a test: H2 seeds a second
     * comment after messagesForMe has already seeded one.
     */
    private fun seed(json: String) = BackendStub.control("seed", json)
    /**
     * The value is inserted unquoted, so it must already be JSON: config("x", "[1]") sends
     * {"value":[1]}, and a plain string would need its own quotes.
     */
    private fun config(name: String, value: String) = BackendStub.control("config/$name", "{\"value\":$value}")
    /**
     * isShown checks the whole parent chain, so a view inside a hidden fragment counts as not
     * shown. The ?. and == true turn a missing id into false instead of throwing.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)?.isShown == true
    /**
     * performClick runs the listener directly, without touch dispatch. An id that is missing from
     * the layout makes this throw.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Tests match substrings of the raw JSON text, so field order and spacing in the stub's output
     * must match the literals exactly.
     */
    private fun state(table: String) = BackendStub.control("state", "{\"table\":\"$table\"}")
    /**
     * The table name none is passed only to reach the calls array. A reply of {"calls":["G /a","P
     * /b"],...} yields ["G /a","P /b", which is searched by substring.
     */
    private fun calls() = state("none").substringAfter("\"calls\":").substringBefore("]")
    /**
     * Each call pops one intent from the shadow's queue, so two calls in a row see different
     * intents. Null means nothing was started since the last read.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /**
     * Fails with a null-pointer error if the screen holds no WebView.
     */
    private fun webView(a: Activity): android.webkit.WebView {
        // Depth-first in child order: a view returns itself if it is a WebView, otherwise the
        // first match among its children.
        fun find(v: View): android.webkit.WebView? = v as? android.webkit.WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(a.window.decorView)!!
    }

    /** Taps the text as a user would: the nearest view (itself or a parent) that listens for clicks. */
    private fun tap(a: Activity, text: String) {
        // Captured by walk and kept across waitFor retries, so the first match ends the polling.
        var found: View? = null
        fun walk(v: View) {
            // Hidden subtrees are skipped and the text must equal the whole string. A label that
            // exists only in a hidden tab or row is never tapped.
            if (found != null || !v.isShown) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Retried because lists and fragments fill in only after the backend's answers are
        // handled.
        AppDriver.waitFor { walk(a.window.decorView); found != null }
        var v: View = found!!
        // Climbs to the nearest ancestor with a listener. For example, a title TextView inside a
        // list row sends the click to the row's itemView. If no view up to the root listens, the
        // cast of the decor view's parent throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** My account (10002) is a member of both seeded circles; a post in 读书会 is new to me. */
    private fun joinSeededCircles() = seed("""{"member":[{"gid":101,"uid":10002,"role":3,"joinTime":1},{"gid":102,"uid":10002,"role":3,"joinTime":2}],
        "post":[{"gid":102,"uid":10001,"content":"本周共读","time":100,"type":1}]}""")

    @Test
    fun `B1 main screen switches its four tabs and shows the unread dot`() {
        // One unread notice for account 10002 is what makes the dot view_notification appear.
        seed("""{"notice":[{"uid":10002,"title":"圈子通知","content":"你好","readStatus":0,"createTime":1}]}""")
        val main = AppDriver.loggedIn()
        AppDriver.waitFor { shown(main, R.id.view_notification) }
        // The app's double-tap window is one time for the whole process: leave the taps of earlier tests behind.
        Class.forName("com.pelvovel.universalib.ktx.AnyKtKt").getDeclaredField("clickTime").apply { isAccessible = true }.setLong(null, 0L)
        // A first back press only shows the toast; the screen stays open.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        click(main, R.id.tvMe)
        AppDriver.waitFor { "设置" in AppDriver.texts(main) }
        val fm = (main as FragmentActivity).supportFragmentManager
        // single() fails if zero or several tab fragments are visible, so this also checks that
        // the previous tab was hidden.
        assertTrue(fm.fragments.filter { it is BaseFragment && !it.isHidden }.single() is MeFragment)
    }

    @Test
    fun `B2 start-up chain shows notice, text notices, update, ad, then the notifications prompt`() {
        config("indexNotice", """{"id":7,"title":"公告","content":"新功能上线"}""")
        config("textNotice", """[{"id":1,"title":"通知一","content":"一"},{"id":2,"title":"通知二","content":"二"}]""")
        config("version", """{"version":"1.4.0.0","url":"${BackendStub.start()}files/app.apk","remark":"修复问题"}""")
        seed("""{"upload":[{"key":"app.apk","type":"application/vnd.android.package-archive"}]}""")
        config("dialogAd", """{"id":3,"picUrl":"","link":"https://example.org/ad"}""")
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications off, the chain ends with openNotificationDialog.
        shadowOf(nm).setNotificationsEnabled(false)
        val main = AppDriver.loggedIn()
        // The index notice comes first, then each text notice in array order, so three agree taps
        // are needed before the update dialog.
        for (title in listOf("公告", "通知一", "通知二")) {
            var d: View? = null
            // The same dialog tag is reused for each notice, so the loop waits for the expected
            // title. also keeps the matching instance so the agree tap reaches it.
            AppDriver.waitFor { AppDriver.dialog(main, "AgreementNoticeDialog").also { d = it }.findViewById<TextView>(R.id.tv_title).text.toString() == title }
            d!!.findViewById<View>(R.id.tv_agree).performClick()
        }
        // Fetching it here checks that it follows only after the last notice is agreed.
        val update = AppDriver.dialog(main, "updateHint")
        assertEquals("v1.4.0.0", update.findViewById<TextView>(R.id.tv_version).text.toString())
        update.findViewById<View>(R.id.iv_close).performClick()
        val ad = AppDriver.dialog(main, "ImageDialog")
        // Tapping the ad starts the web page but does not close the dialog, so the close tap is
        // still needed.
        ad.findViewById<View>(R.id.iv_image).performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        ad.findViewById<View>(R.id.iv_close).performClick()
        // Fetching the dialog is the assertion: the chain ends with the notifications prompt.
        AppDriver.dialog(main, "openNotificationDialog")
    }

    @Test
    fun `B3 my circle list shows my circles, unread counts and the notice bar`() {
        joinSeededCircles()
        config("circleListNotice", """{"id":5,"title":"本周活动"}""")
        val main = AppDriver.loggedIn()
        // 新手帮助 is not seeded in this test, so it comes from the stub's own data after reset. 本周活动
        // is the notice bar's title.
        AppDriver.waitFor { AppDriver.texts(main).containsAll(listOf("新手帮助", "读书会", "本周活动")) }
        val rv = main.findViewById<RecyclerView>(R.id.mRecyclerView)
        // findViewHolderForAdapterPosition returns null until the row is laid out, hence the safe
        // calls inside the wait.
        AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_notification)?.isShown == true }
        tap(main, "读书会")
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(CircleDetailActivity::class.java.name, detail.component!!.className)
        // Opening a circle also tells the server that its messages are read; the call is recorded
        // asynchronously, so it is polled.
        AppDriver.waitFor { "P /api/usermsg/group/read" in calls() }
        tap(main, "本周活动")
        // The notice bar opens a web page.
        assertEquals(WebViewActivity::class.java.name, started(main))
    }

    @Test
    fun `B3 a circle still under review only says so`() {
        // A circle owned by 10002 with verifyStatus 0 is still under review.
        seed("""{"circle":[{"gid":103,"ownerUid":10002,"name":"新圈子","verifyStatus":0}]}""")
        val main = AppDriver.loggedIn()
        tap(main, "新圈子")
        assertEquals("圈子审核中，请耐心等待", ShadowToast.getTextOfLatestToast())
        // Null proves that the tap started no screen.
        assertEquals(null, started(main))
    }

    @Test
    fun `B4 dragging a circle to another place stores the new order`() {
        joinSeededCircles()
        val main = AppDriver.loggedIn()
        val rv = main.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Three rows, and position 1 laid out, are needed before the drag can target it.
        AppDriver.waitFor { rv.adapter!!.itemCount == 3 && rv.findViewHolderForAdapterPosition(1) != null }
        val from = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val to = rv.findViewHolderForAdapterPosition(1)!!.itemView
        // The touch is inset 5 px inside the first row so the down event lands on it.
        val x = from.left + 5f
        val y = from.top + 5f
        // The offset moves only along x, and the down time is zero for every event of the gesture.
        fun touch(action: Int, dx: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + dx, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        // Advancing the looper clock by one second while the finger is down lets a long-press
        // timeout pass before moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Four even steps: if the rows' left edges are 300 px apart, the moves reach 75, 150, 225
        // and 300.
        for (step in 1..4) touch(MotionEvent.ACTION_MOVE, (to.left - from.left) * step / 4f)
        touch(MotionEvent.ACTION_UP, (to.left - from.left).toFloat())
        AppDriver.waitFor { "P /api/user/group/sort/modify" in calls() }
        // The stored order gives gid 102 sortIndex 1. indexOf > 0 works because the row can never
        // start the reply text.
        AppDriver.waitFor { state("member").let { it.indexOf("\"gid\":102,\"uid\":10002,\"role\":3,\"joinTime\":2,\"sortIndex\":1") > 0 } }
    }

    @Test
    fun `B5 circles awaiting approval open their own list`() {
        // Pending applications exist for 102 and for 103, which needs approval to join.
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"审核圈","joinVerify":1}],
            "apply":[{"gid":102,"uid":10002,"verifyStatus":0,"time":1},{"gid":103,"uid":10002,"verifyStatus":0,"time":2}]}""")
        val main = AppDriver.loggedIn()
        AppDriver.waitFor { shown(main, R.id.ll_wait_audit_circle) }
        click(main, R.id.ll_wait_audit_circle)
        // The screen started by the tap, used as an Activity.
        val wait = AppDriver.next(main)
        assertTrue(wait is WaitAuditCircleActivity)
        AppDriver.waitFor { AppDriver.texts(wait).containsAll(listOf("待审批的圈子", "读书会", "审核圈", "官方小助手")) }
    }

    @Test
    fun `B6 discover shows circles, columns and banners, each opening its page`() {
        // Two banners with empty images; only their links matter here.
        config("banners", """[{"imgUrl":"","link":"https://example.org/b1"},{"imgUrl":"","link":"https://example.org/b2"}]""")
        // 10002 is a member of 101 only, so 102 appears as a recommendation to join.
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"摄影圈"},{"gid":104,"ownerUid":10001,"name":"跑步圈"},{"gid":105,"ownerUid":10001,"name":"写作圈"}],
            "member":[{"gid":101,"uid":10002,"role":3,"joinTime":1}]}""")
        val main = AppDriver.loggedIn()
        click(main, R.id.tvDiscover)
        AppDriver.waitFor { AppDriver.texts(main).containsAll(listOf("新手帮助", "读书会", "摄影圈", "跑步圈", "小专栏", "免费读本")) }
        // The banner's first child is used as a RecyclerView whose children are the page views.
        val pages = main.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as RecyclerView
        AppDriver.waitFor { pages.childCount > 0 }
        pages.getChildAt(0).performClick()
        assertEquals(WebViewActivity::class.java.name, started(main))
        // Split size greater than 2 means at least two list requests: "aXbXc" split on X gives
        // three parts.
        AppDriver.waitFor { calls().split("G /api/user/group/list/get").size > 2 }
        tap(main, "新手帮助")
        // A circle the user belongs to opens its detail page; one the user has not joined (next
        // tap) opens the join page.
        assertEquals(CircleDetailActivity::class.java.name, started(main))
        tap(main, "读书会")
        assertEquals(JoinCircleActivity::class.java.name, started(main))
        tap(main, "小专栏")
        // The column tap passes bookId "1".
        assertEquals("1", shadowOf(main).nextStartedActivity.getStringExtra("bookId"))
        click(main, R.id.ll_refresh_circle)
        AppDriver.waitFor { "写作圈" in AppDriver.texts(main) }
        // After the refresh, 写作圈 is shown and 读书会 is no longer shown.
        assertTrue("读书会" !in AppDriver.texts(main))
    }

    /** The discover list binds no items (its row is empty since the first commit), so the menu is opened by the handler the fragment gives its adapter. */
    @Test
    fun `B7 not interested sends the chosen reasons for the item`() {
        val main = AppDriver.loggedIn()
        click(main, R.id.tvDiscover)
        // Waits for both the reasons request and the section title before reaching the adapter.
        AppDriver.waitFor { "G /api/feedback/menu/get" in calls() && "推荐圈子" in AppDriver.texts(main) }
        // The tab fragments are tagged with their class names.
        val discover = (main as FragmentActivity).supportFragmentManager.findFragmentByTag(DiscoverRecommendFragment::class.java.name)!!
        val list = discover.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as DiscoverRecommendAdapter
        // the popup opens once the reasons' answer is handled (the request may have been seen before)
        AppDriver.waitFor {
            // The handler is called inside the wait, so it is retried until a popup exists. The
            // item carries cid 7 and gid 102; the other arguments are passed as they stand.
            list.onIgnoreClickListener!!(DiscoverItemB().apply { cid = 7; gid = 102 }, 0, 300, Gravity.TOP, false)
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null
        }
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The button reads 不感兴趣 until a reason is picked, then 确认.
        assertEquals("不感兴趣", window.findViewById<TextView>(R.id.tv_ignore).text.toString())
        val reasons = window.findViewById<RecyclerView>(R.id.recy_menu)
        AppDriver.waitFor { reasons.childCount == 2 }
        reasons.getChildAt(0).performClick()
        assertEquals("确认", window.findViewById<TextView>(R.id.tv_ignore).text.toString())
        window.findViewById<View>(R.id.tv_ignore).performClick()
        AppDriver.waitFor { "\"kind\":\"feedback\"" in state("event") }
        // The event must carry the ids as strings, with codeId "1,2".
        assertTrue(state("event").contains("{\"codeId\":\"1,2\",\"gid\":\"102\",\"cid\":\"7\"}"))
    }

    @Test
    fun `B8 me tab shows my header counts and opens its menu entries`() {
        joinSeededCircles()
        // One post by 10002 and one collect give both header counts 1; the post seeded by
        // joinSeededCircles is by 10001, so it does not count.
        seed("""{"post":[{"cid":9,"gid":101,"uid":10002,"content":"我的帖子","time":5,"type":1}],"collect":[{"uid":10002,"cid":9}]}""")
        val main = AppDriver.loggedIn()
        click(main, R.id.tvMe)
        // On a missing view, null.toString() gives "null", so the condition stays false until the
        // header exists.
        AppDriver.waitFor { main.findViewById<TextView>(R.id.tv_present_count)?.text.toString() == "1" }
        assertEquals("1", main.findViewById<TextView>(R.id.tv_collect_count).text.toString())
        assertTrue(AppDriver.texts(main).containsAll(listOf("小明", "发布", "收藏", "我的钱包", "我的书架", "礼品卡", "设置")))
        // Each tap is followed by started(), which consumes that intent, so the next check sees
        // only the next tap's screen.
        tap(main, "发布")
        assertEquals(PublishListActivity::class.java.name, started(main))
        tap(main, "我的书架")
        assertEquals(BookRackActivity::class.java.name, started(main))
        tap(main, "礼品卡")
        assertEquals(GiftCardActivity::class.java.name, started(main))
        tap(main, "设置")
        assertEquals(SettingActivity::class.java.name, started(main))
        tap(main, "我的钱包")
        val me = (main as FragmentActivity).supportFragmentManager.findFragmentByTag(MeFragment::class.java.name)!!
        // For 10002 the wallet entry shows the realNameAuthTip dialog in the fragment's child
        // manager instead of a screen.
        AppDriver.waitFor { (me.childFragmentManager.findFragmentByTag("realNameAuthTip") as DialogFragment?)?.dialog?.isShowing == true }
        assertEquals(null, started(main))
    }

    @Test
    fun `B8 a verified user's wallet entry opens the wallet`() {
        // A user with authStatus 9, logged in by mobile and password, reaches the wallet directly.
        seed("""{"user":[{"uid":10004,"mobile":"13600000000","password":"secret4","nickname":"老王","authStatus":9}]}""")
        val main = AppDriver.loggedIn("13600000000", "secret4")
        click(main, R.id.tvMe)
        tap(main, "我的钱包")
        assertEquals(WalletPanelActivity::class.java.name, started(main))
    }

    @Test
    fun `B9 search finds circles and keeps the history`() {
        // The circle with canSearch 0 must not show up even though its name matches.
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"读书俱乐部"},{"gid":104,"ownerUid":10001,"name":"不公开读书","canSearch":0}]}""")
        val main = AppDriver.loggedIn()
        tap(main, "搜索")
        val search = AppDriver.next(main)
        val box = search.findViewById<EditText>(R.id.et_search)
        box.setText("读书")
        // Calling onEditorAction with the search action triggers the box's search as the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // 读书会 comes from the stub's own data.
        AppDriver.waitFor { AppDriver.texts(search).containsAll(listOf("读书会", "读书俱乐部")) }
        assertTrue("不公开读书" !in AppDriver.texts(search))
        tap(search, "读书会")
        assertEquals(JoinCircleActivity::class.java.name, started(search))
        box.setText("新手")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppDriver.waitFor { "新手帮助" in AppDriver.texts(search) }
        click(search, R.id.iv_clear)
        AppDriver.waitFor { AppDriver.texts(search).containsAll(listOf("搜索历史", "读书", "新手")) }
        val history = search.findViewById<RecyclerView>(R.id.recy_history)
        // Deleting row 0 removes 新手, leaving ["读书"], so the latest search is listed first.
        history.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(listOf("读书"), RepositoryFactory.local().localMiscRepository().getCircleSearchHistory())
        click(search, R.id.tv_clear_history)
        // Clearing all empties the stored history itself, not only the list.
        assertTrue(RepositoryFactory.local().localMiscRepository().getCircleSearchHistory().isEmpty())
    }

    @Test
    fun `B9 a blank keyword shows the box's hint and searches nothing`() {
        val main = AppDriver.loggedIn()
        tap(main, "搜索")
        val search = AppDriver.next(main)
        search.findViewById<EditText>(R.id.et_search).setText("  ")
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A keyword of only spaces shows the box's hint as a toast, and no search request is
        // recorded.
        assertEquals("搜索圈子名称或ID", ShadowToast.getTextOfLatestToast())
        assertTrue("G /api/group/search" !in calls())
    }

    /** 10002 owns 我的圈: 小红 commented on its post, asked there, and applied to join; 10002's own question in 新手帮助 was answered. */
    private fun messagesForMe() = seed("""{"circle":[{"gid":103,"ownerUid":10002,"name":"我的圈"}],
        "member":[{"gid":103,"uid":10003,"role":3,"joinTime":1},{"gid":101,"uid":10002,"role":3,"joinTime":1}],
        "post":[{"cid":20,"gid":103,"uid":10002,"content":"我的帖子","time":5,"type":1},
            {"cid":21,"gid":103,"uid":10003,"toUid":10002,"content":"怎么入门？","time":11,"type":2,"replyStatus":0},
            {"cid":22,"gid":101,"uid":10002,"toUid":10001,"content":"如何续费？","time":6,"type":2,"replyStatus":1,"replyContent":"在圈子里续费","replyTime":12}],
        "comment":[{"cid":20,"gid":103,"uid":10003,"parentId":0,"toUid":0,"content":"写得好","time":10}],
        "apply":[{"gid":103,"uid":10001,"verifyStatus":0,"time":13}],
        "notice":[{"uid":10002,"title":"圈子通知","msg":"欢迎加入【新手帮助】","readStatus":0,"createTime":14,"appLink":"https://example.org/n1"},
            {"uid":10002,"title":"续费提醒","msg":"读书会即将到期","readStatus":0,"createTime":15,"appLink":""}]}""")

    /**
     * Opens the messages tab; 系统通知 appears once its page is laid out.
     */
    private fun messagesTab(): Activity {
        val main = AppDriver.loggedIn()
        click(main, R.id.tvMessage)
        AppDriver.waitFor { "系统通知" in AppDriver.texts(main) }
        return main
    }

    @Test
    fun `H1 messages overview shows a dot on each entry with news, and the notifications-off banner`() {
        messagesForMe()
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications off makes the banner that opens app settings appear.
        shadowOf(nm).setNotificationsEnabled(false)
        val main = messagesTab()
        val dots = listOf(R.id.iv_comment_dot, R.id.iv_ask_dot, R.id.iv_answer_dot, R.id.iv_apply_dot, R.id.iv_notification_dot, R.id.view_notice_dot)
        // The chat dot hides once the counts arrive, so the other dots are checked only after
        // that.
        AppDriver.waitFor { !shown(main, R.id.iv_chat_dot) }
        assertTrue(dots.all { shown(main, it) })
        assertTrue("加入申请" in AppDriver.texts(main))
        tap(main, "开启通知，及时获取消息")
        // The banner opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        mapOf("评论消息" to CommentMsgListActivity::class.java, "提问消息" to MyAskActivity::class.java, "回答消息" to MyAnswerActivity::class.java,
            "加入申请" to EnterCircleApplyListActivity::class.java, "系统通知" to NotificationCenterActivity::class.java).forEach { (entry, screen) ->
            tap(main, entry)
            assertEquals(screen.name, started(main))
        }
        // Opening comment messages clears its dot.
        assertTrue(!shown(main, R.id.iv_comment_dot))
    }

    @Test
    fun `H2 comment messages list the comments on my posts and mark them read`() {
        messagesForMe()
        // A second comment on post 20 by 10001, so the list shows two commenters.
        seed("""{"comment":[{"comId":2,"cid":20,"gid":103,"uid":10001,"parentId":0,"toUid":0,"content":"同意","time":16}]}""")
        val main = messagesTab()
        tap(main, "评论消息")
        val list = AppDriver.next(main)
        AppDriver.waitFor { AppDriver.texts(list).containsAll(listOf("评论消息", "写得好", "同意", "小红", "官方小助手", "我的帖子")) }
        // Showing the list marks the comments read on the server.
        AppDriver.waitFor { "\"kind\":\"comment\"" in state("mark") }
        tap(list, "写得好")
        val post = shadowOf(list).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, post.component!!.className)
    }

    @Test
    fun `H3 notification centre lists my notices, marks them read, and a tap opens the link`() {
        messagesForMe()
        val main = messagesTab()
        tap(main, "系统通知")
        val centre = AppDriver.next(main)
        AppDriver.waitFor { AppDriver.texts(centre).containsAll(listOf("通知助手", "圈子通知", "续费提醒", "欢迎加入【新手帮助】", "查看通知详情")) }
        AppDriver.waitFor { "P /api/usermsg/read/all" in calls() }
        // After read/all, no notice row is left with readStatus 0.
        assertTrue("\"readStatus\":0" !in state("notice"))
        tap(centre, "查看通知详情")
        assertEquals(WebViewActivity::class.java.name, started(centre))
        tap(centre, "读书会即将到期")
        // A notice with an empty appLink opens nothing.
        assertEquals(null, started(centre))
    }

    @Test
    fun `H4 the announcements icon opens the announcement web list and clears the dot`() {
        messagesForMe()
        val main = messagesTab()
        // the notice dot shows from the start: the chat dot hides once the counts (and their notice time) arrive
        AppDriver.waitFor { !shown(main, R.id.iv_chat_dot) && shown(main, R.id.view_notice_dot) }
        click(main, R.id.iv_system_notice)
        // The dot clears on the click itself, without waiting.
        assertTrue(!shown(main, R.id.view_notice_dot))
        val web = AppDriver.next(main)
        assertEquals(1, web.intent.getIntExtra("type", 0))
        assertTrue("系统公告" in AppDriver.texts(web))
        assertEquals(WebStatics.getNoticeList(), shadowOf(webView(web)).lastLoadedUrl)
        // The stored last notice time is 15, the newest createTime among the seeded notices (14
        // and 15).
        assertEquals(15L, RepositoryFactory.local().accountRepository().getLastNoticeTime())
    }

    @Test
    fun `H5 private chat only says it is coming`() {
        val main = messagesTab()
        tap(main, "私信")
        // The private chat entry only shows this toast and starts nothing.
        assertEquals("功能升级中，敬请期待", ShadowToast.getTextOfLatestToast())
        assertEquals(null, started(main))
    }

    @Test
    fun `H6 push settings switch interaction and one circle's new posts`() {
        joinSeededCircles()
        val main = messagesTab()
        click(main, R.id.iv_msg_setting)
        val settings = AppDriver.next(main)
        AppDriver.waitFor { AppDriver.texts(settings).containsAll(listOf("消息设置", "新手帮助", "读书会")) }
        val interaction = settings.findViewById<SwitchButton>(R.id.switchbtn_interaction)
        // Interaction push starts out on.
        assertTrue(interaction.isChecked)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        interaction.isChecked = false
        val rows = settings.findViewById<ViewGroup>(R.id.ll_root)
        // single() fails unless exactly one row is titled 读书会.
        val reading = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_title)?.text.toString() == "读书会" }
        reading.findViewById<SwitchButton>(R.id.btn_switch).isChecked = false
        // Both changes must reach the stub: interactPush 0 for the user, and pushStatus 0 on the
        // member row of gid 102.
        AppDriver.waitFor { "\"interactPush\":0" in state("user") && "\"gid\":102,\"uid\":10002,\"role\":3,\"joinTime\":2,\"pushStatus\":0" in state("member") }
    }

    /**
     * Reaches settings through the me tab and returns the started settings screen.
     */
    private fun settingsPage(): Activity {
        val main = AppDriver.loggedIn()
        click(main, R.id.tvMe)
        tap(main, "设置")
        return AppDriver.next(main)
    }

    @Test
    fun `I1 settings shows the cache size and clears it`() {
        // A 5000-byte file under the cache dir makes the shown size non-zero.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "image/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(5000)) }
        val settings = settingsPage()
        // The version line shows the installed versionName.
        assertTrue(AppDriver.texts(settings).containsAll(listOf("设置", "V 1.3.35.0")))
        assertTrue(settings.findViewById<TextView>(R.id.tv_cache).text.toString() != "0K")
        tap(settings, "清除缓存")
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())
        assertEquals("0K", settings.findViewById<TextView>(R.id.tv_cache).text.toString())
        // Clearing deletes the file itself, not only the shown size.
        assertTrue(!cached.exists())
    }

    @Test
    fun `I2 terms list opens each statement as a web page`() {
        val settings = settingsPage()
        tap(settings, "服务条款")
        val terms = AppDriver.next(settings)
        AppDriver.waitFor { AppDriver.texts(terms).containsAll(listOf("声明条款", "用户协议", "隐私政策")) }
        tap(terms, "隐私政策")
        val web = shadowOf(terms).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The title and address reach the web page as intent extras.
        assertEquals("隐私政策", web.getStringExtra(Const.TARGET_TITLE))
        assertEquals("about:blank", web.getStringExtra(Const.TARGET_URL))
    }

    @Test
    fun `I3 about page says up to date, opens the market, shares to WeChat and opens the blog`() {
        val settings = settingsPage()
        tap(settings, "关于我们")
        val about = AppDriver.next(settings)
        // Waits until the row has its listener; clicking before then would do nothing.
        AppDriver.waitFor { about.findViewById<View>(R.id.fl_update).hasOnClickListeners() }
        click(about, R.id.fl_update)
        // No version is configured in this test, so the check reports up to date.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        click(about, R.id.fl_evaluate)
        assertEquals("market://details?id=${about.packageName}", shadowOf(about).nextStartedActivity.dataString)
        click(about, R.id.fl_share_app)
        // The share attempt ends in a toast starting with 分享失败, which is matched by prefix.
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast()!!.startsWith("分享失败") }
        click(about, R.id.fl_blog)
        // generateSequence drains every remaining started intent until null, so a list of exactly
        // one proves the tap started a single page.
        val pages = generateSequence { shadowOf(about).nextStartedActivity }.toList() // one tap, one page
        assertEquals(listOf("https://help.circle-app.example/" to "官方帮助博客"), pages.map { it.getStringExtra(Const.TARGET_URL) to it.getStringExtra(Const.TARGET_TITLE) })
    }

    @Test
    fun `I3 a newer version is offered as an update`() {
        config("version", """{"version":"1.3.36.0","url":"${BackendStub.start()}files/app.apk","remark":"修复问题"}""")
        seed("""{"upload":[{"key":"app.apk","type":"application/vnd.android.package-archive"}]}""")
        val settings = settingsPage()
        tap(settings, "关于我们")
        val about = AppDriver.next(settings)
        AppDriver.waitFor { about.findViewById<View>(R.id.fl_update).hasOnClickListeners() }
        click(about, R.id.fl_update)
        assertEquals("v1.3.36.0", AppDriver.dialog(about, "updateHint").findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun `I3 once the app is upgraded to the offered version it is up to date`() {
        config("version", """{"version":"1.3.36.0","url":"","remark":""}""")
        val app = RuntimeEnvironment.getApplication()
        // Setting the installed versionName equal to the offered version makes the versions match,
        // and an equal version is not offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.3.36.0" // the installed app
        val settings = settingsPage()
        assertTrue("V 1.3.36.0" in AppDriver.texts(settings))
        tap(settings, "关于我们")
        val about = AppDriver.next(settings)
        AppDriver.waitFor { about.findViewById<View>(R.id.fl_update).hasOnClickListeners() }
        click(about, R.id.fl_update)
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `I4 account management opens password, phone and deletion pages`() {
        val settings = settingsPage()
        tap(settings, "账号管理")
        val account = AppDriver.next(settings)
        // The account page shows the user's nickname and the rows checked below.
        assertTrue(AppDriver.texts(account).containsAll(listOf("账号管理", "更改绑定", "小明", "立即申请")))
        mapOf("修改密码" to ModifyPwdActivity::class.java, "手机号" to BindPhoneDetailActivity::class.java, "注销账号" to DeleteAccountActivity::class.java)
            .forEach { (row, screen) -> tap(account, row); assertEquals(screen.name, started(account)) }
    }

    @Test
    fun `I5 help centre's online service joins the help circle and opens it`() {
        val main = AppDriver.loggedIn()
        click(main, R.id.tvMe)
        var me: androidx.fragment.app.Fragment? = null // the tab switch is committed on the main looper
        AppDriver.waitFor { (main as FragmentActivity).supportFragmentManager.findFragmentByTag(MeFragment::class.java.name)?.also { me = it }?.view != null }
        val menu = me!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Scrolls the menu so the help row is laid out; tap only finds views that are shown.
        menu.scrollToPosition(5)
        tap(main, "帮助中心")
        val help = AppDriver.next(main)
        // The help page is opened with type 4 and loads the help centre address.
        assertEquals(4, help.intent.getIntExtra("type", 0))
        assertEquals(WebStatics.getHelpCenter(), shadowOf(webView(help)).lastLoadedUrl)
        tap(help, "在线客服")
        // The online service row sends a join request before opening the circle.
        AppDriver.waitFor { "P /api/group/join" in calls() }
        val circle = AppDriver.next(help)
        assertEquals(101, circle.intent.getIntExtra("gid", 0))
        // The join adds 10002 to circle 101 with role 3.
        assertTrue("\"gid\":101,\"uid\":10002,\"role\":3" in state("member"))
    }
}
