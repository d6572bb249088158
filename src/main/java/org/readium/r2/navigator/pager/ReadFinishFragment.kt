/*
 * Shows the end-of-book page of the EPUB reader in one of two modes, chosen by the "isPreview"
 * argument that newInstance stores. Preview mode shows a buy button; finished mode wires the
 * circle and evaluation actions. Both modes read the cover and bookId from the host activity's
 * intent, so the host must be an Activity launched with those extras. Click handlers cast the
 * context to R2EpubActivity. When the pager lazily loads this page, it reports the finished
 * reading to the server.
 */
package org.readium.r2.navigator.pager

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.view.base.BaseViewFragment

import org.readium.r2.navigator.R
import org.readium.r2.navigator.R2EpubActivity

/**
 * @className ReadFinishFragment
 * @packageName org.readium.r2.navigator.pager
 * @describe 阅读完成fragment
 **/
class ReadFinishFragment : BaseViewFragment() {
    companion object {
        /**
         * afterViewAttach reads the arguments with `!!`, so a fragment created without this
         * factory crashes there.
         */
        fun newInstance(isPreview: Boolean): ReadFinishFragment {
            val bundle = Bundle()
            val fragment = ReadFinishFragment()
            bundle.putBoolean("isPreview", isPreview)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResID(): Int = R.layout.fragment_read_finish

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // If the intent lacks the "cover" extra this is null, and it is passed to loadUrlByRound
        // unchanged.
        val cover = (context as Activity).intent.getStringExtra("cover")
        // Only this branch makes tv_buy visible, and only the other branch makes ll_book_action
        // visible. Which views start hidden is decided by the layout.
        if (arguments!!.getBoolean("isPreview", false)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = "试读完"
            requireView().findViewById<TextView>(R.id.tv_content).text = "购买完整版，后续的内容更精彩…"
            requireView().findViewById<TextView>(R.id.tv_buy).visible()
            requireView().findViewById<TextView>(R.id.tv_buy).setOnClickListener {
                (context as R2EpubActivity).buyBook()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = "已读完"
            requireView().findViewById<TextView>(R.id.tv_content).text = "一定有很多感想吧，加入圈子和作者互动吧"
            // The listener is attached even though this code never changes tv_circle's visibility.
            requireView().findViewById<TextView>(R.id.tv_circle).setOnClickListener {
                (context as R2EpubActivity).goToCircle()
            }

            requireView().findViewById<LinearLayout>(R.id.ll_book_action).visible()

            requireView().findViewById<TextView>(R.id.tv_evaluate).setOnClickListener {
                (context as R2EpubActivity).goToPublishEvaluate()
            }
        }

        // The cover is loaded with a rounding value of 4 in both modes.
        requireView().findViewById<ImageView>(R.id.iv_cover).loadUrlByRound(cover, 4)

        // Back closes the whole host activity, not just this page.
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener {
            (context as Activity).finish()
        }
    }

    override fun onViewPagerLazyLoad() {
        // 当切到阅读完成的fragment时调用，上报阅读完毕的接口
        readFinish()
    }

    /**
     * 阅读完毕的接口
     */
    fun readFinish() {
        val bookId = (context as Activity).intent.getStringExtra("bookId")
        // A missing bookId extra is sent as an empty string instead of being skipped.
        val body = RequestBodyHelper().addRaw("bookId", bookId ?: "").builder()
        // The call is fire-and-forget: its result and any error are ignored.
        RepositoryFactory.remote().discover().readFinish(body).subscribe({}, {})
    }
}
