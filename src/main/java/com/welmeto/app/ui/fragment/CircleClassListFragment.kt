/*
 * Shows a paged list of recommended classes for one group id, loaded only when its ViewPager page
 * is first shown. beforeViewAttach reads gid from the arguments that newInstance stored.
 * onViewPagerLazyLoad then builds the recycler, adapter and RecyclerDelegate, passes the delegate
 * to the presenter through transmitListDelegator, and requests the first page. Every scroll
 * reports through onListScrollListener whether the list is at its top, so the host can react. The
 * request methods depend on initList having run, since they read the delegate with !!.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.repository.bean.discover.ClassListItemB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setHeight
import com.pelvovel.universalib.origin.list.decoration.CustomItemDecoration
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.CircleClassListAdapter
import com.welmeto.app.ui.fragment.presenter.CircleClassListPresenter
import com.welmeto.app.utils.UIHelper

class CircleClassListFragment : MVPBaseFragment<CircleClassListFragment, CircleClassListPresenter>() {


    private var mAdapter: CircleClassListAdapter? = null
    private var gid =0
    private var listDelegate: RecyclerDelegate<Any, ClassListItemB>? = null
    /**
     * The host sets this; it is called on every scroll with true when the list cannot scroll
     * further up.
     */
    var onListScrollListener:((isTop:Boolean)->Unit)?=null

    companion object{
        /**
         * gid is stored in the arguments bundle under "gid" so that beforeViewAttach can read it
         * back.
         */
        fun newInstance(gid:Int): CircleClassListFragment {
            val bundle = Bundle()
            bundle.putInt("gid",gid)
            val fragment = CircleClassListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutResID() = R.layout.fragment_circle_class_list

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // This falls back to 0 if the key is absent, and arguments!! throws if the fragment was
        // created without arguments.
        gid = arguments!!.getInt("gid",0)
        lifecycle.addObserver(mPresenter)
    }


    /**
     * List setup and the first request wait until the page is shown, so calling requestFirstPage
     * or scrollToTop before this point fails.
     */
    override fun onViewPagerLazyLoad() {
        initList()
        requestFirstPage()
    }

    private fun initList() {

        mAdapter = CircleClassListAdapter(context)
        // The layout manager and adapter are attached directly, before the delegate is built
        // around the same recycler.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = (WrapContentLinearLayoutManger(context))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // The divider is inset 15dp on each side, converted to pixels.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CustomItemDecoration(context,1,0.5f,false,true).apply {
            setPaddingLeft(dip2px(context,15f))
            setPaddingRight(dip2px(context,15f))
        })
        listDelegate =
            RecyclerDelegate(
                context,
                requireView().findViewById(R.id.mMultiStateView),
                PullRefreshLayoutImpl(requireView().findViewById(R.id.mRefreshLayout)),
                requireView().findViewById(R.id.mRecyclerView),
                mAdapter!!
            )
        listDelegate?.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginLoadNextPage() {
                requestNextPage()
            }
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }
        })

        // A tap opens the class detail screen for the item's bookId.
        mAdapter?.setOnItemClick { item, position ->
            UIHelper.gotoClassDetailActivity(context,item.bookId)
        }

        // The presenter receives the delegate it uses to deliver page results.
        mPresenter.transmitListDelegator(listDelegate!!)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onListScrollListener?.invoke(isListTop())
            }
        })
    }

    /**
     * The group id goes with every page request, so each instance loads only its own group.
     */
    fun requestFirstPage() {
        mPresenter.getRecommendClassList(gid,listDelegate?.defaultPage!!, listDelegate?.mPageSize!!)
    }

    private fun requestNextPage() {
        mPresenter.getRecommendClassList(gid,listDelegate?.mPage!!, listDelegate?.mPageSize!!)
    }

    /**
     * Jumps to the first item without animating the scroll.
     */
    fun scrollToTop(){
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(0)
    }
    /**
     * This also returns true for an empty or short list that cannot scroll at all.
     */
    private fun isListTop():Boolean{
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // RecyclerView never changes its own scrollY, so ask whether it can still scroll up
        return !recyclerView.canScrollVertically(-1)
    }

    fun showEmptyView(){
        (view as MultiplyStateView).run {
            setViewState(MultiplyStateView.VIEW_STATE_EMPTY)
            mEmptyView?.setOnClickListener {

            }
            mEmptyView?.let {
                // The empty view's height is the screen content height minus 305dp; for example, a
                // 2000px content height at density 3 gives 2000 − 915 = 1085px.
                setHeight(it,getScreeContentHeight(this@CircleClassListFragment.context)-dip2px(this@CircleClassListFragment.context,305f))
            }
            mEmptyView?.findViewById<TextView>(R.id.tv_empty)?.text = "一本专栏也没有"
            mEmptyView?.findViewById<TextView>(R.id.tv_to_explore)?.let { gone(it) }
        }
    }
}
