/*
 * Drives the app's column screens and EPUB reader end to end under Robolectric: each test resets
 * BackendStub, seeds what it needs through control calls, then walks from a logged-in main screen
 * through clicks and activity starts. The private helpers form the path. detail logs in and opens
 * a column; next takes the activity the current screen started and launches it through AppDriver;
 * reader clicks a button and pumps the main looper until the first EPUB page fragment exists and
 * has been told its page finished loading. tick polls a condition while advancing the looper
 * clock, and state reads a backend table back as a string for substring checks. After every screen
 * change, layout must run so lists create their rows.
 */
package com.welmeto.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welmeto.app.ui.activity.BookEvaluateListActivity
import com.welmeto.app.ui.activity.BookRackActivity
import com.welmeto.app.ui.activity.BuyClassActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.ClassDetailActivity
import com.welmeto.app.ui.activity.ClassPaySuccessActivity
import com.welmeto.app.ui.activity.ClassShareActivityActivity
import com.welmeto.app.ui.activity.PublishClassEvaluateActivity
import com.welmeto.app.ui.activity.ReaderEpubActivity
import com.welmeto.app.ui.activity.ShareBookTextActivity
import com.welmeto.app.ui.activity.SimpleActionWebviewActivity
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.navigator.Const as ReaderConst
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import stubs.backend.Db
import java.io.File
import java.net.URL
import java.time.Duration

/** Jobs F1–F13: columns (books) and the EPUB reader, run through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ColumnJobsTest {
    /**
     * Runs before every test. It starts BackendStub and sends the "reset" control command, so each
     * test seeds its own rows (shelf, reviews, config) afterwards.
     */
    @Before
    fun reset() {
        BackendStub.start()
        BackendStub.control("reset")
    }

    /**
     * Closes every screen AppDriver opened, so one test's activities do not keep running into the
     * next.
     */
    @After
    fun close() = AppDriver.closeAll()

    /** Like AppDriver.waitFor, but the clock runs too: the download library and the reader post their work delayed. */
    private fun tick(timeoutMs: Long = 15_000, cond: () -> Boolean) {
        // The deadline is wall-clock time. Each pass sleeps at least 10 ms, so the default 15 000
        // ms allows at most about 1 500 passes, which is at most about 30 s of looper time.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // Throws IllegalStateException once the deadline passes with cond still false; toasted
            // catches this to give a clearer message.
            check(System.currentTimeMillis() < deadline) { "timed out after $timeoutMs ms" }
            // idleFor also runs tasks posted with a delay of up to 20 ms of virtual time; a plain
            // idle would leave delayed posts waiting forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives worker threads (HTTP calls to the stub, downloads) time to
            // deliver results that the next looper pass can then run.
            Thread.sleep(10)
        }
    }

    private fun next(from: Activity): Activity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so the value
        // is kept in intent the moment it is non-null; once tick returns, the !! below cannot
        // fail.
        tick { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        // what was posted before the start runs before the new screen, as on a device
        shadowOf(Looper.getMainLooper()).idle()
        return AppDriver.start(intent!!).also { layout(it) }
    }

    /** Lays the screen out as a frame would (lists make their rows in layout). */
    private fun layout(a: Activity) {
        // Measures with EXACTLY 1080 × 1920, so every screen gets the same fixed size whatever the
        // window reports.
        val d = a.window.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 1080, 1920)
    }

    /**
     * Returns only the rows currently attached after a layout pass, in child order. Index 0 is the
     * first laid-out row, which is adapter position 0 only while the list is unscrolled.
     */
    private fun rows(a: Activity, list: RecyclerView): List<View> {
        layout(a)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Fails with a NullPointerException if [id] is not under [v].
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The view showing [label] under [root] (a dialog, a row). */
    private fun withText(root: View, label: String): View {
        // Depth-first, in child order. A child subtree without a match throws AssertionError,
        // which runCatching swallows before moving to the next child. The inline lambda's return
        // exits withText with the first match, and any other exception in a subtree is swallowed
        // too.
        if (root is TextView && root.text.toString() == label) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) runCatching { return withText(root.getChildAt(i), label) }
        throw AssertionError("no view shows $label")
    }

    /** Waits for the toast [text] (an earlier test's screens may still toast meanwhile). */
    private fun toasted(text: String) {
        // The timeout is swallowed so that the assertion below reports the latest toast instead of
        // a bare timeout. showedToast matches any toast recorded since the last ShadowToast.reset,
        // not only the newest one.
        runCatching { tick(5_000) { ShadowToast.showedToast(text) } }
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast() + ", not " + text, ShadowToast.showedToast(text))
    }

    /** The web engine inside the X5 web view stand-in of [a]. */
    private fun engine(a: Activity) = a.findViewById<ViewGroup>(R.id.webview).getChildAt(0) as android.webkit.WebView

    /**
     * Returns the stub's reply for [table] as one string. Tests check it only by substring, e.g.
     * "\"isFinish\":1".
     */
    private fun state(table: String) = BackendStub.control("state", """{"table":"$table"}""")

    /** After a login through the app: the column's detail screen, as UIHelper opens it, once loaded. */
    private fun detail(bookId: String = "1"): ClassDetailActivity {
        // AppDriver.loggedIn gives the main screen after a login.
        val main = AppDriver.loggedIn()
        File(Const.BOOK_DOWNLOADED).deleteRecursively() // a fresh install: no book downloaded yet
        // Opens the detail screen the way the app does. next then launches the intent that call
        // recorded.
        UIHelper.gotoClassDetailActivity(main, bookId)
        val detail = next(main) as ClassDetailActivity
        // classDetail is filled once the detail request answers; the buttons below depend on it.
        tick { detail.classDetail != null }
        layout(detail)
        return detail
    }

    /** Clicks [button] on [from]: the book is fetched and opened; its first page loads as the web engine would. */
    private fun reader(from: Activity, button: Int): ReaderEpubActivity {
        // For a column that is not owned, tv_next opens the purchase; tests using it for reading
        // shelve the book first or have paid.
        from.findViewById<View>(button).performClick()
        val reader = next(from) as ReaderEpubActivity
        // The book is downloaded and parsed off the main thread, so page(reader) stays null until
        // the pager's first fragment exists.
        tick { page(reader) != null }
        val web = page(reader)!!.webView!!
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand
        // with the URL the fragment asked for; the reader's page logic waits for this call.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // the reader reads its bookmarks 100 ms after it starts
        return reader
    }

    /**
     * Looks the fragment up in the adapter's mFragments by the pager's current index, as a Long
     * key. as? gives null while it is not created yet or when that slot holds another fragment
     * type.
     */
    private fun page(reader: ReaderEpubActivity) = reader.adapter.mFragments[reader.resourcePager.currentItem.toLong()] as? R2EpubPageFragment

    /** What the page's script does: reports page [index] of [count] through the reader's bridge. */
    private fun reportPage(reader: ReaderEpubActivity, index: Int, count: Int) {
        // Takes the object the page fragment registered on its web view under "R2Android".
        val bridge = shadowOf(page(reader)!!.webView).getJavascriptInterface("R2Android")
        // getDeclaredMethod finds onPage whatever its visibility, and isAccessible lets invoke
        // call it, just as the page's script would with (index, count).
        bridge.javaClass.getDeclaredMethod("onPage", Int::class.java, Int::class.java).apply { isAccessible = true }.invoke(bridge, index, count)
        // Waits until the reader has turned the report into currentLocations, which the bookmark
        // button in F4 needs.
        tick { reader.currentLocations != null }
    }

    /** What the page's script answers to the last script the reader ran. */
    private fun answerScript(reader: ReaderEpubActivity, json: String) =
        shadowOf(page(reader)!!.webView).lastEvaluatedJavascriptCallback.onReceiveValue(json)

    /**
     * primaryClip!! fails if nothing was copied; only the text of the first item is read.
     */
    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * Seeds one unfinished, unpinned shelf row per id for uid 10002, with time set to the numeric
     * id: shelve("1", "2") gives times 1 and 2. A non-numeric id throws NumberFormatException.
     */
    private fun shelve(vararg bookIds: String) = BackendStub.control("seed",
        """{"shelf":[${bookIds.joinToString(",") { """{"uid":10002,"bookId":"$it","time":${it.toInt()},"top":0,"isFinish":0}""" }}]}""")

    // ---- the jobs

    @Test
    fun `F1 a column from Discover shows intro, contents and related circles, and copies its share link`() {
        val main = AppDriver.loggedIn()
        main.findViewById<View>(R.id.tvDiscover).performClick()
        var list: RecyclerView? = null
        // The list exists and fills only after the Discover tab shows and its request answers, so
        // each poll lays out again and looks the view up anew.
        tick { layout(main); list = main.findViewById(R.id.rv_recommend_class); (list?.adapter?.itemCount ?: 0) > 0 }
        rows(main, list!!)[0].performClick()
        val detail = next(main) as ClassDetailActivity
        tick { detail.classDetail != null }
        layout(detail)
        // The detail shows the column's title, intro, chapter names, related circle and price
        // button; the assertions below check them.
        assertEquals("小专栏", text(detail.window.decorView, R.id.tv_title))
        val texts = AppDriver.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("三章小文", "第一章 开始", "第三章 结束", "读书会", "9.90立即购买")))
        detail.findViewById<View>(R.id.toolbar_menu_icon).performClick()
        // The share dialog is found by its fragment tag.
        AppDriver.dialog(detail, "SimpleShareDialog").findViewById<View>(R.id.tv_copy_link).performClick()
        toasted("已复制至剪贴板")
        assertEquals("https://m.circle-app.example/book/1", clipboard())
    }

    /** From the detail's buy button to the cashier, confirmed with its default, Alipay. */
    private fun payWithAlipay(buy: BuyClassActivity): Activity {
        // On the purchase screen tv_confirm opens the cashier, which shows the price without the
        // currency sign.
        buy.findViewById<View>(R.id.tv_confirm).performClick()
        val pay = next(buy)
        assertEquals("9.90", text(pay.window.decorView, R.id.tv_price))
        pay.findViewById<View>(R.id.tv_confirm).performClick()
        // The cashier finishes only after the payment answer comes back; a paid or unpaid answer
        // alone does not show which one.
        tick { pay.isFinishing } // Alipay's answer closes the cashier
        return pay
    }

    @Test
    fun `F2 buying a column - unpaid buys nothing, paid opens the whole column`() {
        // The column is not owned yet, so tv_next on the detail screen starts the purchase screen.
        val buy = next(detail().also { it.findViewById<View>(R.id.tv_next).performClick() }) as BuyClassActivity
        // The price arrives with its request; waiting for "￥9.90" ensures the screen is loaded
        // before confirming.
        tick { text(buy.window.decorView, R.id.tv_price) == "￥9.90" }
        payWithAlipay(buy) // Alipay answers "failed": the order stays unpaid
        // A failed payment leaves the order unpaid, no shelf row for book 1, and the purchase
        // screen still open.
        assertTrue(state("order").contains("unpaid"))
        assertFalse(state("shelf").contains("\"bookId\":\"1\""))
        assertFalse(buy.isFinishing)
        // The second attempt picks the other method, ll_wechat, on a new cashier.
        buy.findViewById<View>(R.id.tv_confirm).performClick()
        val cashier = next(buy)
        cashier.findViewById<View>(R.id.ll_wechat).performClick()
        cashier.findViewById<View>(R.id.tv_confirm).performClick()
        next(cashier) // WeChat answers in the app's result screen: unpaid
        toasted("付款失败")

        BackendStub.control("pay", """{"mode":"paid"}""") // the test's own say-so: orders are paid as they are made
        // Now the order is paid, so the purchase screen goes on to ClassPaySuccessActivity, whose
        // tv_to_read opens the reader.
        payWithAlipay(buy)
        val reader = reader(next(buy) as ClassPaySuccessActivity, R.id.tv_to_read)
        // The owned copy has all three chapters; the trial copy in F3 lists only the first.
        assertEquals(3, reader.publication.readingOrder.size)
        // For an owned column the tool bar action reads "相关圈子"; F11 clicks this same view.
        assertEquals("相关圈子", text(reader.window.decorView, R.id.tv_tool_action))
    }

    @Test
    fun `F2 the trial's closing page offers the purchase`() {
        val reader = reader(detail(), R.id.tv_preview)
        // The trial's last pager slot is its closing page, which shows "试读完" and a buy button.
        val last = reader.adapter.count - 1
        reader.resourcePager.currentItem = last
        tick { AppDriver.texts(reader).contains("试读完") }
        // The closing page's fragment is reached through mFragments directly, since page(reader)
        // only returns R2EpubPageFragment.
        reader.adapter.mFragments[last.toLong()].requireView().findViewById<View>(R.id.tv_buy).performClick()
        assertEquals(BuyClassActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
    }

    @Test
    fun `F3 trial read downloads the trial copy under its md5 name and opens it in the reader`() {
        // detail() emptied the download folder first, so exactly one file must be there
        // afterwards: the trial copy, under the name below.
        val reader = reader(detail(), R.id.tv_preview)
        // md5 of "book_1_preview"
        assertEquals(listOf("6889f2ad1ead30a2b6717e1604a9e49f"), File(Const.BOOK_DOWNLOADED).list()!!.toList())
        // The trial's contents hold only the first chapter.
        assertEquals(listOf("第一章 开始"), reader.publication.tableOfContents.map { it.title })
        assertEquals("试读内容有限，建议购买整本", text(reader.window.decorView, R.id.tv_tool_text))
        val url = shadowOf(page(reader)!!.webView).lastLoadedUrl
        // Fetches the page's URL over a real connection and checks that the served chapter carries
        // the expected text.
        assertTrue(URL(url).readText().contains("读书是一种习惯"))
    }

    @Test
    fun `F3 a book file missing on the server gives the code's own toast`() {
        val detail = detail()
        // Db is shared with the stub's serving threads, so it is changed under its lock. Removing
        // the trial file's upload row makes the download fail.
        synchronized(Db) { Db.t("upload").removeIf { it["key"] == "book_1_trial.epub" } }
        detail.findViewById<View>(R.id.tv_preview).performClick()
        toasted("专栏读取失败")
    }

    @Test
    fun `F4 contents and bookmarks`() {
        // The column is shelved first, so tv_next opens the reader instead of the purchase.
        shelve("1")
        val reader = reader(detail(), R.id.tv_next)
        // A page must be reported before a bookmark can be placed.
        reportPage(reader, 0, 2)
        reader.findViewById<View>(R.id.tv_bookmark).performClick()
        // Answers the script the bookmark button ran with the page's text; only then is the
        // bookmark saved.
        answerScript(reader, "\"这是第一章。\"")
        toasted("添加书签成功")
        assertEquals("删除书签", text(reader.window.decorView, R.id.tv_bookmark))

        reader.findViewById<View>(R.id.tv_toc).performClick()
        val toc = reader.findViewById<RecyclerView>(R.id.list_view)
        // The contents list has a row per chapter; the third row moves the pager to index 2.
        rows(reader, toc)[2].performClick()
        assertEquals(2, reader.resourcePager.currentItem)
    }

    @Test
    fun `F4 theme, font size, brightness and a downloaded font`() {
        // Adds a 512-byte file under the font's key, under Db's lock, so the download in this test
        // succeeds.
        synchronized(Db) { Db.insert("upload", null, mapOf("key" to "font_7.ttf", "type" to "font/ttf", "bytes" to ByteArray(512) { it.toByte() })) }
        // The font list is config served by the stub; its url points at the file added above.
        BackendStub.control("config/fonts", """{"value":{"fontList":[{"id":7,"title":"楷体","size":"512B","url":"${BackendStub.baseUrl}files/font_7.ttf"}]}}""")
        val reader = reader(detail("2"), R.id.tv_next)
        reader.findViewById<View>(R.id.tv_font_style).performClick()
        val settings = AppDriver.dialog(reader, "r2FontSettingDialog")
        // The black theme is stored as readerColor 2 in the reader's preferences.
        settings.findViewById<View>(R.id.fl_color_type_black).performClick()
        val prefs = reader.getSharedPreferences(ReaderConst.SPName, Context.MODE_PRIVATE)
        assertEquals(2, prefs.getInt("readerColor", 0))
        // Setting a SeekBar's progress from code still calls its listener, so the reader takes
        // font size 2.
        settings.findViewById<SeekBar>(R.id.seek_bar).progress = 2
        assertEquals(2, reader.userSettings.fontSize)
        settings.findViewById<SeekBar>(R.id.light_seek_bar).progress = 40
        // Brightness progress 40 becomes a window brightness of 0.4, i.e. progress / 100.
        assertEquals(0.4f, reader.window.attributes.screenBrightness, 0.001f)

        settings.findViewById<View>(R.id.tv_font_type).performClick()
        var fonts: View? = null
        // The font type dialog lists fonts only after fetching the config, so the lookup is
        // retried until the "楷体" row shows.
        tick { runCatching { fonts = withText(AppDriver.dialog(reader, "r2FontTypeDialog"), "楷体") }.isSuccess }
        // The label's parent is the font's row, which holds its "下载" and, after the download, "使用"
        // buttons.
        val row = fonts!!.parent as View
        withText(row, "下载").performClick()
        tick { runCatching { withText(row, "使用") }.isSuccess }
        withText(row, "使用").performClick()
        // Choosing the downloaded font stores a family name containing its title.
        assertTrue(prefs.getString("fontFamilyName", "")!!.contains("楷体"))
    }

    @Test
    fun `F4 a font that fails to download gives the code's own toast`() {
        // none.ttf has no upload row, so the download fails.
        BackendStub.control("config/fonts", """{"value":{"fontList":[{"id":8,"title":"宋体","size":"1KB","url":"${BackendStub.baseUrl}files/none.ttf"}]}}""")
        val reader = reader(detail("2"), R.id.tv_next)
        reader.findViewById<View>(R.id.tv_font_style).performClick()
        AppDriver.dialog(reader, "r2FontSettingDialog").findViewById<View>(R.id.tv_font_type).performClick()
        var row: View? = null
        tick { runCatching { row = withText(AppDriver.dialog(reader, "r2FontTypeDialog"), "宋体").parent as View }.isSuccess }
        withText(row!!, "下载").performClick()
        toasted("字体下载失败")
    }

    @Test
    fun `F5 a selected quote becomes a share poster that can be saved`() {
        val reader = reader(detail(), R.id.tv_preview)
        // text selected in the page: the selection menu's "分享", and the page's script answers with the selection
        val mode = page(reader)!!.webView!!.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        }, ActionMode.TYPE_FLOATING)!!
        // first throws NoSuchElementException if no item is titled "分享".
        val item = (0 until mode.menu.size()).map { mode.menu.getItem(it) }.first { it.title == "分享" }
        mode.menu.performIdentifierAction(item.itemId, 0)
        // The share item asks the page's script for the selected text; this answers it.
        answerScript(reader, "\"读书是一种习惯。\"")
        val share = next(reader) as ShareBookTextActivity
        tick { AppDriver.texts(share).contains("读书是一种习惯。") }
        // The poster shows the quote and the column's title.
        assertTrue(AppDriver.texts(share).contains("小专栏"))
        share.findViewById<View>(R.id.tv_share_weixin).performClick()
        // The result is the app's own toast for a missing WeChat install.
        toasted("分享失败 微信未安装")
    }

    @Test
    fun `F6 the reader's menu copies the column link and shares to WeChat`() {
        val reader = reader(detail(), R.id.tv_preview)
        reader.findViewById<View>(R.id.iv_more).performClick()
        val menu = AppDriver.dialog(reader, "BookShareDialog")
        menu.findViewById<View>(R.id.tv_copy_link).performClick()
        toasted("已复制至剪贴板")
        assertEquals("https://m.circle-app.example/book/1", clipboard())
        // Runs the dialog's closing before the menu is opened again.
        shadowOf(Looper.getMainLooper()).idle() // the menu closes
        reader.findViewById<View>(R.id.iv_more).performClick()
        AppDriver.dialog(reader, "BookShareDialog").findViewById<View>(R.id.tv_share_wx).performClick()
        toasted("分享失败 微信未安装")
    }

    @Test
    fun `F7 reaching the closing page reports the column as finished`() {
        // Shelves book 2 with isFinish 0, so the change below is made by the reader.
        shelve("2")
        val reader = reader(detail("2"), R.id.tv_next)
        // Moving to the last slot, the closing page, is what reports the column as finished.
        reader.resourcePager.currentItem = reader.adapter.count - 1
        tick { state("shelf").contains("\"isFinish\":1") }
        assertTrue(AppDriver.texts(reader).contains("已读完"))
    }

    @Test
    fun `F8 the shelf lists owned columns, pins one and removes one after confirming`() {
        shelve("1", "2")
        val main = AppDriver.loggedIn()
        UIHelper.gotoBookRackActivity(main)
        val rack = next(main) as BookRackActivity
        val list = rack.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Both seeded columns must be loaded before the rows are read.
        tick { (list.adapter?.itemCount ?: 0) >= 2 }
        assertEquals(listOf("免费读本", "小专栏"), rows(rack, list).take(2).map { text(it, R.id.tv_book_name) })

        rows(rack, list)[1].findViewById<View>(R.id.iv_more).performClick()
        // The operation dialog's items are found by their labels.
        withText(AppDriver.dialog(rack, "BottomOprationDialog"), "置顶").performClick()
        toasted("置顶专栏成功")
        // Pinning moves "小专栏" from the second row to the first.
        assertEquals("小专栏", text(rows(rack, list)[0], R.id.tv_book_name))

        // Clears recorded toasts, so the next toasted call cannot match one from before.
        ShadowToast.reset()
        rows(rack, list)[1].findViewById<View>(R.id.iv_more).performClick()
        withText(AppDriver.dialog(rack, "BottomOprationDialog"), "移除").performClick()
        // Removal asks for confirmation in the "singleBtn" dialog first.
        AppDriver.dialog(rack, "singleBtn").findViewById<View>(R.id.btn_confirm).performClick()
        toasted("移除专栏成功")
        assertFalse(state("shelf").contains("\"bookId\":\"2\""))

        // After removal, only one row is left; opening it leads straight to the reader with all
        // three chapters.
        rows(rack, list)[0].performClick()
        val reader = next(rack) as ReaderEpubActivity
        assertEquals(3, reader.publication.readingOrder.size)
    }

    @Test
    fun `F9 a review from the reader's menu is submitted for review`() {
        val reader = reader(detail(), R.id.tv_preview)
        reader.findViewById<View>(R.id.iv_more).performClick()
        AppDriver.dialog(reader, "BookShareDialog").findViewById<View>(R.id.tv_evaluate).performClick()
        val publish = next(reader) as PublishClassEvaluateActivity
        // Publishing is disabled while the review is empty.
        assertFalse(publish.findViewById<View>(R.id.tv_publish).isEnabled)
        publish.findViewById<TextView>(R.id.edt_content).text = "写得清楚"
        publish.findViewById<View>(R.id.tv_publish).performClick()
        toasted("评价提交成功，请等待审核")
        assertTrue(state("bookCom").contains("写得清楚"))
    }

    @Test
    fun `F10 all reviews are listed and a like is counted`() {
        // Seeds two reviews of book 1 with times 2 and 1.
        BackendStub.control("seed", """{"bookCom":[{"bookId":"1","uid":10003,"content":"好书","time":2},{"bookId":"1","uid":10001,"content":"受益","time":1}]}""")
        val detail = detail()
        detail.findViewById<View>(R.id.tv_evaluate_more).performClick()
        val list = next(detail) as BookEvaluateListActivity
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        tick { (rv.adapter?.itemCount ?: 0) >= 2 }
        val shown = rows(list, rv)
        // The review with time 2 is expected first.
        assertEquals(listOf("好书", "受益"), shown.take(2).map { text(it, R.id.tv_content) })
        shown[0].findViewById<View>(R.id.fl_like).performClick()
        // The like is counted once the request answers, so the first row is read again until it
        // shows 1.
        tick { text(rows(list, rv)[0], R.id.tv_like) == "1" }
        assertTrue(state("like").contains("\"kind\":\"bookCom\""))
    }

    @Test
    fun `F11 the reader's related circles open the circle`() {
        shelve("1")
        val reader = reader(detail(), R.id.tv_next)
        reader.findViewById<View>(R.id.tv_tool_action).performClick()
        // The circles screen's type is not asserted; only its list and the start below are
        // checked.
        val circles = next(reader)
        val rv = circles.findViewById<RecyclerView>(R.id.mRecyclerView)
        tick { (rv.adapter?.itemCount ?: 0) > 0 }
        val row = rows(circles, rv)[0]
        assertEquals("读书会", text(row, R.id.tv_circle_name))
        row.performClick()
        assertEquals(CircleDetailActivity::class.java.name, shadowOf(circles).nextStartedActivity.component!!.className)
    }

    @Test
    fun `F12 share to read free opens the share page, and once three friends helped the column is claimed`() {
        // Three helpers have already joined uid 10002's free-read assist for book 1.
        BackendStub.control("seed", """{"assist":[{"bookId":"1","uid":10002,"kind":"free","helpers":[{"uid":10001},{"uid":10003},{"uid":10004}],"time":1}]}""")
        val detail = detail()
        assertEquals("分享免费看", text(detail.window.decorView, R.id.tv_discount))
        detail.findViewById<View>(R.id.tv_discount).performClick()
        val share = next(detail) as ClassShareActivityActivity
        // With enough helpers, the share page's button turns to "立即领取".
        tick { text(share.window.decorView, R.id.tv_button) == "立即领取" }
        share.findViewById<View>(R.id.tv_button).performClick()
        toasted("领取成功")
        // Claiming adds book 1 to the shelf.
        assertTrue(state("shelf").contains("\"bookId\":\"1\""))
    }

    @Test
    fun `F12 share for a discount opens the column's assist page`() {
        // Book 3 has openActivity 1 and canAssist 0, so the detail offers the discount activity
        // instead of share-to-read.
        BackendStub.control("seed", """{"book":[{"bookId":"3","title":"折扣专栏","author":"官方小助手","intro":"活动","price":20,"gainType":1,"canTrialRead":0,"canAssist":0,"openActivity":1,"gids":[],"chapters":[{"chapterName":"一","trialRead":0,"text":"正文"}]}]}""")
        val detail = detail("3")
        assertEquals("活动领折扣", text(detail.window.decorView, R.id.tv_discount))
        detail.findViewById<View>(R.id.tv_discount).performClick()
        val web = next(detail) as SimpleActionWebviewActivity
        // The discount opens a web screen whose engine loaded an assist page URL.
        assertTrue(shadowOf(engine(web)).lastLoadedUrl.startsWith("https://m.circle-app.example/book/assist/"))
    }

    @Test
    fun `F13 a column intro link opens its web page, whose pay bridge opens the purchase`() {
        // allUrl lists the link's host, so AppLinkHelper treats the link as the app's own.
        BackendStub.control("config/shareUrl", """{"value":{"url":"","bookUrl":"","allUrl":["https://m.circle-app.example"]}}""")
        val main = AppDriver.loggedIn()
        AppLinkHelper.getInstance().receiveAppLink(main, "https://m.circle-app.example/book/intro/1")
        val web = next(main) as SimpleActionWebviewActivity
        val page = engine(web)
        assertEquals("https://m.circle-app.example/book/intro/1", shadowOf(page).lastLoadedUrl)
        val bridge = shadowOf(page).getJavascriptInterface("RRJSBridge")
        // The web bridge's openBookletPay is public, so getMethod finds it; it receives the book
        // id as a JSON string.
        bridge.javaClass.getMethod("openBookletPay", String::class.java).invoke(bridge, """{"bookId":"1"}""")
        val buy = next(web) as BuyClassActivity
        // The purchase screen shows "小专栏" once its request for book 1 answers.
        tick { text(buy.window.decorView, R.id.tv_title) == "小专栏" }
    }
}
