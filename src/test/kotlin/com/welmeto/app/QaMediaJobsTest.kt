/*
 * Robolectric tests that drive the app's question-and-answer, audio, file, PDF, photo, upload and
 * voice-recording screens against BackendStub, then check what reached the backend. Each test
 * starts from a reset backend and seeds its rows through `control("seed")`. It then logs in and
 * moves screen to screen by clicking views, with `AppDriver` giving back the next activity or an
 * open dialog. At the end it reads backend tables through `state` and the request log through
 * `calls`. Helpers build on each other: `circlePage` feeds `askList` and `askSettings`,
 * `answerPage` feeds the answer tests and `recorder`, and seeding must happen before the login
 * that loads the data.
 */
package com.welmeto.app

import android.app.Activity
import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.suke.widget.SwitchButton
import com.welmeto.app.ui.activity.AudioPlayerActivity
import com.welmeto.app.ui.activity.FileDownloadActivity
import com.welmeto.app.ui.activity.PdfPreviewActivity
import com.welmeto.app.utils.QiNiuPlayerCenter
import com.welmeto.app.utils.UploadHelper
import com.welmeto.app.view.dialog.recorder.RecordDialog
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration
import java.util.Base64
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
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendStub

/** Jobs E1–E10 (questions and answers) and J1–J7 (audio, files, PDF, photos, uploads, voice). */
@RunWith(RobolectricTestRunner::class)
class QaMediaJobsTest {
    /**
     * Runs before every test. The assertions depend on it: E2, for example, expects exactly one
     * post in the table after seeding none, which only holds if earlier tests' rows are gone.
     */
    @Before
    fun reset() {
        // The backend is started before it is reset, since `control` talks to the running stub.
        BackendStub.start()
        BackendStub.control("reset")
    }

    /**
     * `AppDriver.closeAll` runs after every test, whether it passed or failed.
     */
    @After
    fun close() = AppDriver.closeAll()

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

    /**
     * Walks the tree depth-first, parent before children, and returns every match, including
     * `root` itself. `find` stops at the first hit instead. A view that is not a `ViewGroup`
     * contributes only itself or nothing.
     */
    private fun all(root: View, pred: (View) -> Boolean): List<View> =
        (if (pred(root)) listOf(root) else emptyList()) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it), pred) } else emptyList()

    /** The first view below [root] that [pred] picks. */
    private fun find(root: View, pred: (View) -> Boolean): View? {
        // The root is tested first, so a matching root wins over any match among its children.
        if (pred(root)) return root
        // The `?.let { return it }` leaves the whole search at the first non-null child result, so
        // later siblings are never visited.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), pred)?.let { return it }
        // Null when nothing in the subtree matches. Callers such as `recorder` use `!!` and fail
        // there.
        return null
    }

    /** The list of the [index]th page of a tabbed list screen, brought into view as a swipe would. */
    private fun page(activity: Activity, index: Int): RecyclerView {
        // Setting `currentItem` shows the tab as a swipe would. The list is then taken from that
        // page's fragment.
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = index
        val fragment = (pager.adapter as FragmentPagerAdapter).getItem(index)
        // The fragment's view appears only after the pager lays the page out. `requireView` would
        // throw if called before this wait.
        AppDriver.waitFor { fragment.view != null }
        return fragment.requireView().findViewById(R.id.mRecyclerView)
    }

    /**
     * The same address is seeded as the voice answer's `soundUrl` and registered with
     * `ShadowMediaPlayer` in E7. The two must be equal, or the shadow player has no media info for
     * the row's player.
     */
    private val VOICE = "http://127.0.0.1/voice.m4a"

    /** The rows of [list] that hold a view [id] (other rows are headers and footers). */
    private fun rows(list: RecyclerView, id: Int = R.id.tv_price): List<View> {
        // Recomputed on each call, because the list's children change as data arrives. A row
        // counts if it holds `id` or a `tv_title`, so rows without either are skipped.
        fun items() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(id) != null || it.findViewById<View>(R.id.tv_title) != null }
        // Waits until at least one matching row is shown, then returns the rows present at that
        // moment. A list that stays empty leaves the wait to `AppDriver.waitFor`.
        AppDriver.waitFor { items().isNotEmpty() }
        return items()
    }

    /**
     * Throws a NullPointerException if the view holds no view with `id`, so a wrong id fails the
     * test at once.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** From the circle page's ask avatars to the list of people one can ask (E1's path). */
    private fun askList(phone: String = "13800000000", password: String = "secret1"): Activity {
        // Builds on `circlePage`, so the circle is already loaded and the ask avatars are visible
        // before the click.
        val detail = circlePage(phone, password)
        detail.findViewById<View>(R.id.ll_ask_member).performClick()
        return AppDriver.next(detail)
    }

    /** The circle 新手帮助 once its info and ask avatars are shown. */
    private fun circlePage(phone: String = "13800000000", password: String = "secret1"): Activity {
        // The tests treat the default account as uid 10002, the member who is asked questions, and
        // the second account (`secret2`) as uid 10003, the guest.
        val main = AppDriver.loggedIn(phone, password)
        UIHelper.gotoCircleDetailActivity(main, 101)
        val detail = AppDriver.next(main)
        // Both conditions are needed: the avatars can become visible before the circle's info
        // arrives, and checking the name ties the wait to circle 101's data.
        AppDriver.waitFor { detail.findViewById<View>(R.id.ll_ask_member).visibility == View.VISIBLE &&
            detail.findViewById<TextView>(R.id.tv_circle_name).text == "新手帮助" }
        return detail
    }

    /** Types the question on the publish page and sends it: the page asks free or paid. */
    private fun typeQuestion(publish: Activity, question: String): View {
        // The text is set directly rather than typed. The publish click then opens the `askType`
        // dialog, which is returned for the caller to pick free or a price.
        publish.findViewById<TextView>(R.id.etContent).text = question
        publish.findViewById<View>(R.id.tv_publish).performClick()
        return AppDriver.dialog(publish, "askType")
    }

    /**
     * Reads one table from BackendStub as a list of JSON objects. The reply has the form
     * `{"data":{"<table>":[...]}}`, and a missing key throws.
     */
    private fun state(table: String) = JsonParser.parseString(BackendStub.control("state", """{"table":"$table"}"""))
        .asJsonObject["data"].asJsonObject[table].asJsonArray.map { it.asJsonObject }

    /**
     * Asks for a table named `none` and keeps only the request log under `data.calls`. Entries are
     * strings such as `P /api/my/answer/unanswered/read/all` or `G /api/qiniu/token`.
     */
    private fun calls() = JsonParser.parseString(BackendStub.control("state", """{"table":"none"}"""))
        .asJsonObject["data"].asJsonObject["calls"].asJsonArray.map { it.asString }

    /**
     * Expects two askable people in this order: one that is not seeded here, tagged 圈主, then the
     * seeded guest, tagged 嘉宾. The guest's `askRemark` from `seedCircle` is shown as the row's
     * content.
     */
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

    /**
     * With `expire = true`, the member row gets `expireTime` 1 instead of 0. The test expects the
     * app to treat that as a lapsed membership and answer the avatar click with a renew toast
     * rather than opening the list.
     */
    @Test
    fun `E1 an expired member is told to renew`() {
        seedCircle(expire = true)
        circlePage().findViewById<View>(R.id.ll_ask_member).performClick()
        assertEquals("续费后才能参与圈内互动", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The chooser must show the guest's three prices before the free option is chosen. Because the
     * question is free, the post is stored at once, and its fields are compared as strings:
     * numbers such as `type` 2 and `isPaid` 0 read back as "2" and "0".
     */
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

    /**
     * The private button is expected to change the input's hint. Picking the second price, 29,
     * opens a pay screen. No post is stored until the order is paid: the test sees an unpaid order
     * and an empty post table, then `control("pay")` produces the post with `isPersonal` 1,
     * `isPaid` 1 and fee 29.0.
     */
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

    /**
     * Logged in as the guest, clicking ask on the guest's own row is refused with a toast, and no
     * publish page is awaited.
     */
    @Test
    fun `E2 one cannot ask oneself`() {
        seedCircle()
        val askList = askList("13900000000", "secret2")
        rows(askList.findViewById(R.id.mRecyclerView)).first { text(it, R.id.tv_title) == "小红" }.findViewById<View>(R.id.tv_to_ask).performClick()
        assertEquals("不能向自己提问", ShadowToast.getTextOfLatestToast())
    }

    /** My answers (E8), then the open question's row opens the answer page. */
    private fun answerPage(): Activity {
        // Page 0 of my answers for uid 10002 holds only cid 1. Cid 2 is already answered, and cids
        // 3 and 4 are addressed to 10003. This is why `single()` can pick its row.
        seedCircle(); seedQuestions()
        val main = AppDriver.loggedIn()
        UIHelper.gotoMyAnswerActivity(main)
        val mine = AppDriver.next(main)
        rows(page(mine, 0)).single().performClick()
        val answer = AppDriver.next(mine)
        // The answer page loads the asker's details after opening. Waiting for the name keeps the
        // callers from acting on an empty page.
        AppDriver.waitFor { answer.findViewById<TextView>(R.id.tv_name).text == "小红" }
        return answer
    }

    /**
     * The open tab shows cid 1 as 免费 because it has no fee. The answered tab pairs question and
     * answer of cid 2, whose fee 9.9 is expected to show as ￥9. Opening the list is expected to
     * send the mark-all-read request.
     */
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

    /**
     * Text made only of spaces must leave send disabled. A real answer opens the post detail and
     * marks cid 1 answered: `replyStatus` 1, `isSound` 0.
     */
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

    /**
     * Ignoring asks for confirmation first. Afterwards the page finishes with `RESULT_OK`, and cid
     * 1's `replyStatus` becomes 2, next to 0 for open and 1 for answered.
     */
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
        // Each retry scrolls 200 px further and looks for a row showing cid 2's answer. The test
        // stalls only if the row never appears.
        AppDriver.waitFor {
            list!!.scrollBy(0, 200)
            row = (0 until list!!.childCount).map { list!!.getChildAt(it) }.firstOrNull { r -> find(r) { it is TextView && it.text.toString() == "第二答" } != null }
            row != null
        }
        row!!.findViewById<View>(R.id.iv_more).performClick()
        // The post menu's edit entry reopens the same `answerDialog` used for answering, prefilled
        // with the current answer.
        AppDriver.dialog(detail, "sharePost").findViewById<View>(R.id.tv_edit).performClick()
        val edit = AppDriver.dialog(detail, "answerDialog")
        val input = edit.findViewById<TextView>(R.id.et_comment)
        assertEquals("第二答", input.text.toString())
        input.text = "第二答，补充一句"
        edit.findViewById<View>(R.id.btn_send).performClick()
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "修改成功" }
        assertEquals("第二答，补充一句", state("post").first { it["cid"].asInt == 2 }["replyContent"].asString)
    }

    /**
     * The test expects the link to open the post detail of the seeded question whose content is
     * 再问一次 (cid 4). That page shows the ask-again button in place of the comment bar. The button
     * is clicked again on each retry until a start is queued, since it may do nothing before the
     * post has loaded. Asking anew adds a fifth post, still open and addressed to 10003.
     */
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

    /**
     * As uid 10002, the open tab shows only cid 4, with fee 9.9 shown as ￥9. The answered tab
     * shows cid 3 with the guest's name, and opening the list sends the read-all request for
     * answered questions.
     */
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

    /**
     * The search entry appears on the answered tab only after that tab loads, so the test waits
     * for it. A search is sent through the keyboard's search action. Result rows are picked by
     * `tv_remark`, a word from cid 2's answer finds exactly one row, and an unknown word shows the
     * no-results text.
     */
    @Test
    fun `E9 searches my answers by a word of the answer`() {
        seedCircle(); seedQuestions()
        val main = AppDriver.loggedIn()
        UIHelper.gotoMyAnswerActivity(main)
        val mine = AppDriver.next(main)
        val answered = page(mine, 1)
        AppDriver.waitFor { answered.findViewById<View>(R.id.fl_search)?.visibility == View.VISIBLE }
        answered.findViewById<View>(R.id.fl_search).performClick()
        val search = AppDriver.next(mine)
        val box = search.findViewById<EditText>(R.id.et_search)
        box.setText("第二答")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val hit = rows(search.findViewById(R.id.mRecyclerView), R.id.tv_remark).single()
        assertEquals("第二答", text(hit, R.id.tv_content))
        box.setText("没有的词")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppDriver.waitFor { "无相关搜索结果" in AppDriver.texts(search) }
    }

    /** The guest 小红 from the circle page through its more page and settings to the Q&A settings. */
    private fun askSettings(): Activity {
        seedCircle()
        val detail = circlePage("13900000000", "secret2")
        detail.findViewById<View>(R.id.toolbar_menu_icon).performClick()
        val more = AppDriver.next(detail)
        more.findViewById<View>(R.id.cl_set).performClick()
        val settings = AppDriver.next(more)
        settings.findViewById<View>(R.id.cl_charge_ask).performClick()
        return AppDriver.next(settings)
    }

    /**
     * "29元" on the second price shows the settings have loaded. Turning the switch on must set
     * `prohibitPublicQuestion` to 1. An empty price is refused with a toast. Saving 39 replaces
     * only the second of the three prices, so [9, 29, 99] becomes [9, 39, 99]. The free-count
     * sheet must exist after the delayed open and again after the activity is recreated.
     */
    @Test
    fun `E10 a guest bans public questions and changes a price`() {
        val ask = askSettings()
        AppDriver.waitFor { ask.findViewById<TextView>(R.id.tv_pay_price2).text == "29元" }
        ask.findViewById<SwitchButton>(R.id.switchbtn_public_ask).isChecked = true
        AppDriver.waitFor { member(10003)["prohibitPublicQuestion"]?.asInt == 1 }
        ask.findViewById<View>(R.id.fl_pay_price2).performClick()
        val price = AppDriver.next(ask)
        val input = price.findViewById<TextView>(R.id.edt_price)
        assertEquals("29", input.text.toString())
        input.text = ""
        price.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请完整填写金额", ShadowToast.getTextOfLatestToast())
        input.text = "39"
        price.findViewById<View>(R.id.tv_save).performClick()
        AppDriver.waitFor { price.isFinishing }
        assertEquals(listOf(9.0, 39.0, 99.0), member(10003)["askPrices"].asJsonArray.map { it.asDouble })
        ask.findViewById<View>(R.id.cl_free_ask_cnt).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the sheet opens 300 ms after the tap
        AppDriver.dialog(ask, "FreeAskTimesDialog")
        AppDriver.dialog(AppDriver.recreate(ask), "FreeAskTimesDialog") // the screen turns with the sheet open
    }

    /**
     * The guest taps its own intro to edit it. An empty intro is refused, and a new one is stored
     * on the member row and then shown in the list.
     */
    @Test
    fun `E10 a guest writes the intro askers see, not a blank one`() {
        seedCircle()
        val askList = askList("13900000000", "secret2")
        val me = rows(askList.findViewById(R.id.mRecyclerView)).first { text(it, R.id.tv_title) == "小红" }
        me.findViewById<View>(R.id.tv_content).performClick()
        val dialog = AppDriver.dialog(askList, "modifyRemark")
        val input = dialog.findViewById<TextView>(R.id.et_remark)
        assertEquals("答疑嘉宾", input.text.toString())
        input.text = ""
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast())
        input.text = "周一到周五答疑"
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        AppDriver.waitFor { member(10003)["askRemark"]?.asString == "周一到周五答疑" }
        AppDriver.waitFor { rows(askList.findViewById(R.id.mRecyclerView)).any { text(it, R.id.tv_content) == "周一到周五答疑" } }
    }

    /**
     * The member row of circle 101 for `uid`. It throws `NoSuchElementException` if the backend
     * holds none.
     */
    private fun member(uid: Int) = state("member").first { it["gid"].asInt == 101 && it["uid"].asInt == uid }

    /** A post of 小红 in 新手帮助 with two audio files and a PDF, stored on the stand-in. */
    private fun seedFiles() = BackendStub.control("seed", """{
        "upload":[{"id":1,"key":"lesson1_1.mp3","type":"audio/mpeg","bytes":"ID3"},{"id":2,"key":"lesson2_2.mp3","type":"audio/mpeg","bytes":"ID3"},
            {"id":3,"key":"notes_3.pdf","type":"application/pdf","bytes":"%PDF-1.4 notes"}],
        "post":[{"cid":5,"gid":101,"uid":10003,"type":1,"content":"本周资料","time":500,
            "attachList":["${BackendStub.baseUrl}files/lesson1_1.mp3","${BackendStub.baseUrl}files/lesson2_2.mp3","${BackendStub.baseUrl}files/notes_3.pdf"]}]}""")

    /** The file chips of post 5, as 小明 sees them on its detail page. */
    private fun fileChips(): Pair<Activity, List<View>> {
        seedCircle(); seedFiles()
        val main = AppDriver.loggedIn()
        UIHelper.gotoPostDetailActivity(main, 101, 5)
        val detail = AppDriver.next(main)
        var chips: List<View> = emptyList()
        AppDriver.waitFor {
            // Each `tv_file_size` is climbed from parent to parent until its parent is a
            // `RecyclerView`, which gives the whole row as the chip. The wait ends once all three
            // attachments have a chip, in the post's order: two audio files, then the PDF.
            chips = all(detail.window.decorView) { it.id == R.id.tv_file_size }.map { var v: View = it; while (v.parent !is RecyclerView) v = v.parent as View; v }
            chips.size == 3
        }
        return detail to chips
    }

    @Test
    @Config(qualifiers = "h720dp") // a phone's height: the player's controls leave its list no room on Robolectric's 470dp
    fun `J1 an audio file plays in the background player with its list`() {
        // the player service binds as on a device (Robolectric binds nothing by itself), then the app sets its player up again
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        val bind = Intent(app, AudioPlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, AudioPlayerService::class.java), service.onBind(bind))
        QiNiuPlayerCenter.init(app)
        // Both lessons get a 90 000 ms duration. The prefix comes from `BackendStub.start()` and
        // must equal the `baseUrl` used by `seedFiles`, or the URLs the player opens would have no
        // media info.
        for (i in 1..2) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${BackendStub.start()}files/lesson${i}_$i.mp3"), ShadowMediaPlayer.MediaInfo(90_000, 0))
        val (detail, chips) = fileChips()
        // The chip shows the full key. The player title is expected without `_1.mp3` ("lesson1"),
        // and its list holds only the two audio files, not the PDF. Playing must raise a
        // foreground notification from the service.
        assertEquals("lesson1_1.mp3", text(chips[0], R.id.tv_name))
        chips[0].performClick()
        val player = AppDriver.next(detail)
        assertTrue(player is AudioPlayerActivity)
        AppDriver.waitFor { GlobalAudioPlayer.mInstance.isPlaying() }
        assertEquals("lesson1", player.findViewById<TextView>(R.id.tv_name).text)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val list = player.findViewById<RecyclerView>(R.id.rv_play_list)
        AppDriver.waitFor { list.childCount == 2 }
        player.findViewById<View>(R.id.iv_next).performClick()
        AppDriver.waitFor { player.findViewById<TextView>(R.id.tv_name).text == "lesson2" }
        player.findViewById<View>(R.id.iv_action).performClick()
        assertFalse(GlobalAudioPlayer.mInstance.isPlaying())
    }

    /**
     * No network is set here, and the test expects the page to ask for confirmation before using
     * mobile data. After the download, the label changes to open the PDF, and the file at the
     * shown path holds exactly the seeded bytes. Tapping the path copies it to the clipboard. With
     * read storage granted, the same button opens the PDF page, titled without `.pdf`.
     */
    @Test
    fun `J3 downloads a file over mobile data after confirming and copies its path (J4 opens it as PDF)`() {
        val (detail, chips) = fileChips()
        chips[2].performClick()
        val download = AppDriver.next(detail)
        assertTrue(download is FileDownloadActivity)
        assertEquals("notes_3.pdf", download.findViewById<TextView>(R.id.tv_file_name).text)
        val action = download.findViewById<TextView>(R.id.tv_action_btn)
        assertEquals("现在下载可能消耗流量，点击确认下载", action.text)
        action.performClick()
        AppDriver.waitFor { action.text == "打开PDF文件" }
        val target = download.findViewById<TextView>(R.id.tv_target_path)
        val path = target.text.removePrefix("目标文件路径：").toString()
        assertEquals("%PDF-1.4 notes", File(path).readText())
        target.performClick()
        assertEquals("路径复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals(path, (download.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // J4: the PDF page; its renderer (pdfium) can't be had, so the stand-in view reports the first page of what it could read
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        action.performClick()
        val pdf = AppDriver.next(download)
        assertTrue(pdf is PdfPreviewActivity)
        assertEquals("notes_3", pdf.findViewById<TextView>(R.id.toolbar_title).text)
        assertTrue(pdf.findViewById<TextView>(R.id.tv_page).text.startsWith("1/"))
    }

    @Test
    fun `J3 a missing file and an empty link are told apart`() {
        val app = RuntimeEnvironment.getApplication()
        val main = AppDriver.loggedIn()
        // on Wi-Fi the download starts at once
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Marks the active network as connected Wi-Fi, so the download is expected to start
        // without a confirm click.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        // `gone_1.doc` is not seeded, so the request fails and the failure toast is awaited. An
        // empty link is refused as soon as the page opens, so that toast is checked without
        // waiting.
        UIHelper.gotoFileDownloadActivity(main, "${BackendStub.baseUrl}files/gone_1.doc", "1KB")
        AppDriver.next(main)
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "文件下载失败" }
        UIHelper.gotoFileDownloadActivity(main, "")
        AppDriver.next(main)
        assertEquals("该文件不存在", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A path not ending in `.pdf` is refused with a toast, and the page finishes at once.
     */
    @Test
    fun `J4 a path that is not a PDF is refused`() {
        val main = AppDriver.loggedIn()
        UIHelper.gotoPdfPreviewActivity(main, "/sdcard/notes.doc")
        val pdf = AppDriver.next(main)
        assertEquals("请使用正确的pdf链接", ShadowToast.getTextOfLatestToast())
        assertTrue(pdf.isFinishing)
    }

    @Test
    fun `J5 J6 E3 an answer with a photo from the gallery, uploaded to the server`() {
        val answer = answerPage()
        answer.findViewById<View>(R.id.rela_answer).performClick()
        val dialog = AppDriver.dialog(answer, "answerDialog")
        // The first attempt is made without permissions, so the gallery choice must show the
        // permission explanation first. After granting both permissions, the same clicks open the
        // picker.
        dialog.findViewById<View>(R.id.iv_picture).performClick()
        // without the storage and camera permissions the app first explains why it asks
        AppDriver.dialog(answer, "pickPictureType").findViewById<View>(R.id.btn_gallery).performClick()
        assertTrue("权限使用说明" in texts(AppDriver.dialog(answer, "PermissionDescDialog")))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        dialog.findViewById<View>(R.id.iv_picture).performClick()
        AppDriver.dialog(answer, "pickPictureType").findViewById<View>(R.id.btn_gallery).performClick()
        val picker = AppDriver.next(answer)
        // the system gallery answers with one picture
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "gallery.png").apply { writeBytes(PNG) }
        val gallery = shadowOf(picker).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(picker.isFinishing)
        AppDriver.giveBack(picker, answer)
        val thumbs = dialog.findViewById<ViewGroup>(R.id.ll_image)
        AppDriver.waitFor { thumbs.childCount == 1 }
        dialog.findViewById<TextView>(R.id.et_comment).text = "见图"
        dialog.findViewById<View>(R.id.btn_send).performClick()
        // Sending waits for cid 1 to be answered. Its single `replyPicList` URL must point into
        // the backend's files, and the matching upload row must record a width of 1 for the
        // decoded picture.
        AppDriver.waitFor { state("post").first { it["cid"].asInt == 1 }["replyStatus"].asInt == 1 }
        val q = state("post").first { it["cid"].asInt == 1 }
        val pic = q["replyPicList"].asJsonArray.single().asString
        assertTrue(pic.startsWith("${BackendStub.baseUrl}files/"))
        assertEquals(1, state("upload").single { pic.endsWith("/" + it["key"].asString) }["width"].asInt)
    }

    /**
     * An empty list is refused with a toast before any upload token is requested: the log must not
     * contain the token call. The listener overrides only `singleUploadSuccess`.
     */
    @Test
    fun `J6 an empty upload list is refused before any request`() {
        val main = AppDriver.loggedIn()
        UploadHelper(main).uploadPrivateImage(emptyList(), object : UploadHelper.UploadListener {
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) = Unit
        })
        assertEquals("上传文件不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse("G /api/qiniu/token" in calls())
    }

    @Test
    fun `J6 a picked file whose upload token the storage refuses fails in the upload dialog, and its retry uploads it`() {
        seedCircle()
        val circle = circlePage()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        circle.findViewById<View>(R.id.iv_publish).performClick()
        AppDriver.dialog(circle, "PublishTypeChooseDialog").findViewById<View>(R.id.tv_normal_post).performClick()
        val publish = AppDriver.next(circle)
        // With a token lifetime of 0, the tokens the backend issues are already out of date, so
        // the upload must be refused.
        BackendStub.control("config/uploadTokenTtl", """{"value":0}""") // the server's upload tokens are out of date as issued
        publish.findViewById<View>(R.id.iv_add_file).performClick()
        val slides = File(publish.cacheDir, "slides.pdf").apply { writeText("%PDF-1.4 slides") }
        // The file picker's result is delivered straight to the publish page through its pending
        // start-for-result intent.
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(slides)))
        val dialog = AppDriver.dialog(publish, "upload_file_dialog")
        AppDriver.waitFor { dialog.findViewById<TextView>(R.id.tv_download_hint).text == "文件上传失败，请重试" }
        // The progress bar at 100 shows the bytes were sent and the refusal came afterwards. No
        // upload with a `slides_` key may exist. After the lifetime is set back to 3600, retry
        // must store exactly one such upload by uid 10002 and add one file row.
        assertEquals(100, dialog.findViewById<android.widget.ProgressBar>(R.id.view_download_progress).progress) // sent, then refused
        assertTrue(state("upload").none { it["key"].asString.startsWith("slides_") })
        BackendStub.control("config/uploadTokenTtl", """{"value":3600}""")
        dialog.findViewById<View>(R.id.tv_restart).performClick()
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "文件上传成功" }
        assertEquals(1, publish.findViewById<ViewGroup>(R.id.ll_file).childCount)
        assertEquals(10002, state("upload").single { it["key"].asString.startsWith("slides_") }["uid"].asInt)
    }

    /** The record dialog of the answer page, the microphone and storage allowed. */
    private fun recorder(answer: Activity): Pair<RecordDialog, View> {
        // Both permissions are granted before the voice click, so the record dialog opens directly
        // without the permission explanation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        answer.findViewById<View>(R.id.rela_voice).performClick()
        val view = AppDriver.dialog(answer, "RecordDialog")
        // The fragment itself is returned as well, because J7 reads its private `outputFile`. The
        // button is found by its 开始 label, and `!!` fails the test if that label is absent.
        val dialog = (answer as FragmentActivity).supportFragmentManager.findFragmentByTag("RecordDialog") as RecordDialog
        return dialog to find(view) { it is TextView && it.text == "开始" }!!
    }

    @Test
    fun `J7 E3 records a voice answer and sends it`() {
        val answer = answerPage()
        val (dialog, button) = recorder(answer)
        button.performClick()
        assertEquals("完成", (button as TextView).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // the microphone: what it recorded lands in the file the recorder was given
        val out = RecordDialog::class.java.getDeclaredField("outputFile").apply { isAccessible = true }.get(dialog) as File
        out.writeBytes(byteArrayOf(0, 0, 0, 24, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte()))
        button.performClick()
        assertEquals(PostDetailActivity::class.java.name, AppDriver.next(answer).javaClass.name)
        val q = state("post").first { it["cid"].asInt == 1 }
        assertEquals(listOf("1", "1"), listOf("replyStatus", "isSound").map { q[it].asString })
        assertTrue(q["soundUrl"].asString.startsWith("${BackendStub.baseUrl}files/") && q["soundUrl"].asString.endsWith(".m4a"))
    }

    @Test
    fun `J7 a slip is too short, a recorder that captured nothing fails`() {
        val answer = answerPage()
        val (_, button) = recorder(answer)
        button.performClick()
        button.performClick()
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast())
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        button.performClick()
        assertEquals("录音组件异常", ShadowToast.getTextOfLatestToast())
        assertEquals(0, state("post").first { it["cid"].asInt == 1 }["replyStatus"].asInt)
    }

    /**
     * Collects the text of every `TextView` below `v` in depth-first order, including edit fields.
     * Text inside a `TextView` is taken whole, without looking further down. J5's permission
     * dialog check uses this.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /**
     * Decoded once when the test class is built. J5 writes these bytes as the gallery picture.
     */
    private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
}
