/*
 * Shows the posts of one circle that fall within a date range, using the gid, dates and filter
 * flags from the launching intent. The steps depend on order: the presenter first fetches content
 * protection data, and only its callback builds the adapter and list delegate and then asks for
 * the first page. The list delegate handles pull-to-refresh and load-more and is handed to the
 * presenter as its list target. Tapping a post opens the article or post detail screen. File
 * downloads from items go through a lifecycle-bound download delegate.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.type.FILE
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.ui.activity.presenter.CircleInnerSearchByTimeResultPresenter
import com.welmeto.app.ui.adapter.CircleInnerSearchByTimeAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_circle_inner_search_by_time_result.*

class CircleInnerSearchByTimeResultActivity : MVPBaseActivity<CircleInnerSearchByTimeResultActivity, CircleInnerSearchByTimeResultPresenter>() {
    
    // Each of these fields is overwritten from the intent in beforeViewAttach. A missing extra
    // becomes 0 or an empty string, not the value set here.
    private var gid: Int = -1
    private var startTime: String = ""
    private var endTime: String = ""
    private var onlyMaster: Int = -1
    private var onlyEssence: Int = -1

    private lateinit var listDelegate: RecyclerDelegate<String, PostItemB>
    private lateinit var mAdapter: CircleInnerSearchByTimeAdapter
    private lateinit var contentProtectData: ContentProtectDataB

    private lateinit var downloader: DownLoadFileAction

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_inner_search_by_time_result
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", 0)
        onlyMaster = intent.getIntExtra("onlyMaster", 0)
        onlyEssence = intent.getIntExtra("onlyEssence", 0)
        startTime = intent.getStringExtra("startTime") ?: ""
        endTime = intent.getStringExtra("endTime") ?: ""
        // The downloader is registered as a lifecycle observer before any item can ask it to
        // download a file.
        downloader = DownLoadDelegate(this)
        this.lifecycle.addObserver(downloader)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // The list is not built here. It is built only once content protection data comes back
        // through getContentProtectData.
        mPresenter.getContentProtectData(gid)
    }

    // The adapter needs contentProtectData when it is created, so the data is stored before
    // initList runs. The first page is requested only after the delegate exists.
    fun getContentProtectData(result: ContentProtectDataB) {
        contentProtectData = result
        initList()
        requestFirstPage()
    }

    /**
     * 初始化列表
     */
    private fun initList() {
        mAdapter = CircleInnerSearchByTimeAdapter(context, gid, contentProtectData)
        // A value of 1 in isLongText opens the article detail screen; any other value opens the
        // post detail screen.
        mAdapter.setOnItemClick { itemData, _ ->
            if (itemData.isLongText == 1) {
                UIHelper.gotoArticleDetailActivity(this@CircleInnerSearchByTimeResultActivity, gid, itemData.cid)
            } else {
                UIHelper.gotoPostDetailActivity(context, gid, itemData.cid)
            }
        }
        mAdapter.onItemActionClickListener = object : CircleInnerSearchByTimeAdapter.OnItemActionClickListener {
            override fun fileChoose(url: String, name: String, file: FILE) {
                downloader.downloadFile(url, name, file)
            }
        }
        // The delegate connects the multi-state view, refresh layout, recycler view and adapter,
        // and tracks the paging values read by the request methods.
        listDelegate = RecyclerDelegate(context, mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter)
        listDelegate.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        // The presenter gets the delegate as its list target and starts observing this activity's
        // lifecycle. Because this happens inside initList, it does not happen until the protection
        // data has arrived.
        mPresenter.listAction = listDelegate
        this.lifecycle.addObserver(mPresenter)
    }

    // Hands the result-count text to the adapter's header.
    fun setHeaderData(resultSize: String) {
        mAdapter.setHeaderDataToAdapter(resultSize)
    }

    // Uses the delegate's current page, so paging continues from wherever the delegate has
    // advanced to.
    private fun requestNextPage() {
        mPresenter.getPublishList(listDelegate.mPage, listDelegate.mPageSize, gid, startTime, endTime, onlyMaster, onlyEssence)
    }

    // Starts from the delegate's default page, for both the first load and pull-to-refresh.
    private fun requestFirstPage() {
        mPresenter.getPublishList(listDelegate.defaultPage, listDelegate.mPageSize, gid, startTime, endTime, onlyMaster, onlyEssence)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // The title is built directly from the raw start and end extras, joined with "~".
        ToolBarManager.with(currentActivity, contentView)
                .setTitle(intent.getStringExtra("startTime") + "~" + intent.getStringExtra("endTime"))
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
