/*
 * Shows a single banner image with rounded corners. newInstance stores the image URL in the
 * arguments under the PATH key, and afterViewAttach loads that URL into iv_banner.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.view.base.BaseViewFragment
import com.welmeto.app.R
import kotlinx.android.synthetic.main.fragment_discover_recommend_banner.*

class DiscoverRecommendBannerFragment : BaseViewFragment() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        // The URL is read with the same key newInstance wrote. 6 is passed to loadUrlByRound as
        // its rounding argument.
        iv_banner.loadUrlByRound(arguments!!.getString(PATH), 6)
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_discover_recommend_banner
    }

    companion object {

        /**
         * Exposes the argument key so other code can read the URL with the same key.
         */
        fun getPATH(): String {
            return PATH
        }

        /**
         * Both writing in newInstance and reading in afterViewAttach use this value.
         */
        private var PATH = "path"

        fun newInstance(imgUrl: String): DiscoverRecommendBannerFragment {
            return DiscoverRecommendBannerFragment().apply {
                val mData = Bundle()
                mData.putString(PATH, imgUrl)
                arguments = mData
            }
        }
    }
}
