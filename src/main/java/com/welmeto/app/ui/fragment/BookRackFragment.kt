/*
 * Shows the user's book rack as a paged list with pull-to-refresh. initList builds a
 * RecyclerDelegate over the root state view, the refresh layout, the recycler and a
 * BookRackAdapter, hands it to the presenter as listAction, and routes the delegate's refresh and
 * load-more callbacks to requestFirstPage and requestNextPage. Those two methods pass the
 * delegate's page number and page size to the presenter's getBookRackList. Pin and delete actions
 * from the adapter go through the presenter, and the adapter changes its rows only inside the
 * presenter's success callbacks.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.repository.bean.discover.BookRackItemB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.origin.list.decoration.CustomItemDecoration
import com.pelvovel.universalib.origin.view.BaseActivity
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.BookRackAdapter
import com.welmeto.app.ui.fragment.presenter.BookRackPresenter
import com.welmeto.app.utils.ClassReaderHelper

class BookRackFragment : MVPBaseFragment<BookRackFragment,BookRackPresenter>() {

    companion object {
        fun newInstance(): BookRackFragment {
            return BookRackFragment()
        }
    }

    private var listDelegate: RecyclerDelegate<Any, BookRackItemB>? = null
    private var mAdapter: BookRackAdapter? = null

    override fun getLayoutResID() = R.layout.fragment_book_rack

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // Registering the presenter as a lifecycle observer lets it receive this fragment's
        // lifecycle events.
        lifecycle.addObserver(mPresenter)
        initList()
        // This must follow initList, because the request reads listDelegate through !! and throws
        // while the delegate is still null.
        requestFirstPage()
    }

    private fun initList() {
        mAdapter = BookRackAdapter(context)
        listDelegate =
            RecyclerDelegate(
                context,
                // the fragment's root view is the state view
                view as MultiplyStateView,
                PullRefreshLayoutImpl(requireView().findViewById(R.id.mRefreshLayout)),
                requireView().findViewById(R.id.mRecyclerView),
                mAdapter!!
            )
        // The presenter gets the same delegate instance that drives paging and refreshing here.
        mPresenter.listAction = listDelegate
        listDelegate?.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginLoadNextPage() {
                requestNextPage()
            }

            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }
        })

        // The divider is inset 20dp on each side, converted to pixels by dip2px.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CustomItemDecoration(context,1,0.5f,false,true).apply {
            setPaddingLeft(dip2px(context,20f))
            setPaddingRight(dip2px(context,20f))
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter?.bookActionListener = object : BookRackAdapter.BookActionListener {
            override fun topBook(item: BookRackItemB, position: Int) {
                this@BookRackFragment.topBook(item, position)
            }

            override fun deleteBook(item: BookRackItemB, position: Int) {
                this@BookRackFragment.deleteBook(item, position)
            }

        }
        // Tapping a book starts its download; a gainType of 0 passes true to ClassReaderHelper,
        // and url is asserted non-null with !!.
        mAdapter?.setOnItemClick { item, position ->
            ClassReaderHelper(context as BaseActivity,item.gainType==0).startDownload(item.url!!, item.bookId)
        }

    }



    /**
     * The row at position is removed only after the presenter calls back.
     */
    private fun deleteBook(item: BookRackItemB, position: Int) {
        mPresenter.deleteBook(item.bookId) {
            mAdapter?.removeItem(position)
        }
    }
    /**
     * Once the presenter calls back, the item is moved to index 0 of the adapter's list; for
     * example, [A, B, C] with position 2 becomes [C, A, B], and notifyDataSetChanged redraws every
     * row.
     */
    private fun topBook(item: BookRackItemB, position: Int) {
        mPresenter.topBook(item.bookId) {
            if (mAdapter?.getDataList()!=null) {
                val dataList = mAdapter!!.getDataList()
                val book = dataList[position]
                dataList.removeAt(position)
                dataList.add(0, book)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Starts again from the delegate's defaultPage, both for the first load and for
     * pull-to-refresh.
     */
    fun requestFirstPage() {
        mPresenter.getBookRackList(listDelegate?.defaultPage!!, listDelegate?.mPageSize!!)
    }

    /**
     * Loads the delegate's current mPage, with the same page size as the first page.
     */
    fun requestNextPage() {
        mPresenter.getBookRackList(listDelegate?.mPage!!, listDelegate?.mPageSize!!)
    }



    /**
     * Puts the root state view into its empty state, sets the message, and hides the explore
     * button.
     */
    fun showEmptyView(){
        (view as MultiplyStateView).run {
            setViewState(MultiplyStateView.VIEW_STATE_EMPTY)
            mEmptyView?.setOnClickListener {

            }
            mEmptyView?.findViewById<TextView>(R.id.tv_empty)?.text = "一本专栏也没有"
            mEmptyView?.findViewById<TextView>(R.id.tv_to_explore)?.let { gone(it) }
        }
    }

}
