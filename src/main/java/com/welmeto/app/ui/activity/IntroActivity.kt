/*
 * Shows a three-page swipeable introduction with a dot indicator that follows the current page,
 * then leaves for the main or login screen. afterViewAttach builds the pager and the indicator and
 * wires the skip label. The skip label stores an intro version of 40 locally and then calls
 * normalJump. normalJump picks the destination from the login state and finishes this activity.
 * The indicator count and the adapter's getCount are separate literals and must stay equal.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.interfaces.MyViewPagerChangeListener
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.IntroPresenter
import com.welmeto.app.ui.fragment.IntroFragment
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : MVPBaseActivity<IntroActivity, IntroPresenter>() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_intro
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initViewPager()
        initPagerIndicator()
        tv_skip.setOnClickListener {
            // Stored before normalJump runs, because normalJump finishes the activity right after
            // starting the next screen.
            RepositoryFactory.local().localMiscRepository().saveIntroVersion(40)
            normalJump()
        }
    }

    private fun initViewPager() {
        // FragmentStatePagerAdapter can destroy off-screen pages and recreate them through
        // getItem, so each page must be rebuildable from the arguments passed here alone.
        viewpager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            // Positions run from 0 to getCount() - 1, so the else branch only ever serves position
            // 2. Each page gets its own position, image and two text lines.
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        IntroFragment.newInstance(position,
                            R.drawable.ic_intro_image_1, "专属社交圈子", "汇集相同属性用户 拓展专业领域人脉")
                    }
                    1 -> {
                        IntroFragment.newInstance(position,
                            R.drawable.ic_intro_image_2, "大咖互动连接", "通过内容输出、互动问答，与大咖高效沟通")
                    }
                    else -> {
                        IntroFragment.newInstance(position,
                            R.drawable.ic_intro_image_3, "高价值内容沉淀", "工具化管理，有效沉淀高价值内容"
                        )
                    }
                }
            }

            override fun getCount(): Int {
                return 3
            }
        }
    }

    private fun initPagerIndicator() {
        // The count of 3 and the starting selection of 0 mirror getCount and the pager's first
        // page. The radius of 4 is handed to the indicator as is.
        pageIndicatorView.count = 3
        pageIndicatorView.setSelected(0)
        pageIndicatorView.radius = 4
        pageIndicatorView.animationType = AnimationType.SLIDE
        // Only onPageSelected is overridden, and it moves the indicator to the selected page
        // index.
        viewpager.addOnPageChangeListener(object : MyViewPagerChangeListener() {
            override fun onPageSelected(position: Int) {
                pageIndicatorView.setSelected(position)
            }
        })
    }

    /**
     * 正常的跳转逻辑
     */
    fun normalJump() {
        // Logged-in users go to the main screen. Everyone else goes to login with a slide-up enter
        // animation, which overridePendingTransition applies to the transition just started.
        if (UserCenter.isLogin()) {
            UIHelper.gotoMainActivity(getContext())
        } else {
            UIHelper.gotoLoginActivity(getContext())
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noting)
        }
        // Runs in both branches, so back from the next screen never returns to the intro.
        finish()
    }
}
