/*
 * Shows the detail page for one book or class, identified by the "bookId" intent extra. After the
 * view is attached it sets up a transparent toolbar and asks the presenter for the detail. When
 * setClassData receives a ClassDetailB, it stores it in classDetail, fills the header, builds the
 * three-tab pager and configures the bottom action buttons from the gain, trial and promotion
 * flags. The collapsing app bar fades the header and shows the title only when fully collapsed.
 * EventBus payment results and refresh events re-request the detail with the same bookId.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.loadUrlWithBlur
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshClassDetailEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.ClassDetailPresenter
import com.welmeto.app.ui.dialog.SimpleShareDialog
import com.welmeto.app.ui.fragment.ClassCircleFragment
import com.welmeto.app.ui.fragment.ClassIntroFragment
import com.welmeto.app.ui.fragment.ClassTocFragment
import com.welmeto.app.utils.ClassReaderHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.navigator.ReaderActionEventB

class ClassDetailActivity : MVPEventActivity<ClassDetailActivity, ClassDetailPresenter>() {

    /**
     * Read once before the layout is set and never changed; the presenter requests, reader
     * launches, share URL and buy flow all use it.
     */
    private var bookId = ""
    /**
     * Cached from the detail so the collapse listener can put it in the toolbar; stays "" until
     * data arrives.
     */
    private var bookTitle = ""

    /**
     * Null until setClassData runs; shareClass checks it so sharing before loading does nothing.
     */
    var classDetail: ClassDetailB? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes "" rather than null, so later calls always get a non-null
        // string.
        bookId = intent.getStringExtra("bookId") ?: ""
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_class_detail
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()

        // Runs after initToolBar so the toolbar and app bar listener exist before any data can
        // arrive.
        mPresenter.getClassDetail(bookId)
    }

    private fun initToolBar() {
        StatusBarCenter.transparent(this)
        val toolBar = ToolBarManager.with(currentActivity, contentView).apply {
            setTitle("")
            setBackground(R.color.colorTransparent)
            setNavigationIcon(R.drawable.toolbar_arrow_back_white)
            setRightMenuIconRes(R.drawable.ic_join_circle_share_white)
            setRightMenuIconClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    shareClass()
                }
            })
        }
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // The state is kept inside the listener so the title changes only on a transition, not
            // on every offset callback.
            val STATE_EXPANDED = 1
            val STATE_COLLAPSED = 2
            var currentState = STATE_EXPANDED

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val totalScrollRange = appBarLayout.totalScrollRange
                // Fade the header content out as the app bar collapses
                val headerContent = findViewById<ConstraintLayout>(R.id.cl_header_content)
                // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed); with a
                // range of 300 and an offset of -150, alpha is 1 - 150/300 = 0.5, and at full
                // collapse it is 0.
                headerContent.alpha = 1 - (-verticalOffset / totalScrollRange.toFloat())
                when (currentState) {
                    STATE_EXPANDED -> {
                        // The title appears only at exactly full collapse; a partly collapsed bar
                        // keeps the empty title.
                        if (verticalOffset == -totalScrollRange) {
                            toolBar.setTitle(bookTitle)
                            currentState = STATE_COLLAPSED
                        }
                    }
                    else -> {
                        // Any offset short of full collapse counts as expanded again and clears
                        // the title.
                        if (verticalOffset != -totalScrollRange) {
                            toolBar.setTitle("")
                            currentState = STATE_EXPANDED
                        }
                    }
                }
            }

        })
    }

    private fun shareClass() {
        // Sharing is ignored until setClassData has stored the detail.
        if (classDetail == null) return

        val url = WebStatics.getBookSharePage(bookId)
        // A null intro is sent as an empty description.
        val intro = classDetail!!.intro ?: ""
        val content = "小红圈专栏 | ${classDetail?.title}"
        val dialog = SimpleShareDialog.getNewInstance(false)
        dialog.apply {
            onShareActionListener = object : SimpleShareDialog.OnShareActionListener {
                override fun toImage() {

                }

                override fun shareWxCircle() {
                    // Shares the book page URL as a web link with the title line, the intro and
                    // the cover; a null cover is passed as "".
                    ShareCenter.shareWeb(context as Activity, url, content, intro, classDetail!!.cover ?: "", SHARE_MEDIA.WEIXIN_CIRCLE)
                }

                override fun shareWx() {
                    ShareCenter.shareWeb(context as Activity, url, content, intro, classDetail!!.cover ?: "", SHARE_MEDIA.WEIXIN)
                }

                override fun copyLink() {
                    // Copies the share URL and shows a confirmation toast only inside the copy
                    // callback.
                    context?.let { it.copyContent(url) { toast(context, "已复制至剪贴板") } }
                }

            }
            show(this@ClassDetailActivity)
        }
    }

    private fun initViewPager(data: ClassDetailB) {
        // The titles must follow the order of the positions in getItem: intro, contents, circle.
        val titleList = arrayListOf("介绍", "目录", "圈子")
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // A limit of 3 keeps the neighbouring pages alive, so with three tabs none of them is
        // destroyed while swiping.
        viewPager.offscreenPageLimit = 3
        val fragmentPagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): MVPBaseFragment<*, *> {
                return when (position) {
                    0 -> {
                        ClassIntroFragment.newInstance(data.bookId, data.authorList, data.intro, data.bookComList ?: arrayListOf())
                    }
                    1 -> {
                        // The second flag is true only when gainStatus is 0 and gainType is not 0;
                        // for example, gainStatus 0 and gainType 1 give true, while gainStatus -1
                        // gives false whatever gainType is.
                        ClassTocFragment.newInstance(data.bookMenu ?: arrayListOf(), if (data.gainStatus == 0 && data.gainType != 0) true else false)
                    }
                    2 -> {
                        ClassCircleFragment.newInstance(data.groupList ?: arrayListOf())
                    }
                    else -> {
                        ClassIntroFragment.newInstance(data.bookId, data.authorList, data.intro, data.bookComList ?: arrayListOf())
                    }
                }
            }

            override fun getCount(): Int = titleList.size
        }
        findViewById<ViewPager>(R.id.view_pager).adapter = fragmentPagerAdapter
        val titles = titleList.toTypedArray()
        // Binds the tab strip to the pager with the same titles so the tab labels match the pages.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(
                findViewById<ViewPager>(R.id.view_pager), titles)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                // Keeps the highlighted tab in step when the user swipes pages instead of tapping
                // tabs.
                findViewById<SlidingTabLayout>(R.id.tab_layout).currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderAction(event: ReaderActionEventB) {
        // Only type 1 has a handler; every other reader action type is ignored here.
        when (event.type) {
            1 -> {
                toast(this, "open circle")
            }
        }
    }

    fun setClassData(data: ClassDetailB) {
        classDetail = data
        // The same cover URL feeds both the blurred backdrop and the small cover with rounded
        // corners of 4.
        findViewById<ImageView>(R.id.iv_big_cover).loadUrlWithBlur(data.cover)
        findViewById<ImageView>(R.id.iv_cover).loadUrlByRound(data.cover, 4)
        bookTitle = data.title ?: ""
        findViewById<TextView>(R.id.tv_title).text = data.title
        findViewById<TextView>(R.id.tv_price).text = data.price
        findViewById<TextView>(R.id.tv_read_cnt).text = "${data.readUserCnt}人已阅读"
        var author = ""
        // Joins the nickname of each author with "、": ["A","B"] builds "A、B、", then the trailing
        // separator is cut to "A、B"; a null or empty list leaves "".
        if ((data.authorList?.size ?: 0) > 0) {
            data.authorList?.forEach {
                author += "${it.nickname}、"
            }
            author = author.substring(0, author.length - 1)
        }
        findViewById<TextView>(R.id.tv_author).text = author

        // Each call builds a new adapter from the latest data, so a refresh replaces all three
        // pages.
        initViewPager(data)

        // Buttons are configured last because initButton may hide views depending on the same
        // data.
        initButton(data)
    }

    private fun initButton(data: ClassDetailB) {
        // The button bar is made visible once data exists.
        findViewById<LinearLayout>(R.id.ll_button).visible()

        // Trial reading is offered only when the book allows it and gainStatus is -1 or 0; the
        // reader helper gets true for this trial mode.
        if (data.canTrialRead == 1 && (data.gainStatus == -1 || data.gainStatus == 0)) {
            findViewById<TextView>(R.id.tv_preview).visible()
            findViewById<TextView>(R.id.tv_preview).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ClassReaderHelper(this@ClassDetailActivity, true).getBookDownloadDetail(bookId)
                }
            })
        } else {
            findViewById<TextView>(R.id.tv_preview).gone()
        }
        // canAssist takes precedence: if it is 1 the openActivity offer is never shown, even when
        // that is also 1.
        if (data.canAssist == 1) {
            findViewById<TextView>(R.id.tv_discount).text = "分享免费看"
            findViewById<TextView>(R.id.tv_discount).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mPresenter.shareToFree(bookId)
                }
            })
        } else if (data.openActivity == 1) {
            findViewById<TextView>(R.id.tv_discount).text = "活动领折扣"
            findViewById<TextView>(R.id.tv_discount).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mPresenter.shareToDiscount(bookId)
                }
            })
        } else {
            findViewById<TextView>(R.id.tv_discount).gone()
        }

        // gainStatus -1 or 0 means the book is not yet gained; gainType 0 then opens the reader
        // directly, otherwise the button shows the price, for example "¥9.9" becomes "¥9.9立即购买",
        // and opens the buy screen.
        if (data.gainStatus == -1 || data.gainStatus == 0) {
            if (data.gainType == 0) {
                findViewById<PrimaryButtonView>(R.id.tv_next).setText("立即阅读")
                findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        ClassReaderHelper(this@ClassDetailActivity, false).getBookDownloadDetail(bookId)
                    }
                })
            } else {
                findViewById<PrimaryButtonView>(R.id.tv_next).setText("${data.price}立即购买")
                findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UIHelper.gotoBuyClassActivity(this@ClassDetailActivity, data.bookId)
                    }
                })
            }
        } else {
            // Any other gainStatus hides the preview and discount views, overriding whatever the
            // earlier checks made visible, and offers only continued reading.
            findViewById<TextView>(R.id.tv_discount).gone()
            findViewById<TextView>(R.id.tv_preview).gone()

            findViewById<PrimaryButtonView>(R.id.tv_next).setText("继续阅读")
            findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ClassReaderHelper(this@ClassDetailActivity, false).getBookDownloadDetail(bookId)
                }
            })
        }
    }

    /**
     * 支付回调处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // Codes 0 and 9000 count as success and re-fetch the detail so the buttons reflect the new
        // gain status; -1 and -2 show failure or cancel toasts; any other code is ignored.
        when (event.errorCode) {
            0, 9000 -> {
                refreshClassDetail()
            }
            -1 -> {
                showToastFail("加入失败")
            }
            -2 -> {
                showToastFail("加入取消")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshClassDetail(event: RefreshClassDetailEventB) {
        // Any refresh event re-requests the detail; the event's contents are not read.
        refreshClassDetail()
    }

    private fun refreshClassDetail() {
        // Uses the bookId from the intent, so each refresh loads the same book.
        mPresenter.getClassDetail(bookId)
    }
}
