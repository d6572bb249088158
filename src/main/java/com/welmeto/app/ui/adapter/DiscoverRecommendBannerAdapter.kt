/*
 * Pages banner images, with one DiscoverRecommendBannerFragment for each BannerB, built from its
 * imgUrl.
 */
package com.welmeto.app.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.welmeto.app.ui.fragment.DiscoverRecommendBannerFragment

class DiscoverRecommendBannerAdapter(fm: FragmentManager, val data: List<DiscoverRecommendB.BannerB> ) : FragmentStatePagerAdapter(fm) {

    private val mFragmentList = ArrayList<DiscoverRecommendBannerFragment>()

    /**
     * Fragments are created once, in data order, so getItem returns the same instance for a
     * position and getCount matches the list's length.
     */
    init {
        data.forEach {
            mFragmentList.add(DiscoverRecommendBannerFragment.newInstance(it.imgUrl))
        }
    }

    override fun getItem(position: Int): DiscoverRecommendBannerFragment  {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return data.size
    }


}
