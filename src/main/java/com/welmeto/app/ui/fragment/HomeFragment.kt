/*
 * Hosts a view pager holding one circle list page and two icons. One icon asks the presenter
 * whether the user may create a circle; the other switches the circle list between two layouts.
 * afterViewAttach fills fragmentList before initViewPager so the pager adapter sees the page, then
 * binds the tab strip with a single title. The toggle icon is first chosen from the stored
 * circleShowStyle and afterwards from the value returned by changeListType. The presenter replies
 * through loadCircleValidate, which either opens the create-circle intro or shows a failure toast.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.pelvovel.repository.bean.circle.CircleCreateValidateB
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.origin.pager.BaseFragmentPagerAdapter
import com.pelvovel.universalib.origin.view.BaseFragment
import com.pelvovel.universalib.utils.StatusBarUtils
import com.welmeto.app.R
import com.welmeto.app.origin.center.SharePreferenceCenter
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.fragment.presenter.HomePresenter
import com.welmeto.app.utils.UIHelper

class HomeFragment : MVPBaseFragment<HomeFragment, HomePresenter>() {

    /**
     * Its order is the pager's page order, so the index from getCurrentItem picks the matching
     * entry here.
     */
    private val fragmentList = ArrayList<BaseFragment>()

    override fun getLayoutResID(): Int {
        return R.layout.fragment_home
    }

    companion object {
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            return fragment
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        fragmentList.add(CircleListFragment.newInstance())
        initViewPager()

        // One title is passed, matching the one page added to fragmentList above.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager), arrayOf("圈子"))

        // A stored style of 0 shows the list icon; any other value shows the grid icon.
        if (SharePreferenceCenter.getAppShare().circleShowStyle == 0) {
            requireView().findViewById<ImageView>(R.id.iv_change_list_type).setImageResource(R.drawable.ic_circle_list_list)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_change_list_type).setImageResource(R.drawable.ic_circle_list_grid)
        }

        requireView().findViewById<ImageView>(R.id.iv_create_circle).setOnClickListener {  mPresenter.validateCreatePermission() }

        requireView().findViewById<ImageView>(R.id.iv_change_list_type).setOnClickListener {
            // The type check guards the cast, so on any other kind of page a tap leaves the icon
            // unchanged.
            val index = requireView().findViewById<ViewPager>(R.id.view_pager).getCurrentItem()
            if (fragmentList.get(index) is CircleListFragment) {
                val fragment = fragmentList.get(index) as CircleListFragment
                val listType = fragment.changeListType()
                // A returned 1 switches to the grid icon; every other value switches to the list
                // icon.
                if (1 == listType) {
                    requireView().findViewById<ImageView>(R.id.iv_change_list_type).setImageResource(R.drawable.ic_circle_list_grid)
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_change_list_type).setImageResource(R.drawable.ic_circle_list_list)
                }
            }
        }
    }

    private fun initViewPager() {
        requireView().findViewById<ViewPager>(R.id.view_pager).setAdapter(BaseFragmentPagerAdapter(childFragmentManager, fragmentList))
        // Keeps up to two pages on each side of the current one alive; with a single page this has
        // no effect yet.
        requireView().findViewById<ViewPager>(R.id.view_pager).setOffscreenPageLimit(2)
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Only page 0 shows the create and toggle icons; every other index hides both.
            override fun onPageSelected(i: Int) {
                if (0 == i) {
                    showAllViews(requireView().findViewById<ImageView>(R.id.iv_create_circle), requireView().findViewById<ImageView>(R.id.iv_change_list_type))
                } else {
                    hideAllViews(requireView().findViewById<ImageView>(R.id.iv_create_circle), requireView().findViewById<ImageView>(R.id.iv_change_list_type))
                }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    /**
     * Status "2" opens the intro and passes true only when needMaterial is "1". Status "0" shows
     * statusName as a failure toast. Any other status does nothing.
     */
    fun loadCircleValidate(result: CircleCreateValidateB) {
        if ("2" == result.status) {
            UIHelper.gotoCreateCircleIntroActivity(context, "1" == result.needMaterial)
        } else if ("0" == result.status) {
            showToastFail(result.statusName)
        }
    }

    /**
     * Reapplies the transparent status bar and light mode each time the fragment is shown.
     */
    override fun onShow() {
        StatusBarCenter.transparent(currentActivity)
        StatusBarUtils.StatusBarLightMode(activity)
    }

}
