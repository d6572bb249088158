/*
 * Shows a paged list of evaluations for the book in the `bookId` extra, with a button that opens
 * the publish screen for that book. A `RecyclerDelegate` owns the list, refresh and state views
 * and reports pull-to-refresh and load-more events. Those events become page requests to the
 * presenter, which also receives the delegate to deliver results. The presenter is registered as a
 * lifecycle observer before the view is attached. `initList` must run before `requestFirstPage`,
 * because the page requests dereference `listDelegate` with `!!`.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baoyz.widget.PullRefreshLayout
import com.pelvovel.repository.bean.discover.BookEvaluateB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.BookEvaluateListPresenter
import com.welmeto.app.ui.adapter.BookEvaluateListAdapter
import com.welmeto.app.utils.UIHelper

class BookEvaluateListActivity : MVPBaseActivity<BookEvaluateListActivity, BookEvaluateListPresenter>(){
    private lateinit var mAdapter : BookEvaluateListAdapter
    /**
     * Null until `initList`; the page request methods assume it is set.
     */
    private var listDelegate: RecyclerDelegate<Any, BookEvaluateB>? = null

    private var bookId = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_book_evaluate_list
    }
    /**
     * Kept so `setEvaluateCnt` can retitle the toolbar; before `initToolBar` runs, that call does
     * nothing.
     */
    private var toolBarManager : ToolBarManager? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        lifecycle.addObserver(mPresenter)
        bookId = intent.getStringExtra("bookId")?:""
    }
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        findViewById<TextView>(R.id.tv_to_publish).setOnClickListener {
            // Passes null as the third argument to the publish screen, along with the current
            // book.
            UIHelper.gotoPublishClassEvaluateActivity(
                this, bookId, null
            )
        }
        requestFirstPage()
    }

    private fun initToolBar(){
        StatusBarCenter.setColor(this, R.color.white)
        toolBarManager = ToolBarManager.with(currentActivity, contentView)
            .setTitle("评价")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList(){
        mAdapter = BookEvaluateListAdapter(this)
        listDelegate = RecyclerDelegate<Any, BookEvaluateB>(
            context,
            findViewById<MultiplyStateView>(R.id.mMultiStateView),
            PullRefreshLayoutImpl(findViewById<PullRefreshLayout>(R.id.mRefreshLayout)),
            findViewById<RecyclerView>(R.id.mRecyclerView),
            mAdapter
        )
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })

        // The presenter needs the delegate to push loaded pages into the list.
        mPresenter.transmitListDelegator(listDelegate!!)
    }

    fun requestFirstPage(){
        // A refresh always asks for `defaultPage`, while `requestNextPage` uses the delegate's
        // current `mPage`.
        mPresenter.getEvaluateList(
            bookId, listDelegate!!.defaultPage, listDelegate!!.mPageSize
        )
    }

    fun requestNextPage(){
        mPresenter.getEvaluateList(
            bookId, listDelegate!!.mPage, listDelegate!!.mPageSize
        )
    }

    fun setEvaluateCnt(evaluateCnt : Int){
        // With a count of 12, the title shows the word followed by "(12)".
        toolBarManager?.setTitle("评价($evaluateCnt)")
    }
}
