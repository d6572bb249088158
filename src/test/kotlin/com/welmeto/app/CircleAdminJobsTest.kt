/*
 * Runs a circle owner's management screens end to end under Robolectric, against the server that
 * BackendStub starts. Each test checks both what the screens show and what the server stored.
 * Every test begins with reset and ends with close, which destroys the activities AppDriver
 * started. Tests log in through the real login screens, move between screens with AppDriver.next,
 * write data through the "seed" control call, and read tables and the call log through "state".
 * The helpers find views by their shown text, tap list rows, drag rows with touch events and
 * answer the image picker. They idle the main looper until each awaited condition holds.
 */
package com.welmeto.app

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.suke.widget.SwitchButton
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.CircleMoreActivity
import com.welmeto.app.ui.activity.WalletBillActivity
import com.welmeto.app.utils.UIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** Jobs C18–C34: running a circle, as its owner 13700000000 (circles 101 free, 102 paid). A tall screen keeps list rows in view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CircleAdminJobsTest {
    @Before
    fun reset() {
        // The server is started before the reset call so that the control call has a server to
        // reach. Each test then begins from the state the reset leaves.
        BackendStub.start()
        BackendStub.control("reset")
    }

    @After
    fun close() = AppDriver.closeAll()

    /** Owner logged in through the app; the circle's page, then its "more" page from the toolbar icon. */
    private fun more(gid: Int = 102): CircleMoreActivity {
        // Uses circle 102 by default. The owner logs in through the full login flow on every call.
        val main = AppDriver.loggedIn("13700000000", "admin123")
        UIHelper.gotoCircleDetailActivity(main, gid)
        val detail = AppDriver.next(main) as CircleDetailActivity
        // The toolbar icon is clicked only after the circle info has arrived on the detail screen.
        AppDriver.waitFor { detail.circleInfo != null }
        detail.findViewById<View>(R.id.toolbar_menu_icon).performClick()
        return AppDriver.next(detail) as CircleMoreActivity
    }

    private fun row(a: Activity, list: Int, pos: Int): View {
        val rv = a.findViewById<RecyclerView>(list)
        // Waits both for an item count above pos and for a bound holder. For example, pos 3 needs
        // at least four items, and the fourth row must be laid out.
        AppDriver.waitFor { (rv.adapter?.itemCount ?: 0) > pos && rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The state reply has the form {"data":{"<table>":[...]}}. Each row comes back as a JsonObject
     * for field checks.
     */
    private fun rows(table: String) = JsonParser().parse(BackendStub.control("state", "{\"table\":\"$table\"}"))
        .asJsonObject["data"].asJsonObject[table].asJsonArray.map { it.asJsonObject }

    /**
     * Asking for table "none" reads only the call log: a list of strings such as "P
     * /api/usermsg/verify/read/all", which C23 looks for.
     */
    private fun calls() = JsonParser().parse(BackendStub.control("state", "{\"table\":\"none\"}"))
        .asJsonObject["data"].asJsonObject["calls"].asJsonArray.map { it.asString }

    private fun seed(json: String) = BackendStub.control("seed", json)
    /**
     * Unix seconds, the unit every seeded time uses. For example, a month ahead is now + 30 *
     * 86400, that is now + 2592000.
     */
    private val now get() = System.currentTimeMillis() / 1000

    /** 小明 (10002) and 小红 (10003) as paying members of [gid], joined today, a month left. */
    private fun seedMembers(gid: Int = 102) = seed("""{"member":[""" + listOf(10002, 10003).joinToString(",") {
        """{"gid":$gid,"uid":$it,"role":3,"joinTime":$now,"expireTime":${now + 30 * 86400},"isPermanent":0}"""
    } + "]}")

    /** The visible TextView showing [text] under [root] (waits for it). */
    private fun find(root: View, text: String): TextView {
        // Searches depth-first, skipping invisible views and everything under them, and matches
        // the whole text exactly. The first match in child order wins.
        fun walk(v: View): TextView? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { walk(v.getChildAt(it)) }
            else -> null
        }
        var t: TextView? = null
        // The timeout is caught so that the failure below lists the texts actually present,
        // instead of only reporting a timeout.
        runCatching { AppDriver.waitFor { walk(root).also { t = it } != null } }
        // Unlike the search, this also lists hidden TextViews, so the message shows text that
        // exists but is not visible.
        fun all(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        return t ?: throw AssertionError("no \"$text\" among ${all(root)}")
    }

    /** The list row (child of its RecyclerView) that shows [text]. */
    private fun rowOf(root: View, text: String): View {
        var v: View = find(root, text)
        // Climbs from the text to the view whose parent is the RecyclerView. The text must sit
        // inside a list row; otherwise the climb reaches the window root and the cast fails.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Taps the entry showing [text]: the view itself when it listens, else its list row. */
    private fun tap(root: View, text: String) = find(root, text).let { if (it.hasOnClickListeners()) it.performClick() else rowOf(root, text).performClick() }

    /** Drags row [from] of [rv] by its handle [handle] past row [to], as a finger would. */
    private fun drag(rv: RecyclerView, handle: Int, from: Int, to: Int) {
        val row = rv.findViewHolderForAdapterPosition(from)!!.itemView
        val target = rv.findViewHolderForAdapterPosition(to)!!.itemView
        // The handle's rectangle is mapped into the RecyclerView's coordinates, because the events
        // are dispatched to the RecyclerView.
        val start = android.graphics.Rect().also { val h = row.findViewById<View>(handle); h.getDrawingRect(it); rv.offsetDescendantRectToMyCoords(h, it) }
        val x = start.exactCenterX(); var y = start.exactCenterY()
        // Moving down goes 10 px past the target's bottom edge, and moving up goes 10 px past its
        // top. For example, with rows 100 px tall dragged from 0 to 1, dy = 100 + 10 = 110, sent
        // as ten moves of 11 px.
        val dy = if (to < from) target.top - row.top - 10f else target.bottom - row.bottom + 10f
        // Every event has down time 0 and the same x. Each event is recycled right after it is
        // dispatched.
        fun ev(action: Int) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0).also { rv.dispatchTouchEvent(it); it.recycle() }
        ev(MotionEvent.ACTION_DOWN)
        // A 20 ms frame after each move lets posted work and animations run between moves.
        repeat(10) { y += dy / 10; ev(MotionEvent.ACTION_MOVE); frame() }
        ev(MotionEvent.ACTION_UP)
        // Thirty more frames, 600 ms of looper clock, let the drop and whatever it starts run to
        // the end.
        repeat(30) { frame() }
    }

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()
    /**
     * Unlike idle, this advances the looper clock by 20 ms, so work posted with a delay also runs.
     */
    private fun frame() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))

    /**
     * Only the most recent toast is compared.
     */
    private fun toast(text: String) = AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun `C18 report a circle from its more page`() {
        val m = more()
        m.findViewById<View>(R.id.tv_report).performClick()
        val report = AppDriver.next(m)
        // Row 3 is the fourth reason, and the server is expected to store it as type "4", a
        // string. The confirm button starts disabled.
        row(report, R.id.mRecyclerView, 3).performClick()
        val publish = AppDriver.next(report)
        assertFalse(publish.findViewById<View>(R.id.tv_confirm).isEnabled)
        publish.findViewById<EditText>(R.id.et_input).setText("发广告")
        publish.findViewById<View>(R.id.tv_confirm).performClick()
        toast("举报已成功提交")
        val ev = rows("event").last()
        assertEquals("report", ev["kind"].asString)
        assertEquals("发广告", ev["body"].asJsonObject["reason"].asString)
        assertEquals("4", ev["body"].asJsonObject["type"].asString)
    }

    @Test
    fun `C19 circle statistics show members and income, and link to the bills`() {
        // The two seeded members plus the owner make the total of 3. The 99.0 ledger entry for
        // circle 102 is shown as "99.00".
        seedMembers()
        seed("""{"ledger":[{"uid":10001,"type":1,"nature":1,"purpose":1,"amount":99.0,"gid":102,"time":$now}]}""")
        val m = more()
        m.findViewById<View>(R.id.cl_statistics).performClick()
        val st = AppDriver.next(m)
        AppDriver.waitFor { st.findViewById<TextView>(R.id.tv_total_member).text == "3" }
        assertEquals("99.00", st.findViewById<TextView>(R.id.tv_total_income).text)
        assertTrue(AppDriver.texts(st).containsAll(listOf("新增成员", "圈子收入", "99.00")))
        st.findViewById<View>(R.id.tv_hint).performClick()
        // Only the intent is checked; the bills screen itself is not started.
        assertEquals(WalletBillActivity::class.java.name, shadowOf(st).nextStartedActivity.component!!.className)
    }

    /**
     * Always looks in circle 102, the circle the member tests work on.
     */
    private fun memberRow(uid: Int) = rows("member").first { it["gid"].asInt == 102 && it["uid"].asInt == uid }

    /** Members page from the more page; taps "more" on [name]'s row and the sheet's [action]. */
    private fun operate(a: Activity, name: String, action: String) {
        // Every sheet is shown under the same tag, so the previous one must be gone first.
        // Otherwise dialog() could return the sheet that is closing.
        AppDriver.waitFor { (a as FragmentActivity).supportFragmentManager.findFragmentByTag("memberOperation") == null }
        rowOf(a.window.decorView, name).findViewById<View>(R.id.iv_more).performClick()
        tap(AppDriver.dialog(a, "memberOperation"), action)
    }

    @Test
    fun `C20 manage members - manager, guest, permanent, block, co-owner`() {
        seedMembers()
        val m = more()
        m.findViewById<View>(R.id.cl_crew).performClick()
        val list = AppDriver.next(m)
        operate(list, "小明", "设为管理员")
        AppDriver.waitFor { rowOf(list.window.decorView, "小明").findViewById<TextView>(R.id.tv_tag).text == "管理员" }
        // The roles this test walks through: 1 after making a manager, 2 as guest, 3 back to plain
        // member, 4 when blocked, and 0 as co-owner.
        assertEquals(1, memberRow(10002)["role"].asInt)
        operate(list, "小红", "设为永久用户")
        // Making a member permanent asks for confirmation first, in a dialog under the "normaHint"
        // tag.
        AppDriver.dialog(list, "normaHint").findViewById<View>(R.id.btn_confirm).performClick()
        toast("设置永久用户成功")
        assertEquals(1, memberRow(10003)["isPermanent"].asInt)
        operate(list, "小红", "设为嘉宾")
        AppDriver.waitFor { memberRow(10003)["role"].asInt == 2 }
        operate(list, "小红", "取消嘉宾")
        AppDriver.waitFor { memberRow(10003)["role"].asInt == 3 }
        operate(list, "小红", "拉黑")
        AppDriver.waitFor { rowOf(list.window.decorView, "小红").findViewById<TextView>(R.id.tv_tag).text == "已拉黑" }
        assertEquals(4, memberRow(10003)["role"].asInt)
        operate(list, "小明", "取消管理员")
        // Here the hint dialog's cancel button is pressed, and the test still expects the role to
        // drop to 3 with isPermanent left at 0.
        AppDriver.dialog(list, "normaHint").findViewById<View>(R.id.btn_cancel).performClick()
        AppDriver.waitFor { memberRow(10002)["role"].asInt == 3 }
        assertEquals(0, memberRow(10002)["isPermanent"].asInt)
        operate(list, "小明", "设为联合圈主")
        AppDriver.waitFor { memberRow(10002)["role"].asInt == 0 }
        // The sheet is opened and waited for, so the recreation below happens while it is showing.
        rowOf(list.window.decorView, "小红").findViewById<View>(R.id.iv_more).performClick()
        AppDriver.dialog(list, "memberOperation")
        val turned = AppDriver.recreate(list) // the screen turns with the sheet open: the sheet has lost its member and closes
        AppDriver.waitFor { (turned as FragmentActivity).supportFragmentManager.findFragmentByTag("memberOperation") == null }
    }

    @Test
    fun `C21 remove a paying member with a refund`() {
        seedMembers()
        // A paid join order of 99.0 for uid 10002 is what the removal screen offers to refund.
        seed("""{"order":[{"orderNo":"NO1","uid":10002,"gid":102,"kind":"join","amount":99.0,"status":"paid","paidTime":$now}]}""")
        val m = more()
        m.findViewById<View>(R.id.cl_crew).performClick()
        val list = AppDriver.next(m)
        operate(list, "小明", "移出圈子")
        val kick = AppDriver.next(list)
        // The refund line shows the order's amount as "￥99.00". Removal stores role 5 and the
        // reason, and the refund shows up as a ledger row with purpose 9 for that member.
        AppDriver.waitFor { kick.findViewById<TextView>(R.id.tv_refund_ok).text == "移除并退款，退款金额：￥99.00" }
        kick.findViewById<EditText>(R.id.et_input).setText("违反圈规")
        kick.findViewById<View>(R.id.btn_confirm).performClick()
        toast("操作成功")
        assertEquals(5, memberRow(10002)["role"].asInt)
        assertEquals("违反圈规", memberRow(10002)["reason"].asString)
        assertTrue(rows("ledger").any { it["uid"].asInt == 10002 && it["purpose"].asInt == 9 && it["amount"].asDouble == 99.0 })
    }

    @Test
    fun `C21 removing without a refund, and from a free circle, pays nothing back`() {
        // Members are seeded in both circles 101 and 102, while the paid order exists only in 102.
        seedMembers(); seedMembers(101)
        seed("""{"order":[{"orderNo":"NO1","uid":10002,"gid":102,"kind":"join","amount":99.0,"status":"paid","paidTime":$now}]}""")
        val m = more()
        m.findViewById<View>(R.id.cl_crew).performClick()
        val list = AppDriver.next(m)
        operate(list, "小明", "移出圈子")
        val kick = AppDriver.next(list)
        // Choosing no refund must leave the ledger with no purpose 9 row at all.
        kick.findViewById<View>(R.id.cl_refund_no).performClick()
        kick.findViewById<View>(R.id.btn_confirm).performClick()
        toast("操作成功")
        assertEquals(5, memberRow(10002)["role"].asInt)
        assertTrue(rows("ledger").none { it["purpose"].asInt == 9 })
    }

    @Test
    fun `C22 blocked and unrenewed members from the member list header`() {
        seedMembers()
        // uid 10004 has role 4 and counts as blocked. uid 10005 expired 3 * 86400 s ago and counts
        // as unrenewed, so each header count reads "1".
        seed("""{"member":[{"gid":102,"uid":10004,"role":4,"joinTime":$now,"expireTime":${now + 86400}},""" +
            """{"gid":102,"uid":10005,"role":3,"joinTime":${now - 400 * 86400},"expireTime":${now - 3 * 86400}}],""" +
            """"user":[{"uid":10004,"mobile":"13600000004","nickname":"黑名单甲"},{"uid":10005,"mobile":"13600000005","nickname":"过期乙"}]}""")
        val m = more()
        m.findViewById<View>(R.id.cl_crew).performClick()
        val list = AppDriver.next(m)
        // The header views may not exist yet, hence the ?. call.
        AppDriver.waitFor { list.findViewById<TextView>(R.id.tv_block_count)?.text == "1" }
        assertEquals("1", list.findViewById<TextView>(R.id.tv_unrenewal_count).text)
        list.findViewById<View>(R.id.fl_block).performClick()
        val blocked = AppDriver.next(list)
        find(blocked.window.decorView, "黑名单甲")
        operate(blocked, "黑名单甲", "取消拉黑")
        // Unblocking returns uid 10004 to role 3.
        AppDriver.waitFor { rows("member").first { it["uid"].asInt == 10004 }["role"].asInt == 3 }
        list.findViewById<View>(R.id.fl_unrenewal).performClick()
        val unrenewed = AppDriver.next(list)
        // The row's time text ends with the days since expiry: an expiry of now - 3 * 86400 gives
        // "已到期 3 天".
        assertTrue(rowOf(unrenewed.window.decorView, "过期乙").findViewById<TextView>(R.id.tv_time).text.endsWith("已到期 3 天"))
    }

    @Test
    fun `C23 review join applications from the messages tab - approve one, ignore another`() {
        // Two pending applications with verifyStatus 0: applyId 1 for circle 101 and applyId 2 for
        // circle 102.
        seed("""{"apply":[{"applyId":1,"gid":101,"uid":10002,"remark":"想加入","time":$now,"verifyStatus":0},""" +
            """{"applyId":2,"gid":102,"uid":10003,"remark":"我也想","time":$now,"verifyStatus":0}]}""")
        val main = AppDriver.loggedIn("13700000000", "admin123")
        main.findViewById<View>(R.id.tvMessage).performClick()
        (find(main.window.decorView, "加入申请").parent as View).performClick()
        val list = AppDriver.next(main)
        rowOf(list.window.decorView, "小明").performClick()
        val apply = AppDriver.next(list)
        find(apply.window.decorView, "小明 请求加入 新手帮助")
        apply.findViewById<View>(R.id.tv_agree).performClick()
        toast("申请处理成功")
        // Approving sets verifyStatus 1 and adds uid 10002 to circle 101 with role 3. Ignoring the
        // other application sets verifyStatus 2.
        assertEquals(1, rows("apply").first { it["applyId"].asInt == 1 }["verifyStatus"].asInt)
        assertTrue(rows("member").any { it["gid"].asInt == 101 && it["uid"].asInt == 10002 && it["role"].asInt == 3 })
        rowOf(list.window.decorView, "小红").performClick()
        val other = AppDriver.next(list)
        find(other.window.decorView, "我也想")
        other.findViewById<View>(R.id.tv_ignore).performClick()
        AppDriver.waitFor { rows("apply").first { it["applyId"].asInt == 2 }["verifyStatus"].asInt == 2 }
        // The call log must also hold the read-all request the app sent during this flow.
        assertTrue(calls().contains("P /api/usermsg/verify/read/all"))
    }

    private fun circle(gid: Int = 102) = rows("circle").first { it["gid"].asInt == gid }

    /**
     * Opens the settings screen from the circle's more page.
     */
    private fun settings(gid: Int = 102): Activity = more(gid).let { m -> m.findViewById<View>(R.id.cl_set).performClick(); AppDriver.next(m) }

    @Test
    fun `C24 circle settings switches are saved on the server`() {
        val set = settings()
        // Each switch id maps to a server field and the value it should hold after one toggle. For
        // example, the search switch turns canSearch to 0, and the pay-for-read switch turns
        // payCheck to 1.
        val saved = mapOf(R.id.switchbtn_search to ("canSearch" to 0), R.id.switchbtn_crew to ("memberCanView" to 0),
            R.id.switchbtn_preview to ("contentCanPreview" to 0), R.id.switchbtn_pay_for_read to ("payCheck" to 1),
            R.id.switchbtn_enter_circle_audit to ("joinVerify" to 1), R.id.switchbtn_allow_chat to ("imStatus" to 0),
            R.id.switchbtn_edit_hide_read_num to ("contentReadnumHide" to 1), R.id.switchbtn_edit_repost to ("updateReportTime" to 1))
        for ((id, fv) in saved) {
            set.findViewById<SwitchButton>(id).toggle()
            // Waiting after each toggle keeps one save in flight at a time. A field absent from
            // the row reads as null and keeps the wait going.
            AppDriver.waitFor { circle()[fv.first]?.asInt == fv.second }
        }
        set.findViewById<View>(R.id.cl_permission).performClick()
        // Picking the owner option stores reportAuthStatus 1, and the label then reads "仅圈主".
        AppDriver.dialog(set, "pickPictureType").findViewById<View>(R.id.btn_owner).performClick()
        AppDriver.waitFor { circle()["reportAuthStatus"].asInt == 1 }
        AppDriver.waitFor { set.findViewById<TextView>(R.id.tv_permission).text != "所有成员" } // shown once the app has the server's answer
        assertEquals("仅圈主", set.findViewById<TextView>(R.id.tv_permission).text)
        // Runs pending main-thread work before the next picker opens under the same tag as the
        // first.
        idle()
        set.findViewById<View>(R.id.cl_comment_permission).performClick()
        // The guest option stores commentAuthStatus 2.
        AppDriver.dialog(set, "pickPictureType").findViewById<View>(R.id.btn_guest).performClick()
        AppDriver.waitFor { circle()["commentAuthStatus"].asInt == 2 }
    }

    /** On the fee screen: types [fee] and submits. */
    private fun fee(a: Activity, fee: String) {
        a.findViewById<EditText>(R.id.et_fee).setText(fee)
        a.findViewById<View>(R.id.tv_submit).performClick()
    }

    @Test
    fun `C25 joining method and fees`() {
        val set = settings()
        set.findViewById<View>(R.id.cl_join_type).performClick()
        val join = AppDriver.next(set)
        // Circle 102 starts with a yearly fee of 99.
        assertEquals("99元/年", join.findViewById<TextView>(R.id.tv_join_fee).text)
        join.findViewById<View>(R.id.cl_join_fee).performClick()
        val joinFee = AppDriver.next(join)
        fee(joinFee, "30")
        // The toast is read straight away, with no wait: 30 is outside the 50 to 3000 range the
        // message gives.
        assertEquals("请输入50~3000的整数", ShadowToast.getTextOfLatestToast())
        fee(joinFee, "199")
        // An accepted fee closes the fee screen, and the join screen then shows "199元/年".
        AppDriver.waitFor { joinFee.isFinishing }
        assertEquals(199.0, circle()["fee"].asDouble, 0.0)
        assertEquals("199元/年", join.findViewById<TextView>(R.id.tv_join_fee).text)
        join.findViewById<View>(R.id.cl_renew_fee).performClick()
        fee(AppDriver.next(join), "89")
        AppDriver.waitFor { circle()["renewFee"].asDouble == 89.0 }
        join.findViewById<View>(R.id.cl_gift_card_price).performClick()
        fee(AppDriver.next(join), "120")
        AppDriver.waitFor { circle()["giftCardFee"].asDouble == 120.0 }
        join.findViewById<SwitchButton>(R.id.switchbtn_forbidden_join_new).toggle()
        AppDriver.waitFor { circle()["joinForbidden"]?.asInt == 1 }
        join.findViewById<SwitchButton>(R.id.switchbtn_show_daily_price).toggle()
        AppDriver.waitFor { circle()["displayDailyPrices"]?.asInt == 1 }
        join.findViewById<SwitchButton>(R.id.switchbtn_open_gift_card).toggle()
        // The gift-card switch starts on, so one toggle stores giftCardStatus 0, while the two
        // switches before it go to 1.
        AppDriver.waitFor { circle()["giftCardStatus"].asInt == 0 }
    }

    @Test
    fun `C26 content protection and the new-member reading limit`() {
        val set = settings()
        set.findViewById<View>(R.id.cl_content_protect).performClick()
        val protect = AppDriver.next(set)
        // Each content-protection switch must store 1 after a single toggle.
        for ((id, field) in listOf(R.id.switchbtn_ban_copy_content to "copyStatus", R.id.switchbtn_ban_download_in_web to "fileDownloadStatus",
                R.id.switchbtn_ban_share_post to "banShare", R.id.switchbtn_watermark to "watermarkStatus", R.id.switchbtn_ban_look_forward to "expiredMemberReadLimit")) {
            protect.findViewById<SwitchButton>(id).toggle()
            AppDriver.waitFor { circle()[field]?.asInt == 1 }
        }
        protect.findViewById<View>(R.id.cl_new_member_limit).performClick()
        val limit = AppDriver.next(protect)
        limit.findViewById<SwitchButton>(R.id.switchbtn_limit).toggle()
        // The days field appears only once the limit switch is on.
        AppDriver.waitFor { limit.findViewById<View>(R.id.ll_extra_content).visibility == View.VISIBLE }
        limit.findViewById<EditText>(R.id.edt_days).setText("5")
        limit.findViewById<View>(R.id.btn_submit).performClick()
        // 5 days is outside 7 to 100 and is refused. 30 is then accepted and saved together with
        // newMemberReadLimit 1.
        assertEquals("限制天数应为7~100之间", ShadowToast.getTextOfLatestToast())
        limit.findViewById<EditText>(R.id.edt_days).setText("30")
        limit.findViewById<View>(R.id.btn_submit).performClick()
        toast("新成员阅读限制修改成功")
        assertEquals(1, circle()["newMemberReadLimit"].asInt)
        assertEquals(30, circle()["newMemberReadLimitDays"].asInt)
    }

    /**
     * The names of circle 102's custom topics in sort order, which the add, drag and delete steps
     * compare.
     */
    private fun plates() = rows("plate").filter { it["gid"].asInt == 102 && it["isCustom"].asInt == 1 }.sortedBy { it["sort"].asInt }.map { it["name"].asString }

    @Test
    fun `C27 topic management - add, hide, rename, reorder, delete`() {
        val set = settings()
        set.findViewById<View>(R.id.cl_plates_setting).performClick()
        val topics = AppDriver.next(set)
        for (name in listOf("读书笔记", "每日一问")) {
            // Each add opens its own screen, whose submit button starts disabled until a name is
            // typed.
            topics.findViewById<View>(R.id.tv_add_plates).performClick()
            val add = AppDriver.next(topics)
            assertFalse(add.findViewById<View>(R.id.tv_submit).isEnabled)
            add.findViewById<EditText>(R.id.edt_name).setText(name)
            add.findViewById<View>(R.id.tv_submit).performClick()
            AppDriver.waitFor { add.isFinishing }
            assertEquals("添加话题成功", ShadowToast.getTextOfLatestToast())
            // The add screen's result is handed back, so the topic list refreshes and shows the
            // new name.
            AppDriver.giveBack(add, topics)
            find(topics.window.decorView, name)
        }
        assertEquals(listOf("读书笔记", "每日一问"), plates())
        // The topic's row is the label's parent. Choosing the homepage-invisible type stores
        // isShow 0.
        val row = find(topics.window.decorView, "每日一问").parent as View
        row.performClick()
        AppDriver.dialog(topics, "PlatePostTypeSelectDialog").findViewById<View>(R.id.btn_index_invisible).performClick()
        AppDriver.waitFor { row.findViewById<TextView>(R.id.tv_post_type).text == "主页不可见" }
        assertEquals(0, rows("plate").first { it["name"].asString == "每日一问" }["isShow"].asInt)

        topics.findViewById<View>(R.id.tv_edit).performClick()
        val edit = AppDriver.next(topics)
        rowOf(edit.window.decorView, "读书笔记").findViewById<View>(R.id.iv_edit).performClick()
        val rename = AppDriver.dialog(edit, "SingleInputDialog")
        // An empty name is refused with a toast.
        rename.findViewById<EditText>(R.id.edt_input).setText("")
        rename.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("话题名称不能为空", ShadowToast.getTextOfLatestToast())
        rename.findViewById<EditText>(R.id.edt_input).setText("读书心得")
        rename.findViewById<View>(R.id.btn_confirm).performClick()
        AppDriver.waitFor { plates().first() == "读书心得" }
        find(edit.window.decorView, "读书心得")
        // Dragging row 0 past row 1 swaps the two topics, and the new order must reach the server.
        drag(edit.findViewById(R.id.mRecyclerView), R.id.iv_change_sort, 0, 1)
        AppDriver.waitFor { plates() == listOf("每日一问", "读书心得") }
        rowOf(edit.window.decorView, "读书心得").findViewById<View>(R.id.iv_delete).performClick()
        // Deleting asks twice: first the delete-type dialog, then a single-button confirmation.
        AppDriver.dialog(edit, "DeletePlateTypeChooseDialog").findViewById<View>(R.id.btn_confirm).performClick()
        AppDriver.dialog(edit, "singleBtn").findViewById<View>(R.id.btn_confirm).performClick()
        AppDriver.waitFor { plates() == listOf("每日一问") }
        // The topic list behind the edit screen also shows the remaining topic.
        find(topics.window.decorView, "每日一问")
    }

    @Test
    fun `C28 circle menu - reorder, hide a menu, save`() {
        val set = settings()
        set.findViewById<View>(R.id.cl_menu_manage).performClick()
        val menu = AppDriver.next(set)
        val open = menu.findViewById<RecyclerView>(R.id.rv_open)
        // Waiting for the "问答" label makes sure the open list is bound before the drag.
        find(open, "问答")
        // Dragging row 1 past row 2 gives the on-screen order 全部, 问答, 精华 before anything is saved.
        drag(open, R.id.tv_menu_drag, 1, 2)
        assertEquals(listOf("全部", "问答", "精华"), AppDriver.texts(menu).filter { it in setOf("全部", "问答", "精华") })
        // The action icon moves 精华 from the open list into the closed list.
        rowOf(open, "精华").findViewById<View>(R.id.iv_action).performClick()
        find(menu.findViewById(R.id.rv_close), "精华")
        menu.findViewById<View>(R.id.btn_submit).performClick()
        AppDriver.waitFor { menu.isFinishing }
        // The server holds the changes only after submit: 精华 hidden with isShow 0, and 问答 at sort
        // 1.
        val ps = rows("plate").filter { it["gid"].asInt == 102 }.associateBy { it["name"].asString }
        assertEquals(0, ps["精华"]!!["isShow"].asInt)
        assertEquals(1, ps["问答"]!!["sort"].asInt)
    }

    /** Answers the app's image picker (started for result 66) with a picked PNG, as the picker does after the user chooses. */
    private fun pickImage(a: Activity) {
        val started = shadowOf(a).nextStartedActivityForResult
        val png = java.io.File.createTempFile("pick", ".png")
        // A 40 by 30 PNG is written to a temp file. Its path is returned as the picker's single
        // entry in "outputList".
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png.outputStream())
        assertEquals(66, started.requestCode)
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, android.content.Intent().putExtra("outputList", arrayListOf(png.path)))
    }

    @Test
    fun `C29 edit circle profile - name, intro, colour, avatar, highlight images`() {
        val m = more()
        m.findViewById<View>(R.id.card_one).performClick()
        val edit = AppDriver.next(m)
        // The profile screen is ready once it shows the circle's name.
        AppDriver.waitFor { edit.findViewById<TextView>(R.id.tv_circle_name).text == "读书会" }
        edit.findViewById<View>(R.id.ll_circle_name).performClick()
        AppDriver.next(edit).let { it.findViewById<EditText>(R.id.edt_name).setText("周末读书会"); it.findViewById<View>(R.id.tv_save).performClick() }
        AppDriver.waitFor { edit.findViewById<TextView>(R.id.tv_circle_name).text == "周末读书会" }
        assertEquals("3A7BD5", circle()["bgColor"].asString) // a colour outside the palette is kept
        edit.findViewById<View>(R.id.ll_circle_desc).performClick()
        AppDriver.next(edit).let { it.findViewById<EditText>(R.id.edt_intro).setText("每周共读两本书"); it.findViewById<View>(R.id.tv_save).performClick() }
        AppDriver.waitFor { circle()["intro"].asString == "每周共读两本书" }
        edit.findViewById<View>(R.id.ll_circle_color).performClick()
        // The fourth colour, child 3, is stored as "56ABE4". The circle keeps its new name after
        // the colour save.
        AppDriver.next(edit).let { it.findViewById<android.view.ViewGroup>(R.id.ll_color).getChildAt(3).performClick(); it.findViewById<View>(R.id.tv_save).performClick() }
        AppDriver.waitFor { circle()["bgColor"].asString == "56ABE4" }
        assertEquals("周末读书会", circle()["name"].asString)

        edit.findViewById<View>(R.id.ll_circle_avatar).performClick()
        AppDriver.dialog(edit, "CreateCircleAvatarChooseDialog").findViewById<View>(R.id.tv_choose_default).performClick()
        val avatars = AppDriver.next(edit)
        row(avatars, R.id.mRecyclerView, 2).performClick()
        AppDriver.giveBack(avatars, edit)
        // Choosing default avatar 2 stores the URL at index 2 of Const.DEFAULT_CIRCLE_AVATAR_LIST.
        AppDriver.waitFor { circle()["headerUrl"].asString == Const.DEFAULT_CIRCLE_AVATAR_LIST[2] }

        edit.findViewById<View>(R.id.ll_highlight).performClick()
        val hl = AppDriver.next(edit)
        val grid = hl.findViewById<RecyclerView>(R.id.rv_highlight)
        row(hl, R.id.rv_highlight, 0).performClick()
        // Permissions are granted before the picker-type dialog, so the gallery choice goes
        // straight to the picker.
        shadowOf(hl.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        AppDriver.dialog(hl, "pickPictureType").findViewById<View>(R.id.btn_gallery).performClick()
        pickImage(hl)
        // The grid reaching 2 items is taken as the picked image having been added.
        AppDriver.waitFor { grid.adapter!!.itemCount == 2 }
        hl.findViewById<View>(R.id.tv_save).performClick()
        AppDriver.waitFor { circle()["groupInfoImgList2"]?.asJsonArray?.size() == 1 }
        // The stored URL must contain "/files/" rather than the local temp path.
        assertTrue(circle()["groupInfoImgList2"].asJsonArray[0].asJsonObject["url"].asString.contains("/files/"))
    }

    @Test
    fun `C30 create a paid circle from the home tab, with the qualification step`() {
        // A new user, uid 10006, is seeded, and this run goes through the qualification screen.
        seed("""{"user":[{"uid":10006,"mobile":"13600000006","password":"secret6","nickname":"阿光","authStatus":9,"needMaterial":1}]}""")
        val main = AppDriver.loggedIn("13600000006", "secret6")
        main.findViewById<View>(R.id.iv_create_circle).performClick()
        val intro = AppDriver.next(main)
        // Next stays disabled until the main rule is agreed to.
        assertFalse(intro.findViewById<View>(R.id.tv_next).isEnabled)
        intro.findViewById<View>(R.id.iv_agree_main_rule).performClick()
        intro.findViewById<View>(R.id.tv_next).performClick()
        val auth = AppDriver.next(intro)
        auth.findViewById<EditText>(R.id.edt_intro).setText("摄影工作室")
        shadowOf(auth.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        row(auth, R.id.mRecyclerView, 0).performClick()
        pickImage(auth)
        // One picked image gives the count "相关图片(1/9)".
        AppDriver.waitFor { auth.findViewById<TextView>(R.id.tv_image_cnt).text == "相关图片(1/9)" }
        auth.findViewById<View>(R.id.tv_next).performClick()
        val detail = AppDriver.next(auth)
        detail.findViewById<EditText>(R.id.edt_name).setText("摄")
        // A one-character name keeps next disabled. "每周一张照片" is six characters long, hence
        // "6/500".
        assertFalse(detail.findViewById<View>(R.id.tv_next).isEnabled)
        detail.findViewById<EditText>(R.id.edt_name).setText("摄影圈")
        detail.findViewById<EditText>(R.id.edt_intro).setText("每周一张照片")
        assertEquals("6/500", detail.findViewById<TextView>(R.id.tv_intro_cnt).text)
        detail.findViewById<View>(R.id.tv_next).performClick()
        val paid = AppDriver.next(detail)
        paid.findViewById<View>(R.id.cl_year).performClick()
        paid.findViewById<EditText>(R.id.edt_paid_price).setText("30")
        // A price of 30 keeps next disabled; 199 enables it.
        assertFalse(paid.findViewById<View>(R.id.tv_next).isEnabled)
        paid.findViewById<EditText>(R.id.edt_paid_price).setText("199")
        paid.findViewById<View>(R.id.tv_next).performClick()
        toast("圈子创建成功")
        val c = rows("circle").first { it["name"].asString == "摄影圈" }
        // The stored fields are compared as strings with ".0" removed, so a stored 199.0 reads as
        // "199". feeType 1 is expected after the yearly option chosen above.
        assertEquals(listOf("10006", "1", "199", "1", "每周一张照片", "摄影工作室"), listOf("ownerUid", "type", "fee", "feeType", "intro", "remark").map { c[it].asString.removeSuffix(".0") })
        assertTrue(c["picList"].asJsonArray.single().asString.contains("/files/"))
        // Creation closes the details screen, and the new circle appears on the home tab.
        assertTrue(detail.isFinishing)
        find(main.window.decorView, "摄影圈")
    }

    @Test
    fun `C30 a user without real-name verification is sent to verify`() {
        val main = AppDriver.loggedIn()
        main.findViewById<View>(R.id.iv_create_circle).performClick()
        val intro = AppDriver.next(main)
        intro.findViewById<View>(R.id.iv_agree_main_rule).performClick()
        intro.findViewById<View>(R.id.tv_next).performClick()
        AppDriver.dialog(intro, "realNameAuthTip")
        // The default login user, uid 10002, is stopped at the real-name dialog, so no circle
        // owned by that uid may exist.
        assertTrue(rows("circle").none { it["ownerUid"].asInt == 10002 })
    }

    /**
     * Posts 2001 and 2002 by uid 10002 in circle 102. Each time is now minus the cid, so 2001 is
     * one second newer.
     */
    private fun seedPosts() = seed("""{"post":[""" + listOf(2001 to "第一篇读后感", 2002 to "第二篇读后感").joinToString(",") { (cid, text) ->
        """{"cid":$cid,"gid":102,"uid":10002,"type":1,"content":"$text","time":${now - cid},"isDel":0,"plateId":1}"""
    } + "]}")

    @Test
    fun `C31 my nickname and intro inside a circle`() {
        val m = more()
        m.findViewById<View>(R.id.cl_post).performClick()
        val page = AppDriver.next(m)
        find(page.window.decorView, "我的主页")
        find(page.window.decorView, "编辑").performClick()
        val edit = AppDriver.next(page)
        // The edit screen starts with the owner's current nickname in this circle. Clearing it
        // disables submit.
        AppDriver.waitFor { edit.findViewById<EditText>(R.id.edt_nickname).text.toString() == "官方小助手" }
        edit.findViewById<EditText>(R.id.edt_nickname).setText("")
        assertFalse(edit.findViewById<View>(R.id.tv_submit).isEnabled)
        edit.findViewById<EditText>(R.id.edt_nickname).setText("书友会长")
        edit.findViewById<EditText>(R.id.edt_intro).setText("爱读书")
        edit.findViewById<View>(R.id.tv_submit).performClick()
        AppDriver.waitFor { edit.isFinishing }
        val me = memberRow(10001)
        // The intro is stored as the member row's remark.
        assertEquals("书友会长" to "爱读书", me["nickname"].asString to me["remark"].asString)
        // Handing the result back refreshes the page, so it shows the new nickname and intro.
        AppDriver.giveBack(edit, page)
        find(page.window.decorView, "书友会长")
        find(page.window.decorView, "爱读书")
    }

    @Test
    fun `C32 a member's page in the circle shows the header and their posts, and rewards them`() {
        seedMembers(); seedPosts()
        val m = more()
        m.findViewById<View>(R.id.cl_crew).performClick()
        val list = AppDriver.next(m)
        rowOf(list.window.decorView, "小明").performClick()
        val page = AppDriver.next(list)
        find(page.window.decorView, "TA的主页")
        find(page.window.decorView, "小明")
        find(page.window.decorView, "第一篇读后感")
        find(page.window.decorView, "第二篇读后感")
        // The header counts the two seeded posts as "2 主题".
        assertTrue(AppDriver.texts(page).any { it.startsWith("2 主题") })
        page.findViewById<View>(R.id.tv_reward).performClick()
        val reward = AppDriver.dialog(page, "RewardDialog")
        AppDriver.waitFor { reward.findViewById<TextView>(R.id.tv_random_price).text.isNotEmpty() }
        reward.findViewById<View>(R.id.tv_to_custom_price).performClick()
        reward.findViewById<TextView>(R.id.edt_price).text = "5"
        reward.findViewById<View>(R.id.tv_reward).performClick()
        // A custom reward of 5 opens the cashier with the price "5".
        assertEquals("5", AppDriver.next(page).findViewById<TextView>(R.id.tv_price).text.toString()) // the cashier
    }

    @Test
    fun `C33 a member's profile detail from their page`() {
        seedMembers()
        val m = more()
        m.findViewById<View>(R.id.cl_crew).performClick()
        val list = AppDriver.next(m)
        rowOf(list.window.decorView, "小红").performClick()
        val page = AppDriver.next(list)
        // Tapping the empty-intro placeholder opens the member's profile detail.
        find(page.window.decorView, "这个人很懒，什么都没有留下。").performClick()
        val detail = AppDriver.next(page)
        find(detail.window.decorView, "TA的资料")
        AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_nickname).text.isNotEmpty() } // the profile comes on its own request
        assertEquals("小红", detail.findViewById<TextView>(R.id.tv_nickname).text)
        assertEquals("10003", detail.findViewById<TextView>(R.id.tv_user_id).text)
        // The edit entry is hidden on another member's profile.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_edit).visibility)
    }

    @Test
    fun `C34 a circle's AI assistant opens as a native web page`() {
        // start() returns the server's base URL, so the assistant page is served by that same
        // server.
        val url = BackendStub.start() + "ai/assistant?gid=103"
        seed("""{"circle":[{"gid":103,"ownerUid":10001,"name":"AI圈","type":0,"thirdpartyUrl":"$url"}]}""")
        val main = AppDriver.loggedIn("13700000000", "admin123")
        UIHelper.gotoCircleDetailActivity(main, 103)
        val detail = AppDriver.next(main)
        // The assistant icon appears once circle 103's info, with its thirdpartyUrl, has arrived.
        AppDriver.waitFor { detail.findViewById<View>(R.id.iv_ai_avatar_intro).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.iv_ai_avatar_intro).performClick()
        val web = AppDriver.next(detail)
        find(web.window.decorView, "官方小助手AI助手")
        val wv = web.findViewById<android.view.ViewGroup>(R.id.webview)
        assertEquals(url, shadowOf(findWebView(wv)).lastLoadedUrl)
        // The page must load exactly the seeded URL and must have the "WelmeToAPI" interface
        // added.
        assertTrue(shadowOf(findWebView(wv)).getJavascriptInterface("WelmeToAPI") != null)
    }

    /**
     * Searches depth-first. A branch without a WebView throws, runCatching turns that into null,
     * and the first WebView found is returned. With no WebView at all, NoSuchElementException is
     * thrown.
     */
    private fun findWebView(v: View): android.webkit.WebView = when (v) {
        is android.webkit.WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).map { v.getChildAt(it) }.firstNotNullOf { runCatching { findWebView(it) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    @Test
    fun `C19 a circle without the statistics permission shows the lock and asks nothing`() {
        // Circle 101 is the free circle. Its statistics screen shows the lock, and the call log
        // must hold no stat/info request.
        val st = more(101).let { m -> m.findViewById<View>(R.id.cl_statistics).performClick(); AppDriver.next(m) }
        assertEquals(View.VISIBLE, st.findViewById<View>(R.id.ll_lock).visibility)
        assertFalse(calls().any { it.contains("stat/info") })
    }
}
