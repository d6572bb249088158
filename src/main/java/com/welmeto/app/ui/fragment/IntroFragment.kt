/*
 * Renders one page of an intro pager from arguments set in newInstance: a drawable resource, a
 * main text and a sub text. Only the page created with position 2 shows an enter button. That
 * button saves an intro version and hands control back to the hosting IntroActivity.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.activity.IntroActivity
import com.welmeto.app.ui.fragment.presenter.IntroPresenter

class IntroFragment : MVPBaseFragment<IntroFragment, IntroPresenter>() {

    override fun getLayoutResID(): Int {
        return R.layout.fragment_intro
    }

    companion object {
        /**
         * These bundle keys must match the ones read in afterViewAttach.
         */
        fun newInstance(position: Int, imageRes: Int, mainText: String, subText: String): IntroFragment {
            val fragment = IntroFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putInt("imageRes", imageRes)
            bundle.putString("mainText", mainText)
            bundle.putString("subText", subText)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // arguments!! throws if the fragment was not created through newInstance.
        if (2 == arguments!!.getInt("position")) {
            requireView().findViewById<TextView>(R.id.tv_enter).visible()
            requireView().findViewById<TextView>(R.id.tv_enter).setOnClickListener {
                // The context cast assumes the host is an IntroActivity and throws
                // ClassCastException otherwise.
                RepositoryFactory.local().localMiscRepository().saveIntroVersion(40)
                (context as IntroActivity).normalJump()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_main_text).setText(arguments!!.getString("mainText"))
        requireView().findViewById<TextView>(R.id.tv_sub_text).setText(arguments!!.getString("subText"))
        // imageRes must be a valid drawable id, or getDrawable throws Resources.NotFoundException.
        val drawable = resources.getDrawable(arguments!!.getInt("imageRes"))
        requireView().findViewById<ImageView>(R.id.iv_image).setImageDrawable(drawable)
    }

}
