package com.welmeto.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.WaitAuditCircleActivity
import com.welmeto.app.ui.activity.WebViewActivity
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import com.pelvovel.universalib.origin.view.BaseFragment
import com.welmeto.app.ui.fragment.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class MainTabsJobsTest {
    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    private fun seed(json: String) = BackendStub.control("seed", json)
    private fun config(name: String, value: String) = BackendStub.control("config/$name", "{\"value\":$value}")
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)?.isShown == true
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun state(table: String) = BackendStub.control("state", "{\"table\":\"$table\"}")
    private fun calls() = state("none").substringAfter("\"calls\":").substringBefore("]")
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Taps the text as a user would: the nearest view (itself or a parent) that listens for clicks. */
    private fun tap(a: Activity, text: String) {
        var found: View? = null
        fun walk(v: View) {
            if (found != null || !v.isShown) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        AppDriver.waitFor { walk(a.window.decorView); found != null }
        var v: View = found!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** My account (10002) is a member of both seeded circles; a post in 读书会 is new to me. */
    private fun joinSeededCircles() = seed("""{"member":[{"gid":101,"uid":10002,"role":3,"joinTime":1},{"gid":102,"uid":10002,"role":3,"joinTime":2}],
        "post":[{"gid":102,"uid":10001,"content":"本周共读","time":100,"type":1}]}""")

    @Test
    fun `B1 main screen switches its four tabs and shows the unread dot`() {
        seed("""{"notice":[{"uid":10002,"title":"圈子通知","content":"你好","readStatus":0,"createTime":1}]}""")
        val main = AppDriver.loggedIn()
        AppDriver.waitFor { shown(main, R.id.view_notification) }
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        click(main, R.id.tvMe)
        AppDriver.waitFor { "设置" in AppDriver.texts(main) }
        val fm = (main as FragmentActivity).supportFragmentManager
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
        shadowOf(nm).setNotificationsEnabled(false)
        val main = AppDriver.loggedIn()
        for (title in listOf("公告", "通知一", "通知二")) {
            var d: View? = null
            AppDriver.waitFor { AppDriver.dialog(main, "AgreementNoticeDialog").also { d = it }.findViewById<TextView>(R.id.tv_title).text.toString() == title }
            d!!.findViewById<View>(R.id.tv_agree).performClick()
        }
        val update = AppDriver.dialog(main, "updateHint")
        assertEquals("v1.4.0.0", update.findViewById<TextView>(R.id.tv_version).text.toString())
        update.findViewById<View>(R.id.iv_close).performClick()
        val ad = AppDriver.dialog(main, "ImageDialog")
        ad.findViewById<View>(R.id.iv_image).performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        ad.findViewById<View>(R.id.iv_close).performClick()
        AppDriver.dialog(main, "openNotificationDialog")
    }

    @Test
    fun `B3 my circle list shows my circles, unread counts and the notice bar`() {
        joinSeededCircles()
        config("circleListNotice", """{"id":5,"title":"本周活动"}""")
        val main = AppDriver.loggedIn()
        AppDriver.waitFor { AppDriver.texts(main).containsAll(listOf("新手帮助", "读书会", "本周活动")) }
        val rv = main.findViewById<RecyclerView>(R.id.mRecyclerView)
        AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_notification)?.isShown == true }
        tap(main, "读书会")
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(CircleDetailActivity::class.java.name, detail.component!!.className)
        AppDriver.waitFor { "P /api/usermsg/group/read" in calls() }
        tap(main, "本周活动")
        assertEquals(WebViewActivity::class.java.name, started(main))
    }

    @Test
    fun `B3 a circle still under review only says so`() {
        seed("""{"circle":[{"gid":103,"ownerUid":10002,"name":"新圈子","verifyStatus":0}]}""")
        val main = AppDriver.loggedIn()
        tap(main, "新圈子")
        assertEquals("圈子审核中，请耐心等待", ShadowToast.getTextOfLatestToast())
        assertEquals(null, started(main))
    }

    @Test
    fun `B4 dragging a circle to another place stores the new order`() {
        joinSeededCircles()
        val main = AppDriver.loggedIn()
        val rv = main.findViewById<RecyclerView>(R.id.mRecyclerView)
        AppDriver.waitFor { rv.adapter!!.itemCount == 3 && rv.findViewHolderForAdapterPosition(1) != null }
        val from = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val to = rv.findViewHolderForAdapterPosition(1)!!.itemView
        val x = from.left + 5f
        val y = from.top + 5f
        fun touch(action: Int, dx: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + dx, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        for (step in 1..4) touch(MotionEvent.ACTION_MOVE, (to.left - from.left) * step / 4f)
        touch(MotionEvent.ACTION_UP, (to.left - from.left).toFloat())
        AppDriver.waitFor { "P /api/user/group/sort/modify" in calls() }
        AppDriver.waitFor { state("member").let { it.indexOf("\"gid\":102,\"uid\":10002,\"role\":3,\"joinTime\":2,\"sortIndex\":1") > 0 } }
    }

    @Test
    fun `B5 circles awaiting approval open their own list`() {
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"审核圈","joinVerify":1}],
            "apply":[{"gid":102,"uid":10002,"verifyStatus":0,"time":1},{"gid":103,"uid":10002,"verifyStatus":0,"time":2}]}""")
        val main = AppDriver.loggedIn()
        AppDriver.waitFor { shown(main, R.id.ll_wait_audit_circle) }
        click(main, R.id.ll_wait_audit_circle)
        val wait = AppDriver.next(main)
        assertTrue(wait is WaitAuditCircleActivity)
        AppDriver.waitFor { AppDriver.texts(wait).containsAll(listOf("待审批的圈子", "读书会", "审核圈", "官方小助手")) }
    }
}
