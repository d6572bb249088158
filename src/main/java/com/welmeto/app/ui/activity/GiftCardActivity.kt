/*
 * Shows a gift card screen with two tabs, send-to-friend and purchased, each backed by its own
 * fragment in a ViewPager. The tab bar and the pager update each other, so a tab tap moves the
 * pager and a swipe moves the tab. Every page change posts a RefreshMessageEventB carrying the
 * page index after a 300 ms delay. A true "focusOrderPage" extra opens the purchased page, whether
 * it arrives at creation or through onNewIntent.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.pelvovel.repository.bean.TabEntity
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.pager.BaseFragmentPagerAdapter
import com.pelvovel.universalib.origin.view.BaseFragment
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshMessageEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.fragment.GiftCardOrderFragment
import com.welmeto.app.ui.fragment.GiftCardShopFragment
import com.welmeto.app.utils.UIHelper

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_gift_card.*

class GiftCardActivity : BaseViewActivity() {
    // Titles and fragments are added in the same order, so index 0 is the shop page and index 1 is
    // the order page, and the tab bar and the pager share these positions.
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private var fragmentList = ArrayList<BaseFragment>()

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolbar()
        initViewpager()
        iv_hint.setOnClickListener {
            UIHelper.gotoWebViewActivity(context, "https://m.sample-site.example/announcement/32", "什么是礼品卡", false)
        }
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView).setBackground(R.color.white)
                .setTitle("礼品卡").setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initViewpager() {
        //tab title
        mTabEntities.add(TabEntity("送好友"))
        mTabEntities.add(TabEntity("已购买"))
        //tab view
        fragmentList.add(GiftCardShopFragment.newInstance())
        fragmentList.add(GiftCardOrderFragment.newInstance())
        view_pager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        // The limit of 3 is more than the two pages, so neither fragment is torn down when the
        // user swipes away.
        view_pager.offscreenPageLimit = 3
        tablayout.setTabData(mTabEntities)
        tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                view_pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tablayout.currentTab = position
                // The event carries the newly selected index, so 0 means the shop page and 1 means
                // the order page.
                EventBusPro.postDelay(RefreshMessageEventB(position), 300)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Index 1 is GiftCardOrderFragment. Passing false jumps straight to it without a scroll
        // animation.
        if (intent!!.getBooleanExtra("focusOrderPage", false)) {
            view_pager?.setCurrentItem(1, false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This handles an intent delivered to a running instance. The intent is read directly
        // because getIntent still returns the original one unless setIntent is called.
        if (intent != null && intent.getBooleanExtra("focusOrderPage", false)) {
            view_pager?.setCurrentItem(1, false)
        }
    }

    override fun getLayoutResID() = R.layout.activity_gift_card
}
