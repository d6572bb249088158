/*
 * Builds a book's intro page from arguments set by newInstance. It inflates one row per author
 * into ll_author and shows the intro text with a "more" control that lifts the line limit. It then
 * shows a comment section: either an empty notice, or a list plus a link to the book's full
 * comment list. bookId is read in beforeViewAttach and is later used by that link's click handler.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.ktx.loadAvatarWithPlaceholder
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.ClassIntroEvaluateAdapter
import com.welmeto.app.ui.fragment.presenter.ClassIntroPresenter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.fragment_class_intro.*

class ClassIntroFragment : MVPBaseFragment<ClassIntroFragment, ClassIntroPresenter>() {

    //书籍id
    private var bookId: String = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // newInstance always stores a non-null String under this key, so the non-null assertion
        // holds for fragments built through it.
        bookId = arguments!!.getString("bookId")!!
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // comList is cast without a null check, so newInstance must be given a non-null comList; a
        // null authList leaves the author area empty.
        val authList: ArrayList<ClassDetailB.AuthorListBean> = arguments!!.getSerializable("authList") as ArrayList<ClassDetailB.AuthorListBean>? ?: ArrayList()
        val comList: ArrayList<ClassDetailB.BookComListBean> = arguments!!.getSerializable("comList") as ArrayList<ClassDetailB.BookComListBean>
        val intro: String? = arguments!!.getString("intro")
        authList.forEach { authorData ->
            val authorView: View = LayoutInflater.from(context).inflate(R.layout.item_class_author, null)
            authorView.findViewById<ImageView>(R.id.iv_author_avatar).loadAvatarWithPlaceholder(authorData.photo, R.drawable.me_bg_avatar)
            authorView.findViewById<TextView>(R.id.tv_author_name).text = authorData.nickname
            authorView.findViewById<TextView>(R.id.tv_author_desc).text = authorData.intro
            // Rows are appended in list order, so the authors appear in the order given.
            this.ll_author.addView(authorView)
        }

        this.tv_desc.text = intro
        // A single tap removes the line cap and hides the button, so the expansion cannot be
        // undone from this screen.
        this.tv_desc_more.setOnClickListener {
            this.tv_desc.maxLines = Int.MAX_VALUE
            this.tv_desc_more.gone()
        }

        // Exactly one of two states shows. An empty list shows only the notice; otherwise the list
        // and its "more" link show and the notice is hidden.
        if (comList.isEmpty()) {
            this.tv_evaluate_empty.visible()
            this.rv_evaluate.gone()
            this.tv_evaluate_more.gone()
        } else {
            this.tv_evaluate_empty.gone()
            this.rv_evaluate.visible()
            this.tv_evaluate_more.visible()
            this.tv_evaluate_more.setOnClickListener {
                // bookId is passed so the comment list screen opens for this same book.
                UIHelper.gotoBookEvaluateListActivity(context, bookId)
            }

            // The layout manager and adapter are only created when there are comments. In the
            // empty case rv_evaluate stays hidden with no adapter.
            rv_evaluate.layoutManager = LinearLayoutManager(context)
            val adapter = ClassIntroEvaluateAdapter(context)
            adapter.setDataToAdapter(comList)
            rv_evaluate.adapter = adapter
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_class_intro
    }

    companion object {

        /**
         * authList and intro may be null. bookId and comList are non-null because afterViewAttach
         * and beforeViewAttach read them without a fallback.
         */
        fun newInstance(bookId: String, authList: ArrayList<ClassDetailB.AuthorListBean>?, intro: String?, comList: ArrayList<ClassDetailB.BookComListBean>): ClassIntroFragment {
            return ClassIntroFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("authList", authList)
                bundle.putString("intro", intro)
                bundle.putSerializable("comList", comList)
                bundle.putString("bookId", bookId)
                arguments = bundle
            }
        }
    }
}
