/*
 * Runs a circle search screen that switches between three panels: search history, a paged result
 * list and a maintenance banner. The search box feeds keyWords as the user types, and search() (or
 * a tap on a history entry) commits that text, records it as history through the presenter and
 * requests the first page. Pull-to-refresh, load-more and RefreshListEvent all reuse the last
 * committed keyword instead. The RecyclerDelegate built in initList holds the paging state and is
 * passed to the presenter, which fills the list with results.
 */
package com.welmeto.app.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baoyz.widget.PullRefreshLayout
import com.pelvovel.repository.bean.circle.CircleSearchItemB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.clearContent
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.hideKeyBoard
import com.pelvovel.universalib.ktx.showKeyBoard
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshListEvent
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.CircleSearchPresenterImpl
import com.welmeto.app.ui.adapter.CircleSearchAdapter
import com.welmeto.app.ui.adapter.SearchInnerHistoryAdapter
import com.welmeto.app.utils.UIHelper

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Circle search page. Manages the default state (search history plus the
 * system maintenance banner).
 */
class CircleSearchActivity : MVPEventActivity<CircleSearchActivity, CircleSearchPresenterImpl>() {

    /**
     * Holds the search box text and is rewritten on every edit, so it can differ from the keyword
     * the current results were loaded with.
     */
    private var keyWords = ""
    /**
     * Built in initList, and the request methods dereference it with !!, so they depend on
     * initList having run first.
     */
    private var listDelegate: RecyclerDelegate<BaseB, CircleSearchItemB>? = null
    private var historyAdapter: SearchInnerHistoryAdapter? = null
    // 上次请求的关键字（在输入框与按钮赋值的关键字可能不同）
    private var lastRequestKeyWords = ""

    /**
     * Created on first access, which happens in initList when it is passed to the delegate.
     */
    private val mAdapter: CircleSearchAdapter by lazy { CircleSearchAdapter(getContext()) }

    override fun getLayoutResID(): Int
        = R.layout.activity_circle_search

    /**
     * hideAllSearchContent runs last because it needs both listDelegate and historyAdapter in
     * order to open the screen on the history panel with an empty box.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initBase()
        initList()
        initSearchHistory()
        hideAllSearchContent()
    }

    /**
     * 初始化列表参数
     */
    private fun initList() {
        val context: Context = getContext()
        val statusView: MultiplyStateView = findViewById(R.id.mMultiStateView)
        val layout = PullRefreshLayoutImpl(findViewById(R.id.mRefreshLayout))
        val listView: RecyclerView = findViewById(R.id.mRecyclerView)
        listDelegate = RecyclerDelegate(context, statusView, layout, listView, mAdapter)
        // Pull-down reuses the last committed keyword, while load-more asks for the delegate's
        // current page.
        listDelegate!!.setOnRecyclerDelegateActionListener( object : RecyclerDelegate.OnRecyclerDelegateActionListener{
            override fun beginHeaderRefreshing() {
                requestFirstPage(true)
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }

        })
        // The presenter gets the delegate so that search responses land in this list and move its
        // page counters.
        mPresenter.transmitListAction(listDelegate!!);

        // Changes the empty state view: it sets its tip text and appends a tappable line (16dp top
        // margin, 14sp) that opens a web page.
        val empty: LinearLayout = findViewById<MultiplyStateView>(R.id.mMultiStateView).getView(MultiplyStateView.VIEW_STATE_EMPTY) as LinearLayout
        val tips = empty.findViewById<TextView>(com.welmeto.app.R.id.tv_search_tip)
        tips?.text = "无相关搜索结果"
        val postTips = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = dip2px(this, 16f)
        postTips.layoutParams = layoutParams
        postTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        postTips.setTextColor(0xFF576B95
                .toInt())
        postTips.text = "点击查看原因"
        postTips.setOnClickListener{
            UIHelper.gotoWebViewActivity(postTips.context, "https://www.circle-app.example/announcement/53", "")
        }
        empty.addView(postTips)

        // Every result tap goes through jumpToCircleDetail to pick the join or detail screen.
        mAdapter.setOnItemClick { item, position -> jumpToCircleDetail(item) }
    }

    /**
     * 初始化搜索历史
     */
    private fun initSearchHistory() {

        // The first callback puts the tapped entry into the box, which also updates keyWords
        // through the watcher, and then searches. The second callback deletes an entry and, once
        // none remain, swaps the history and banner out for the state view.
        historyAdapter = SearchInnerHistoryAdapter(this,
                { keyWord ->
                    findViewById<EditText>(R.id.et_search).setText(keyWord)
                    search()
                },
                { keyWord ->
                    mPresenter.deleteSearchHistory(keyWord)
                    if (historyAdapter!!.dataList.size == 0) {
                        findViewById<LinearLayout>(R.id.ll_search_history).gone()
                        findViewById<FrameLayout>(R.id.fl_system_maintenance).gone()
                        findViewById<MultiplyStateView>(R.id.mMultiStateView).visible()
                    }
                })
        findViewById<RecyclerView>(R.id.recy_history).let {
            it.layoutManager = WrapContentLinearLayoutManger(getContext())
            it.adapter = historyAdapter
        }
        findViewById<TextView>(R.id.tv_clear_history)
                .setOnClickListener {
                    // Clearing all history hides only the history panel and leaves the other
                    // panels as they were.
                    mPresenter.clearSearchHistory()
                    findViewById<LinearLayout>(R.id.ll_search_history).gone()
                }
    }

    /**
     * 搜索结果点击 跳转到圈子的逻辑
     */
    private fun jumpToCircleDetail(item: CircleSearchItemB) {
        // These userRole and isExpire values send the user to the join screen. Any other
        // combination opens the circle detail in NORMAL mode.
        if (item.userRole == -1 || item.isExpire == 3 || item.isExpire == 2) {
            UIHelper.gotoJoinCircleActivity(this, item.gid)
            return
        }
        UIHelper.gotoCircleDetailActivity(this, item.gid, CircleDetailActivity.IntoType.NORMAL)
    }

    /**
     * 请求第一页数据
     * [isRefresh] 是否来自于下拉刷新的请求
     */
    fun requestFirstPage(isRefresh: Boolean) {
        // Example: after a search for "cat", the user types "dog" without submitting. A pull
        // refresh still asks for "cat", while search() sends "dog" and makes it the new
        // lastRequestKeyWords.
        val requestKeyWords = if (isRefresh) lastRequestKeyWords else keyWords
        mPresenter.search(requestKeyWords, listDelegate!!.defaultPage, listDelegate!!.mPageSize)
        lastRequestKeyWords = requestKeyWords
    }

    /**
     * 请求下一页数据
     */
    fun requestNextPage() {
        // The next page keeps the keyword of the last first-page request, so text typed since then
        // does not mix into the paging.
        mPresenter.search(lastRequestKeyWords, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }

    /**
     * 初始化基本点击事件
     */
    private fun initBase() {
        StatusBarCenter.setColor(this, R.color.white)
        findViewById<EditText>(R.id.et_search)
                .addTextChangedListener(object : MyTextWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        keyWords = s.toString()
                        // Whitespace-only text counts as empty: the clear icon is hidden and the
                        // keyboard is brought back up.
                        if (keyWords.trim().isEmpty()) {
                            findViewById<ImageView>(R.id.iv_clear).gone()
                            findViewById<EditText>(R.id.et_search).showKeyBoard()
                        } else {
                            findViewById<ImageView>(R.id.iv_clear).visible()
                        }
                    }
                })
        // The listener returns true for every action, so each editor action is consumed, but only
        // IME_ACTION_SEARCH starts a search.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            true
        }
        // The lambdas below capture these local flags. A 600 ms timer resets each flag, so
        // repeated taps inside that window are ignored.
        var isDoingClear = false
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            if (isDoingClear) return@setOnClickListener
            hideAllSearchContent()
            isDoingClear = true
            Observable.timer(600, TimeUnit.MILLISECONDS).subscribe { isDoingClear = false }
        }
        var isDoingCancel = false
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            if (isDoingCancel) return@setOnClickListener
            onBackPressed()
            isDoingCancel = true
            Observable.timer(600, TimeUnit.MILLISECONDS).subscribe { isDoingCancel = false }
        }
    }

    fun hideAllSearchContent() {
        // Restores the default state: results, clear icon and banner are hidden, then the list and
        // the search box are emptied.
        hideAllViews(this,
                findViewById(R.id.mRefreshLayout),
                findViewById(R.id.iv_clear),
                findViewById(R.id.fl_system_maintenance)
        )
        listDelegate?.clearContent()
        findViewById<EditText>(R.id.et_search).clearContent()
        val history = mPresenter.getSearchHistory()
        // If history is empty, or the adapter is not built yet, the method returns before the
        // history panel is shown, and the state view keeps its current visibility.
        if (historyAdapter == null || history.size == 0) {
            return
        }
        historyAdapter?.setDataToAdapter(history)
        findViewById<LinearLayout>(R.id.ll_search_history).visible()
        findViewById<MultiplyStateView>(R.id.mMultiStateView).gone()
        findViewById<FrameLayout>(R.id.fl_system_maintenance).gone()
    }

    /**
     * 搜索
     */
    fun search() {
        // Blank input shows the box's hint as a failure toast and sends no request.
        if (TextUtils.isEmpty(keyWords.trim())) {
            showToastFail(findViewById<EditText>(R.id.et_search).hint)
            return
        }
        // Makes the result panels visible before the request starts, so the delegate's state view
        // can show loading, results or empty.
        findViewById<LinearLayout>(R.id.ll_search_history).gone()
        findViewById<FrameLayout>(R.id.fl_system_maintenance).gone()
        findViewById<MultiplyStateView>(R.id.mMultiStateView).visible()
        findViewById<PullRefreshLayout>(R.id.mRefreshLayout).visible()
        // The adapter receives the committed keyword together with the history entry, before the
        // first page is requested.
        mAdapter.keyWord = keyWords
        mPresenter.addSearchHistory(keyWords)
        requestFirstPage(false)
        findViewById<EditText>(R.id.et_search).hideKeyBoard()
    }

    /**
     * Shows only the maintenance banner, hiding both the result state view and the history panel.
     */
    fun showSystemMaintenanceView() {
        findViewById<MultiplyStateView>(R.id.mMultiStateView).gone()
        findViewById<LinearLayout>(R.id.ll_search_history).gone()
        findViewById<FrameLayout>(R.id.fl_system_maintenance).visible()
    }

    /**
     * Event bus handler run on the main thread. Only SEARCH_CIRCLE_LIST events reload page one,
     * using the last committed keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListFresh(event: RefreshListEvent) {
        if (event.targetList == RefreshListEvent.TARGET_LIST.SEARCH_CIRCLE_LIST) {
            requestFirstPage(true)
        }
    }
}
