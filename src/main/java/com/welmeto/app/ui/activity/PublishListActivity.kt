/*
 * Shows a two-page screen where a tab strip and a swipeable pager stay in step, and each page is a
 * publish list fragment of a different type. Selecting a tab moves the pager. Settling on a page
 * updates the tab and posts a delayed refresh event carrying the page index. Font size changes
 * received by the activity are passed on to whichever pages handle them.
 */
package com.welmeto.app.ui.activity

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
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.PublishListPresenterImpl
import com.welmeto.app.ui.fragment.PublishListFragment

import kotlinx.android.synthetic.main.activity_publish_list.*


class PublishListActivity : MVPBaseActivity<PublishListActivity, PublishListPresenterImpl>(),
    ChangeFontSizeInterface {
    //tabLayout
    private val mTabEntities = ArrayList<CustomTabEntity>()
    // Pages are held in the same order as the tab entries, so a tab index and a pager index name
    // the same page. onFontSizeChange also walks this list.
    private var fragmentList = ArrayList<BaseFragment>()

    override fun getLayoutResID() = R.layout.activity_publish_list

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolbar()

        // Tab index 0 pairs with the TYPE_POST fragment added below and index 1 with TYPE_ASK, so
        // the two lists must be kept in the same order.
        mTabEntities.add(TabEntity("主题"))
        mTabEntities.add(TabEntity("问答"))

        fragmentList.add(PublishListFragment.newInstance(PublishListFragment.TYPE_POST))
        fragmentList.add(PublishListFragment.newInstance(PublishListFragment.TYPE_ASK))

        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        tablayout.run {
            setTabData(mTabEntities)
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Only the pager position is set here. The pager's onPageSelected then sets
                    // the tab and posts the refresh event.
                    viewpager.currentItem = position
                }

                override fun onTabReselect(position: Int) {
                }
            })
        }
        viewpager.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Keeps the tab in step when the user swipes. For example, settling on page 1
                    // selects tab 1 and, 300 ms later, posts RefreshMessageEventB(1).
                    tablayout.currentTab = position
                    EventBusPro.postDelay(RefreshMessageEventB(position), 300L)
                }
            })
        }
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle("")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun onFontSizeChange(currentFontSize: Int) {
        // Only pages that implement the font size interface are told; any other page is skipped.
        for (fragment in fragmentList) {
            if (fragment is ChangeFontSizeInterface) {
                fragment.onFontSizeChange(currentFontSize)
            }
        }
    }
}
