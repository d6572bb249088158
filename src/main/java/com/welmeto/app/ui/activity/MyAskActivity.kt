/*
 * Shows the user's questions in three tabs, each backed by a MyAskFragment created with a status
 * code from POST_SORT_TYPE. The tab strip and the ViewPager are kept in step by two listeners.
 * Selecting a tab moves the pager. A page change moves the tab highlight and posts a delayed
 * RefreshMessageEventB carrying the page index. On attach, the toolbar is set up first, then the
 * pager, and last the presenter's readAllMsg is called.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.pelvovel.repository.bean.TabEntity
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.pager.BaseFragmentPagerAdapter
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshMessageEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.MyAskPresenter
import com.welmeto.app.ui.fragment.MyAskFragment
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_my_ask.*

class MyAskActivity : MVPBaseActivity<MyAskActivity, MyAskPresenter>() {
    // These status codes are passed to each fragment. The declaration order differs from the tab
    // order, so the numeric type decides what a page lists, not the ordinal.
    enum class POST_SORT_TYPE(val type: Int){
        MSG_ANSWER(1),
        MSG_UNANSWER(0),
        MSG_EXPIRED(2)
    }

    override fun getLayoutResID(): Int = R.layout.activity_my_ask

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initViewPager()
        mPresenter.readAllMsg()
    }

    private fun initViewPager() {
        val tabList = arrayListOf<CustomTabEntity>()
        val fragmentList = arrayListOf<MyAskFragment>()
        // Tab labels and fragments are paired by index. Both listeners exchange raw positions, so
        // these three adds must stay in the same order as the fragment adds below.
        tabList.add(TabEntity("待回答"))
        tabList.add(TabEntity("已回答"))
        tabList.add(TabEntity("已过期"))
        // The pages get codes 0, 1 and 2 in that order, so each page position equals its status
        // code.
        fragmentList.add(MyAskFragment.newInstance(POST_SORT_TYPE.MSG_UNANSWER.type))
        fragmentList.add(MyAskFragment.newInstance(POST_SORT_TYPE.MSG_ANSWER.type))
        fragmentList.add(MyAskFragment.newInstance(POST_SORT_TYPE.MSG_EXPIRED.type))
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        // With only three pages, a limit of 3 keeps every fragment alive once created, so
        // switching tabs does not rebuild them.
        viewpager.offscreenPageLimit = 3
        tablayout.setTabData(tabList)
        tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                viewpager.currentItem = position
            }

        })
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // This runs for swipes and for tab-driven moves alike. For example, moving to the
            // third page highlights tab 2 and posts an event carrying 2, which here is also
            // MSG_EXPIRED's code. The event is posted with a delay argument of 300.
            override fun onPageSelected(position: Int) {
                tablayout.currentTab = position
                EventBusPro.postDelay(RefreshMessageEventB(position), 300)
            }

        })
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // The title is left empty. The right icon opens a web page describing the Q&A feature.
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setRightMenuIconRes(R.drawable.ic_circle_rank_hint)
            .setRightMenuIconClickListener {
                UIHelper.gotoWebViewActivity(
                    context,
                    "https://m.site.example/announcement/31",
                    "关于问答"
                )
            }
    }
}
