// Stand-in for the EPUB toolkit's org.readium.r2.navigator.pager.R2EpubPageFragment (the toolkit is not served); written from the app's call sites.
package org.readium.r2.navigator.pager

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.readium.r2.navigator.R
import org.readium.r2.navigator.R2EpubActivity

/** One resource of the reading order: its chapter title above a web view loading it from the server. */
class R2EpubPageFragment : Fragment() {

    var webView: R2WebView? = null
        private set

    /** Address the page loads from the local server. */
    val resourceUrl: String?
        get() = arguments?.getString("url")

    /** The app's addition: the resource's href in the book (as in the reading order and contents). */
    val originUrl: String?
        get() = arguments?.getString("href")

    /** The app's addition: the contents title of the resource. */
    val chapterTitle: String?
        get() = arguments?.getString("title")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (20 * resources.displayMetrics.density).toInt()
        val title = TextView(context).apply {
            id = R.id.book_title
            text = chapterTitle
            textSize = 12f
            setTextColor(Color.parseColor("#999999"))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setPadding(padding, padding / 2, padding, 0)
        }
        val web = R2WebView(context).apply {
            id = R.id.webView
            navigator = activity as? R2EpubActivity
        }
        webView = web
        (activity as? R2EpubActivity)?.onPageViewCreated(requireArguments().getInt("position"), web)
        resourceUrl?.let { web.loadUrl(it) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        webView?.navigator = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(url: String, href: String?, title: String?, position: Int): R2EpubPageFragment =
            R2EpubPageFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("href", href)
                    putString("title", title)
                    putInt("position", position)
                }
            }
    }
}
