// Stand-in for the EPUB toolkit's org.readium.r2.navigator.pager.R2PagerAdapter (the toolkit is not served); written from the app's call sites.
package org.readium.r2.navigator.pager

import android.os.Parcelable
import android.util.LongSparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of the reader. mFragments holds the pages that currently exist, keyed by getItemId;
 * previousFragment is the page that was last made the current one.
 */
class R2PagerAdapter(
    fm: FragmentManager,
    private val pageCount: Int,
    private val createPage: (Int) -> Fragment
) : FragmentStatePagerAdapter(fm) {

    val mFragments = LongSparseArray<Fragment>()

    var previousFragment: Fragment? = null
        private set

    fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = pageCount

    override fun getItem(position: Int): Fragment = createPage(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        mFragments.put(getItemId(position), fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        mFragments.remove(getItemId(position))
        super.destroyItem(container, position, `object`)
    }

    /** Pages are not kept in the saved state: the reader rebuilds them. */
    override fun saveState(): Parcelable? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        previousFragment = `object` as? Fragment
    }
}
