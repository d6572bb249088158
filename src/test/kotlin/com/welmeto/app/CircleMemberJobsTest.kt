/*
 * Drives circle features end to end as a member or owner would: each test resets the backend's
 * data, seeds JSON rows through its control channel, logs in through the app's own screens with
 * AppDriver, and then walks the screens by tapping visible texts or view ids. Helpers wait by
 * idling the main looper until a condition holds, because screens fill from network answers
 * handled there. Results are checked three ways: texts and toasts on screen, values the app stored
 * locally through RepositoryFactory, and rows of the backend's stored tables read back with rows
 * and row. Payments go through the cashier screen, and the backend's pay mode, set before
 * confirming, decides whether an order ends paid.
 */
package com.welmeto.app

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.ui.activity.BuyGiftCardActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.ui.activity.CircleInnerSearchByTimeResultActivity
import com.welmeto.app.ui.activity.CircleMoreActivity
import com.welmeto.app.ui.activity.ClassDetailActivity
import com.welmeto.app.ui.activity.DiscoverDetailActivity
import com.welmeto.app.ui.activity.FileDownloadActivity
import com.welmeto.app.ui.activity.JoinCircleActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.PublishListOthersActivity
import com.welmeto.app.ui.activity.RenewCircleActivity
import com.welmeto.app.ui.activity.TopicDetailActivity
import com.welmeto.app.ui.fragment.CircleDetailFragment
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import stubs.backend.num
import stubs.backend.str
import stubs.backend.unwrap
import java.time.Duration

/** Jobs C1–C17: circles as a member, from a login made through the app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class CircleMemberJobsTest {
    /**
     * Seconds since the epoch, taken once per instance, and JUnit makes one instance per test;
     * every seeded time and expiry is relative to it, so a member seeded with now - 10 * 86400
     * shows as expired 10 days.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Runs before each test: the server is started if needed and its data put back to the base
     * set. Tests that seed nothing still open circles 101 and 102 and log in with both phones, so
     * the reset data holds them; seeds add rows on top.
     */
    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    @After
    fun close() = AppDriver.closeAll() // a screen left open would still lay out at the next test's start

    // ---- seed data and stored state

    private fun seed(json: String) = BackendStub.control("seed", json)

    /**
     * A membership row as JSON. Role 3 is what a fresh join stores (C8), and leaving turns it into
     * 6 (C13). Joined 100 days ago, it expires 200 days ahead by default; tests pass an expiry in
     * the past to get the renew banner. uid 10002 is the account of the default login.
     */
    private fun member(gid: Int, expire: Long = now + 200 * 86400, uid: Int = 10002) =
        """{"gid":$gid,"uid":$uid,"role":3,"joinTime":${now - 100 * 86400},"expireTime":$expire}"""

    /**
     * A post of circle 102 by user 10001 in plate 1. Its time is a fixed base plus cid days, so a
     * higher cid is newer and the list by latest post reads cid 3, 2, 1. extra is spliced in after
     * replyStatus, so it has to start with a comma.
     */
    private fun post(cid: Int, content: String, extra: String = "") =
        """{"cid":$cid,"gid":102,"uid":10001,"type":1,"content":"$content","plateId":1,"time":${1577880000 + cid * 86400},"isDel":0,"isGood":0,"isTop":0,"replyStatus":0$extra}"""

    /**
     * A fragment with two keys, spliced inside a seed object's braces: three posts, the second
     * marked good and the third in custom plate 1001, which is also seeded as a topic. C1
     * therefore expects 3 posts in all and 1 in the topic.
     */
    private val posts = """"post":[${post(1, "第一篇")},${post(2, "精华篇", ",\"isGood\":1")},${post(3, "笔记篇", ",\"plateId\":1001")}],
        "plate":[{"plateId":1001,"gid":102,"name":"读书笔记","isShow":1,"isCustom":1,"sort":3}]"""

    /**
     * Reads one table of the backend's stored state: the control reply is parsed, unwrapped to
     * plain maps and lists, and the list under data.<table> is returned. A cast throws if the
     * reply has another shape.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(table: String): List<Map<String, Any?>> =
        (unwrap(JsonParser().parse(BackendStub.control("state?table=$table", null))) as Map<String, Any?>)
            .let { (it["data"] as Map<String, Any?>)[table] as List<Map<String, Any?>> }

    /**
     * The one row whose fields all match, each compared as the string from str() against the
     * expected value's toString(); single() throws when none or several match, so a duplicated
     * order or membership fails the test too.
     */
    private fun row(table: String, vararg kv: Pair<String, Any>) = rows(table).single { r -> kv.all { (k, v) -> str(r[k]) == v.toString() } }
    /**
     * The !! throws when num() gives null for the key, which fails the test at the read rather
     * than later.
     */
    private fun Map<String, Any?>.int(k: String) = num(this[k])!!.toInt()
    private fun Map<String, Any?>.dbl(k: String) = num(this[k])!!.toDouble()

    // ---- driving the screens

    private fun textsOf(v: View): List<String> {
        // Works like AppDriver.texts but from any view, such as a fragment's page or a dialog's
        // decor view; a view that is not visible drops its whole subtree.
        if (v.visibility != View.VISIBLE) return emptyList()
        val own = if (v is TextView && v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()
        return own + if (v is ViewGroup) (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) } else emptyList()
    }

    private fun find(root: View, text: String): View? {
        // Depth first, and the first match wins; the text must be equal, not contained, and only
        // the matching view's own visibility is checked.
        if (root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * A substring match over every visible text of the window, so a number inside a longer
     * sentence also counts.
     */
    private fun waitText(a: Activity, text: String) = AppDriver.waitFor { AppDriver.texts(a).any { it.contains(text) } }

    /** Taps the text as a finger would: the nearest view at or above it that listens for clicks. */
    private fun tap(root: View, text: String) {
        // Waits first, since the text usually arrives with a network answer.
        AppDriver.waitFor { find(root, text) != null }
        var v = find(root, text)!!
        // Climbs to the nearest ancestor with a click listener, as a touch on a list row reaches
        // the row; when none listens, the climb stops at the root and that view is clicked.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /**
     * Clicks by id do not wait: the view must already be in the layout, or findViewById gives null
     * and the call throws.
     */
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun tap(root: View, id: Int) = root.findViewById<View>(id).performClick()

    /**
     * Passes as soon as the newest toast has this text; a later toast replaces it, and only the
     * newest is read.
     */
    private fun waitToast(text: String) = AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Logs in through the app, then opens the circle's page as UIHelper does from the circle list. */
    private fun circleDetail(gid: Int, phone: String = "13800000000", password: String = "secret1"): CircleDetailActivity {
        // Logs in as the default account unless the owner's phone and password are passed; rows
        // must be seeded before this, as the page loads its data when it opens.
        val main = AppDriver.loggedIn(phone, password)
        UIHelper.gotoCircleDetailActivity(main, gid)
        return AppDriver.next(main) as CircleDetailActivity
    }

    /** The post page of one tab (plate) of a circle or topic page. */
    private fun page(a: Activity, plateId: Int): View {
        var v: View? = null
        // Each tab is a CircleDetailFragment told its plate by the serialized plateB argument; the
        // wait lasts until the fragment for this plate exists and has a view. Plate 1 is the
        // all-posts tab and 2 the good tab (C1); a topic page uses the topic's plate id.
        AppDriver.waitFor {
            v = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CircleDetailFragment>()
                .firstOrNull { (it.arguments!!.getSerializable("plateB") as PlateB).plateId == plateId }?.view
            v != null
        }
        return v!!
    }

    private fun pageTexts(a: Activity, plateId: Int, until: String): List<String> {
        // Waits for the one text, then reads the page again, so the returned list is taken after
        // that text has appeared.
        AppDriver.waitFor { textsOf(page(a, plateId)).contains(until) }
        return textsOf(page(a, plateId))
    }

    private fun dialogView(a: Activity, tag: String) = AppDriver.dialog(a, tag)

    /** The cashier: Alipay is chosen by default; confirming creates the order and hands it to the Alipay stand-in. */
    private fun payOnCashier(from: Activity) {
        // Confirming with the default payment creates the order; whether it ends paid depends on
        // the pay mode set beforehand, and the cashier finishes either way.
        val cashier = AppDriver.next(from) as PaymentTypeSelectActivity
        tap(cashier, R.id.tv_confirm)
        AppDriver.waitFor { cashier.isFinishing }
    }

    /**
     * From here the backend reports orders as paid; tests that skip it see their orders stay
     * unpaid.
     */
    private fun paidMode() = BackendStub.control("pay", """{"mode":"paid"}""")

    private fun circleMore(detail: CircleDetailActivity): CircleMoreActivity {
        // The toolbar menu needs the circle's info, which arrives from the network after the page
        // opens.
        AppDriver.waitFor { detail.circleInfo != null }
        tap(detail, R.id.toolbar_menu_icon)
        return AppDriver.next(detail) as CircleMoreActivity
    }

    // ---- C1–C4 browsing

    @Test
    fun `C1 opens a circle, shows its topics and tabs, and browses posts by tab`() {
        // The warning row feeds the notice the header shows, checked among the header texts below.
        seed("""{"member":[${member(102)}],$posts,"warning":[{"id":1,"gid":102,"content":"请文明发言"}]}""")
        val detail = circleDetail(102)
        val all = pageTexts(detail, 1, "第一篇")
        assertTrue(all.containsAll(listOf("笔记篇", "精华篇", "全部帖子 (3)")))
        val header = AppDriver.texts(detail)
        assertTrue(header.containsAll(listOf("读书会", "读书笔记", "1篇文章", "全部", "精华", "问答", "专栏", "请文明发言")))
        tap(detail, "精华")
        val good = pageTexts(detail, 2, "精华篇")
        assertFalse(good.contains("第一篇"))
    }

    @Test
    fun `C1 an expired member sees the renew banner and may not interact`() {
        seed("""{"member":[${member(102, expire = now - 10 * 86400)}],$posts}""")
        val detail = circleDetail(102)
        waitText(detail, "你已过期 10 天")
        // Only the end of the renew offer is fixed here; its leading part varies.
        assertTrue(AppDriver.texts(detail).any { it.endsWith("前可享受续费优惠价") })
        AppDriver.waitFor { detail.findViewById<View>(R.id.ll_ask_member).visibility == View.VISIBLE }
        // An expired member's question is refused with a toast.
        tap(detail, R.id.ll_ask_member)
        assertEquals("续费后才能参与圈内互动", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `C2 sorts a circle's posts by latest reply and keeps the choice for the circle`() {
        seed("""{"member":[${member(102)}],$posts,"comment":[{"comId":1,"cid":1,"gid":102,"uid":10002,"parentId":0,"rootId":1,"content":"顶","time":${now},"isDel":0}]}""")
        val detail = circleDetail(102)
        // Keeps post titles only: each is three characters ending in 篇, which leaves out the
        // header's 1篇文章. The default order is newest post first, cid 3, 2, 1.
        assertEquals(listOf("笔记篇", "精华篇", "第一篇"), pageTexts(detail, 1, "第一篇").filter { it.endsWith("篇") && it.length == 3 })
        tap(page(detail, 1), "最新帖子")
        // The sort menu is a popup window, reached through the shadow application's latest one.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tv_reply_time).performClick()
        // Post 1 has the only reply, made now, so sorting by latest reply puts it first.
        AppDriver.waitFor { textsOf(page(detail, 1)).filter { it.endsWith("篇") && it.length == 3 }.firstOrNull() == "第一篇" }
        assertTrue(textsOf(page(detail, 1)).contains("最新回复"))
        // The choice is stored per circle and plate: value 2 for circle 102, plate 1.
        assertEquals(2, RepositoryFactory.local().localMiscRepository().getCircleSortType(102, 1))
    }

    @Test
    fun `C3 a post's topic tag opens that topic's posts`() {
        seed("""{"member":[${member(102)}],$posts}""")
        val detail = circleDetail(102)
        pageTexts(detail, 1, "笔记篇")
        // Post 3 sits in plate 1001, so it carries that topic's tag.
        tap(page(detail, 1), "#读书笔记")
        val topic = AppDriver.next(detail) as TopicDetailActivity
        val texts = pageTexts(topic, 1001, "笔记篇")
        assertFalse(texts.contains("第一篇"))
        waitText(topic, "读书笔记")
    }

    @Test
    fun `C4 the column tab lists the circle's columns and one opens its page`() {
        seed("""{"member":[${member(102)}]}""")
        val detail = circleDetail(102)
        tap(detail, "专栏")
        tap(detail, "小专栏")
        assertTrue(AppDriver.next(detail) is ClassDetailActivity)
    }

    // ---- C9–C11 renewing

    @Test
    fun `C9 renews from the expired banner once the test pays, then shows the circle again`() {
        seed("""{"member":[${member(102, expire = now - 10 * 86400)}]}""")
        val detail = circleDetail(102)
        waitText(detail, "你已过期 10 天")
        // The banner itself starts the renew page.
        tap(detail, R.id.cl_renew_hint)
        val renew = AppDriver.next(detail) as RenewCircleActivity
        waitText(renew, "79.00")
        // Set before the cashier confirms, so the order created there is paid.
        paidMode()
        tap(renew, R.id.btn_join)
        payOnCashier(renew)
        waitToast("续费成功")
        assertTrue(AppDriver.next(renew) is CircleDetailActivity)
        val m = row("member", "gid" to 102, "uid" to 10002)
        // Expired 10 days ago and then renewed, the new expiry must lie more than 300 days ahead.
        assertTrue(num(m["expireTime"])!!.toLong() > now + 300 * 86400)
        assertEquals("paid", row("order", "kind" to "renew")["status"])
    }

    @Test
    fun `C9 a renewal left unpaid keeps the renew page and the membership expired`() {
        seed("""{"member":[${member(102, expire = now - 10 * 86400)}]}""")
        val main = AppDriver.loggedIn()
        // Opened straight through UIHelper without the circle page; no pay mode is set, so the
        // order stays unpaid.
        UIHelper.gotoRenewCircleActivity(main, 102)
        val renew = AppDriver.next(main) as RenewCircleActivity
        waitText(renew, "79.00")
        tap(renew, R.id.btn_join)
        payOnCashier(renew)
        assertEquals("unpaid", row("order", "kind" to "renew")["status"])
        assertFalse(renew.isFinishing)
        assertNotEquals("续费成功", ShadowToast.getTextOfLatestToast())
    }

    // ---- C5–C7 searching and previewing

    @Test
    fun `C5 searches inside a circle across posts, files and members, opens a file and a member, keeps the keyword`() {
        // The attachment's file name is what the file tab lists, and user 10004's nickname is what
        // the user tab finds.
        seed("""{"member":[${member(102)}],"post":[${post(1, "读书计划", ",\"attachList\":[\"http://127.0.0.1/files/9_读书清单.pdf\"]")},
            ${post(2, "读书心得", ",\"isGood\":1")},${post(3, "随笔")}],"user":[{"uid":10004,"nickname":"读书人"}]}""")
        // A separate seed makes user 10004 a member of circle 102, so the member search can list
        // them.
        seed("""{"member":[${member(102, uid = 10004)}]}""")
        val search = innerSearch(circleDetail(102))
        // Two spaces count as blank: the screen shows its hint as a toast and searches nothing.
        search.findViewById<EditText>(R.id.et_search).setText("  ")
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索圈内帖子、文件和成员", ShadowToast.getTextOfLatestToast()) // a blank box shows its hint and searches nothing
        // The backend's state must show no search after the blank try.
        assertFalse(BackendStub.control("state?table=none", null).contains("search"))
        search.findViewById<EditText>(R.id.et_search).setText("读书")
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val pager = search.findViewById<ViewPager>(R.id.viewpager)
        // Taps tab i by its title, takes the matching fragment from the pager's adapter and waits
        // until its view shows the text; the titles list must keep the tabs' order.
        fun tab(i: Int, until: String): View {
            tap(search.findViewById<View>(R.id.tablayout), listOf("全部", "圈主", "精华", "问答", "文件", "用户")[i])
            val v = (pager.adapter as FragmentPagerAdapter).getItem(i)
            AppDriver.waitFor { v.view != null && textsOf(v.requireView()).any { it.contains(until) } }
            return v.requireView()
        }
        assertTrue(textsOf(tab(0, "读书计划")).any { it.contains("读书心得") })
        // Only post 2 is good, so the good tab lacks post 1.
        assertFalse(textsOf(tab(2, "读书心得")).any { it.contains("读书计划") })
        val files = tab(4, "读书清单")
        tap(files, textsOf(files).first { it.contains("读书清单") })
        assertTrue(AppDriver.next(search) is FileDownloadActivity)
        tap(tab(5, "读书人"), "读书人")
        assertTrue(AppDriver.next(search) is PublishListOthersActivity)
        // Only the real keyword is kept in the history; the blank try added none.
        assertEquals(listOf("读书"), RepositoryFactory.local().localMiscRepository().getCircleInnerSearchHistory(102))
    }

    private fun innerSearch(detail: CircleDetailActivity): CircleInnerSearchActivity {
        AppDriver.waitFor { detail.circleInfo != null }
        tap(detail, R.id.toolbar_menu_icon_v2)
        return AppDriver.next(detail) as CircleInnerSearchActivity
    }

    private fun pickDate(a: Activity, id: Int, y: Int, m: Int, d: Int) {
        tap(a, id)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are given from 1 here, while the dialog counts them from 0.
        picker.updateDate(y, m - 1, d)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the picker's listener so the chosen date reaches the screen before the next tap.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun byTime(detail: CircleDetailActivity): Activity = innerSearch(detail).let { tap(it, R.id.ll_special_search); AppDriver.next(it) }

    @Test
    fun `C6 searches a circle by date range, owner's essence only`() {
        seed("""{"member":[${member(102)}],$posts}""")
        val byTime = byTime(circleDetail(102))
        pickDate(byTime, R.id.ll_start_time, 2020, 1, 2)
        pickDate(byTime, R.id.ll_end_time, 2020, 1, 3)
        // Good posts only within the range: the result must hold post 2 and neither post 1 nor
        // post 3.
        tap(byTime, R.id.tv_only_essence)
        tap(byTime, R.id.tv_invite)
        val result = AppDriver.next(byTime) as CircleInnerSearchByTimeResultActivity
        waitText(result, "精华篇")
        assertFalse(AppDriver.texts(result).any { it == "第一篇" || it == "笔记篇" })
    }

    @Test
    fun `C6 a start after the end is refused`() {
        seed("""{"member":[${member(102)}]}""")
        val byTime = byTime(circleDetail(102))
        // Only the start is moved, to a year past the end the screen keeps, so the check refuses
        // before any search starts.
        pickDate(byTime, R.id.ll_start_time, 2030, 1, 1)
        tap(byTime, R.id.tv_invite)
        assertEquals("开始时间不能大于截止时间", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(byTime).nextStartedActivity)
    }

    @Test
    fun `C7 a preview link shows the post to a visitor, whose join button opens the join page`() {
        // Registers the share host, so the app takes links on it as its own.
        BackendStub.control("config/shareUrl", """{"value":{"url":"https://m.circle-app.example","allUrl":["https://m.circle-app.example"]}}""")
        // No membership is seeded: the logged-in user is a visitor of circle 102.
        seed("""{$posts}""")
        val main = AppDriver.loggedIn()
        // The part after the circle id names the post: 102-2 is post 2 of circle 102, whose title
        // the preview must show.
        AppLinkHelper.getInstance().receiveAppLink(main, "https://m.circle-app.example/preview/102-2")
        val preview = AppDriver.next(main) as DiscoverDetailActivity
        waitText(preview, "精华篇")
        tap(preview, R.id.tv_join)
        assertTrue(AppDriver.next(preview) is JoinCircleActivity)
        // Without a post part the link is refused with a toast.
        AppLinkHelper.getInstance().receiveAppLink(main, "https://m.circle-app.example/preview/102")
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast())
    }

    // ---- C8 joining

    private fun joinPage(gid: Int, link: String? = null): JoinCircleActivity {
        val main = AppDriver.loggedIn()
        if (link == null) UIHelper.gotoJoinCircleActivity(main, gid) else AppLinkHelper.getInstance().receiveAppLink(main, link)
        // The join button needs the circle's info, so the page is returned only once circleInfoB
        // has loaded.
        return (AppDriver.next(main) as JoinCircleActivity).also { AppDriver.waitFor { it.circleInfoB != null } }
    }

    @Test
    fun `C8 joins a free circle at once and lands on its page`() {
        // Circle 101 is free, so joining needs no cashier.
        val join = joinPage(101)
        tap(join, R.id.btn_join)
        tap(dialogView(join, "joinCircleDialog"), R.id.tv_join)
        assertTrue(AppDriver.next(join) is CircleDetailActivity)
        assertEquals(3, row("member", "gid" to 101, "uid" to 10002).int("role"))
    }

    @Test
    fun `C8 a paid circle goes through the cashier and joins once the test pays`() {
        val join = joinPage(102)
        // Circle 102's base price, before any coupon.
        waitText(join, "99.0元/年")
        tap(join, R.id.btn_join)
        paidMode()
        tap(dialogView(join, "joinCircleDialog"), R.id.tv_join)
        payOnCashier(join)
        waitToast("加入成功")
        assertTrue(AppDriver.next(join) is CircleDetailActivity)
        assertEquals("paid", row("order", "kind" to "join")["status"])
    }

    @Test
    fun `C8 a paid join left unpaid keeps the join page and no membership`() {
        val join = joinPage(102)
        tap(join, R.id.btn_join)
        tap(dialogView(join, "joinCircleDialog"), R.id.tv_join)
        payOnCashier(join)
        assertEquals("unpaid", row("order", "kind" to "join")["status"])
        assertFalse(join.isFinishing)
        // uid is read as text and matched by its start, whether the stored number prints as 10002
        // or 10002.0.
        assertTrue(rows("member").none { it["uid"].toString().startsWith("10002") })
    }

    @Test
    fun `C8 a circle that reviews applicants wants an application text, then files it`() {
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"审核圈","type":0,"joinVerify":1}]}""")
        val join = joinPage(103)
        waitText(join, "申请加入")
        tap(join, R.id.btn_join)
        val dialog = dialogView(join, "joinCircleDialog")
        tap(dialog, R.id.tv_join)
        // An empty application is refused with a toast and nothing is filed.
        assertEquals("请填写入圈申请", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.edt_join_circle_audit).setText("想一起读书")
        tap(dialog, R.id.tv_join)
        // The application is sent in the background, so the test waits for its row.
        AppDriver.waitFor { rows("apply").isNotEmpty() }
        assertEquals("想一起读书", row("apply", "gid" to 103)["remark"])
    }

    @Test
    fun `C8 a coupon link shows the coupon and joins at the lower price`() {
        BackendStub.control("config/shareUrl", """{"value":{"url":"https://m.circle-app.example","allUrl":["https://m.circle-app.example"]}}""")
        // Join coupon J20 worth 20, valid for the next 86400 seconds, for the first 50 joiners,
        // none used yet.
        seed("""{"coupon":[{"couponNo":"J20","gid":102,"kind":"join","couponTypeStr":"入圈优惠券","amount":20,"maxNum":50,"useNum":0,"startTime":$now,"endTime":${now + 86400}}]}""")
        val join = joinPage(102, "https://m.circle-app.example/ex-group/102?couponNo=J20")
        assertTrue(textsOf(dialogView(join, "JoinCircleCouponDialog")).containsAll(listOf("入圈优惠券", "前50名加入可用")))
        // 99 less the coupon's 20 gives 79, the price the order must carry.
        waitText(join, "79.0元/年")
        tap(join, R.id.btn_join)
        paidMode()
        tap(dialogView(join, "joinCircleDialog"), R.id.tv_join)
        payOnCashier(join)
        waitToast("加入成功")
        assertEquals(79.0, row("order", "kind" to "join").dbl("amount"), 0.001)
        // Paying uses one place of the coupon: useNum goes from 0 to 1.
        assertEquals(1, row("coupon", "couponNo" to "J20").int("useNum"))
    }

    @Test
    fun `C10 renews now from the circle's more page and shows it renewed`() {
        // Three days left: the more page offers to renew now.
        seed("""{"member":[${member(102, expire = now + 3 * 86400)}]}""")
        val more = circleMore(circleDetail(102))
        tap(more, R.id.cl_renew)
        val renewNow = AppDriver.next(more)
        waitText(renewNow, "未续费")
        tap(renewNow, R.id.btn_renewal)
        paidMode()
        // A hint dialog asks for confirmation before the cashier opens.
        tap(dialogView(renewNow, "normaHint"), R.id.btn_confirm)
        payOnCashier(renewNow)
        waitText(renewNow, "已续费")
        // Once renewed, the renew button is disabled.
        assertFalse(renewNow.findViewById<View>(R.id.btn_renewal).isEnabled)
    }

    @Test
    fun `C11 renews with a coupon from the circle page's coupon banner`() {
        // A renew coupon worth 20 held by user 10002 with status 1; after use it must read 2.
        seed("""{"member":[${member(102, expire = now + 3 * 86400)}],
            "coupon":[{"couponNo":"R20","gid":102,"uid":10002,"kind":"renew","amount":20,"status":1,"endTime":${now + 86400}}]}""")
        val detail = circleDetail(102)
        waitText(detail, "20元")
        // The coupon banner may start folded, so it is unfolded first.
        if (detail.findViewById<View>(R.id.cl_coupon).visibility != View.VISIBLE) tap(detail, R.id.tv_coupon_expand)
        tap(detail, R.id.cl_coupon)
        val coupon = AppDriver.next(detail)
        waitText(coupon, "原价79元")
        // 79 less the coupon's 20 gives 59.
        assertTrue(AppDriver.texts(coupon).any { it.startsWith("59元") })
        paidMode()
        tap(coupon, R.id.tv_renewal_btn)
        payOnCashier(coupon)
        waitToast("续费成功")
        assertEquals(59.0, row("order", "kind" to "renew").dbl("amount"), 0.001)
        assertEquals(2, row("coupon", "couponNo" to "R20").int("status"))
    }

    // ---- C12–C17 the circle's more page, leaving, owner applications, inviting, sharing

    @Test
    fun `C12 the more page lists a member's entries`() {
        seed("""{"member":[${member(102)}]}""")
        val more = circleMore(circleDetail(102))
        val texts = AppDriver.texts(more)
        assertTrue(texts.containsAll(listOf("读书会", "点击查看圈子资料", "主题", "圈子设置", "退出圈子", "举报")))
        // A plain member sees no invite entry.
        assertFalse(texts.contains("邀请"))
        tap(more, R.id.card_one)
        val profile = AppDriver.next(more) as JoinCircleActivity
        waitText(profile, "圈子资料")
        // Opened as the circle's profile, the join page hides its bottom bar.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.ll_bottom).visibility)
    }

    @Test
    fun `C13 leaves a circle after the confirm countdown and returns to the main screen`() {
        seed("""{"member":[${member(102)}]}""")
        val detail = circleDetail(102)
        val more = circleMore(detail)
        tap(more, R.id.tv_exit_circle)
        val dialog = dialogView(more, "ExitCircleHintDialog")
        val confirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        // The confirm button starts disabled while a countdown runs.
        assertFalse(confirm.isEnabled)
        // Moves the main looper's clock 16 seconds on; the countdown must have ended by then for
        // the button's text to change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals("确认退出圈子", confirm.text.toString())
        confirm.performClick()
        // Leaving closes both the more page and the circle page.
        AppDriver.waitFor { more.isFinishing && detail.isFinishing }
        assertEquals(6, row("member", "gid" to 102, "uid" to 10002).int("role"))
    }

    @Test
    fun `C14 the owner applies to dissolve the circle and the entry turns pending`() {
        // The second account owns circle 102, so the exit entry offers to dissolve it instead.
        val more = circleMore(circleDetail(102, "13700000000", "admin123"))
        assertEquals("申请解散圈子", more.findViewById<TextView>(R.id.tv_exit_circle).text.toString())
        tap(more, R.id.tv_exit_circle)
        tap(dialogView(more, "DeleteCircleHintDialog"), R.id.btn_confirm)
        waitText(more, "申请审核中")
        assertFalse(more.findViewById<View>(R.id.tv_exit_circle).isEnabled)
        assertEquals(0, row("circle", "gid" to 102).int("disbandGroupStatus"))
    }

    @Test
    fun `C15 the owner of a trial circle applies to make it formal`() {
        // A trial circle owned by 10001; removeTrialDes is the text its page shows for the trial.
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"试运营圈","type":0,"isTrial":1,"removeTrialDes":"试运营中"}]}""")
        val detail = circleDetail(103, "13700000000", "admin123")
        waitText(detail, "试运营中")
        tap(detail, R.id.tv_trial)
        val apply = AppDriver.next(detail)
        waitText(apply, "立即申请")
        tap(apply, R.id.tv_apply)
        waitToast("申请提交成功，请等待审核")
        assertEquals("申请审核中，请耐心等待", apply.findViewById<TextView>(R.id.tv_apply).text.toString())
        assertEquals(1, row("circle", "gid" to 103).int("removeTrialStatus"))
    }

    @Test
    fun `C16 the owner invites a guest, a code is made and handed to WeChat, which is not installed`() {
        val more = circleMore(circleDetail(102, "13700000000", "admin123"))
        tap(more, R.id.cl_invite)
        val invite = AppDriver.next(more)
        // Ten invitations are left by default; the next test sets the limit to 0.
        waitText(invite, "剩余10次邀请机会")
        tap(invite, R.id.tv_invite)
        // WeChat is not installed in the test environment, so sharing fails with a toast, yet one
        // invite code is still stored.
        waitToast("分享失败 微信未安装")
        assertEquals(1, rows("invite").size)
    }

    @Test
    fun `C16 with no invitations left the code's own toast shows`() {
        // No invitations left: the app refuses with its toast and stores no code.
        BackendStub.control("config/guestInviteLimit", """{"value":0}""")
        val more = circleMore(circleDetail(102, "13700000000", "admin123"))
        tap(more, R.id.cl_invite)
        val invite = AppDriver.next(more)
        waitText(invite, "剩余0次邀请机会")
        tap(invite, R.id.tv_invite)
        assertEquals("邀请嘉宾次数已用完", ShadowToast.getTextOfLatestToast())
        assertTrue(rows("invite").isEmpty())
    }

    @Test
    fun `C17 shares a circle, WeChat is not installed, the link is copied, a gift card can be bought`() {
        seed("""{"member":[${member(102)}]}""")
        val detail = circleDetail(102)
        AppDriver.waitFor { detail.circleInfo != null }
        tap(detail, R.id.tv_share)
        // The share dialog closes on each choice, so each try opens it again.
        tap(dialogView(detail, "ShareCircleDialog"), R.id.tv_share_wechat)
        waitToast("分享失败 微信未安装")
        tap(detail, R.id.tv_share)
        tap(dialogView(detail, "ShareCircleDialog"), R.id.tv_share_link)
        waitToast("已复制至剪贴板")
        val clip = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied link ends with the circle's path, the same form the coupon link of C8 uses.
        assertTrue(clip.primaryClip!!.getItemAt(0).text.endsWith("/ex-group/102"))
        tap(detail, R.id.tv_share)
        tap(dialogView(detail, "ShareCircleDialog"), "赠送礼品卡")
        assertTrue(AppDriver.next(detail) is BuyGiftCardActivity)
    }
}
