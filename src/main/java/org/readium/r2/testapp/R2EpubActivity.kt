/*
 * Adds the reader's controls on top of the navigator base activity: a bottom action panel and a
 * top toolbar that slide in and out together with the status bar, a drawer for the contents and
 * bookmarks, colour themes, and font and brightness settings. onCreate wires the views, reads the
 * stored colour index, and sets up the drawer 100 ms later once bookId is read from the intent.
 * onResume rebuilds userSettings, which the settings callbacks need. New bookmarks go into
 * bookmarksDB and come back through drawerHelper's bookmark map. getPageBookMarks filters that map
 * by the current page's progression range, and the result decides whether the bookmark button adds
 * or deletes.
 */
package org.readium.r2.testapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import com.google.gson.Gson
import com.mcxiaoke.koi.async.CoreExecutor
import com.mcxiaoke.koi.async.isMainThread
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setOnClickListenerWithDelay
import com.pelvovel.universalib.ktx.setTopDrawable
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.utils.CutoutHelper
import com.pelvovel.universalib.utils.StatusBarUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.topPadding
import org.readium.r2.navigator.BookGuidePopupWindow
import org.readium.r2.navigator.ColorTypeCenter
import org.readium.r2.navigator.Const
import org.readium.r2.navigator.R2FontSettingDialog
import org.readium.r2.navigator.UserSettingB
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.shared.FontTypeHelper
import org.readium.r2.shared.Link
import org.readium.r2.shared.Locations
import org.readium.r2.shared.LocatorText

abstract class R2EpubActivity : org.readium.r2.navigator.R2EpubActivity(), CoroutineScope {
    /**
     * The scope's context is only the main dispatcher, so every launch below runs its body on the
     * main thread, whatever thread the caller is on.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Stays empty until the delayed task in onCreate reads the "bookId" extra. Bookmark inserts
     * made before then would carry the empty id.
     */
    protected var bookId: String              = ""

    /**
     * One-based page within the current resource, as getPageBookMarks reads it. Only
     * updatePositionData(pageIndex, totalPages) changes it.
     */
    protected var currentPageIndex = 0

    /**
     * Page count of the current resource; it is the divisor of the progression range in
     * getPageBookMarks.
     */
    protected var currentTotalPage = 0

    /**
     * Set only by checkCutoutScreen. When true, showStatusBar and hideStatusBar return at once, so
     * the status bar keeps the notch layout.
     */
    private var isCutoutScreen = false

    /**
     * Makes toggleActionBar ignore calls while a 250 ms slide is running. A delayed post of the
     * same length clears it.
     */
    private var actionBarIsAnim = false

    private lateinit var bookmarksDB: BookmarksDatabase

    private lateinit var positionsDB: PositionsDatabase

    /**
     * Holds the contents and bookmark drawer. Its bookmarksCategoryMap, keyed by resource index,
     * is the bookmark source for updatePositionData.
     */
    private lateinit var drawerHelper: OuLineDrawerHelper

    /**
     * lateinit and first assigned in onResume, so the settings callbacks would throw
     * UninitializedPropertyAccessException if they ran before the first resume.
     */
    lateinit var userSettings: UserSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val backBtn:ImageView = findViewById(R.id.iv_back)
        backBtn.setOnClickListener {
            finish()
        }
        bookmarksDB = BookmarksDatabase(this)
        positionsDB = PositionsDatabase(this)

        drawerHelper = OuLineDrawerHelper(this, findViewById(R.id.view_drawer))
        // Runs 100 ms later on the main looper. Until then bookId is empty and the drawer has no
        // bookmark data, so updatePositionData returns early while bookmarksCategoryMap is null.
        Handler().postDelayed({
            intent.getStringExtra("bookId").apply {
                // A missing extra becomes an empty id rather than null.
                bookId = this ?: ""
                drawerHelper.init(bookId, publication)
            }
        }, 100)

        // The stored value indexes both three-entry lists, so only 0 to 2 work; any other value
        // throws IndexOutOfBoundsException. For example, 2 gives a #31333A background with a
        // #D9DDE1 title.
        val readerColor = preferences.getInt("readerColor",0)
        val colorList = mutableListOf("#F6F6F6","#FFF4DF","#31333A")
        val titleColorList = mutableListOf("#31333A","#31333A","#D9DDE1")
        resourcePager.setBackgroundColor(Color.parseColor(colorList[readerColor]))
        // focusedChild can be null while the pager has no focused page; the title colour is then
        // left unchanged.
        val pageView = resourcePager.focusedChild
        pageView?.findViewById<TextView>(org.readium.r2.navigator.R.id.book_title)?.setTextColor(Color.parseColor(titleColorList[readerColor]))

        // drawerHelper must already exist here because setColorType calls
        // drawerHelper.changeColor. hideStatusBar runs while isCutoutScreen is still false, so on
        // a notched screen the fullscreen flag is set and then cleared by checkCutoutScreen.
        hideStatusBar()
        initBookActionView()
        setColorType(readerColor)
        checkGuideNeedShow()
        checkCutoutScreen()
        initBaseView()
    }

    private fun initBaseView() {
        val iv_more: ImageView = findViewById(R.id.iv_more)
        iv_more.setOnClickListener {
            showShareBookDialog()
        }
        // The "isTrail" extra switches the shared tool button's label, its click action (buyBook
        // or goToCircle) and the hint text together.
        if (intent.getBooleanExtra("isTrail", false)) {
            findViewById<TextView>(R.id.tv_tool_action).apply {
                text = "购买专栏"
            }
            findViewById<TextView>(R.id.tv_tool_action).setOnClickListener {
                buyBook()
            }
            findViewById<TextView>(R.id.tv_tool_text).apply {
                text = "试读内容有限，建议购买整本"
            }
        } else {
            findViewById<TextView>(R.id.tv_tool_action).apply {
                text = "相关圈子"
            }
            findViewById<TextView>(R.id.tv_tool_action).setOnClickListener {
                goToCircle()
            }
            findViewById<TextView>(R.id.tv_tool_text).apply {
                text = "喜欢就加入TA的圈子查看更多"
            }
        }
    }

    /**
     * 全面屏端适配
     */
    private fun checkCutoutScreen() {
        // On a notched screen the status bar turns black and stays visible, the content moves down
        // by 24 dp, and the toolbar is fixed at 40 dp with no top padding.
        if (CutoutHelper.hasNotchInScreen(this)) {
            isCutoutScreen = true

            StatusBarUtils.setColor(this, R.color.black)
            StatusBarUtils.StatusBarDarkMode(this)
            val p = window.attributes
            // Clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
            p.flags = p.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = p

            findViewById<FrameLayout>(R.id.constraint).topPadding = dip2px(24f)

            findViewById<FrameLayout>(R.id.fl_toolbar).apply {
                // Changes the existing layout params and assigns them back, so the view lays
                // itself out again at the new height.
                layoutParams = findViewById<FrameLayout>(R.id.fl_toolbar).layoutParams.apply {
                    height = dip2px(40f)
                }
            }
            findViewById<FrameLayout>(R.id.fl_toolbar).apply {
                topPadding = 0
            }
        }
    }

    /**
     * 检查是否需要显示引导页
     */
    private fun checkGuideNeedShow() {
        val sp = getSharedPreferences(Const.SPName, Context.MODE_PRIVATE)
        // The flag is saved as soon as the popup is scheduled, so later openings skip this block
        // whether or not the popup appeared.
        val guideIsShow = sp.getBoolean("guideIsShow", false)
        if (!guideIsShow) {
            Handler().postDelayed({
                // The delayed task can fire after the activity has finished, and a popup cannot be
                // shown on a destroyed window.
                if (isDestroyed) {
                    return@postDelayed
                }
                val popupWindow = BookGuidePopupWindow(this@R2EpubActivity)
                popupWindow.show(contentView)
            }, 1000)
            sp.edit().putBoolean("guideIsShow", true).apply()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 1 with RESULT_OK closes the reader only if the "returned" extra is true. With
        // RESULT_OK and no such flag it is consumed and not passed on. Every other result goes to
        // the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val isReturn = getBooleanExtra("returned", false)
                if (isReturn) {
                    finish()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on each resume from preferences. Each new instance needs resourcePager assigned
        // again.
        userSettings = UserSettings(
            preferences,
            this
        )
        userSettings.resourcePager = resourcePager
    }

    /**
     * Returns true only if the panel was visible and a hide was started, otherwise false.
     */
    override fun hideActionBar(): Boolean {
        val actionLayout = findViewById<LinearLayout>(R.id.ll_book_action)
        if (actionLayout.visibility == View.VISIBLE) {
            toggleActionBar()
            return true
        }

        return false
    }

    override fun toggleActionBar() {
        // Calls made during the animation window are dropped, not queued.
        if (actionBarIsAnim) {
            return
        }
        // The view changes must happen on the main thread, so a call from another thread posts the
        // same steps to the main handler.
        if (!isMainThread) {
            CoreExecutor.mainHandler.post {
                actionBarIsAnim = true
                val actionLayout = findViewById<LinearLayout>(R.id.ll_book_action)
                // The panel's visibility is the toggle state: GONE means show, anything else means
                // hide.
                if (actionLayout.visibility == View.GONE) {
                    // 隐藏的时候, 显示
                    showActionLayout()
                } else {
                    // 显示的时候, 隐藏
                    hideActionLayout()
                }
                // The 250 ms matches the slide duration used by showActionLayout and
                // hideActionLayout.
                Handler().postDelayed({
                    actionBarIsAnim = false
                }, 250)
            }
        } else {
            actionBarIsAnim = true
            val actionLayout = findViewById<LinearLayout>(R.id.ll_book_action)
            if (actionLayout.visibility == View.GONE) {
                // 隐藏的时候, 显示
                showActionLayout()
            } else {
                // 显示的时候, 隐藏
                hideActionLayout()
            }
            Handler().postDelayed({
                actionBarIsAnim = false
            }, 250)
        }
    }

    /**
     * 显示书籍Action界面
     */
    fun showActionLayout() {

        // Made visible before its animation starts so the panel is drawn while it slides.
        findViewById<LinearLayout>(R.id.ll_book_action).visible()
        // Slides the panel from one own height below its place up to rest. The toolbar's animation
        // below slides down from one height above.
        TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0f
        ).apply {
            duration = 250
        }.also {
            findViewById<LinearLayout>(R.id.ll_book_action).startAnimation(it)
        }

        findViewById<FrameLayout>(R.id.fl_toolbar).visible()
        TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -1f,
                Animation.RELATIVE_TO_SELF,
                0f
        ).apply {
            duration = 250
        }.also {
            findViewById<FrameLayout>(R.id.fl_toolbar).startAnimation(it)
        }

        showStatusBar()
    }

    private fun showStatusBar() {
        if (isCutoutScreen) {
            return
        }

        // API 23 and later get a transparent status bar; older versions get half-transparent
        // black. Both then switch to light mode and leave fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(this, R.color.colorTransparent)
        } else {
            StatusBarUtils.setColor(this, R.color.black_alpha50)
        }
        StatusBarUtils.StatusBarLightMode(this)
        val attr = window.attributes
        attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = attr
    }

    /**
     * 隐藏书籍Action界面
     */
    fun hideActionLayout() {

        // Slides the panel down by its own height. It is set GONE only in onAnimationEnd, so
        // toggleActionBar still reads VISIBLE during the slide.
        TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1.0f
        ).apply {
            duration = 250
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<LinearLayout>(R.id.ll_book_action).gone()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }.also {
            findViewById<LinearLayout>(R.id.ll_book_action).startAnimation(it)
        }
        TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -1f
        ).apply {
            duration = 250
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<FrameLayout>(R.id.fl_toolbar).gone()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }.also {
            findViewById<FrameLayout>(R.id.fl_toolbar).startAnimation(it)
        }

        hideStatusBar()
    }

    private fun hideStatusBar() {
        if (isCutoutScreen) {
            return
        }
        val attr = window.attributes
        // Sets the fullscreen bit with OR and keeps the other flags.
        attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attr
    }

    private var isExploreByTouchEnabled = false
    private var pageEnded = false
    override fun onPageEnded(end: Boolean) {
        if (isExploreByTouchEnabled) {
            // The toast appears only when the state changes from not ended to ended, so repeated
            // end callbacks don't repeat it.
            if (pageEnded != end && end) {
                Toast.makeText(this, "End of chapter", Toast.LENGTH_SHORT).show()
            }
            pageEnded = end
        }
    }

    /**
     * 初始化书籍Action界面的点击事件
     */
    fun initBookActionView() {
        // An empty listener makes the panel clickable, so taps on it are consumed and don't reach
        // the page underneath.
        findViewById<LinearLayout>(R.id.ll_book_action).setOnClickListener {

        }

        findViewById<ImageView>(R.id.iv_next_chapter).setOnClickListener {
            (adapter.previousFragment as? R2EpubPageFragment)?.webView?.scrollToStart(true)
            // Moves the pager one item forward. ViewPager clamps an index past either end.
            resourcePager.setCurrentItem(resourcePager.currentItem + 1, true)
        }

        findViewById<ImageView>(R.id.iv_pre_chapter).setOnClickListener {
            // Set before the page change so it is already true when the pager switches to the
            // previous item.
            needToPreChapterFirstPage = true
            (adapter.previousFragment as? R2EpubPageFragment)?.webView?.scrollToStart(true)
            resourcePager.setCurrentItem(resourcePager.currentItem - 1, true)
        }
        findViewById<TextView>(R.id.tv_toc).setOnClickListener {
            val pagerAdapter = resourcePager.adapter as R2PagerAdapter
            // Looks up the cached fragment by the adapter's item id for the current position. If
            // none is cached, the drawer gets a null chapter.
            val fragment = pagerAdapter.mFragments[pagerAdapter.getItemId(resourcePager.currentItem)] as? R2EpubPageFragment
            drawerHelper.setCurrentChapter(fragment?.originUrl)
            hideActionLayout()
            findViewById<DrawerLayout>(R.id.layout_drawer).openDrawer(Gravity.LEFT)
        }
        findViewById<TextView>(R.id.tv_font_style).setOnClickListenerWithDelay(
                View.OnClickListener {
                    R2FontSettingDialog.newInstance(getUserSetting()).show(this)
                },
                1500
        )
    }

    /**
     * 添加书签
     */
    fun addBookMark(pageIndex: Int, totalPages: Int) {
        // Throws if currentLocations or its progression is null. Nothing is saved if the fragment
        // or its webView is missing, because the insert runs only inside the
        // getFirstElementOnScreen callback, which receives the on-screen text.
        val pagerAdapter = resourcePager.adapter as R2PagerAdapter
        val fragment = pagerAdapter.mFragments[pagerAdapter.getItemId(resourcePager.currentItem)] as? R2EpubPageFragment
        val resourceIndex = resourcePager.currentItem.toLong()
        val link: Link = publication.readingOrder[resourcePager.currentItem]
        val resource = link.href ?: ""
        val resourceType = link.typeLink ?: ""
        val resourceTitle = fragment?.chapterTitle ?: ""
        val locations = currentLocations!!
        // The bookmark's page number comes from the positions database for this book, resource and
        // progression.
        val currentPage = positionsDB.positions.getCurrentPage(bookId, resource, locations.progression!!)

        fragment?.webView?.getFirstElementOnScreen {
            val bookmarkId = bookmarksDB.bookmarks.insert(
                    Bookmark(
                            bookId,
                            publicationIdentifier,
                            resourceIndex,
                            resource,
                            resourceType,
                            resourceTitle,
                            Locations(
                                    progression = locations.progression,
                                    position = currentPage
                            ),
                            LocatorText(
                                    highlight = if (it.length > 100) {
                                        // The highlight keeps at most 100 characters; a
                                        // 250-character string keeps its first 100.
                                        it.substring(0, 100)
                                    } else {
                                        it
                                    }
                            )
                    )
            )

            // A null id means the insert failed. Both branches use launch so the UI work runs on
            // the main dispatcher.
            if (bookmarkId != null) {
                launch {
                    drawerHelper.refreshBookMarkList()
                    // updatePositionData reads drawerHelper's bookmark map again, so it comes
                    // after the list refresh.
                    updatePositionData(pageIndex, totalPages)
                    hideActionLayout()
                    toast("添加书签成功")
                }
            } else {
                launch {
                    toast("书签添加失败")
                }
            }
        }
    }

    /**
     * 删除书签
     */
    private fun deleteBookMarks(currentBookMarks: MutableList<Bookmark>?, pageIndex: Int, totalPages: Int) {
        // A null list skips the deletion, but the button state is still refreshed and the success
        // toast still shows.
        if (currentBookMarks != null) {
            drawerHelper.deleteBookMarks(currentBookMarks)
        }
        updatePositionData(pageIndex, totalPages)
        hideActionLayout()

        Toast.makeText(this, "删除书签成功", Toast.LENGTH_SHORT).show()
    }

    override fun updatePositionData(pageIndex: Int, totalPages: Int) {
        currentPageIndex = pageIndex
        currentTotalPage = totalPages
        updatePositionData()
    }

    override fun updatePositionData() {
        // Does nothing until the drawer has loaded its bookmark map.
        if (drawerHelper.bookmarksCategoryMap == null) {
            return
        }
        // The list is taken now and captured by the delete listener below, so a delete removes the
        // bookmarks found at this update.
        val currentBookMarks = getPageBookMarks(currentPageIndex, currentTotalPage)

        if (currentBookMarks.isEmpty()) {
            findViewById<TextView>(R.id.tv_bookmark).apply {
                text = "添加书签"
            }
            findViewById<TextView>(R.id.tv_bookmark).setTopDrawable(R.drawable.ic_add_bookmark)
            findViewById<TextView>(R.id.tv_bookmark).setOnClickListenerWithDelay(
                    View.OnClickListener {
                        addBookMark(currentPageIndex, currentTotalPage)
                    },
                    1500
            )
            findViewById<ImageView>(R.id.iv_bookmark_tag).gone()
        } else {
            findViewById<TextView>(R.id.tv_bookmark).apply {
                text = "删除书签"
            }
            findViewById<TextView>(R.id.tv_bookmark).setTopDrawable(R.drawable.ic_delete_bookmark)
            findViewById<TextView>(R.id.tv_bookmark).setOnClickListenerWithDelay(
                    View.OnClickListener {
                        deleteBookMarks(currentBookMarks, currentPageIndex, currentTotalPage)
                    },
                    1500
            )
            findViewById<ImageView>(R.id.iv_bookmark_tag).visible()
        }
    }

    /**
     * 获取当前页内的书签列表
     */
    fun getPageBookMarks(pageIndex: Int, totalPages: Int): MutableList<Bookmark> {
        // For example, page 3 of 4 covers progression 0.5 up to but not including 0.75. With
        // totalPages 0 the bounds become NaN or infinite and no bookmark matches.
        val startProgress = (pageIndex - 1) / totalPages.toDouble()
        val endProgress = pageIndex / totalPages.toDouble()

        return drawerHelper.bookmarksCategoryMap!![resourcePager.currentItem.toLong()]
                ?.filter {
                    // Throws if a stored bookmark has no progression.
                    val progression = it.location.progression!!
                    progression >= startProgress
                            && progression < endProgress
                }?.toMutableList() ?: ArrayList()
    }

    fun onTocSelect(intent: Intent) {
        findViewById<DrawerLayout>(R.id.layout_drawer).closeDrawers()
        // Calls the base class's onActivityResult directly with request code 2, skipping this
        // class's override, so the base navigation handling opens the selected location.
        super.onActivityResult(2, Activity.RESULT_OK, intent)
    }

    fun onBookMarkSelect(intent: Intent) {
        findViewById<DrawerLayout>(R.id.layout_drawer).closeDrawers()
        // Same path as onTocSelect: close the drawer and let the base result handling go to the
        // chosen bookmark.
        super.onActivityResult(2, Activity.RESULT_OK, intent)
    }

    override fun changeColorType(type: Int) {
        userSettings.changeColorType(type)
        setColorType(type)
    }

    override fun changeFontSize(size: Int) {
        userSettings.changeFontSize(size)
        // After 500 ms onPageChanged runs again, so the page data reflects the new size.
        Handler().postDelayed({
            onPageChanged(true)
        }, 500)
    }

    override fun changeFontType(type: FontTypeHelper.FontTypeB) {
        FontTypeHelper.setFontType(type)
        // Font id 0 is the built-in default, as in initFontType, so no font file is loaded for it.
        if (type.fontId != 0) {
            ReaderHelper.loadFontType(this, type.fontFileName, type.fontPath)
        }

        userSettings.changeFontType(type)
        // Progress is saved before initFontType and initView rebuild the reading view.
        storeCurrentReadProgress()
        initFontType()
        initView()
    }

    override fun getUserSetting(): UserSettingB {
        // A snapshot of the current settings, handed to the font settings dialog.
        val userSettingB = UserSettingB().apply {
            fontSize = userSettings.fontSize
            fontType = userSettings.fontFamily
            colorType = userSettings.color
            screenBrightness = userSettings.brightness
        }
        return userSettingB
    }

    override fun changescreenBrightness(brightness: Int) {
        userSettings.changescreenBrightness(brightness)
    }


    abstract fun showShareBookDialog()


    /**
     * 设置配色
     */
    fun setColorType(type: Int) {
        // The theme changes first; every view below then reads the new current type. The !! throws
        // if ColorTypeCenter has no current type.
        ColorTypeCenter.changeColorType(type)

        findViewById<LinearLayout>(R.id.view_drawer).setBackgroundColor(ColorTypeCenter.getCurrentType()!!.bgColor)


        findViewById<FrameLayout>(R.id.fl_toolbar).setBackgroundColor(ColorTypeCenter.getCurrentType()!!.bgColor)

        findViewById<LinearLayout>(R.id.ll_book_action)
                .setBackgroundColor(ColorTypeCenter.getCurrentType()!!.bgColor)
        findViewById<View>(R.id.view_line1).setBackgroundColor(
                ColorTypeCenter.getCurrentType()!!.lineColor)
        findViewById<View>(R.id.view_line2).setBackgroundColor(
                ColorTypeCenter.getCurrentType()!!.lineColor)
        findViewById<View>(R.id.view_line3).setBackgroundColor(
                ColorTypeCenter.getCurrentType()!!.lineColor)
        findViewById<View>(R.id.view_line4).setBackgroundColor(
                ColorTypeCenter.getCurrentType()!!.lineColor)
        findViewById<View>(R.id.view_line5).setBackgroundColor(
                ColorTypeCenter.getCurrentType()!!.lineColor)

        val progressBar = findViewById<ProgressBar>(R.id.view_page_progress)

        val progressDrawable: LayerDrawable = progressBar.progressDrawable as LayerDrawable

        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = dip2px(2f).toFloat()
        gradientDrawable.setColor(ColorTypeCenter.getCurrentType()!!.highLightColor)
        // Replaces the progress layer with a rounded rectangle in the highlight colour, clipped
        // horizontally from the start edge.
        val progressCilpDrawable = ClipDrawable(gradientDrawable, Gravity.START, ClipDrawable.HORIZONTAL)
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progressCilpDrawable)
        val progress = progressBar.progress
        // Setting the same progress again does nothing, so it goes to 0 and back to make the bar
        // redraw with the new drawable.
        progressBar.progress = 0
        progressBar.progress = progress

        drawerHelper.changeColor()
    }

    override fun initFontType() {
        // Without a stored value the default font (id 0, "Original") is used. Otherwise Gson
        // parses the stored JSON, and malformed JSON throws JsonSyntaxException.
        val fontTypeJson = preferences.getString("fontFamilyName", null)
        if (fontTypeJson == null) {
            FontTypeHelper.setFontType(FontTypeHelper.FontTypeB(
                    0,
                    "",
                    "",
                    "Original",
                    "默认字体"
            ))
        } else {
            val fontType = Gson().fromJson<FontTypeHelper.FontTypeB>(fontTypeJson, FontTypeHelper.FontTypeB::class.java)
            FontTypeHelper.setFontType(fontType)
        }
    }
}
