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
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.AudioPlayerView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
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
        {"cid":3,"gid":101,"uid":10002,"type":2,"toUid":10003,"content":"我的问题","time":300,"replyStatus":1,"isSound":1,"soundUrl":"$VOICE"},
        {"cid":4,"gid":101,"uid":10002,"type":2,"toUid":10003,"content":"再问一次","time":400,"replyStatus":0,"isPaid":1,"fee":9.9}]}""")

    /** The first view below [root] that [pred] picks. */
    private fun find(root: View, pred: (View) -> Boolean): View? {
        if (pred(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), pred)?.let { return it }
        return null
    }

    /** The list of the [index]th page of a tabbed list screen, brought into view as a swipe would. */
    private fun page(activity: Activity, index: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = index
        val fragment = (pager.adapter as FragmentPagerAdapter).getItem(index)
        AppDriver.waitFor { fragment.view != null }
        return fragment.requireView().findViewById(R.id.mRecyclerView)
    }

    private val VOICE = "http://127.0.0.1/voice.m4a"

    private fun rows(list: RecyclerView): List<View> {
        fun items() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.tv_price) != null || it.findViewById<View>(R.id.tv_title) != null }
        AppDriver.waitFor { items().isNotEmpty() }
        return items()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** From the circle page's ask avatars to the list of people one can ask (E1's path). */
    private fun askList(phone: String = "13800000000", password: String = "secret1"): Activity {
        val detail = circlePage(phone, password)
        detail.findViewById<View>(R.id.ll_ask_member).performClick()
        return AppDriver.next(detail)
    }

    /** The circle 新手帮助 once its info and ask avatars are shown. */
    private fun circlePage(phone: String = "13800000000", password: String = "secret1"): Activity {
        val main = AppDriver.loggedIn(phone, password)
        UIHelper.gotoCircleDetailActivity(main, 101)
        val detail = AppDriver.next(main)
        AppDriver.waitFor { detail.findViewById<View>(R.id.ll_ask_member).visibility == View.VISIBLE &&
            detail.findViewById<TextView>(R.id.tv_circle_name).text == "新手帮助" }
        return detail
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
        circlePage().findViewById<View>(R.id.ll_ask_member).performClick()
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

    @Test
    fun `E5 edits my answer from the circle's post menu`() {
        seedCircle(); seedQuestions()
        val detail = circlePage()
        // the answer is further down the circle's list: scroll to it as a user would
        var list: RecyclerView? = null
        AppDriver.waitFor { list = find(detail.window.decorView) { it is RecyclerView && find(it) { v -> v.id == R.id.iv_more } != null } as RecyclerView?; list != null }
        var row: View? = null
        AppDriver.waitFor {
            list!!.scrollBy(0, 200)
            row = (0 until list!!.childCount).map { list!!.getChildAt(it) }.firstOrNull { r -> find(r) { it is TextView && it.text.toString() == "第二答" } != null }
            row != null
        }
        row!!.findViewById<View>(R.id.iv_more).performClick()
        AppDriver.dialog(detail, "sharePost").findViewById<View>(R.id.tv_edit).performClick()
        val edit = AppDriver.dialog(detail, "answerDialog")
        val input = edit.findViewById<TextView>(R.id.et_comment)
        assertEquals("第二答", input.text.toString())
        input.text = "第二答，补充一句"
        edit.findViewById<View>(R.id.btn_send).performClick()
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "修改成功" }
        assertEquals("第二答，补充一句", state("post").first { it["cid"].asInt == 2 }["replyContent"].asString)
    }

    @Test
    fun `E6 an ask-again link opens my question with the ask-again button and asks anew`() {
        seedCircle(); seedQuestions()
        val main = AppDriver.loggedIn()
        AppLinkHelper.instance.receiveAppLink(main, "welmeto://ask-again/101-4-1")
        val detail = AppDriver.next(main)
        assertTrue(detail is PostDetailActivity)
        val again = detail.findViewById<View>(R.id.fl_ask_again)
        assertEquals(View.VISIBLE, again.visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.cl_comment).visibility)
        AppDriver.waitFor { again.performClick(); shadowOf(detail).peekNextStartedActivity() != null }
        val publish = AppDriver.next(detail)
        AppDriver.waitFor { publish.findViewById<TextView>(R.id.etContent).text.toString() == "再问一次" }
        val choose = typeQuestion(publish, "再问一次")
        choose.findViewById<View>(R.id.cl_free).performClick()
        choose.findViewById<View>(R.id.tv_next).performClick()
        AppDriver.waitFor { state("post").size == 5 }
        val q = state("post").last()
        assertEquals(listOf("再问一次", "10003", "0"), listOf("content", "toUid", "replyStatus").map { q[it].asString })
    }

    @Test
    fun `E7 my questions lists what I asked, with voice answers playing inline (J2)`() {
        seedCircle(); seedQuestions()
        val main = AppDriver.loggedIn()
        UIHelper.gotoMyAskActivity(main, true)
        val mine = AppDriver.next(main)
        val open = rows(page(mine, 0)).single()
        assertEquals("向 小红 提问", text(open, R.id.tv_ask_user))
        assertEquals("￥9", text(open, R.id.tv_price))
        val answered = rows(page(mine, 1)).single()
        assertEquals("我的问题", text(answered, R.id.tv_ask_content))
        assertEquals("小红", text(answered, R.id.tv_name))
        assertTrue("P /api/my/ask/answered/read/all" in calls())
        // J2: the voice answer plays in its row
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), ShadowMediaPlayer.MediaInfo(5000, 0))
        val player = answered.findViewById<View>(R.id.audio_player)
        assertEquals(View.VISIBLE, player.visibility)
        player.findViewById<View>(R.id.iv_action).performClick()
        AppDriver.waitFor { AudioPlayerView.mediaPlayer.isPlaying }
        player.findViewById<View>(R.id.iv_action).performClick()
        assertFalse(AudioPlayerView.mediaPlayer.isPlaying)
    }
}
