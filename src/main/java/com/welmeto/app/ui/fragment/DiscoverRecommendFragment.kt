/*
 * Shows a recommended discover feed in a pull-to-refresh list and hands all loading to the
 * presenter through a RecyclerDelegate set as its listAction. Once the view is attached, it
 * requests the list, the feedback menu and the user's joined circles in turn. Public methods such
 * as loadMenu, setJoinCircleData and loadDiscoverHeader take in results and pass list changes to
 * the adapter. The stored menu and the joined-gid list are shared between those methods and the
 * adapter's click callbacks. An ignore click does nothing until a menu has been stored, and a
 * circle counts as joined only once its gid has been added.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration

import com.pelvovel.repository.bean.circle.CircleItemB
import com.pelvovel.repository.bean.discover.DiscoverItemB
import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.pelvovel.repository.bean.discover.FeedBackMenuB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.decoration.CustomItemDecoration
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.DiscoverRecommendAdapter
import com.welmeto.app.ui.fragment.presenter.DiscoverRecommendPresenterImpl
import com.welmeto.app.ui.popupwindow.DiscoverIgnoreWindow
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.fragment_discover_recommend.*

class DiscoverRecommendFragment : MVPBaseFragment<DiscoverRecommendFragment, DiscoverRecommendPresenterImpl>() {

    private lateinit var mAdapter: DiscoverRecommendAdapter
    private lateinit var listDelegate: RecyclerDelegate<DiscoverRecommendB, DiscoverItemB>
    // Stays null until loadMenu runs, and while it is null the ignore click shows no window.
    private var menu: FeedBackMenuB? = null
    // gids of the circles the user has already joined
    private val joinCircleGidList = ArrayList<Int>()

    override fun afterViewAttach(savedInstanceState: Bundle?) {

        mAdapter = DiscoverRecommendAdapter(context)
        // Draws a 0.25f-thick vertical-list divider inset 15dp on both sides, with dip2px
        // converting the inset to pixels for the screen density.
        mRecyclerView.addItemDecoration(CustomItemDecoration(context, DividerItemDecoration.VERTICAL, 0.25f, true, true).also {
            it.setPaddingLeft(dip2px(context, 15f))
            it.setPaddingRight(dip2px(context, 15f))
        })

        listDelegate = RecyclerDelegate(
            context,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
                mRecyclerView,
            mAdapter
        )
        // The presenter reports list results through this delegate, so it has to be assigned
        // before getList is called below.
        mPresenter.listAction = listDelegate
        // Must run after mAdapter and listDelegate are built, because it sets listeners on both.
        initList()

        mPresenter.getList()
        mPresenter.getFeedBackMenu()
        mPresenter.getCircleList()

        // Tapping the empty or the error state retries the same list request.
        mMultiStateView.setOnEmptyClickListener { mPresenter.getList() }
        mMultiStateView.setOnErrorClickListener { mPresenter.getList() }

        iv_search.setOnClickListener {
            UIHelper.gotoCircleSearchActivity(context)
        }
    }

    private fun initList() {
        // Opens the feedback window at vertical offset y with the adapter's gravity. On confirm,
        // it passes the item's cid and gid as strings, the chosen option and the position to the
        // presenter's feedBack.
        mAdapter.onIgnoreClickListener = { item, position, y, gravity, haveImage ->
            menu?.let {
                DiscoverIgnoreWindow(context, gravity, it, haveImage).also {
                    it.showAtLocation(contentView as View?, gravity, 0, y)
                }.onFeedBackConfirmClickListener = {
                    mPresenter.feedBack(item.cid.toString(), item.gid.toString(), it, position)
                }
            }
        }

        // joined circles open their detail page, others the join page
        mAdapter.onCircleClickListener = {
            if (joinCircleGidList.contains(it)) {
                UIHelper.gotoCircleDetailActivity(context, it)
            } else {
                UIHelper.gotoJoinCircleActivity(context, it)
            }
        }

        // Only a pull-down refresh requests data, reloading the whole list through getList, while
        // the next-page callback requests nothing.
        listDelegate.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginLoadNextPage() {

            }

            override fun beginHeaderRefreshing() {
                mPresenter.getList()
            }
        })
    }

    fun refreshItem(position: Int) {
        mAdapter.refreshItem(position)
    }

    fun loadDiscoverHeader(data: DiscoverRecommendB) {
        mAdapter.setHeaderDataToAdapter(data)
    }

    fun removeItemAndShowToast(position: Int) {
        mAdapter.removeItem(position)
    }

    fun loadMenu(menu: FeedBackMenuB) {
        this.menu = menu
    }

    // Appends without clearing, so calling it again can add duplicate gids, which does not change
    // the contains check in the click handler.
    fun setJoinCircleData(circleList: ArrayList<CircleItemB>) {
        joinCircleGidList.addAll(circleList.map { it.gid })
    }

    override fun getLayoutResID(): Int = R.layout.fragment_discover_recommend

    companion object {
        fun newInstance() = DiscoverRecommendFragment()
    }

}
