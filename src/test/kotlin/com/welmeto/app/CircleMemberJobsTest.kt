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
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.ui.activity.BuyGiftCardActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.CircleInnerSearchByTimeResultActivity
import com.welmeto.app.ui.activity.CircleMoreActivity
import com.welmeto.app.ui.activity.ClassDetailActivity
import com.welmeto.app.ui.activity.DiscoverDetailActivity
import com.welmeto.app.ui.activity.JoinCircleActivity
import com.welmeto.app.ui.activity.MainActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.RenewCircleActivity
import com.welmeto.app.ui.activity.TopicDetailActivity
import com.welmeto.app.ui.fragment.CircleDetailFragment
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
import java.time.Duration

/** Jobs C1–C17: circles as a member, from a login made through the app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class CircleMemberJobsTest {
    private val now = System.currentTimeMillis() / 1000

    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    // ---- seed data and stored state

    private fun seed(json: String) = BackendStub.control("seed", json)

    private fun member(gid: Int, expire: Long = now + 200 * 86400, uid: Int = 10002) =
        """{"gid":$gid,"uid":$uid,"role":3,"joinTime":${now - 100 * 86400},"expireTime":$expire}"""

    private fun post(cid: Int, content: String, extra: String = "") =
        """{"cid":$cid,"gid":102,"uid":10001,"type":1,"content":"$content","plateId":1,"time":${1577880000 + cid * 86400},"isDel":0,"isGood":0,"isTop":0,"replyStatus":0$extra}"""

    private val posts = """"post":[${post(1, "第一篇")},${post(2, "精华篇", ",\"isGood\":1")},${post(3, "笔记篇", ",\"plateId\":1001")}],
        "plate":[{"plateId":1001,"gid":102,"name":"读书笔记","isShow":1,"isCustom":1,"sort":3}]"""

    @Suppress("UNCHECKED_CAST")
    private fun rows(table: String): List<Map<String, Any?>> =
        (stubs.backend.unwrap(JsonParser().parse(BackendStub.control("state?table=$table", null))) as Map<String, Any?>)
            .let { (it["data"] as Map<String, Any?>)[table] as List<Map<String, Any?>> }

    private fun row(table: String, vararg kv: Pair<String, Any>) = rows(table).single { r -> kv.all { (k, v) -> stubs.backend.str(r[k]) == v.toString() } }

    // ---- driving the screens

    private fun textsOf(v: View): List<String> {
        if (v.visibility != View.VISIBLE) return emptyList()
        val own = if (v is TextView && v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()
        return own + if (v is ViewGroup) (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) } else emptyList()
    }

    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun waitText(a: Activity, text: String) = AppDriver.waitFor { AppDriver.texts(a).any { it.contains(text) } }

    /** Taps the text as a finger would: the nearest view at or above it that listens for clicks. */
    private fun tap(root: View, text: String) {
        AppDriver.waitFor { find(root, text) != null }
        var v = find(root, text)!!
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun waitToast(text: String) = AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == text }

    private fun waitFor(a: Activity, cond: () -> Boolean) = AppDriver.waitFor(cond = cond).also { shadowOf(Looper.getMainLooper()).idle() }

    /** Logs in through the app, then opens the circle's page as UIHelper does from the circle list. */
    private fun circleDetail(gid: Int, phone: String = "13800000000", password: String = "secret1"): CircleDetailActivity {
        val main = AppDriver.loggedIn(phone, password)
        UIHelper.gotoCircleDetailActivity(main, gid)
        return AppDriver.next(main) as CircleDetailActivity
    }

    /** The post page of one tab (plate) of a circle or topic page. */
    private fun page(a: Activity, plateId: Int): View {
        var v: View? = null
        AppDriver.waitFor {
            v = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CircleDetailFragment>()
                .firstOrNull { (it.arguments!!.getSerializable("plateB") as PlateB).plateId == plateId }?.view
            v != null
        }
        return v!!
    }

    private fun pageTexts(a: Activity, plateId: Int, until: String): List<String> {
        AppDriver.waitFor { textsOf(page(a, plateId)).contains(until) }
        return textsOf(page(a, plateId))
    }

    private fun dialogView(a: Activity, tag: String) = AppDriver.dialog(a, tag)

    /** The cashier: Alipay is chosen by default; confirming creates the order and hands it to the Alipay stand-in. */
    private fun payOnCashier(from: Activity) {
        val cashier = AppDriver.next(from) as PaymentTypeSelectActivity
        tap(cashier, R.id.tv_confirm)
        AppDriver.waitFor { cashier.isFinishing }
    }

    private fun paidMode() = BackendStub.control("pay", """{"mode":"paid"}""")

    private fun circleMore(detail: CircleDetailActivity): CircleMoreActivity {
        AppDriver.waitFor { detail.circleInfo != null }
        tap(detail, R.id.toolbar_menu_icon)
        return AppDriver.next(detail) as CircleMoreActivity
    }

    // ---- C1–C4 browsing

    @Test
    fun `C1 opens a circle, shows its topics and tabs, and browses posts by tab`() {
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
        assertTrue(AppDriver.texts(detail).any { it.endsWith("前可享受续费优惠价") })
        AppDriver.waitFor { detail.findViewById<View>(R.id.ll_ask_member).visibility == View.VISIBLE }
        tap(detail, R.id.ll_ask_member)
        assertEquals("续费后才能参与圈内互动", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `C2 sorts a circle's posts by latest reply and keeps the choice for the circle`() {
        seed("""{"member":[${member(102)}],$posts,"comment":[{"comId":1,"cid":1,"gid":102,"uid":10002,"parentId":0,"rootId":1,"content":"顶","time":${now},"isDel":0}]}""")
        val detail = circleDetail(102)
        assertEquals(listOf("笔记篇", "精华篇", "第一篇"), pageTexts(detail, 1, "第一篇").filter { it.endsWith("篇") && it.length == 3 })
        tap(page(detail, 1), "最新帖子")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tv_reply_time).performClick()
        AppDriver.waitFor { textsOf(page(detail, 1)).filter { it.endsWith("篇") && it.length == 3 }.firstOrNull() == "第一篇" }
        assertTrue(textsOf(page(detail, 1)).contains("最新回复"))
        assertEquals(2, RepositoryFactory.local().localMiscRepository().getCircleSortType(102, 1))
    }

    @Test
    fun `C3 a post's topic tag opens that topic's posts`() {
        seed("""{"member":[${member(102)}],$posts}""")
        val detail = circleDetail(102)
        pageTexts(detail, 1, "笔记篇")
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
        tap(detail, R.id.cl_renew_hint)
        val renew = AppDriver.next(detail) as RenewCircleActivity
        waitText(renew, "79.00")
        paidMode()
        tap(renew, R.id.btn_join)
        payOnCashier(renew)
        waitToast("续费成功")
        assertTrue(AppDriver.next(renew) is CircleDetailActivity)
        val m = row("member", "gid" to 102, "uid" to 10002)
        assertTrue(stubs.backend.num(m["expireTime"])!!.toLong() > now + 300 * 86400)
        assertEquals("paid", row("order", "kind" to "renew")["status"])
    }

    @Test
    fun `C9 a renewal left unpaid keeps the renew page and the membership expired`() {
        seed("""{"member":[${member(102, expire = now - 10 * 86400)}]}""")
        val main = AppDriver.loggedIn()
        UIHelper.gotoRenewCircleActivity(main, 102)
        val renew = AppDriver.next(main) as RenewCircleActivity
        waitText(renew, "79.00")
        tap(renew, R.id.btn_join)
        payOnCashier(renew)
        assertEquals("unpaid", row("order", "kind" to "renew")["status"])
        assertFalse(renew.isFinishing)
        assertNotEquals("续费成功", ShadowToast.getTextOfLatestToast())
    }
}
