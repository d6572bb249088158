package com.welmeto.app.origin.list

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.origin.list.refresh.RefreshLayout

/**
 * Binds a paged list: the state view, the pull-to-refresh layout, the RecyclerView and its
 * adapter. It keeps the page counters the screens request with (defaultPage for a refresh, mPage
 * for the next page), asks for the next page when the list is scrolled to its end while the idle
 * footer shows, retries from the error footer or error view, and carries out the presenter's
 * UniversalListAction calls.
 */
class RecyclerDelegate<H, E>(
        val context: Context?,
        val multiStateView: MultiplyStateView,
        val refreshLayout: RefreshLayout,
        val recyclerView: RecyclerView,
        adapter: BaseRecyclerAdapter<*, *>
) : UniversalListAction<E> {

    /**
     * The list's adapter. Callers may hand it over star-projected (from a generic screen); its
     * items are this list's E.
     */
    @Suppress("UNCHECKED_CAST")
    val adapter: BaseRecyclerAdapter<H, E> = adapter as BaseRecyclerAdapter<H, E>

    interface OnRecyclerDelegateActionListener {
        fun beginHeaderRefreshing()

        fun beginLoadNextPage()
    }

    /**
     * Footer mirrors the adapter's footer so paging can decide even when the adapter has no
     * footer.
     */
    private enum class Footer { DEFAULT, LOADING, NOT_MORE, ERROR, HIDE }

    /** Page number of the first page. */
    @get:JvmName("defaultPageValue")
    val defaultPage = 1

    /**
     * This is for Java callers. The property's JVM getter is renamed to defaultPageValue so the
     * two don't clash.
     */
    fun getDefaultPage(): Int = defaultPage

    /** Page to request next; advanced by each loaded page. */
    var mPage = defaultPage

    var mPageSize = 20

    /**
     * The setter is renamed so the explicit setOnRecyclerDelegateActionListener below can keep its
     * name.
     */
    @set:JvmName("assignOnRecyclerDelegateActionListener")
    var onRecyclerDelegateActionListener: OnRecyclerDelegateActionListener? = null

    fun setOnRecyclerDelegateActionListener(listener: OnRecyclerDelegateActionListener?) {
        onRecyclerDelegateActionListener = listener
    }

    /**
     * The footer starts hidden, so no next page is asked for until the presenter shows the idle
     * footer.
     */
    private var footer = Footer.HIDE

    init {
        // A layout manager set in the layout is kept; only a missing one becomes a vertical list.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context ?: recyclerView.context)
        }
        if (recyclerView.adapter !== adapter) {
            recyclerView.adapter = adapter
        }
        refreshLayout.onHeaderRefreshListener = {
            onRecyclerDelegateActionListener?.beginHeaderRefreshing()
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count. Both callbacks can fire at the end, but the first
                // switches the footer to LOADING, so the second asks nothing.
                if (dy > 0 && isAtEnd()) {
                    loadNextPageIfIdle()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This catches a list that comes to rest at its end with no downward dy, such as a
                // short list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtEnd()) {
                    loadNextPageIfIdle()
                }
            }
        })
        // A tap on the error footer asks for the failed page again.
        adapter.setOnFooterClick {
            // Taps on any other footer do nothing.
            if (footer == Footer.ERROR) {
                // The loading footer is shown first, so scrolling meanwhile asks for no second
                // page.
                showLoadingFooter()
                onRecyclerDelegateActionListener?.beginLoadNextPage()
            }
        }
        // A tap on the error view reloads from the first page.
        multiStateView.getView(MultiplyStateView.VIEW_STATE_ERROR)?.setOnClickListener {
            showContentView()
            beginRefreshAnimation()
            onRecyclerDelegateActionListener?.beginHeaderRefreshing()
        }
    }

    private fun isAtEnd(): Boolean {
        val count = adapter.itemCount
        // An empty adapter is never at its end, so it asks for nothing.
        if (count == 0) return false
        val lastVisible = when (val manager = recyclerView.layoutManager) {
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        // Example: with count 20, this is true once position 19 is visible.
        return lastVisible >= count - 1
    }

    /**
     * Only the idle footer leads to a request: while a page loads, after the last page, after a
     * failure (which waits for a tap) or with the footer hidden nothing is asked for.
     */
    private fun loadNextPageIfIdle() {
        // An empty list asks for nothing here. Its first page comes from a refresh, not from
        // paging.
        if (footer != Footer.DEFAULT || adapter.dataList.isEmpty()) return
        showLoadingFooter()
        onRecyclerDelegateActionListener?.beginLoadNextPage()
    }

    /**
     * For lists heavy with pictures: image loading pauses while the list flings and resumes
     * when it is dragged or comes to rest.
     */
    fun setOnScrollListenerPro() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val context = recyclerView.context
                // Glide.with fails for a destroyed activity, so a finishing one is skipped.
                if (context is Activity && context.isFinishing) return
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(context).pauseRequests()
                } else {
                    Glide.with(context).resumeRequests()
                }
            }
        })
    }

    /**
     * By default the list jumps to the top without animation.
     */
    fun moveToTop(smooth: Boolean = false) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0)
        } else {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Empties the list (e.g. when a search is cleared) and starts paging again from the first
     * page.
     */
    fun clearContent() {
        // The hidden footer stops scroll-to-end requests until the presenter shows the idle footer
        // again.
        adapter.clearDataList()
        mPage = defaultPage
        showHideFooter()
        showContentView()
    }

    override fun loadFirstPage(list: List<E>?, scrollToTop: Boolean) {
        adapter.setDataToAdapter(list ?: emptyList())
        // After a first page, the next request is for page 2 (defaultPage + 1).
        mPage = defaultPage + 1
        if (scrollToTop) {
            moveToTop()
        }
    }

    override fun loadNextPage(list: List<E>?) {
        // A null or empty page leaves mPage and the rows unchanged. The footer is the presenter's
        // to set.
        if (list.isNullOrEmpty()) return
        adapter.addData(list)
        // The counter advances only after rows arrive, so a failed page is asked for again with
        // the same number.
        mPage++
    }

    override fun beginRefreshAnimation() {
        refreshLayout.beginRefreshAnimation()
    }

    override fun endRefreshAnimation() {
        refreshLayout.endRefreshAnimation()
    }

    override fun showContentView() {
        multiStateView.viewState = MultiplyStateView.VIEW_STATE_CONTENT
    }

    override fun showEmptyView() {
        multiStateView.viewState = MultiplyStateView.VIEW_STATE_EMPTY
    }

    override fun showEmptyView(heightPx: Int) {
        // A list with a header (a member's page, a circle's posts) keeps it and shows its own empty row below.
        if (adapter.headViewSize > 0 && adapter.emptyLayoutRes != 0) {
            showContentView()
            adapter.setDataToAdapter(emptyList())
            return
        }
        showEmptyView()
        setStateViewHeight(MultiplyStateView.VIEW_STATE_EMPTY, heightPx)
    }

    override fun showErrorView() {
        multiStateView.viewState = MultiplyStateView.VIEW_STATE_ERROR
    }

    override fun showErrorView(heightPx: Int) {
        showErrorView()
        setStateViewHeight(MultiplyStateView.VIEW_STATE_ERROR, heightPx)
    }

    private fun setStateViewHeight(state: Int, heightPx: Int) {
        // Nothing happens when the view or its layout params are missing.
        val view = multiStateView.getView(state) ?: return
        val params = view.layoutParams ?: return
        params.height = heightPx
        // Assigning the params back requests a layout; changing the height alone would not
        // re-measure the view.
        view.layoutParams = params
    }

    override fun showLoadingFooter() {
        setFooter(Footer.LOADING, BaseRecyclerWithFooterAdapter.State.Loading)
    }

    override fun showDefaultFooter() {
        setFooter(Footer.DEFAULT, BaseRecyclerWithFooterAdapter.State.Idle)
    }

    override fun showNotMoreFooter() {
        setFooter(Footer.NOT_MORE, BaseRecyclerWithFooterAdapter.State.TheEnd)
    }

    override fun showErrorFooter() {
        setFooter(Footer.ERROR, BaseRecyclerWithFooterAdapter.State.ERROR)
    }

    override fun showHideFooter() {
        setFooter(Footer.HIDE, BaseRecyclerWithFooterAdapter.State.Hide)
    }

    private fun setFooter(state: Footer, adapterState: BaseRecyclerWithFooterAdapter.State) {
        // The delegate's footer changes even when the adapter has no footer, so paging still
        // follows it.
        footer = state
        (adapter as? BaseRecyclerWithFooterAdapter<*, *>)?.mState = adapterState
    }

    override fun hideHeader() {
        adapter.hideHeader()
    }
}
