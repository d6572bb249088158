package com.pelvovel.universalib.origin.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager over a fixed list of fragments. Keeps the classic behaviour where the pager reports the
 * page shown through setUserVisibleHint, which lazily loading fragments rely on.
 */
class BaseFragmentPagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>
) : @Suppress("DEPRECATION") FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /**
     * Returns the same fragment instance on every call. FragmentPagerAdapter calls getItem only
     * when the FragmentManager holds no fragment for that page.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
