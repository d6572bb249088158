package com.welmeto.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welmeto.app.ui.activity.AnswerActivity
import com.welmeto.app.ui.activity.AskListActivity
import com.welmeto.app.ui.activity.PostDetailActivity
import com.welmeto.app.utils.UIHelper
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** Jobs E1–E10 (questions and answers) and J1–J7 (audio, files, PDF, photos, uploads, voice). */
@RunWith(RobolectricTestRunner::class)
class QaMediaJobsTest {
    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    /** 小明 (10002) a member of 新手帮助 (101), 小红 (10003) its guest; [expire] ends 小明's membership. */
    private fun seedCircle(expire: Boolean = false) = BackendStub.control("seed", """{"member":[
        {"gid":101,"uid":10002,"role":3,"joinTime":1,"expireTime":${if (expire) 1 else 0}},
        {"gid":101,"uid":10003,"role":2,"joinTime":1,"expireTime":0,"askRemark":"答疑嘉宾"}]}""")

    /** 小红 asks 小明 (one open, free; one paid and answered); 小明 asks 小红 (answered by voice). */
    private fun seedQuestions() = BackendStub.control("seed", """{"post":[
        {"cid":1,"gid":101,"uid":10003,"type":2,"toUid":10002,"content":"第一问","time":100,"replyStatus":0},
        {"cid":2,"gid":101,"uid":10003,"type":2,"toUid":10002,"content":"第二问","time":200,"replyStatus":1,"replyContent":"第二答","isPaid":1,"fee":9.9},
        {"cid":3,"gid":101,"uid":10002,"type":2,"toUid":10003,"content":"我的问题","time":300,"replyStatus":1,"isSound":1,"soundUrl":"${BackendStub.baseUrl}files/voice.m4a"}]}""")

    /** The list of the [index]th page of a tabbed list screen, brought into view as a swipe would. */
    private fun page(activity: Activity, index: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = index
        val fragment = (pager.adapter as FragmentPagerAdapter).getItem(index)
        AppDriver.waitFor { fragment.view != null }
        return fragment.requireView().findViewById(R.id.mRecyclerView)
    }

    private fun rows(list: RecyclerView): List<View> {
        fun items() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.tv_price) != null || it.findViewById<View>(R.id.tv_title) != null }
        AppDriver.waitFor { items().isNotEmpty() }
        return items()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** From the circle page's ask avatars to the list of people one can ask (E1's path). */
    private fun askList(phone: String = "13800000000", password: String = "secret1"): Activity {
        val main = AppDriver.loggedIn(phone, password)
        UIHelper.gotoCircleDetailActivity(main, 101)
        val detail = AppDriver.next(main)
        val ask = detail.findViewById<View>(R.id.ll_ask_member)
        AppDriver.waitFor { ask.visibility == View.VISIBLE }
        ask.performClick()
        return AppDriver.next(detail)
    }

    /** Types the question on the publish page and sends it: the page asks free or paid. */
    private fun typeQuestion(publish: Activity, question: String): View {
        publish.findViewById<TextView>(R.id.etContent).text = question
        publish.findViewById<View>(R.id.tv_publish).performClick()
        return AppDriver.dialog(publish, "askType")
    }

    private fun state(table: String) = JsonParser.parseString(BackendStub.control("state", """{"table":"$table"}"""))
        .asJsonObject["data"].asJsonObject[table].asJsonArray.map { it.asJsonObject }

    private fun calls() = JsonParser.parseString(BackendStub.control("state", """{"table":"none"}"""))
        .asJsonObject["data"].asJsonObject["calls"].asJsonArray.map { it.asString }

    @Test
    fun `E1 circle ask avatars open the people one can ask`() {
        seedCircle()
        val askList = askList()
        assertTrue(askList is AskListActivity)
        val rows = rows(askList.findViewById(R.id.mRecyclerView))
        assertEquals(listOf("官方小助手", "小红"), rows.map { text(it, R.id.tv_title) })
        assertEquals(listOf("圈主", "嘉宾"), rows.map { text(it, R.id.tv_tag) })
        assertEquals("答疑嘉宾", text(rows[1], R.id.tv_content))
    }

    @Test
    fun `E1 an expired member is told to renew`() {
        seedCircle(expire = true)
        val main = AppDriver.loggedIn()
        UIHelper.gotoCircleDetailActivity(main, 101)
        val detail = AppDriver.next(main)
        val ask = detail.findViewById<View>(R.id.ll_ask_member)
        AppDriver.waitFor { ask.visibility == View.VISIBLE }
        ask.performClick()
        assertEquals("续费后才能参与圈内互动", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `E2 asks the guest a free public question`() {
        seedCircle()
        val askList = askList()
        val guest = rows(askList.findViewById(R.id.mRecyclerView)).first { text(it, R.id.tv_title) == "小红" }
        guest.findViewById<View>(R.id.tv_to_ask).performClick()
        val publish = AppDriver.next(askList)
        val choose = typeQuestion(publish, "怎样读得更快？")
        assertEquals(listOf("￥9", "￥29", "￥99"), listOf(R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3).map { text(choose, it) })
        choose.findViewById<View>(R.id.cl_free).performClick()
        choose.findViewById<View>(R.id.tv_next).performClick()
        AppDriver.waitFor { publish.isFinishing }
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast())
        val q = state("post").single()
        assertEquals(listOf("怎样读得更快？", "2", "10003", "0", "0"), listOf("content", "type", "toUid", "isPersonal", "isPaid").map { q[it].asString })
    }

    @Test
    fun `E2 a paid private question waits for its payment`() {
        seedCircle()
        val askList = askList()
        val guest = rows(askList.findViewById(R.id.mRecyclerView)).first { text(it, R.id.tv_title) == "小红" }
        guest.findViewById<View>(R.id.tv_privacy_ask).performClick()
        val publish = AppDriver.next(askList)
        assertEquals("请输入你的问题，仅你和对方可见", publish.findViewById<TextView>(R.id.etContent).hint)
        val choose = typeQuestion(publish, "私下问一句")
        choose.findViewById<View>(R.id.tv_price_2).performClick()
        choose.findViewById<View>(R.id.tv_next).performClick()
        val pay = AppDriver.next(publish)
        assertEquals("29", pay.findViewById<TextView>(R.id.tv_price).text)
        pay.findViewById<View>(R.id.tv_confirm).performClick()
        AppDriver.waitFor { state("order").isNotEmpty() }
        assertEquals("unpaid", state("order").single()["status"].asString)
        assertTrue(state("post").isEmpty())
        BackendStub.control("pay")
        val q = state("post").single()
        assertEquals(listOf("私下问一句", "10003", "1", "1"), listOf("content", "toUid", "isPersonal", "isPaid").map { q[it].asString })
        assertEquals(29.0, q["fee"].asDouble, 0.0)
    }

    @Test
    fun `E2 one cannot ask oneself`() {
        seedCircle()
        val askList = askList("13900000000", "secret2")
        rows(askList.findViewById(R.id.mRecyclerView)).first { text(it, R.id.tv_title) == "小红" }.findViewById<View>(R.id.tv_to_ask).performClick()
        assertEquals("不能向自己提问", ShadowToast.getTextOfLatestToast())
    }

    /** My answers (E8), then the open question's row opens the answer page. */
    private fun answerPage(): Activity {
        seedCircle(); seedQuestions()
        val main = AppDriver.loggedIn()
        UIHelper.gotoMyAnswerActivity(main)
        val mine = AppDriver.next(main)
        rows(page(mine, 0)).single().performClick()
        val answer = AppDriver.next(mine)
        AppDriver.waitFor { answer.findViewById<TextView>(R.id.tv_name).text == "小红" }
        return answer
    }

    @Test
    fun `E8 my answers lists open and answered questions to me`() {
        seedCircle(); seedQuestions()
        val main = AppDriver.loggedIn()
        UIHelper.gotoMyAnswerActivity(main)
        val mine = AppDriver.next(main)
        val open = rows(page(mine, 0))
        assertEquals(listOf("第一问"), open.map { text(it, R.id.tv_content) })
        assertEquals("免费", text(open[0], R.id.tv_price))
        val answered = rows(page(mine, 1))
        assertEquals(listOf("第二问" to "第二答"), answered.map { text(it, R.id.tv_ask_content) to text(it, R.id.tv_content) })
        assertEquals("￥9", text(answered[0], R.id.tv_price))
        assertTrue("P /api/my/answer/unanswered/read/all" in calls())
    }

    @Test
    fun `E3 answers a question in text`() {
        val answer = answerPage()
        assertTrue(answer is AnswerActivity)
        assertEquals("第一问", text(answer.window.decorView, R.id.tv_content))
        answer.findViewById<View>(R.id.rela_answer).performClick()
        val dialog = AppDriver.dialog(answer, "answerDialog")
        val input = dialog.findViewById<TextView>(R.id.et_comment)
        input.text = "   "
        assertFalse(dialog.findViewById<View>(R.id.btn_send).isEnabled)
        input.text = "多读多写"
        dialog.findViewById<View>(R.id.btn_send).performClick()
        assertEquals(PostDetailActivity::class.java.name, AppDriver.next(answer).javaClass.name)
        val q = state("post").first { it["cid"].asInt == 1 }
        assertEquals(listOf("多读多写", "1", "0"), listOf("replyContent", "replyStatus", "isSound").map { q[it].asString })
    }

    @Test
    fun `E4 ignores a question after confirming`() {
        val answer = answerPage()
        answer.findViewById<View>(R.id.rela_ignore).performClick()
        val hint = AppDriver.dialog(answer, "normaHint")
        assertEquals("忽略后，该问题将在列表中移除", text(hint, R.id.tv_content))
        hint.findViewById<View>(R.id.btn_confirm).performClick()
        AppDriver.waitFor { answer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(answer).resultCode)
        assertEquals(2, state("post").first { it["cid"].asInt == 1 }["replyStatus"].asInt)
    }
}
