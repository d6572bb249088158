/*
 * Shows one circle's detail screen: a coloured header with the circle's avatar, name and join
 * days, then trial, warning, coupon or renewal banners, a row of custom topic cards, and a tab
 * strip over a view pager whose pages are post lists per plate. beforeViewAttach reads the gid and
 * type intent extras, and circle info is requested again on every resume. The public methods
 * setCircleInfo, loadPlate, setCircleWarning, setAskList and setOpenInfo fill the views from that
 * data. circleInfo is shared state: setCircleInfo requests plates only while the pager has no
 * adapter, and getItemFragment dereferences circleInfo, so pages must not be created before it is
 * set. listTypeList maps each tab index to a plate id, a name and a tab view, and drives the
 * adapter, tab colours and topic-card clicks.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LifecycleObserver
import com.google.android.material.appbar.AppBarLayout
import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.CircleOpenB
import com.pelvovel.repository.bean.circle.CircleWarningB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.interfaces.MyViewPagerChangeListener
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.appendSpan
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshPlanteCircleInfoEventB
import com.welmeto.app.backend.event.RefreshPlateSettingEventB
import com.welmeto.app.backend.event.RefreshPostItemEvent
import com.welmeto.app.backend.event.RefreshPostListEventB
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.CircleDetailPresenterImpl
import com.welmeto.app.ui.dialog.PlateSettingDialog
import com.welmeto.app.ui.dialog.PublishTypeChooseDialog
import com.welmeto.app.ui.fragment.CircleClassListFragment
import com.welmeto.app.ui.fragment.CircleDetailFragment
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.CircleCreatedDialog
import com.welmeto.app.view.dialog.ShareCircleDialog
import kotlinx.android.synthetic.main.activity_circle_detail.*
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ChangeFontSizeInterface so that a font size change can be passed on to the post list
 * fragments. The presenter is tied to the activity lifecycle in beforeViewAttach.
 */
class CircleDetailActivity : MVPEventActivity<CircleDetailActivity, CircleDetailPresenterImpl>(), ChangeFontSizeInterface {

    companion object {
        /**
         * Expanded and folded states of the coupon panel. expandCoupon stores 1 or 0 with the
         * presenter, and setCircleInfo expands the panel only when the stored state equals 1.
         */
        const val COUPON_LAYOUT_EXPAND = 1
        const val COUPON_LAYOUT_FOLD = 0
    }

    /**
     * Says how the screen was entered, and CREATED makes initCreated show the created-circle
     * dialog. A missing extra or a value that is not an IntoType makes the cast throw, and the
     * catch falls back to NORMAL.
     */
    private lateinit var type: CircleDetailActivity.IntoType
    private var gid: Int = 0
    private var indexSortType = 0
    /**
     * The page fragment the pager currently shows, updated in setPrimaryItem. It is null until the
     * pager first sets a primary item. To-top clicks, activity results, font changes and event
     * handlers are routed to it.
     */
    private var currentFragment: Fragment? = null
    private var mToolBar: ToolBarManager? = null
    /**
     * 0 is the transparent toolbar and 1 is the style with a background and title. Both show
     * methods return early when the state already matches, so repeated offset callbacks do no
     * work.
     */
    private var statusBarStatus: Int = 0
    /**
     * Mirrors the app bar listener's state. Page scroll callbacks hide the to-top button only
     * while this is true.
     */
    private var isAppBarLayoutExpand = true
    private var listDelegate: RecyclerDelegate<CircleInfoB, PostItemB>? = null
    private var askList: ArrayList<AskB>? = null
    private var plates: ArrayList<PlateB>? = null
    /**
     * Holds one entry per pager page, built in order from the non-custom plates. first is the
     * plate id, or -1 for a column plate; second is the name; third is the tab view. It is
     * reassigned on each initViewpager, so topic-card clicks and tab lookups must run after it is
     * initialised.
     */
    internal lateinit var listTypeList: ArrayList<Triple<Int, String, TextView>>

    private lateinit var downloader: DownLoadFileAction

    /**
     * The latest circle info, null until setCircleInfo or a refresh event sets it. Many click
     * handlers force-unwrap it, and isCircleExpire treats null as expired.
     */
    internal var circleInfo: CircleInfoB? = null

    /**
     * Hides the to-top button only when the fade-out ends, so the button stays on screen while its
     * alpha animates down.
     */
    private val hidePublishAnimListener: AnimationListener = object : AnimationListener {
        override fun onAnimationStart(p0: Animation?) {}

        override fun onAnimationEnd(p0: Animation?) {
            iv_to_top.gone()
        }

        override fun onAnimationRepeat(p0: Animation?) {
        }
    }

    /**
     * Makes the button visible as the fade-in starts, so the animation is drawn from its first
     * frame.
     */
    private val showPublishAnimListener: AnimationListener = object : AnimationListener {
        override fun onAnimationStart(p0: Animation?) {
            iv_to_top.visible()
        }

        override fun onAnimationEnd(p0: Animation?) {

        }

        override fun onAnimationRepeat(p0: Animation?) {
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_detail
    }

    /**
     * Runs before the layout is attached. It reads gid (0 when absent), the stored sort type and
     * the entry type, then creates the downloader and registers both the downloader and the
     * presenter as lifecycle observers.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", 0)
        indexSortType = mPresenter.getPostSortType(gid)
        type = try {
            intent.getSerializableExtra("type") as CircleDetailActivity.IntoType
        } catch (e: Exception) {
            CircleDetailActivity.IntoType.NORMAL
        }
        downloader = DownLoadDelegate(this)
        lifecycle.addObserver(mPresenter)
        // The cast requires DownLoadDelegate to implement LifecycleObserver; otherwise it throws
        // ClassCastException here.
        lifecycle.addObserver(downloader as LifecycleObserver)
    }

    /**
     * The views exist at this point, so the toolbar, created dialog and clicks are set up here.
     * The ask list is fetched once, while circle info is fetched in onResume.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initCreated()
        initClick()
        mPresenter.getAskList(gid)
    }

    /**
     * Refetches circle info on every resume, so changes made on screens opened from here show up
     * on return. From the second call on, setCircleInfo posts a refresh event.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getCircleInfo(gid)
    }

    private fun initToolBar() {
        // The status bar is made transparent so the coloured header shows behind it. The toolbar
        // starts with no title and white icons on a transparent background.
        StatusBarCenter.transparent(this)
        mToolBar = ToolBarManager.with(currentActivity, contentView)
                .setTitle("")
                .setTitleColor(R.color.white)
                .setBackground(R.color.colorTransparent)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_white)
                .setRightMenuIconRes(R.drawable.toolbar_circle_setting_white)
                .setRightMenuIconClickListener(View.OnClickListener {
                    gotoCircleMore(circleInfo)
                })
                .setRightMenuIconV2Res(R.drawable.toolbar_circle_search_white)
                .setRightMenuIconV2ClickListener(View.OnClickListener {
                    circleInfo?.let { it1 -> UIHelper.gotoCircleInnerSearchActivity(context, it1) }
                })
                .setOnDoubleClickListener { listDelegate?.moveToTop() }

        // The third right icon is the share button. showTransparentToolBar hides it and
        // showWhitBgToolBar shows it.
        toolbar_menu_icon_right_v3.setImageResource(R.drawable.ic_circle_detail_share_white)
        toolbar_menu_icon_right_v3.setOnClickListener { showShareDialog() }

        // Works as a two-state machine over the app bar offset, where collapsed means
        // verticalOffset equals minus totalScrollRange. With a range of 300 px, an offset of -300
        // switches to the titled toolbar and shows the to-top button, and a later offset such as
        // -299 switches back. The local state stops the switch from repeating on every scrolled
        // pixel.
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            val STATE_EXPANDED: Int = 1
            val STATE_COLLAPSED: Int = 2
            var currentState: Int = STATE_EXPANDED
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (currentState == STATE_EXPANDED) {
                    if (verticalOffset == -appBarLayout.totalScrollRange) {
                        showWhitBgToolBar()
                        currentState = STATE_COLLAPSED
                        isAppBarLayoutExpand = false
                        showToTopButton()
                    }
                } else if (verticalOffset != -appBarLayout.totalScrollRange) {
                    showTransparentToolBar()
                    currentState = STATE_EXPANDED
                    isAppBarLayoutExpand = true
                    hideToTopButton()
                }
            }
        })
    }

    /**
     * Does nothing without circle info. Opening the more screen saves the value 40 as this
     * circle's red dot version and hides the dot on the settings icon.
     */
    private fun gotoCircleMore(circleInfo: CircleInfoB?) {
        if (circleInfo == null) {
            return
        }
        UIHelper.gotoCircleMoreActivity(context, circleInfo)
        RepositoryFactory.local().localMiscRepository().saveCircleRedDotVersion(circleInfo.gid, 40)
        mToolBar?.showRightIconRedDot(false)
    }

    private fun initClick() {
        // Scrolls the current page back to the top, re-expands the app bar and fades the button
        // out. The else branch casts without a check, so currentFragment must be one of the two
        // page fragment types.
        iv_to_top.setOnClickListener {
            if (currentFragment is CircleDetailFragment) {
                (currentFragment as CircleDetailFragment).scrollToTop()
            } else {
                (currentFragment as CircleClassListFragment).scrollToTop()
            }
            app_bar_layout.setExpanded(true)
            hideToTopButton()
        }
    }

    private fun initCreated() {
        // Only entry after creating a circle shows the dialog. Its settings callback reads
        // circleInfo at click time, so it does nothing if circle info has not loaded yet.
        if (this.type == CircleDetailActivity.IntoType.CREATED) {
            (CircleCreatedDialog().show(context) as CircleCreatedDialog).onSettingListener = {
                circleInfo?.let { circleInfo ->
                    UIHelper.gotoCircleMoreActivity(context, circleInfo)
                }
            }
        }
    }

    /**
     * Returns to the expanded style by clearing the title and hiding the share icon.
     */
    private fun showTransparentToolBar() {
        if (this.statusBarStatus == 0) {
            return
        }
        this.statusBarStatus = 0
        mToolBar?.setTitle("")
        toolbar_menu_icon_right_v3.gone()
    }

    private fun showWhitBgToolBar() {
        if (this.statusBarStatus == 1) {
            return
        }
        this.statusBarStatus = 1
        // Uses the circle name as the title, or an empty title if info has not loaded.
        mToolBar?.setTitle(circleInfo?.name ?: "")
        toolbar_menu_icon_right_v3.visible()
    }

    /**
     * Fills the header from circle info and decides which of the trial, warning, publish, coupon
     * and renewal views appear. It runs on each resume and on a matching refresh event.
     */
    fun setCircleInfo(result: CircleInfoB, plates: ArrayList<PlateB>? = null) {
        // A non-null previous value means this call is a refresh rather than the first load, so
        // listeners of RefreshPlanteCircleInfoEventB get the new info. The first load posts
        // nothing.
        if (circleInfo != null) {
            EventBusPro.post(RefreshPlanteCircleInfoEventB(result))
        }
        this.circleInfo = result
        iv_circle_avatar.loadUrlByRound(result.headerUrl, 9)
        iv_circle_avatar.setOnClickListener {
            UIHelper.gotoImagePreviewActivity(this@CircleDetailActivity, arrayListOf<String>(result.headerUrl))
        }

        tv_circle_name?.text = result.name
        // Shows the joined-today text for 0 days, and the day count otherwise.
        tv_create_time.text = if (result.joinedDays == 0) "今天加入" else "已加入 ${result.joinedDays}天"
        tv_share.setOnClickListener { showShareDialog() }
        // bgColor is parsed as hex, and toInt keeps the low 32 bits as a signed ARGB value. For
        // example, ff3a7bd5 becomes -12944427. A six-digit value leaves alpha at 0, which is a
        // fully transparent colour. A non-hex string throws NumberFormatException.
        val color = result.bgColor.toLong(16).toInt()
        ll_header?.setBackgroundColor(color)
        tv_share.setTextColor(color)
        collapsing_tool_bar.setContentScrimColor(color)
        // Draws the same colour as an oval behind the publish button.
        val d = GradientDrawable()
        d.shape = GradientDrawable.OVAL
        d.setColor(color)
        iv_publish.background = d

        // Plates are requested only while the pager has no adapter, so later resumes do not
        // rebuild the pages.
        if (view_pager.adapter == null) {
            mPresenter.getPlate(gid)
        }

        // The trial banner appears only for a trial circle viewed by an admin role.
        if (result.isTrial == 1 && ROLE.isAdmin(result.userRole)) {
            //展示试用信息
            tv_trial_text.text = "${circleInfo!!.removeTrialDes}"
            tv_trial.visible()
            tv_trial.setOnClickListener {
                UIHelper.gotoApplyTrailActivity(this, circleInfo!!.gid)
            }
        }
        //加载警告
        if (result.warnId != -1) {
            var uid = UserCenter.getUserInfo()?.uid ?: 0
            if (RepositoryFactory.local().localMiscRepository().checkCircleWarningCloseState(uid, circleInfo!!.gid, result.warnId).not()) {
                mPresenter.getCircleWarning(result.gid)
            }
        }
        //加载发布按钮
        if (isCircleExpire().not()) {
            iv_publish.setOnClickListenerPro {
                if (isCircleExpire()) {
                    return@setOnClickListenerPro
                }
                PublishTypeChooseDialog().run {
                    this.circleInfo = this@CircleDetailActivity.circleInfo
                    show(this@CircleDetailActivity)
                }
            }
            iv_publish.visible()
        }
        //提醒（优惠券）
        if (circleInfo!!.couponFlag == 1) {
            val couponInfo = circleInfo!!.couponInfo!!
            val couponId = couponInfo.couponNo ?: ""
            tv_coupon_expand.setOnClickListener {
                // The button text doubles as the state: it reads 收起 while expanded. A click while
                // it shows anything else expands the panel, and otherwise folds it.
                expandCoupon(tv_coupon_expand.text != "收起", couponId)
            }

            // The amount is shown bold at 30dp, followed by 元. stripTrailingZeros turns "20.00"
            // into 2E+1, and toPlainString prints that as "20"; "12.50" becomes "12.5". A null
            // amount shows 0, and a non-numeric string throws NumberFormatException.
            tv_coupon_price.text = SpannableStringBuilder()
                    .appendSpan(BigDecimal(couponInfo.amount ?: "0")
                            .stripTrailingZeros()
                            .toPlainString(), AbsoluteSizeSpan(30, true), StyleSpan(Typeface.BOLD)).append("元")

            tv_coupon_expire.text = couponInfo.couponExpireStr ?: ""

            tv_coupon_condition.text = couponInfo.couponCondition ?: ""

            cl_coupon.setOnClickListener {
                UIHelper.gotoCircleRenewalCouponActivity(this, circleInfo!!, circleInfo!!.couponInfo?.couponNo
                        ?: "")
            }

            // Restores the fold state saved for this gid and coupon number, so the panel keeps the
            // user's choice across visits. Any stored value other than 1 folds it, and this call
            // saves the state again.
            expandCoupon(mPresenter.getCouponFoldState(gid, couponId) == 1, couponId)
            ll_coupon.visible()
        } else if (isCircleExpire()) {
            tv_renew_days.text = "你已过期 ${circleInfo!!.expiredDay} 天"
            tv_renew_post_cnt.text = "你不在的时候新增主题 ${circleInfo!!.expiredNewContentCnt} 条"
            if (circleInfo!!.isPromptExpire == 2) {
                tv_renew_date.text = "${circleInfo!!.rechargeTime.second2TimeFormat(DATE_FORMAT_TYPE_03)}前可享受续费优惠价"
                cl_renew_hint.setOnClickListener { UIHelper.gotoRenewCircleActivity(this, circleInfo!!.gid) }
                iv_renew_bg.setBackgroundResource(R.drawable.ic_circle_detail_renew_header_renew)
            } else if (circleInfo!!.isPromptExpire == 3) {
                tv_renew_date.text = "您已超过续费期限，请重新加入圈子"
                cl_renew_hint.setOnClickListener { UIHelper.gotoJoinCircleActivity(this, circleInfo!!.gid) }
                iv_renew_bg.setBackgroundResource(R.drawable.ic_circle_detail_renew_header_rejoin)
            }
            cl_renew_hint.visible()
        } else {
            // When the circle has not expired and there is no coupon, the renewal hint is hidden.
            cl_renew_hint.gone()
        }
    }

    /**
     * The assistant entry points appear only when thirdpartyUrl is non-empty. Both open the same
     * web page, titled with the admin name.
     */
    fun setOpenInfo(result: CircleOpenB) {
        val aiAvatar = iv_ai_avatar_intro
        val aiBottom = iv_ai_bottom_intro
        val aiUrl = result.thirdpartyUrl
        if (!aiUrl.isNullOrEmpty()) {
            aiAvatar.setOnClickListener {
                startActivity(UIHelper.getNativeWebViewActivityIntent(this, aiUrl, "${circleInfo?.groupAdminName}AI助手", false))
            }
            aiBottom.setOnClickListener {
                startActivity(UIHelper.getNativeWebViewActivityIntent(this, aiUrl, "${circleInfo?.groupAdminName}AI助手", false))
            }
            aiAvatar.visible()
            aiBottom.visible()
        } else {
            aiAvatar.gone()
            aiBottom.gone()
        }
    }

    /**
     * Updates the label, arrow icon and panel visibility together, and saves the state under this
     * gid and coupon number, so each coupon number has its own stored state.
     */
    private fun expandCoupon(isExpand: Boolean, couponId: String) {
        if (isExpand) {
            tv_coupon_expand.text = "收起"
            tv_coupon_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_detail_renew_coupon_fold, 0)
            cl_coupon.visible()
            mPresenter.saveCouponFoldState(gid, 1, couponId)
        } else {
            tv_coupon_expand.text = "查看详情"
            tv_coupon_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_detail_renew_coupon_expand, 0)
            cl_coupon.gone()
            mPresenter.saveCouponFoldState(gid, 0, couponId)
        }
    }

    private fun initRedDot(circleInfoB: CircleInfoB) {
        if (ROLE.isAdmin(circleInfoB.userRole) && RepositoryFactory.local().localMiscRepository().getCircleRedDotVersion(circleInfoB.gid) < 40) {
            mToolBar?.showRightIconRedDot(true)
        }
    }

    /**
     * Stores the plates and splits them. Custom ones (isCustom 1) become topic cards above the
     * tabs, and the rest become pager pages in initViewpager. The plate settings dialog calls this
     * again with a new menu, so both the cards and the pages are cleared and rebuilt.
     */
    fun loadPlate(plates: ArrayList<PlateB>) {
        this.plates = plates
        //topicContainer
        val topicList = plates.filter { plate ->
            plate.isCustom == 1
        } as ArrayList<PlateB>
        // With no custom plates, the topic area is hidden and only the pager is built.
        if (topicList.size == 0) {
            fl_topic.gone()
            initViewpager(plates)
            return
        } else {
            fl_topic.visible()
        }
        fl_topic.removeAllViews()
        val viewList = topicList.mapIndexed { _, plate ->
            val topicView = LayoutInflater.from(this).inflate(R.layout.layout_circle_detail_topic_item, null) as ViewGroup
            topicView.findViewById<TextView>(R.id.tv_topic_title).text = plate.plateName
            topicView.findViewById<TextView>(R.id.tv_topic_cnt).text = "${plate.contentCnt}篇文章"
            // A card jumps to the page whose plate id matches, reading listTypeList at click time.
            // indexOfFirst gives -1 when no page has that id, and ViewPager clamps a negative item
            // to 0.
            topicView.setOnClickListener {
                view_pager.currentItem = listTypeList.indexOfFirst { triple ->
                    triple.first == plate.plateId
                }
            }
            return@mapIndexed topicView
        }
        // The layout depends on the card count. One card fills the width with 16dp side margins,
        // two cards share the width equally, and three or more get fixed 140dp widths in a
        // horizontal scroller. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        if (viewList.size == 1) {
            val viewLayout = FrameLayout(this)
            val layoutParams = FrameLayout.LayoutParams(-1, -2)
            layoutParams.leftMargin = dip2px(16f)
            layoutParams.rightMargin = dip2px(16f)
            viewLayout.layoutParams = layoutParams
            viewList.forEach { child ->
                child.layoutParams = FrameLayout.LayoutParams(-1, -2)
                viewLayout.addView(child)
            }
            fl_topic.addView(viewLayout)
        } else if (viewList.size == 2) {
            val viewLayout = LinearLayout(this)
            val layoutParams = FrameLayout.LayoutParams(-1, -2)
            layoutParams.leftMargin = dip2px(16f)
            viewLayout.layoutParams = layoutParams
            viewLayout.orientation = LinearLayout.HORIZONTAL
            viewList.forEach { child ->
                val params = LinearLayout.LayoutParams(0, -2, 1f)
                // Each of the two cards has a 16dp right margin, which matches the row's 16dp left
                // margin, so both outer edges get the same spacing.
                params.rightMargin = dip2px(16f)
                child.layoutParams = params
                viewLayout.addView(child)
            }
            fl_topic.addView(viewLayout)
        } else {
            val viewLayout = LinearLayout(this)
            viewLayout.layoutParams = FrameLayout.LayoutParams(-1, -2)
            // The 8dp right padding plus the last card's 8dp right margin gives 16dp at the right
            // end, matching the 16dp at the left.
            viewLayout.setPadding(dip2px(16f), 0, dip2px(8f), 0)
            viewLayout.orientation = LinearLayout.HORIZONTAL
            viewList.forEach { child ->
                val params = LinearLayout.LayoutParams(dip2px(140f), -2, 1f)
                params.rightMargin = dip2px(8f)
                child.layoutParams = params
                viewLayout.addView(child)
            }
            val scrollView = HorizontalScrollView(this)
            scrollView.layoutParams = FrameLayout.LayoutParams(-1, -2)
            scrollView.isHorizontalScrollBarEnabled = false
            scrollView.addView(viewLayout)
            fl_topic.addView(scrollView)
        }

        initViewpager(plates)
    }

    /**
     * Rebuilds the tabs and the adapter from the non-custom plates. Column plates (columnFlag 1)
     * get id -1, which getItemFragment turns into a class list page everywhere except position 0.
     */
    private fun initViewpager(plates: ArrayList<PlateB>) {
        listTypeList = arrayListOf()
        ll_list_type.removeAllViews()
        val originPlates = plates.filter { plate ->
            plate.isCustom == 0
        }
        originPlates.forEach { plate ->
            val textView = buildPagerTabView(plate)
            listTypeList.add(Triple(if (plate.columnFlag == 1) -1 else plate.plateId, plate.plateName, textView))
        }

        // Resets to the first page before the new adapter is set.
        view_pager.setCurrentItem(0, false)

        /*对fragment初始化*/
        view_pager.offscreenPageLimit = 3
        /*设置viewpager并获取*/
        view_pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return listTypeList.size
            }

            override fun getItem(position: Int): Fragment {
                return getItemFragment(position)
            }

            // Runs when the pager settles on a page, keeping currentFragment in step with the
            // visible page.
            override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                super.setPrimaryItem(container, position, `object`)
                currentFragment = `object` as Fragment
            }
        }
        // Highlights the first tab. listTypeList[0] throws when there are no non-custom plates, so
        // at least one is required.
        changeChooseListType(0, listTypeList[0].third)

        listTypeList.forEachIndexed { index, triple ->
            triple.third.setOnClickListener {
                // Clicking the tab that is already selected does nothing. Clicking a tab with a
                // real plate id hides notice_point, while a column tab (id -1) leaves it as it is.
                if (index == view_pager.currentItem) {
                    return@setOnClickListener
                }
                if (triple.first != -1) {
                    notice_point.visibility = View.GONE
                }
                changeChooseListType(index, triple.third)
            }
        }

        // Keeps the tab highlight in step with swipes. The currentItem set inside
        // changeChooseListType is the page already selected here.
        view_pager.addOnPageChangeListener(object : MyViewPagerChangeListener() {
            override fun onPageSelected(position: Int) {
                changeChooseListType(position, listTypeList[position].third)
            }
        })
        iv_plate_menu.setOnClickListener {
            PlateSettingDialog().show(this@CircleDetailActivity, false)?.also { dialog ->
                (dialog as PlateSettingDialog).setOnActionListener(object : PlateSettingDialog.OnActionListener {
                    override fun choose(plate: PlateB) {
                        // The index is taken from the non-custom plates only, in the same order
                        // as the pager pages, and a plate that is not found leaves the page as is.
                        originPlates.indexOfFirst { it.plateId == plate.plateId }.takeIf { it >= 0 }?.also { index ->
                            view_pager.currentItem = index
                        }
                    }

                    override fun showFeedbackDialog() {
                        mPresenter.sendPlateFeedback()
                    }

                    // Rebuilds the topic cards and tabs from the new menu, then passes the plate
                    // id at the current pager index to the current post list fragment.
                    override fun plateMenuChange(menu: ArrayList<PlateB>) {
                        loadPlate(menu)
                        (currentFragment as? CircleDetailFragment)?.setShowType(listTypeList[view_pager.currentItem].first)
                    }
                })
            }
        }
    }

    /**
     * Creates one tab with 12dp by 4dp padding and adds it to ll_list_type right away, so the tab
     * order matches the plate order. Colours and background are set later by changeChooseListType.
     */
    private fun buildPagerTabView(plateB: PlateB): TextView {
        val tab = TextView(this)
        tab.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
            rightMargin = dip2px(8f)
        }
        tab.setPadding(dip2px(12f), dip2px(4f), dip2px(12f), dip2px(4f))
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tab.text = plateB.plateName
        ll_list_type.addView(tab)
        return tab
    }

    /**
     * Position 0 is a post list even if its id is -1, and other positions with id -1 become the
     * class list for the circle. circleInfo is force-unwrapped, so pages can only be created after
     * setCircleInfo.
     */
    private fun getItemFragment(position: Int): Fragment {
        var result = if (position == 0) {
            CircleDetailFragment.newInstance(circleInfo!!, PlateB(listTypeList[position].first, listTypeList[position].second))
        } else if (listTypeList[position].first == -1) {
            CircleClassListFragment.newInstance(circleInfo!!.gid)
        } else {
            CircleDetailFragment.newInstance(circleInfo!!, PlateB(listTypeList[position].first, listTypeList[position].second))
        }

        // Both fragment types report list scrolling with a Boolean. The button hides only when
        // that value is true and the app bar is expanded; every other case fades it in, and
        // showToTopButton ignores the call if the button is already visible.
        if (result is CircleDetailFragment) {
            result.onListScrollListener = {
                if (it && isAppBarLayoutExpand) {
                    hideToTopButton()
                } else {
                    showToTopButton()
                }
            }
        } else {
            // The cast holds because the only branch above that makes anything else creates a
            // CircleClassListFragment.
            result as CircleClassListFragment
            result.onListScrollListener = {
                if (it && isAppBarLayoutExpand) {
                    hideToTopButton()
                } else {
                    showToTopButton()
                }
            }
        }
        return result
    }

    /**
     * Selects a page and repaints every tab. The chosen tab gets white text on the circle colour,
     * and the others get grey text on light grey. The chosen tab is found by comparing TextView
     * instances, not positions.
     */
    internal fun changeChooseListType(position: Int, chooseView: TextView) {
        view_pager.setCurrentItem(position)
        listTypeList.forEach { triple ->
            val isChoose = chooseView == triple.third
            triple.third.setTextColor(if (isChoose) 0xffffffff.toInt() else 0xff999999.toInt())
            triple.third.background = GradientDrawable().apply {
                cornerRadius = dip2px(6f).toFloat()
                shape = GradientDrawable.RECTANGLE
                // Falls back to opaque white when circle info has not loaded.
                setColor(if (isChoose) circleInfo?.bgColor?.toLong(16)?.toInt()
                        ?: 0xffFFFFFF.toInt() else 0xFFF4F6F7.toInt())
            }
        }
        // From the sixth tab on, the strip scrolls to x 1000, which HorizontalScrollView clamps to
        // its maximum scroll, so the end is shown. Earlier tabs scroll back to the start.
        if (position >= 5) {
            sv_list_type.smoothScrollTo(1000, 0)
        } else {
            sv_list_type.smoothScrollTo(0, 0)
        }
    }

    /**
     * A publish result with no plateId (read as -1) is forwarded to the current page, while one
     * that names a plate reloads the first page of a post list. A notice list result is forwarded
     * as if it came from publish, and any other result is forwarded unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK) {
            if ((data?.getIntExtra("plateId", -1) ?: -1) == -1) {
                currentFragment?.onActivityResult(requestCode, resultCode, data)
            } else {
                if (currentFragment is CircleDetailFragment) {
                    (currentFragment as CircleDetailFragment).requestFirsPage()
                }
            }
        } else if (requestCode == Const.INTENT_TO_NOTICE_LIST && resultCode == Activity.RESULT_OK) {
            currentFragment?.onActivityResult(Const.INTENT_TO_PUBLISH, resultCode, data)
        } else {
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }

    }

    //更改文字大小
    override fun onFontSizeChange(currentFontSize: Int) {
        // Walks every fragment in the current page's fragment manager, which for pager pages is
        // the activity's manager. So every post list page, not only the visible one, gets the new
        // size; class list pages are skipped.
        currentFragment?.fragmentManager?.fragments?.forEach { fragment ->
            (fragment as? CircleDetailFragment)?.onFontSizeChange(currentFontSize)
        }
    }

    /**
     * Reloads the first page of the visible post list, and a visible class list page ignores the
     * event. Delivery is on the main thread because views are touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshPostList(event: RefreshPostListEventB) {
        (currentFragment as? CircleDetailFragment)?.requestFirsPage()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserName(event: RefreshPostListEventB) {
        (currentFragment as? CircleDetailFragment)?.requestFirsPage()
    }

    /**
     * Only events for this circle apply. setCircleInfo then runs with circleInfo already replaced,
     * so its previous-value check sees non-null and posts a RefreshPlanteCircleInfoEventB.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        if (event.circleInfo.gid == gid) {
            this.circleInfo = event.circleInfo
            setCircleInfo(this.circleInfo!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshItem(event: RefreshPostItemEvent) {
        // Ignores post changes from other circles.
        if (event.gid != gid) {
            return
        }
        (currentFragment as? CircleDetailFragment)?.refreshPostItem(event.cid, event.needCommon)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshPlateListInfo(event: RefreshPlateSettingEventB) {
        // Requests the plates again so the tabs and topic cards can be rebuilt after the plate
        // settings change.
        mPresenter.getPlate(gid)
    }

    /**
     * Only isPromptExpire 0 or 1 counts as active. Any other value, or missing info, counts as
     * expired. Publishing, the ask list and the choice of banner all depend on this.
     */
    fun isCircleExpire(): Boolean {
        return (circleInfo == null || (circleInfo!!.isPromptExpire != 0 && circleInfo!!.isPromptExpire != 1))
    }

    /**
     * It has no visibility check, unlike showToTopButton, so each call restarts a 400 ms fade-out
     * that ends with the button gone.
     */
    fun hideToTopButton() {
        val a = AlphaAnimation(1f, 0f)
        a.duration = 400
        a.setInterpolator(this, android.R.interpolator.accelerate_decelerate)
        iv_to_top.startAnimation(a)
        a.setAnimationListener(hidePublishAnimListener)
    }

    /**
     * Returns early when the button is already visible, so scroll callbacks do not restart the
     * fade.
     */
    fun showToTopButton() {
        if (iv_to_top.visibility == View.VISIBLE) {
            return
        }
        val a = AlphaAnimation(0f, 1f)
        a.duration = 400
        a.setInterpolator(this, android.R.interpolator.accelerate_decelerate)
        iv_to_top.startAnimation(a)
        a.setAnimationListener(showPublishAnimListener)
    }

    /**
     * Serializable so it can travel as the type intent extra.
     */
    enum class IntoType : Serializable {
        NORMAL, //普通进入
        CREATED //创建后进入
    }

    /**
     * Shows the warning banner. Closing it records the user id (0 when logged out), the circle and
     * the warning id, so setCircleInfo does not fetch that warning again.
     */
    fun setCircleWarning(result: CircleWarningB) {
        ll_circle_hint.visible()
        tv_hint_text.text = result.content
        iv_warn_close.setOnClickListener {
            ll_circle_hint.gone()
            var uid = UserCenter.getUserInfo()?.uid ?: 0
            RepositoryFactory.local().localMiscRepository().saveCircleWarningCloseState(uid, circleInfo!!.gid, result.id)
        }
        tv_hint_detail.setOnClickListener {
            UIHelper.gotoWebViewActivity(this, WebStatics.getCircleWarning(result.id), "公告", false)
        }
    }

    /**
     * The cast requires the caller to pass an ArrayList; otherwise it throws ClassCastException.
     * At most the first five avatars are shown.
     */
    fun setAskList(askList: List<AskB>) {
        this.askList = askList as ArrayList<AskB>
        fl_ask_member.removeAllViews()
        val showList = if (askList.size > 5) {
            this.askList!!.subList(0, 5)
        } else askList
        showList.forEachIndexed { index, askB ->
            fl_ask_member.addView(buildMemberView(index, askB))
        }
        // For an expired circle, a renewal toast is shown instead of the ask list.
        ll_ask_member.setOnClickListener {
            if (isCircleExpire()) {
                toast(this, "续费后才能参与圈内互动")
            } else {
                UIHelper.gotoAskListActivity(this, circleInfo!!)
            }
        }
        ll_ask_member.visible()
    }

    /**
     * Builds a 24dp circular avatar with a 1dp white ring, made from the oval background plus the
     * padding. Each avatar is shifted 16dp further than the one before, so neighbours overlap by
     * 8dp; index 3 sits 48dp from the left.
     */
    private fun buildMemberView(index: Int, item: AskB): ImageView {
        val imageView = ImageView(this)
        val lp = FrameLayout.LayoutParams(dip2px(24f), dip2px(24f))
        lp.leftMargin = index * dip2px(16f)
        imageView.layoutParams = lp
        val d = GradientDrawable()
        d.shape = GradientDrawable.OVAL
        d.setColor(0xffffffff.toInt())
        imageView.background = d
        imageView.setPadding(dip2px(1f), dip2px(1f), dip2px(1f), dip2px(1f))
        imageView.loadUrlByCircle(item.photoUrl)
        return imageView
    }

    /**
     * Requires loaded circle info. The share dialog gets the circle, and its action listener gets
     * the share URL for the gid plus the circle's name, intro and header image.
     */
    private fun showShareDialog() {
        val d = ShareCircleDialog.newInstance()
                .transmitCircleInfo(circleInfo!!)
                .show(context) as ShareCircleDialog
        val shareUrl = WebStatics.getShareCircle(circleInfo!!.gid)
        val title = circleInfo!!.name
        val description = circleInfo!!.intro
        val imageUrl = circleInfo!!.headerUrl
        d.onShareActionListener = CircleDetailShareActionListener(this, shareUrl, title, description, imageUrl)
    }

    /**
     * True when the last loaded plates include a custom one, and false before any plates are
     * loaded.
     */
    fun haveCustomPlate(): Boolean {
        return plates?.find { plate -> plate.isCustom == 1 } != null
    }
}
