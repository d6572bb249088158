/*
 * Drives the app's post, comment and post-product screens under Robolectric against BackendStub,
 * and checks what each screen shows, the toasts it raises and the rows the stub's tables end up
 * holding. Before each test, setUp resets and seeds the stub, logs in and grants storage and
 * camera permissions. Each test then starts a screen through UIHelper intents and AppDriver, taps
 * views by id and reads texts. Because the app works asynchronously, every lookup or check that
 * depends on a screen's state polls through AppDriver.waitFor. Small helpers find a view by its
 * exact text, the RecyclerView row holding it, a DialogFragment by tag (also inside child
 * fragments), the latest popup window and the product page's JavaScript bridge.
 */
package com.welmeto.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welmeto.app.ui.activity.ArticleDetailActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.CollectListActivity
import com.welmeto.app.ui.activity.CommentDetailActivity
import com.welmeto.app.ui.activity.ErrorActivity
import com.welmeto.app.ui.activity.LikeListActivity
import com.welmeto.app.ui.activity.PostDetailActivity
import com.welmeto.app.ui.activity.PostDetailToShareActivity
import com.welmeto.app.ui.activity.PublishListActivity
import com.welmeto.app.ui.activity.ShopArticleActivity
import com.welmeto.app.wxapi.WXPayEntryActivity
import com.pelvovel.universalib.origin.view.ProgressUtil
import com.welmeto.app.utils.UIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** Jobs D1–D20, K1–K3: posts and comments, and post posters, run through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PostJobsTest {
    /**
     * The activity AppDriver.loggedIn returns. Tests build intents from it and call
     * AppDriver.next(main) to get the screens that UIHelper's goto methods start from it.
     */
    private lateinit var main: Activity

    /**
     * Runs before every test. Reset comes before seed, so each test starts from the same tables. A
     * test's own seed calls add rows to these: D1 adds post 504 and still reaches it through
     * circle 101.
     */
    @Before
    fun setUp() {
        BackendStub.start()
        // Clears whatever an earlier test left in the stub's tables.
        BackendStub.control("reset")
        // 小明 (10002) and 小红 (10003) are members of 新手帮助 (101), which 官方小助手 (10001) owns.
        BackendStub.control("seed", """{
          "member": [{"gid": 101, "uid": 10002, "role": 3, "joinTime": 1, "expireTime": 0},
                     {"gid": 101, "uid": 10003, "role": 3, "joinTime": 1, "expireTime": 0}],
          "plate": [{"plateId": 4, "gid": 101, "name": "读书笔记", "isShow": 1, "isCustom": 1, "sort": 3}],
          "post": [{"cid": 501, "gid": 101, "uid": 10001, "type": 1, "content": "第一帖：欢迎新人", "time": 100, "openReward": 1},
                   {"cid": 502, "gid": 101, "uid": 10002, "type": 1, "content": "我的帖子", "time": 200},
                   {"cid": 503, "gid": 101, "uid": 10001, "type": 1, "isLongText": 1, "title": "长文标题", "content": "<p>长文正文</p>", "plateId": 4, "time": 300, "openReward": 1}],
          "comment": [{"comId": 901, "cid": 501, "gid": 101, "uid": 10003, "parentId": 0, "rootId": 901, "toUid": 0, "content": "沙发", "time": 110},
                      {"comId": 902, "cid": 501, "gid": 101, "uid": 10001, "parentId": 0, "rootId": 902, "toUid": 0, "content": "欢迎欢迎", "time": 120}]
        }""")
        // The acting user is uid 10002. D5 and D7 find their like and collect rows under that uid,
        // and D9 lists post 502 as the user's own.
        main = AppDriver.loggedIn()
        // The gallery and the file picker ask for storage first: the user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
    }

    /**
     * Closes every screen AppDriver opened, so no activity from one test is still running in the
     * next.
     */
    @After
    fun closeScreens() = AppDriver.closeAll()

    /**
     * Builds the post-detail intent with UIHelper, defaulting to seeded circle 101. The returned
     * screen may forward elsewhere, such as the error page for a deleted post or the share page
     * for a non-member, so some tests call AppDriver.next on it.
     */
    private fun open(cid: Int, gid: Int = 101): Activity = AppDriver.start(UIHelper.getPostDetailActivity(main, gid, cid))

    /**
     * containsAll compares whole entries, so each string must equal one text exactly; a substring
     * does not count, which is why D14 falls back to any { contains }. A waitFor timeout arrives
     * as IllegalStateException and is rethrown as an AssertionError that carries diagnostics.
     */
    private fun seen(a: Activity, vararg t: String) = try { AppDriver.waitFor { AppDriver.texts(a).containsAll(t.toList()) } } catch (e: IllegalStateException) {
        // The message lists every text on the screen and the latest toast. It adds the part of the
        // stub's state answer for table "none" that follows "calls", up to its first closing
        // bracket.
        throw AssertionError("${a.javaClass.simpleName} shows ${AppDriver.texts(a)}; toast ${ShadowToast.getTextOfLatestToast()}; calls ${state("none").substringAfter("calls").substringBefore("]")}")
    }

    /**
     * Returns the stub's table dump as plain text. Tests match it with substrings and regexes, so
     * they depend on its exact JSON spelling, such as "\"uid\":10002" with no spaces and keys in a
     * fixed order.
     */
    private fun state(table: String) = BackendStub.control("state", """{"table":"$table"}""")

    /** The view of [a] that shows [text]. */
    private fun textView(a: Activity, text: String): View {
        // Holds the first match in depth-first pre-order; later matches never replace it.
        var hit: View? = null
        fun walk(v: View) {
            // The whole text must match. A TextView showing "沙发 1" would not match "沙发".
            if (hit == null && v is TextView && v.text.toString() == text) hit = v
            // Recurses into every child, so views nested at any depth are reached.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Each poll walks the window again from its decor view. Dialogs and popups have their own
        // windows, which this walk cannot reach; dialog() and popup() cover them.
        AppDriver.waitFor { walk(a.window.decorView); hit != null }
        // waitFor returns only after hit is set and throws on timeout, so the !! cannot fail here.
        return hit!!
    }

    /** The list row (RecyclerView child) that shows [text]. */
    private fun row(a: Activity, text: String): View {
        // Precondition: the text must sit inside a RecyclerView item. Otherwise the climb goes
        // past the decor view and the cast to View fails.
        var row = textView(a, text)
        // Stops at the view whose parent is the RecyclerView, which is the item root that holds
        // the row's click listener and its child ids such as iv_more.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /**
     * Clicks the whole row rather than the text view, so the adapter's item click runs.
     */
    private fun clickRow(a: Activity, text: String) = row(a, text).performClick()

    /** The dialog shown under [tag] by [a] or by one of its fragments. */
    private fun dialog(a: Activity, tag: String): View {
        // The activity's own manager is checked first, and a DialogFragment with that tag counts
        // only once its dialog exists. Otherwise the child managers of each added fragment are
        // searched in order and the first hit wins, which finds dialogs that the circle page's
        // list fragments show.
        fun find(m: androidx.fragment.app.FragmentManager): androidx.fragment.app.DialogFragment? =
            (m.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment)?.takeIf { it.dialog != null }
                ?: m.fragments.firstNotNullOfOrNull { if (it.isAdded) find(it.childFragmentManager) else null }
        // Set from inside the waitFor lambda, so the found fragment is not looked up twice.
        var d: androidx.fragment.app.DialogFragment? = null
        // Precondition: the activity is a FragmentActivity, or the cast throws.
        AppDriver.waitFor { find((a as androidx.fragment.app.FragmentActivity).supportFragmentManager).also { d = it } != null }
        // Returns the dialog window's decor view, so findViewById reaches the dialog's buttons.
        return d!!.dialog!!.window!!.decorView
    }

    /** Confirms the NormalHintDialog / TwoBtnDialog shown under [tag]. */
    private fun confirm(a: Activity, tag: String = "normaHint") = dialog(a, tag).findViewById<View>(R.id.btn_confirm).performClick()

    /** The post detail's "⋯" menu (SharePostDialog). */
    private fun menu(a: Activity): View {
        // Opens the share-post menu from the toolbar; the next line waits until it is shown.
        a.findViewById<View>(R.id.toolbar_menu_icon).performClick()
        return dialog(a, "sharePost")
    }

    /**
     * Only the latest toast is compared. If a later toast replaces the expected one before a poll,
     * the wait times out.
     */
    private fun toast(text: String) = AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Answers the gallery picker that [a] started with [n] small PNG files, as the picker returns them. */
    private fun pickImages(a: Activity, n: Int, into: Activity = a) {
        // Takes the newest intent that a started for a result and removes it from Robolectric's
        // queue, so every picker launch must be answered once and in order.
        val started = shadowOf(a).nextStartedActivityForResult
        // The same embedded image bytes are written to every picked file.
        val png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // Writes pick1.png … pickN.png into a's cache dir; n = 2 gives pick1.png and pick2.png. A
        // concrete ArrayList is used so the list goes in as a Serializable extra under
        // "outputList".
        val paths = ArrayList((1..n).map { i -> java.io.File(a.cacheDir, "pick$i.png").also { it.writeBytes(png) }.path })
        // Delivers the result to into, which defaults to a, matched to the started intent so the
        // request code fits the pending request.
        shadowOf(into).receiveResult(started.intent, Activity.RESULT_OK, android.content.Intent().putExtra("outputList", paths))
    }

    @Test
    fun `D1 reads a post and its comments`() {
        // open(501) is the welcome post in circle 101, which uid 10002 belongs to, so no
        // forwarding happens.
        val detail = open(501)
        assertTrue(detail is PostDetailActivity)
        seen(detail, "第一帖：欢迎新人", "沙发", "欢迎欢迎", "小红")
        // Opening the post once is expected to record exactly one read on it.
        assertTrue(state("post").contains("\"readCnt\":1"))
    }

    @Test
    fun `D1 a deleted post opens the error page`() {
        // Post 504 carries isDel 1, and the detail screen forwards to the error page on opening
        // it.
        BackendStub.control("seed", """{"post": [{"cid": 504, "gid": 101, "uid": 10001, "type": 1, "content": "x", "isDel": 1}]}""")
        val error = AppDriver.next(open(504))
        assertTrue(error is ErrorActivity)
        seen(error, "帖子已删除")
    }

    @Test
    fun `D2 reads a long article with its topic and reward`() {
        // Post 503 is the long-text post in topic 4, seeded in setUp.
        val article = AppDriver.start(UIHelper.getArticleDetailActivityIntent(main, 101, 503))
        assertTrue(article is ArticleDetailActivity)
        // The topic is shown as "#" followed by the topic's name.
        seen(article, "长文标题", "#读书笔记")
    }

    @Test
    fun `D4 a non-member is sent to the share page`() {
        // Circle 103 has no member row for uid 10002, so the user is not a member;
        // contentCanPreview 1 lets the post be previewed.
        BackendStub.control("seed", """{"circle": [{"gid": 103, "ownerUid": 10001, "name": "私密圈", "contentCanPreview": 1}],
          "post": [{"cid": 601, "gid": 103, "uid": 10001, "type": 1, "content": "圈外可见的预览"}]}""")
        val detail = open(601, 103)
        val share = AppDriver.next(detail)
        assertTrue(share is PostDetailToShareActivity)
        seen(share, "官方小助手", "私密圈", "官方小助手 · 1成员", "加入圈子")
        // The join button leads on to the circle's own page.
        share.findViewById<View>(R.id.tv_join).performClick()
        assertTrue(AppDriver.next(share) is CircleDetailActivity)
    }

    @Test
    fun `D5 likes and unlikes a post`() {
        val detail = open(501)
        seen(detail, "第一帖：欢迎新人")
        // The like control and the tv_like counter are separate views. The counter starts at "0"
        // because post 501 has no seeded likes.
        val like = detail.findViewById<View>(R.id.fl_like)
        like.performClick()
        // First tap: the counter reads "1" and a like row for uid 10002 appears.
        AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_like).text == "1" }
        assertTrue(state("like").contains("\"uid\":10002"))
        // Second tap undoes it: the counter returns to "0" and the row is gone.
        like.performClick()
        AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_like).text == "0" }
        assertTrue(!state("like").contains("\"uid\":10002"))
    }

    @Test
    fun `D5 an expired member cannot like in the circle's list`() {
        // Uid 10002's membership of circle 103 has expireTime 2, far in the past; the circle is a
        // fee circle.
        BackendStub.control("seed", """{"circle": [{"gid": 103, "ownerUid": 10001, "name": "付费圈", "type": 1, "fee": 50, "feeType": 1, "contentCanPreview": 1}],
          "member": [{"gid": 103, "uid": 10002, "role": 3, "joinTime": 1, "expireTime": 2}],
          "post": [{"cid": 601, "gid": 103, "uid": 10001, "type": 1, "content": "付费内容"}]}""")
        val circle = AppDriver.start(UIHelper.getCircleDetailActivityIntent(main, 103))
        seen(circle, "付费内容")
        circle.findViewById<View>(R.id.fl_like).performClick()
        // Checked right after the tap, with no wait, so the screen refuses the like before any
        // request is made, and the like table stays untouched.
        assertEquals("续费后才能参与圈内互动", ShadowToast.getTextOfLatestToast())
        assertTrue(!state("like").contains("\"uid\":10002"))
    }

    @Test
    fun `D6 sees who liked a post`() {
        // Two likes on post 501, from 10003 and 10001, each shown by nickname in the list.
        BackendStub.control("seed", """{"like": [{"kind": "post", "target": 501, "uid": 10003, "time": 1}, {"kind": "post", "target": 501, "uid": 10001, "time": 2}]}""")
        val detail = open(501)
        seen(detail, "第一帖：欢迎新人")
        detail.findViewById<View>(R.id.cl_likes).performClick()
        val likes = AppDriver.next(detail)
        assertTrue(likes is LikeListActivity)
        seen(likes, "小红", "官方小助手")
    }

    @Test
    fun `D7 collects and uncollects a post from its menu`() {
        val detail = open(501)
        seen(detail, "第一帖：欢迎新人")
        // Shadows the class's menu() helper. It waits until the collect item's label matches the
        // expected state, "收藏" before collecting and "取消收藏" after, so the tap acts on a menu whose
        // state has loaded.
        fun menu(item: String) {
            detail.findViewById<View>(R.id.toolbar_menu_icon).performClick()
            val d = dialog(detail, "sharePost")
            AppDriver.waitFor { d.findViewById<TextView>(R.id.tv_collect).text == item }
            d.findViewById<View>(R.id.tv_collect).performClick()
        }
        menu("收藏")
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "已收藏" }
        assertTrue(state("collect").contains("\"cid\":501"))
        menu("取消收藏")
        AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "已经取消收藏" }
        assertTrue(!state("collect").contains("\"cid\":501"))
    }

    @Test
    fun `D8 browses my collections  and opens one`() {
        // Collections for uid 10002: the short post 501 and the long-text post 503.
        BackendStub.control("seed", """{"collect": [{"cid": 501, "uid": 10002, "time": 1}, {"cid": 503, "uid": 10002, "time": 2}]}""")
        UIHelper.gotoCollectListActivity(main) // the Me tab header's "收藏"
        val list = AppDriver.next(main)
        assertTrue(list is CollectListActivity)
        seen(list, "第一帖：欢迎新人", "长文标题")
        // The long-text row opens the article screen, not the post detail.
        clickRow(list, "长文标题")
        assertTrue(AppDriver.next(list) is ArticleDetailActivity)
    }

    @Test
    fun `D9 browses my own posts `() {
        // Passes null as the second argument.
        UIHelper.gotoPublishListActivity(main, null) // the Me tab header's count of my posts
        val list = AppDriver.next(main)
        assertTrue(list is PublishListActivity)
        seen(list, "我的帖子")
        // Post 501 belongs to 10001, so it must not appear among the user's own posts.
        assertTrue(!AppDriver.texts(list).contains("第一帖：欢迎新人"))
    }

    @Test
    fun `D10 publishes text, two images, a PDF and a topic from the circle page`() {
        val circle = AppDriver.start(UIHelper.getCircleDetailActivityIntent(main, 101))
        seen(circle, "第一帖：欢迎新人")
        circle.findViewById<View>(R.id.iv_publish).performClick()
        // The circle page's publish button first asks for the post type; the normal post opens the
        // publish screen.
        dialog(circle, "PublishTypeChooseDialog").findViewById<View>(R.id.tv_normal_post).performClick()
        val publish = AppDriver.next(circle)
        publish.findViewById<TextView>(R.id.etContent).text = "hello"
        publish.findViewById<View>(R.id.iv_add_picture).performClick()
        dialog(publish, "pickPictureType").findViewById<View>(R.id.btn_gallery).performClick()
        pickImages(publish, 2)
        // Waits until the image grid's adapter holds both picked files before going on to the file
        // picker.
        AppDriver.waitFor { (publish.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as com.welmeto.app.ui.adapter.ImageGridHasFooterAdapter).dataList.size == 2 }
        publish.findViewById<View>(R.id.iv_add_file).performClick()
        // the system's file picker answers with the document's Uri
        val pdf = java.io.File(publish.cacheDir, "notes.pdf").apply { writeText("%PDF-1.4 notes") }
        // Answers the newest pending request, the file picker's, with a file Uri for the PDF just
        // written.
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(pdf)))
        toast("文件上传成功")
        // The attachment is listed under its base name plus an underscore and 14 digits, e.g.
        // notes_ followed by 14 digits and .pdf.
        assertTrue(AppDriver.texts(publish).any { Regex("notes_\\d{14}\\.pdf").matches(it) })
        publish.findViewById<View>(R.id.iv_add_topic).performClick()
        val topics = AppDriver.next(publish)
        textView(topics, "#读书笔记").performClick()
        // The topic screen's result is handed to the publish screen by hand, matched to its
        // pending request, since Robolectric does not deliver it when the topic screen finishes.
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, shadowOf(topics).resultCode, shadowOf(topics).resultIntent)
        seen(publish, "#读书笔记")
        publish.findViewById<View>(R.id.tv_publish).performClick()
        // Publishing asks for confirmation first, in the dialog tagged "normaHint".
        confirm(publish)
        toast("发表成功")
        assertTrue(publish.isFinishing)
        val posts = state("post")
        // Exactly two uploaded image paths of the form /files/<digits>_<digits>.png, for example
        // /files/12_34.png, must appear, together with the text and topic 4.
        assertTrue(posts, posts.contains("\"content\":\"hello\"") && posts.contains("\"plateId\":4") && Regex("/files/\\d+_\\d+\\.png").findAll(posts).count() == 2)
        // The regex accepts an attachList holding exactly one string, and captures that string as
        // the file's URL.
        val attached = Regex("\"attachList\":\\[\"([^\"]+)\"]").find(posts)!!.groupValues[1]
        // Fetching the URL must return the bytes written to notes.pdf, so the upload reached the
        // server unchanged.
        assertEquals("%PDF-1.4 notes", java.net.URL(attached).readText())
    }

    @Test
    fun `D10 a publish page without its circle closes with the code's toast`() {
        // An intent with no circle extras makes the publish screen raise the toast below.
        AppDriver.start(android.content.Intent(main, com.welmeto.app.ui.activity.PublishActivity::class.java))
        toast("无效圈子信息")
    }

    @Test
    fun `D11 edits my post from its menu in the circle's list`() {
        val circle = AppDriver.start(UIHelper.getCircleDetailActivityIntent(main, 101))
        // The more button sits inside the row of post 502, which belongs to the acting user, so
        // its menu offers editing.
        row(circle, "我的帖子").findViewById<View>(R.id.iv_more).performClick()
        dialog(circle, "sharePost").findViewById<View>(R.id.tv_edit).performClick()
        val publish = AppDriver.next(circle)
        // The publish screen opens filled with the post's current text.
        seen(publish, "我的帖子")
        publish.findViewById<TextView>(R.id.etContent).text = "我的帖子（已修改）"
        publish.findViewById<View>(R.id.tv_publish).performClick()
        confirm(publish)
        toast("发表成功")
        assertTrue(state("post").contains("我的帖子（已修改）"))
        // The circle list, still open underneath, shows the edited text once the save is done.
        seen(circle, "我的帖子（已修改）")
    }

    @Test
    fun `D13 comments with an image, then replies to a comment`() {
        val detail = open(501)
        seen(detail, "第一帖：欢迎新人")
        detail.findViewById<View>(R.id.tv_comment).performClick()
        // The comment box is a dialog fragment tagged "comment".
        var box = dialog(detail, "comment")
        assertTrue(!box.findViewById<View>(R.id.btn_send).isEnabled) // empty text: the send button stays off
        box.findViewById<TextView>(R.id.et_comment).text = "说得好"
        box.findViewById<View>(R.id.iv_picture).performClick()
        dialog(detail, "pickPictureType").findViewById<View>(R.id.btn_gallery).performClick()
        pickImages(detail, 1)
        // The thumbnail appears once the picked image has been received.
        AppDriver.waitFor { box.findViewById<View>(R.id.iv_comment).visibility == View.VISIBLE }
        box.findViewById<View>(R.id.btn_send).performClick()
        toast(detail.getString(R.string.dialog_comment_success))
        // With a picture, the new comment's text is shown as exactly this entry, two leading
        // spaces included.
        seen(detail, "  查看图片 说得好")
        // Waits until the first box is gone. Otherwise dialog(detail, "comment") below could
        // return the old box instead of the reply box.
        AppDriver.waitFor { (detail as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("comment") == null }
        // The stored row must hold the content and an uploaded picUrl as adjacent keys, in that
        // order.
        assertTrue(Regex("\"content\":\"说得好\",\"picUrl\":\"[^\"]+/files/").containsMatchIn(state("comment")))
        // Tapping comment 901's row opens the box as a reply to it.
        row(detail, "沙发").performClick()
        box = dialog(detail, "comment")
        box.findViewById<TextView>(R.id.et_comment).text = "谢谢"
        box.findViewById<View>(R.id.btn_send).performClick()
        // The reply is shown as the replier's name, "回复", the replied-to user's name and a
        // full-width colon before the text.
        seen(detail, "小明 回复 小红：谢谢")
        // The reply is stored under parent 901.
        assertTrue(state("comment").contains("\"parentId\":901"))
    }

    @Test
    fun `D13 comments closed by the owner`() {
        // Circle 103 has commentAuthStatus 1; uid 10002 is a member.
        BackendStub.control("seed", """{"circle": [{"gid": 103, "ownerUid": 10001, "name": "只读圈", "commentAuthStatus": 1}],
          "member": [{"gid": 103, "uid": 10002, "role": 3}], "post": [{"cid": 601, "gid": 103, "uid": 10001, "type": 1, "content": "只读"}]}""")
        val detail = open(601, 103)
        seen(detail, "只读", "圈主已关闭评论")
    }

    /** The rows of the popup menu shown last (OperationPopupWindow, the comment sort menu). */
    private fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /**
     * Treats every child of the popup's content view as a TextView and returns the first whose
     * text equals text. No match throws NoSuchElementException.
     */
    private fun popupItem(text: String) = (popup() as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.first { (it as TextView).text == text } }

    /** The product page's bridge, as the page's script calls it. */
    private fun bridge(shop: Activity, call: String, json: String) {
        // The WebView is the first child of the web_view container.
        val web = shop.findViewById<ViewGroup>(R.id.web_view).getChildAt(0) as android.webkit.WebView
        // Waits until the page has registered its "RRJSBridge" interface.
        AppDriver.waitFor { shadowOf(web).getJavascriptInterface("RRJSBridge") != null }
        val api = shadowOf(web).getJavascriptInterface("RRJSBridge")
        // Calls the bridge method by name through reflection, with one String argument, on the
        // test thread.
        api.javaClass.getMethod(call, String::class.java).invoke(api, json)
        AppDriver.waitFor { !ProgressUtil.isShowing() } // the order's answer is handled (hidden just before it is read)
    }

    @Test
    fun `D3 buys a product from its post - WeChat's unpaid answer fails the payment, a paid one is bought`() {
        // Product 31 costs 19.9 and post 505 links to it; tapping the post's row opens the shop
        // page.
        BackendStub.control("seed", """{"product": [{"pid": 31, "price": 19.9, "name": "笔记本"}],
          "post": [{"cid": 505, "gid": 101, "uid": 10001, "type": 1, "isProduct": 1, "productId": 31, "content": "好物推荐：笔记本", "time": 400}]}""")
        val circle = AppDriver.start(UIHelper.getCircleDetailActivityIntent(main, 101))
        clickRow(circle, "好物推荐：笔记本")
        val shop = AppDriver.next(circle)
        assertTrue(shop is ShopArticleActivity)
        // All values are strings, as the page would send them. cnt "2" at 19.9 each gives 39.8,
        // the amount checked below.
        val order = """{"gid":"101","cid":"505","pid":"31","skuId":"1","cnt":"2","addressId":"8","remark":"","from":"1"}"""
        bridge(shop, "buyProduct", order) // the page's buy button
        // The payment answer arrives in the app's payment result screen, which the shop page
        // starts.
        assertTrue(AppDriver.next(shop) is WXPayEntryActivity) // WeChat answers in the app's result screen
        toast("支付失败")
        // 19.9 × 2 = 39.8, stored as a product order.
        assertTrue(state("order").contains("\"kind\":\"product\",\"amount\":39.8"))
        assertTrue(state("order").contains("\"status\":\"unpaid\""))
        // Switches the stub so that orders are paid from then on; the second buy below takes this
        // path.
        BackendStub.control("pay", """{"mode":"paid"}""") // the test's own say-so: orders are paid as they are made
        bridge(shop, "buyProduct", order)
        // The result screen is taken from the queue again, so the following toast comes from this
        // second payment.
        AppDriver.next(shop)
        toast("购买成功")
        // Matches any paid row; the unpaid row from the first attempt remains.
        assertTrue(state("order").contains("\"status\":\"paid\""))
    }

    /** 小明 owns 小明的圈 (104), where 小红 posted twice; its topic 精选 can take posts. */
    private fun ownCircle() = BackendStub.control("seed", """{"circle": [{"gid": 104, "ownerUid": 10002, "name": "小明的圈"}],
          "member": [{"gid": 104, "uid": 10003, "role": 3, "joinTime": 1}],
          "plate": [{"plateId": 5, "gid": 104, "name": "精选", "isShow": 1, "isCustom": 1, "sort": 4}],
          "post": [{"cid": 701, "gid": 104, "uid": 10003, "type": 1, "content": "小红的分享", "time": 100},
                   {"cid": 702, "gid": 104, "uid": 10003, "type": 1, "content": "一条广告", "time": 200}]}""")

    @Test
    fun `D12 the owner tops, marks as essence, folds, blocks and deletes from the circle's list`() {
        ownCircle()
        // Circle 104, owned by the acting user, holds posts 701 and 702 by 10003.
        val circle = AppDriver.start(UIHelper.getCircleDetailActivityIntent(main, 104))
        fun act(post: String, item: Int) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the menu button ignores a second tap within 500 ms
            row(circle, post).findViewById<View>(R.id.iv_more).performClick()
            // Each action is an item of the same share-post menu, chosen by view id.
            dialog(circle, "sharePost").findViewById<View>(item).performClick()
        }
        act("小红的分享", R.id.tv_to_top)
        toast("置顶成功")
        // After topping, the row shows its top/fold label.
        AppDriver.waitFor { row(circle, "小红的分享").findViewById<View>(R.id.tv_top_fold).visibility == View.VISIBLE }
        act("小红的分享", R.id.tv_essence)
        toast("已设置为精华主题")
        // Tapping that label folds the post; the wait below looks for the folded content view.
        row(circle, "小红的分享").findViewById<View>(R.id.tv_top_fold).performClick()
        AppDriver.waitFor { row(circle, "小红的分享").findViewById<View>(R.id.tv_fold_content) != null } // folded to one line
        // Topping and essence are flags on the post row, while the fold is kept as a row in its
        // own fold table.
        assertTrue(state("post").contains("\"isTop\":1") && state("post").contains("\"isGood\":1") && state("fold").contains("\"cid\":701"))
        act("一条广告", R.id.tv_back_list)
        // Blocking asks for confirmation in the default "normaHint" dialog.
        confirm(circle)
        toast("拉黑成功")
        // The member row of uid 10003 in circle 104 must read role 4, with gid, uid and role
        // adjacent in this order.
        assertTrue(state("member").contains("\"gid\":104,\"uid\":10003,\"role\":4"))
        act("一条广告", R.id.tv_delete)
        confirm(circle)
        toast("成功删除主题")
        // Deletion is stored as isDel 1 on the post row.
        assertTrue(state("post").contains("\"isDel\":1"))
    }

    @Test
    fun `D12 moving a post without picking a topic, then into one`() {
        ownCircle()
        val detail = open(701, 104)
        seen(detail, "小红的分享")
        menu(detail).findViewById<View>(R.id.tv_change_topic).performClick()
        val move = dialog(detail, "ChangeTopicDialog")
        // Confirming with no topic ticked is refused at once with a toast; nothing is sent.
        move.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("未选择话题", ShadowToast.getTextOfLatestToast())
        // Index 0 of ll_topic is a divider and index 1 the first topic row; in that row, index 1
        // holds the name and index 2 the tick.
        val topic = move.findViewById<ViewGroup>(R.id.ll_topic).getChildAt(1) as ViewGroup // a divider, then the row of 精选
        assertEquals("精选", (topic.getChildAt(1) as TextView).text)
        topic.getChildAt(2).performClick() // its tick
        move.findViewById<View>(R.id.btn_confirm).performClick()
        // The post moves into topic 5.
        AppDriver.waitFor { state("post").contains("\"plateId\":5") }
        menu(detail).findViewById<View>(R.id.tv_change_topic).performClick()
        dialog(detail, "ChangeTopicDialog")
        // AppDriver.recreate returns the recreated screen, which must still show the post while
        // the sheet is open.
        seen(AppDriver.recreate(detail), "小红的分享") // the screen turns with the sheet open
    }

    /** 小明 commented on the first post; 小红 replied to him, and the owner to 小红. */
    private fun thread() = BackendStub.control("seed", """{"comment": [
          {"comId": 903, "cid": 501, "gid": 101, "uid": 10002, "parentId": 0, "rootId": 903, "toUid": 0, "content": "我也来说两句", "time": 130},
          {"comId": 904, "cid": 501, "gid": 101, "uid": 10003, "parentId": 903, "rootId": 903, "toUid": 10002, "content": "同意你的看法", "time": 140},
          {"comId": 905, "cid": 501, "gid": 101, "uid": 10001, "parentId": 904, "rootId": 903, "toUid": 10003, "content": "+1", "time": 150}]}""")

    @Test
    fun `D14 a reply in my comment messages opens its thread, where I cannot reply to myself`() {
        thread()
        // Opens the comment messages list, where 10003's reply to the user's comment 903 is a row.
        UIHelper.gotoCommentMsgListActivity(main) // Msg tab, "评论消息"
        val messages = AppDriver.next(main)
        clickRow(messages, "同意你的看法")
        val thread = AppDriver.next(messages)
        assertTrue(thread is CommentDetailActivity)
        // Exact entries for the root comment and the repliers' names.
        seen(thread, "我也来说两句", "小红", "官方小助手")
        // Reply rows show the reply inside a longer text, so only a substring is required.
        assertTrue(AppDriver.texts(thread).toString(), AppDriver.texts(thread).any { it.contains("同意你的看法") } && AppDriver.texts(thread).any { it.contains("+1") })
        // The thread's comment 903 is the user's own, so replying is refused at once with a toast.
        thread.findViewById<View>(R.id.tv_post_comment).performClick() // reply to the thread's comment: my own
        assertEquals("不能回复自己的评论", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `D15 likes a comment, sorts by the owner's replies, deletes my comment after confirming`() {
        thread()
        val detail = open(501)
        seen(detail, "沙发", "我也来说两句")
        // Likes comment 901 through its row's like control; the counter goes to "1".
        row(detail, "沙发").findViewById<View>(R.id.ll_good).performClick()
        AppDriver.waitFor { row(detail, "沙发").findViewById<TextView>(R.id.tv_good).text == "1" }
        // Comment likes are stored with kind "comment" and the comment id as target.
        assertTrue(state("like").contains("\"kind\":\"comment\",\"target\":901,\"uid\":10002"))
        // Long-pressing the user's own comment 903 opens a popup that includes "删除".
        textView(detail, "我也来说两句").performLongClick()
        popupItem("删除").performClick()
        dialog(detail, "singleBtn").findViewById<View>(R.id.btn_cancel).performClick() // the confirmation is declined: nothing is deleted
        // No seeded comment is deleted, so any isDel 1 here would come from this test.
        assertTrue(!state("comment").contains("\"isDel\":1"))
        textView(detail, "我也来说两句").performLongClick()
        popupItem("删除").performClick()
        dialog(detail, "singleBtn").findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming marks 903 deleted and removes it from the list.
        AppDriver.waitFor { state("comment").contains("\"isDel\":1") && !AppDriver.texts(detail).contains("我也来说两句") }
        detail.findViewById<View>(R.id.tv_select_sort).performClick()
        popup().findViewById<View>(R.id.tv_master_reply).performClick()
        // The owner-reply sort shows the "圈主回复" label and the owner's comment 902, and hides 901
        // by 10003.
        AppDriver.waitFor { AppDriver.texts(detail).containsAll(listOf("圈主回复", "欢迎欢迎")) && !AppDriver.texts(detail).contains("沙发") }
    }

    @Test
    fun `D16 copies a comment's text from its long-press menu`() {
        val detail = open(501)
        // A long press on a comment offers "复制"; the comment's text is copied to the clipboard.
        textView(detail, "沙发").performLongClick()
        popupItem("复制").performClick()
        assertEquals("已复制至剪贴板", ShadowToast.getTextOfLatestToast())
        assertEquals("沙发", detail.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun `D16 a circle with content protection copies neither the post nor its comments`() {
        // Circle 103 has copyStatus 1, and uid 10002 is a member there.
        BackendStub.control("seed", """{"circle": [{"gid": 103, "ownerUid": 10001, "name": "保护圈", "copyStatus": 1}],
          "member": [{"gid": 103, "uid": 10002, "role": 3, "joinTime": 1}],
          "post": [{"cid": 601, "gid": 103, "uid": 10001, "type": 1, "content": "受保护的正文"}],
          "comment": [{"comId": 911, "cid": 601, "gid": 103, "uid": 10003, "parentId": 0, "rootId": 911, "toUid": 0, "content": "受保护的评论", "time": 1}]}""")
        val detail = open(601, 103)
        textView(detail, "受保护的正文").performLongClick()
        // Long-pressing the post text shows the refusal at once, with no popup.
        assertEquals("圈子已开启内容保护，无法复制圈子内容", ShadowToast.getTextOfLatestToast())
        textView(detail, "受保护的评论").performLongClick()
        popupItem("复制").performClick()
        assertEquals("圈子已开启内容保护，无法复制圈子内容", ShadowToast.getTextOfLatestToast())
        // Neither attempt set a clip, so the clipboard still has none.
        assertEquals(null, detail.getSystemService(android.content.ClipboardManager::class.java).primaryClip)
    }
}
