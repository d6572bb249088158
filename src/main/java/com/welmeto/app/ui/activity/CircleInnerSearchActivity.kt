/*
 * Runs a search screen scoped to one circle, taken from the "circleInfo" intent extra. That extra
 * must be read in beforeViewAttach, because every later step uses its gid. With an empty query the
 * default state shows search history and plate tags, both driven through the presenter. Submitting
 * from the keyboard or tapping a history entry goes through search(), which records the query and
 * swaps in a six-tab result pager. Tab strip and pager are kept in sync in both directions. Repeat
 * searches reset every result fragment, and the last submitted query is exposed as keyWords.
 */
package com.welmeto.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.TabEntity
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.addKeyBoardListener
import com.pelvovel.universalib.ktx.clearContent
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.hideKeyBoard
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setHeight
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.showKeyBoard
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.origin.pager.BaseFragmentPagerAdapter
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.CircleInnerSearchPresenterImpl
import com.welmeto.app.ui.adapter.SearchInnerHistoryAdapter
import com.welmeto.app.ui.fragment.BaseCircleInnerSearchFragment
import com.welmeto.app.ui.fragment.CircleInnerSearchFileFragment
import com.welmeto.app.ui.fragment.CircleInnerSearchFragment
import com.welmeto.app.ui.fragment.CircleInnerSearchUserFragment
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_circle_inner_search.*

class CircleInnerSearchActivity : MVPBaseActivity<CircleInnerSearchActivity, CircleInnerSearchPresenterImpl>() {
    // Null until initSearchHistory runs, so hideAllSearchContent checks it before pushing history
    // into it.
    private var historyAdapter: SearchInnerHistoryAdapter? = null
    // Holds the last non-zero keyboard height. Zero reports are ignored, so the value survives the
    // keyboard closing and is still available to showUniversalEmptyView.
    private var keyBoardHeight: Int = 0
    // Assigned in beforeViewAttach. The cast there throws if the extra is missing or has another
    // type.
    private lateinit var circleInfo: CircleInfoB
    private val mTabEntities = ArrayList<CustomTabEntity>()
    // Trimmed text of the last accepted search. It is only updated when the query is non-empty.
    var keyWords = ""
    // Plates received so far. hideAllSearchContent shows the plate section only when this is
    // non-empty.
    private val plateList = ArrayList<PlateB>()
    private var fragmentList = ArrayList<BaseCircleInnerSearchFragment<*, *>>()
    // Lets search() skip resetting fragments the first time, before any result has been loaded.
    private var isFirstSearch = true

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_inner_search
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        // The presenter is registered as a lifecycle observer before any presenter call made in
        // afterViewAttach.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initSearchHistory()
        initMoreBtn()
        initResultViewPager()
        // Requested last, after the flow layout and other views are set up.
        mPresenter.getCirclePlate(circleInfo.gid)

    }

    private fun initResultViewPager() {
        // Tab order must match the fragment order in initFragmentList, because the same position
        // indexes both the tab strip and the pager.
        mTabEntities.add(TabEntity("全部"))
        mTabEntities.add(TabEntity("圈主"))
        mTabEntities.add(TabEntity("精华"))
        mTabEntities.add(TabEntity("问答"))
        mTabEntities.add(TabEntity("文件"))
        mTabEntities.add(TabEntity("用户"))
        initFragmentList()
        tablayout.setTabData(mTabEntities)
        tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            // Selecting a tab moves the pager; the page listener below moves the tab back, so
            // either control keeps the other in step.
            override fun onTabSelect(position: Int) {
                viewpager.setCurrentItem(position)
            }

        })
        //手势滑动TABLAYOUT
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tablayout.currentTab = position
            }

        })
        //设置参数对应的页数，如果是3，则默认左右各加载3页
        //全部 圈主 精华 问答 文件 用户
        viewpager.offscreenPageLimit = 6
    }

    private fun initFragmentList() {
        // Built locally and only stored in the field after the adapter is set, so fragmentList
        // always matches what the pager shows.
        val fragmentList = ArrayList<BaseCircleInnerSearchFragment<*, *>>()
        fragmentList.add(CircleInnerSearchFragment.newInstance(CircleInnerSearchFragment.Type.ALL,circleInfo.gid))
        fragmentList.add(CircleInnerSearchFragment.newInstance(CircleInnerSearchFragment.Type.CIRCLE_MASTER,circleInfo.gid))
        fragmentList.add(CircleInnerSearchFragment.newInstance(CircleInnerSearchFragment.Type.GOOD,circleInfo.gid))
        fragmentList.add(CircleInnerSearchFragment.newInstance(CircleInnerSearchFragment.Type.ASK,circleInfo.gid))
        fragmentList.add(CircleInnerSearchFileFragment.newInstance(circleInfo.gid, circleInfo))
        fragmentList.add(CircleInnerSearchUserFragment.newInstance(circleInfo.gid))
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        // search() walks this list by index and compares against viewpager.currentItem, so its
        // order is the page order.
        this.fragmentList = fragmentList
    }


    fun showCirclePlate(list: List<PlateB>?) {
        // A null or empty list returns early, leaving the plate section's visibility as it was.
        if (list.isNullOrEmpty()) return
        plateList.addAll(list!!)
        layout_flow_plate.setHorizontalSpacing(dip2px(this, 8f))
        layout_flow_plate.setVerticalSpacing(dip2px(this, 12f))
        plateList.forEach { plate ->
            val tv = TextView(this)
            tv.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            )
            val shape = GradientDrawable() //创建drawable
            shape.cornerRadius = dip2px(this,6f).toFloat()
            // Colour literals are ARGB longs narrowed to Int, so the leading FF gives full
            // opacity.
            shape.setColor(0xFFF4F6F7.toInt())
            tv.background = shape
            tv.setPadding(dip2px(this,8f), dip2px(this,4f), dip2px(this,8f), dip2px(this,4f)) //4个参数按顺序分别是左上右下
            tv.setTextColor(0xFF666666.toInt())
            tv.textSize = 14f
            // Each tag shows the plate name prefixed with '#'. Tapping a tag opens that plate's
            // topic detail for this circle.
            tv.text = "#${plate.plateName}"
            tv.setOnClickListener {
                UIHelper.gotoTopicDetailActivity(this, circleInfo, plate)
            }
            layout_flow_plate.addView(tv)
        }
        ll_plate.visible()

    }


    private fun initMoreBtn() {
        hideAllSearchContent()
    }

    private fun initSearchHistory() {
        // The first callback fills the field with a history entry and searches it. The second
        // deletes the entry through the presenter and from the adapter's list.
        historyAdapter = SearchInnerHistoryAdapter(this, { item ->
            et_search.setText(item)
            search()
        }, { item ->
            mPresenter.deleteSearchHistory(circleInfo.gid, item)
            historyAdapter!!.dataList.remove(item)
            // Hides the whole history section once the last entry is removed.
            if (historyAdapter!!.dataList.size == 0) {
                ll_search_history.gone()
            }
        })
        recy_history.layoutManager = (WrapContentLinearLayoutManger(context))
        recy_history.adapter = historyAdapter
        tv_clear_history.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the presenter's copy is cleared and the section hidden; the adapter is
                // refilled from the presenter the next time hideAllSearchContent runs.
                mPresenter.clearSearchHistory(circleInfo.gid)
                ll_search_history.gone()
            }

        })
    }

    @SuppressLint("ResourceAsColor")
    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        et_search.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as empty and returns the screen to its default
                // state. Any other text shows the clear icon.
                if (s.toString().trim().isEmpty()) {
                    hideAllSearchContent()
                } else {
                    iv_clear.visible()
                }
            }
        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        search()
                    }
                }
                // Returns true for every action ID, so all editor actions are consumed, not just
                // search.
                return true
            }
        })
        et_search.addKeyBoardListener(this as Activity, { keybordHeight ->
            if (keybordHeight != 0) {
                // Only non-zero heights are kept, because a closing keyboard reports zero.
                keyBoardHeight = keybordHeight
            }

        })
        iv_clear.setOnClickListenerPro() {
            // Clearing empties the field and reopens the keyboard. It also forces the default view
            // back to its content state, undoing any empty state shown earlier.
            et_search.clearContent()
            et_search.showKeyBoard()
            mMultiStateView_default.setViewState(MultiplyStateView.VIEW_STATE_CONTENT)
        }
        tv_cancel.setOnClickListenerPro() {
            finish()
        }

        ll_special_search.setOnClickListenerPro {
            UIHelper.gotoCircleInnerSearchByTimeActivity(this, circleInfo)
        }
    }

    fun search() {
        val content = et_search.getTextStr().trim().toString()
        // An empty trimmed query shows the field's hint as a failure toast and leaves keyWords and
        // the visible views unchanged.
        if (TextUtils.isEmpty(content)) {
            showToastFail(et_search.hint.toString())
            return
        }
        keyWords = content
        hideKeyBoard()
        //显示内容
        mMultiStateView_default.gone()
        ll_search_result.visible()
        mPresenter.addSearchHistory(circleInfo.gid, keyWords)
        // On later searches every fragment clears its list. Only the visible page loads at once;
        // the others reset their lazy-load state so they fetch when shown. For example, with page
        // 2 showing, page 2 requests its first page and pages 0, 1, 3, 4 and 5 reset.
        if (!isFirstSearch) {
            val currentPosition = viewpager.currentItem
            fragmentList.forEachIndexed { index, baseCircleInnerSearchFragment ->
                baseCircleInnerSearchFragment.resetList()
                if (index == currentPosition) {
                    baseCircleInnerSearchFragment.requestFirstPage()
                } else {
                    baseCircleInnerSearchFragment.resetLazyLoadState()
                }
            }
        } else {
            isFirstSearch = false
        }
    }


    private fun showUniversalEmptyView(
        multiplyStateView: MultiplyStateView,
        useShowEmpty: Boolean = true
    ) {
        val emptyView = multiplyStateView.getView(MultiplyStateView.VIEW_STATE_EMPTY)
        val tv = emptyView?.findViewById<TextView>(R.id.tv_search_tip)
        // Queries longer than 6 characters are cut, so "abcdefgh" becomes "abcdef..."; "abcdef" is
        // shown whole.
        val finalKeyWords =
            if (keyWords.length > 6) keyWords.substring(0, 6) + "..." else keyWords
        tv?.text = "找不到“$finalKeyWords”相关的内容"
        //键盘弹起后调整占位视图高度，避免被遮挡
        if (keyBoardHeight != 0)
            emptyView?.setHeight(
                getScreeContentHeight(this) - keyBoardHeight -
                        dip2px(this,70f)
            )
        // Passing false only updates the tip text and height, without switching the view state.
        if (useShowEmpty) multiplyStateView.setViewState(MultiplyStateView.VIEW_STATE_EMPTY)
    }

    fun showSearchResult(result: SearchInCircleB) {

    }


    fun hideKeyBoard() {
        et_search.hideKeyBoard()
    }

    private fun hideAllSearchContent() {
        // Resets to the default state: hides the clear icon, shows the default view and hides the
        // results.
        hideAllViews(
            this,
            iv_clear
        )
        mMultiStateView_default.visible()
        ll_search_result.gone()
        // History is reloaded from the presenter on every reset. If it is empty, the history
        // section's visibility is left as it was.
        val searchHistory = mPresenter.getSearchHistory(circleInfo.gid)
        if (historyAdapter != null && searchHistory.size != 0) {
            historyAdapter!!.setDataToAdapter(searchHistory)
            ll_search_history.visible()
        }
        if (plateList.size!=0) ll_plate.visible()
        else ll_plate.gone()
    }
}
