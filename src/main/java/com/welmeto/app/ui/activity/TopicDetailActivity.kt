/*
 * Shows one plate of a circle as a collapsing header over a two-page pager of CircleDetailFragment
 * lists, the full list first and the essence list second. The CircleInfoB and PlateB read from the
 * intent extras feed the header text, the accent colour, each page fragment and the publish
 * button, so they must be set before afterViewAttach runs its init steps, because lateinit fields
 * throw when read unset. Tab taps and page swipes both go through changeChooseListType, which
 * moves the pager and recolours the tabs. setPrimaryItem records the shown page so that publish
 * results and font-size changes can be forwarded to it.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.appbar.AppBarLayout
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.universalib.interfaces.MyViewPagerChangeListener
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.TopicDetailPresenter
import com.welmeto.app.ui.fragment.CircleDetailFragment
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_topic_detail.*

import kotlin.Triple
import kotlin.collections.arrayListOf

class TopicDetailActivity : MVPBaseActivity<TopicDetailActivity, TopicDetailPresenter>(),
    ChangeFontSizeInterface {

    private lateinit var circleInfo: CircleInfoB
    private lateinit var plateB: PlateB
    /**
     * The list index of each entry equals its pager position, and both the tap listeners and
     * onPageSelected rely on that to find the right tab view.
     */
    private lateinit var listTypeList: ArrayList<Triple<Int, String, TextView>>
    /**
     * Set only in setPrimaryItem and null until a page becomes primary, so calls forwarded before
     * then do nothing.
     */
    private var postFragment: CircleDetailFragment? = null
    private var currentFragment: Fragment? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        plateB = intent.getSerializableExtra("plateB") as PlateB
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_topic_detail
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {

        initToolBar()
        initPlateData()
        initViewpager()

        // A circle whose prompt-expire code is anything other than 0 or 1 gets no publish button;
        // otherwise the button opens the publish screen for this circle and plate.
        if (isCircleExpire()) {
            iv_publish.gone()
        } else {
            iv_publish.setOnClickListener {
                UIHelper.gotoPublishActivity(
                    this@TopicDetailActivity,
                    circleInfo,
                    plateB = plateB
                )
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.transparent(this)
        val toolBar = ToolBarManager.with(currentActivity, contentView)
            .setTitle("")
            .setBackground(R.color.colorTransparent)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_white)
        app_bar_layout.addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {

            val STATE_EXPANDED = 1
            val STATE_COLLAPSED = 2
            var currentState = STATE_EXPANDED

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                //verticalOffset < 0 数值向上递减
                val totalScrollRange = appBarLayout.totalScrollRange
                // The header fades as the bar collapses: with totalScrollRange 200 and offset -50,
                // alpha is 1 - 50/200 = 0.75, and fully collapsed at -200 it reaches 0.
                fl_header_content.alpha = 1 - -verticalOffset.toFloat() / totalScrollRange

                // The state field makes the title change only on a transition, not on every offset
                // callback: the plate name appears once the bar is fully collapsed and clears as
                // soon as the bar leaves that point.
                if (currentState == STATE_EXPANDED) {
                    if (verticalOffset == -totalScrollRange) {
                        //折叠状态
                        toolBar.setTitle("#${plateB.plateName}")
                        currentState = STATE_COLLAPSED
                    }
                } else {
                    // 未完全折叠即恢复为展开状态
                    if (verticalOffset != -totalScrollRange) {
                        toolBar.setTitle("")
                        currentState = STATE_EXPANDED
                    }
                }
            }
        })
    }

    private fun initPlateData() {
        tv_topic_title.text = "#${plateB.plateName}"
        tv_circle_name.text = circleInfo.name
        // bgColor is parsed as hex into a Long and then cut to Int, because a value such as
        // FF3366CC is above the Int range; the result is an ARGB colour, and a non-hex string
        // throws NumberFormatException.
        view_shader.setBackgroundColor(
            java.lang.Long.parseLong(circleInfo.bgColor, 16).toInt()
        )
    }

    /**
     * 一般viewPager都会带有预加载，这里设置viewPager预加载item数目是3.
     */
    private fun initViewpager() {

        listTypeList = arrayListOf(
            Triple(1, "全部", tv_index),
            Triple(2, "精华", tv_essence)
        )

        // With only two pages, a limit of 3 keeps both fragments alive.
        view_pager.offscreenPageLimit = 3
        view_pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return listTypeList.size
            }

            // Position 1 passes true and builds the essence list; position 0 builds the full list.
            override fun getItem(position: Int): CircleDetailFragment {
                // 第二页为精华列表
                return CircleDetailFragment.newInstance(
                    circleInfo,
                    plateB,
                    position == 1
                )
            }

            // 设置当前显示的item
            override fun setPrimaryItem(container: ViewGroup, position: Int, currentItem: Any) {
                super.setPrimaryItem(container, position, currentItem)
                // setPrimaryItem回调不代表页面真正的显示状态，只是回调这个item加载了
                currentFragment = currentItem as Fragment
                // The safe cast leaves postFragment null if the primary item is not a
                // CircleDetailFragment, while currentFragment still records that item.
                postFragment = currentItem as? CircleDetailFragment
            }
        }
        // Taps reach changeChooseListType directly, and swipes reach it through onPageSelected, so
        // the highlight follows either path.
        listTypeList.forEachIndexed { index, item ->
            item.third.setOnClickListener {
                changeChooseListType(index, item.third)
            }
        }

        view_pager.addOnPageChangeListener(object : MyViewPagerChangeListener() {
            override fun onPageSelected(position: Int) {
                changeChooseListType(position, listTypeList[position].third)
            }
        })
    }

    internal fun changeChooseListType(position: Int, chooseView: TextView) {
        view_pager.currentItem = position
        // The tab whose view is chooseView gets white text on the circle's bgColor, and every
        // other tab gets grey on a light fill; each gets a fresh drawable with 6dp rounded
        // corners.
        for (triple in listTypeList) {
            val change = chooseView == triple.third
            triple.third.setTextColor(if (change) Color.WHITE else 0xFF999999.toInt())
            triple.third.background = GradientDrawable().apply {
                cornerRadius = dip2px(6f).toFloat()
                shape = GradientDrawable.RECTANGLE
                setColor(if (change) circleInfo.bgColor.toLong(16).toInt() else 0xFFF4F6F7.toInt())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful publish results are handed on, and only to the fragment that is
        // currently primary, which may be either page.
        if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK) {
            postFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun isCircleExpire(): Boolean =
        when (circleInfo.isPromptExpire) {
            0, 1 -> false
            else -> true
        }

    override fun onFontSizeChange(currentFontSize: Int) {
        // Only the primary page is told; the other page gets no call here.
        postFragment?.onFontSizeChange(currentFontSize)
    }

}
