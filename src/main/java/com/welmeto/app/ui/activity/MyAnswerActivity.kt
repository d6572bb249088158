/*
 * Shows the user's answers in three swipeable tabs (pending, answered, expired), each a
 * MyAnswerFragment built with the matching status value. The tab strip and the ViewPager are kept
 * in step in both directions by two listeners. Each page change also posts a delayed
 * RefreshMessageEventB carrying the page index. On attach the toolbar is set up first, then the
 * pager, and then the presenter's readAllMsg is called. The toolbar's right icon opens a help web
 * page.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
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
import com.welmeto.app.ui.activity.presenter.MyAnswerPresenter
import com.welmeto.app.ui.fragment.MyAnswerFragment
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_my_answer.*

class MyAnswerActivity : MVPBaseActivity<MyAnswerActivity, MyAnswerPresenter>() {

    // The views are set up before the presenter call, so the pager and the tabs already exist when
    // readAllMsg runs.
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initViewPager()
        mPresenter.readAllMsg()
    }

    private fun initViewPager() {

        // Tabs and fragments are matched by index, so the two lists must be filled in the same
        // order.
        val mTabEntities = ArrayList<CustomTabEntity>()
        val mFragments = ArrayList<Fragment>()

        mTabEntities.add(TabEntity("待回答"))
        mTabEntities.add(TabEntity("已回答"))
        mTabEntities.add(TabEntity("已过期"))

        // The fragment gets the enum's numeric status, not its ordinal; for example, MSG_UNANSWER
        // gives 0.
        mFragments.add(MyAnswerFragment.newInstance(POST_SORT_TYPE.MSG_UNANSWER.type))
        mFragments.add(MyAnswerFragment.newInstance(POST_SORT_TYPE.MSG_ANSWER.type))
        mFragments.add(MyAnswerFragment.newInstance(POST_SORT_TYPE.MSG_EXPIRED.type))

        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        // With three pages, a limit of 3 keeps every fragment alive instead of recreating it when
        // swiped away.
        viewpager.offscreenPageLimit = 3
        tablayout.setTabData(mTabEntities)
        // Tapping a tab moves the pager; swiping moves the tab back through onPageSelected below.
        tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                tablayout.setCurrentTab(position)

                // The event carries the page index. In this tab order, index 0, 1 and 2 happen to
                // equal the status values 0, 1 and 2, and the post is delayed by 300 ms.
                EventBusPro.postDelay(RefreshMessageEventB(position), 300)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun getLayoutResID(): Int = R.layout.activity_my_answer

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
                .setTitle("")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
                .setRightMenuIconRes(R.drawable.ic_circle_rank_hint)
                .setRightMenuIconClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        UIHelper.gotoWebViewActivity(getContext(), "https://m.qa-portal.example/announcement/31", "关于问答")
                    }
                })
    }

    // The declaration order (1, 0, 2) differs from the tab order, so the pager names each constant
    // explicitly rather than relying on ordinal.
    enum class POST_SORT_TYPE constructor(val type: Int) {
        // 回答状态值 1 已回答 0 待回答  2 已过期
        MSG_ANSWER(1), MSG_UNANSWER(0), MSG_EXPIRED(2)
    }
}
