/*
 * Searches the user's answered questions by keyword and lists the results in a paged,
 * pull-to-refresh list. Typing only updates keyWords and the clear icon; a search starts from the
 * keyboard's search action. That search hands the keyword to the adapter and asks the presenter
 * for the first page. A RecyclerDelegate owns the state view, the refresh layout, the recycler and
 * the adapter, and it calls back here for refresh and next-page requests. Those requests reuse the
 * last requested keyword. The clear and cancel buttons ignore repeat taps for 600 ms.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.pelvovel.repository.bean.message.MsgAQB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.clearContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideKeyBoard
import com.pelvovel.universalib.ktx.showKeyBoard
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.MyAnswerSearchPresenter
import com.welmeto.app.ui.adapter.MyAnswerSearchAdapter
import com.welmeto.app.utils.UIHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_my_answer_search.*
import java.util.concurrent.TimeUnit

class MyAnswerSearchActivity : MVPBaseActivity<MyAnswerSearchActivity, MyAnswerSearchPresenter>() {

    /**
     * keyWords follows the live text, while lastRequestKeyWords holds the keyword actually sent.
     * Refresh and paging use lastRequestKeyWords, so text typed but not submitted does not change
     * the current results.
     */
    private var keyWords = ""
    private var lastRequestKeyWords = ""
    private val mAdapter: MyAnswerSearchAdapter by lazy { MyAnswerSearchAdapter(getContext()) }

    /**
     * This is null until initList runs, which afterViewAttach calls after initBase, so the
     * listeners set there check for null.
     */
    var listDelegate: RecyclerDelegate<BaseB, MsgAQB>? = null

    override fun getLayoutResID(): Int = R.layout.activity_my_answer_search

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The presenter is registered as a lifecycle observer before the views are attached.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initBase()
        initList()
    }

    private fun initBase() {
        StatusBarCenter.setColor(this, R.color.white)

        // 搜索框
        et_search.addTextChangedListener(object : MyTextWatcher() {
            // Any change to the text, including clearing it, updates keyWords. Blank or
            // whitespace-only text hides the clear icon and brings the keyboard back.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                keyWords = s.toString()
                if (keyWords.trim().isEmpty()) {
                    iv_clear.gone()
                    et_search.showKeyBoard()
                } else {
                    iv_clear.visible()
                }
            }
        })

        // The listener returns true for every action, so all editor actions are consumed even when
        // no search runs.
        et_search.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            true
        }

        // 清除按钮
        iv_clear.setOnClickListener(object : View.OnClickListener {
            // The flag belongs to this one listener object and is set only while the 600 ms timer
            // is pending.
            private var isDoingClear = false

            override fun onClick(v: View) {
                if (isDoingClear) {
                    return
                }
                // Clearing hides the state view and empties both the list and the search text, so
                // the next search starts from a blank screen.
                mMultiStateView.gone()

                if (null != listDelegate) {
                    listDelegate!!.clearContent()
                }
                et_search.clearContent()
                iv_clear.gone()

                isDoingClear = true
                Observable.timer(600, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Long> {
                    @Throws(Exception::class)
                    override fun accept(aLong: Long?) {
                        isDoingClear = false
                    }
                })
            }
        })

        // 取消按钮
        tv_cancel.setOnClickListener(object : View.OnClickListener {
            private var isDoingCancel = false
            @Suppress("CheckResult")
            override fun onClick(v: View) {
                if (isDoingCancel) {
                    return
                }

                // Back is pressed before the flag is set, so the first tap always acts and later
                // taps within 600 ms are dropped.
                onBackPressed()

                isDoingCancel = true
                Observable.timer(600, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Long> {
                    @Throws(Exception::class)
                    override fun accept(aLong: Long?) {
                        isDoingCancel = false
                    }
                })
            }
        })
    }

    private fun initList() {
        // Pull-to-refresh calls requestFirstPage(true); reaching the end calls requestNextPage.
        listDelegate = RecyclerDelegate(getContext(), mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter)
        listDelegate!!.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage(true)
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        // The same delegate instance is given to the presenter, so the screen and the presenter
        // share one list state.
        mPresenter.transmitListAction(listDelegate!!)

        // @formatter:off
        mMultiStateView.getView(MultiplyStateView.VIEW_STATE_EMPTY)?.findViewById<TextView>(R.id.tv_search_tip)?.text = "无相关搜索结果"
        // @formatter:on

        mAdapter.setOnItemClick { t, position ->
            UIHelper.gotoPostDetailActivity(this, t.gid, t.cid, 0, false, true)
        }
    }

    /**
     * A blank or whitespace-only keyword shows the field's hint as a failure toast and sends no
     * request. Otherwise the untrimmed keyword goes to the adapter and the request.
     */
    fun search() {
        if (TextUtils.isEmpty(keyWords.trim())) {
            showToastFail(et_search.hint.toString())
            return
        }
        mMultiStateView.visible()
        mAdapter.setKeyWord(keyWords)
        requestFirstPage(false)
        et_search.hideKeyBoard()
    }

    /**
     * Example: the user searches "abc", then types "abcd" without submitting. A pull refresh still
     * requests "abc" from defaultPage, while search() would request "abcd".
     */
    fun requestFirstPage(isRefresh: Boolean) {
        // 刷新时使用上一次请求的关键词
        val curKeyWords = if (isRefresh) lastRequestKeyWords else keyWords
        mPresenter.search(curKeyWords, listDelegate!!.defaultPage, listDelegate!!.mPageSize)
        lastRequestKeyWords = curKeyWords
    }

    fun requestNextPage() {
        // Paging takes the delegate's current mPage and always uses the keyword of the last
        // first-page request.
        mPresenter.search(lastRequestKeyWords, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }
}
