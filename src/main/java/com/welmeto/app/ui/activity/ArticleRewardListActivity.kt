/*
 * Shows the paged list of people who rewarded one article, identified by the int extra "cid".
 * afterViewAttach builds the adapter and a RecyclerDelegate over the multi-state view, the
 * pull-refresh layout and the RecyclerView. It sends pull-to-refresh to the first page and
 * load-more to the next page, gives the delegate to the presenter as its listAction, registers the
 * presenter as a lifecycle observer, and then requests the first page. setTotalRewardCount puts
 * the reward count in the toolbar title; until initToolBar has run, toolbar is null and the title
 * update is skipped.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.repository.bean.post.ArticleRewardItemB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.ArticleRewardListPresenter
import com.welmeto.app.ui.adapter.ArticleRewardListAdapter
import kotlinx.android.synthetic.main.activity_article_reward_list.*

/**
 * 文章-打赏列表
 */
class ArticleRewardListActivity :
    MVPBaseActivity<ArticleRewardListActivity, ArticleRewardListPresenter>() {

    //toolbar
    private var toolbar: ToolBarManager? = null

    //当前文章的cid
    private var cid: Int = 0

    //奖励列表代理
    private var listDelegate: RecyclerDelegate<BaseB, ArticleRewardItemB>? = null

    //奖励列表适配器
    private var mAdapter: ArticleRewardListAdapter? = null


    override fun getLayoutResID() = R.layout.activity_article_reward_list

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // If the extra is missing, cid stays 0 and every request is sent with cid 0.
        cid = intent.getIntExtra("cid", 0)

        //初始化适配器
        mAdapter = ArticleRewardListAdapter(this)

        //初始化列表
        listDelegate = RecyclerDelegate(
            this,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView,
            mAdapter!!
        )
        // Both refresh gestures end in the same presenter call; only the page number differs.
        listDelegate?.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })

        //设置列表动作传输器
        mPresenter.listAction = listDelegate

        //注册生命周期感知者
        lifecycle.addObserver(mPresenter)

        //初始化toolbar
        initToolBar()

        //先网络请求第一页数据
        requestFirstPage()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        toolbar = ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * 请求下一页数据
     */
    private fun requestNextPage() {
        // Uses the delegate's current mPage, so which page comes next depends on how the delegate
        // advances mPage.
        mPresenter?.getRewardList(cid, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }

    /**
     * 请求第一页数据
     */
    private fun requestFirstPage() {
        // defaultPage restarts paging from the delegate's first page, for both the initial load
        // and pull-to-refresh.
        mPresenter?.getRewardList(cid, listDelegate!!.defaultPage, listDelegate!!.mPageSize)
    }

    fun setTotalRewardCount(total_count: Int) {
        // For example, a total_count of 12 gives the title "12人已赞赏".
        toolbar?.setTitle("$total_count" + "人已赞赏")
    }


}
