/*
 * Shows one user's profile page for a given gid and uid: a header plus a paged, pull-to-refresh
 * list of their posts, with a switch between list types and reward submission. Setup runs in
 * stages: the toolbar and a content protect data request come first. setContentProtectData then
 * builds the adapter and RecyclerDelegate and asks for header data, and refreshHeaderData loads
 * the first list page. The presenter receives the delegate as its list action and observes this
 * activity's lifecycle. Results from other screens arrive through onActivityResult, and pay
 * results arrive through the EventBus subscriber.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.baoyz.widget.PullRefreshLayout
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.circle.UserIndexInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshPostListEventB
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.ui.activity.presenter.PublishListOthersPresenterImpl
import com.welmeto.app.ui.adapter.PublishListOthersAdapter
import com.welmeto.app.utils.UIHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PublishListOthersActivity : MVPEventActivity<PublishListOthersActivity, PublishListOthersPresenterImpl>(),
        ChangeFontSizeInterface {

    companion object {
        /**
         * These values are stored in type and sent with every list request, and TYPE_POST is the
         * starting value.
         */
        val TYPE_POST = 1
        val TYPE_ASK = 2
    }

    /**
     * Both fields are overwritten from the intent in beforeViewAttach, where a missing extra
     * yields 0, not -1.
     */
    private var gid: Int = -1
    private var uid: Int = -1

    private var type = TYPE_POST
    /**
     * This field, the delegate and the adapter are only assigned in setContentProtectData and
     * initList, so code reading them must not run before the protect data has been supplied.
     */
    private lateinit var contentProtectData: ContentProtectDataB

    override fun getLayoutResID() = R.layout.activity_publish_list_others

    private lateinit var listDelegate: RecyclerDelegate<UserIndexInfoB, PostItemB>
    private lateinit var mAdapter: PublishListOthersAdapter

    private lateinit var downloader: DownLoadFileAction

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent!!.getIntExtra("gid", 0)
        uid = intent!!.getIntExtra("uid", 0)
        downloader = DownLoadDelegate(this)
        this.lifecycle.addObserver(downloader)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        // The list is not built here because the adapter constructor needs the protect data.
        mPresenter.getContentProtectData(gid)
    }

    fun setContentProtectData(result: ContentProtectDataB) {
        contentProtectData = result
        initList()
        mPresenter.getPublishHeaderData(gid, uid)
    }

    private fun initList() {
        mAdapter = PublishListOthersAdapter(context, gid, contentProtectData).apply {
            // Items with isProduct 1 open the shop article screen, items with isLongText 1 open
            // the article detail screen, and anything else opens the post detail screen. isProduct
            // is checked first, so an item with both flags set to 1 goes to the shop screen.
            setOnItemClick { item, _ ->
                if (item.isProduct == 1) {
                    UIHelper.gotoShopArticleActivity(this@PublishListOthersActivity, item.gid, item.cid)
                } else if (item.isLongText == 1) {
                    UIHelper.gotoArticleDetailActivity(this@PublishListOthersActivity, item.gid, item.cid, false)
                } else {
                    UIHelper.gotoPostDetailActivity(context, item.gid, item.cid)
                }
            }

            // Switching the list type restarts paging from the default page with the new type.
            onListTypeChangeListener = {
                type = it
                requestFirstPage()
            }

            onSubmitRewardListener = { reward, _, onRequestSuccess ->
                mPresenter.submitReward(gid, uid, reward, onRequestSuccess)
            }
        }

        listDelegate = RecyclerDelegate<UserIndexInfoB, PostItemB>(
            context,
            findViewById<MultiplyStateView>(R.id.mMultiStateView),
            PullRefreshLayoutImpl(findViewById<PullRefreshLayout>(R.id.mRefreshLayout)),
            findViewById<RecyclerView>(R.id.mRecyclerView),
            mAdapter
        ).apply {
            setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
                override fun beginHeaderRefreshing() {
                    // Pull-to-refresh asks only for header data. The first list page is requested
                    // from refreshHeaderData when the header is delivered.
                    mPresenter.getPublishHeaderData(gid, uid)
                }

                override fun beginLoadNextPage() {
                    requestNextPage()
                }
            })
        }

        // The delegate is handed to the presenter before any list request is made here, since
        // every request path runs after initList.
        mPresenter.listAction = listDelegate
        lifecycle.addObserver(mPresenter)
    }

    /**
     * 请求下一页列表
     */
    private fun requestNextPage() {
        // This uses the delegate's current page counter, while requestFirstPage uses defaultPage.
        // Both send the current type.
        mPresenter.getPublishList(listDelegate.mPage, listDelegate.mPageSize, gid, uid, type)
    }

    /**
     * 请求第一页列表
     */
    private fun requestFirstPage() {
        mPresenter.getPublishList(listDelegate.defaultPage, listDelegate.mPageSize, gid, uid, type)
    }

    private fun initToolbar() {
        var title = ""
        // With no signed-in user, or a signed-in uid that differs from the profiled uid, the title
        // is the other-user title.
        if (null != UserCenter.userInfo && UserCenter.userInfo!!.uid == uid) {
            title = "我的主页"
        } else {
            title = "TA的主页"
        }
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle(title)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setOnDoubleClickListener {
                // The toolbar is built before the list exists, so a double-click is ignored until
                // initList has run.
                if (::listDelegate.isInitialized) listDelegate.moveToTop()
            }
    }

    fun refreshHeaderData(headerData: UserIndexInfoB) {
        // The header is applied first, then the list restarts from the first page.
        mAdapter.setHeaderDataToAdapter(headerData)
        requestFirstPage()
    }

    override fun onFontSizeChange(currentFontSize: Int) {
        // All items are redrawn to pick up the new size, with no new data requested.
        mAdapter.refreshAllItem()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After editing user info, only the header is fetched again. After publishing, a
        // RefreshPostListEventB is posted instead.
        if (requestCode == Const.INTENT_TO_MODIFY_USER_INFO && resultCode == Activity.RESULT_OK) {
            mPresenter.getPublishHeaderData(gid, uid)
        } else if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK) {
            EventBusPro.post(RefreshPostListEventB())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // Codes -2 and -1 show failure toasts, 0 and 9000 both show the success toast, and any
        // other code shows nothing.
        when (event.errorCode) {
            -2 -> showToastFail("付费取消")
            -1 -> showToastFail("付费失败")
            0, 9000 -> toastSuccess(this, "打赏成功")
        }
    }
}
