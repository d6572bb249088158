/*
 * Shows the notice list of one circle, whose CircleInfoB arrives as the "circleInfo" intent extra.
 * NoticeListPresenter fetches the notices, and a RecyclerDelegate around CircleNoticeListAdapter
 * handles pull refresh and the view states. The extra is read first, then the toolbar and list are
 * built, then the first request goes out, and pull-to-refresh repeats that same request. Admin
 * roles get a publish entry and the default footer, while other roles get a hidden footer. When
 * publishing comes back OK, the result is passed on to this screen's caller and the list is
 * reloaded.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.CircleNoticeB
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.NoticeListPresenter
import com.welmeto.app.ui.adapter.CircleNoticeListAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_notice_list.*

class NoticeListActivity : MVPBaseActivity<NoticeListActivity, NoticeListPresenter>() {


    // Set in beforeViewAttach. The toolbar, the list setup and every request read it, so reading
    // it any earlier throws.
    private lateinit var circleInfo: CircleInfoB
    private var listDelegate: RecyclerDelegate<Any, CircleNoticeB>? = null
    private var mAdapter: CircleNoticeListAdapter? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The caller must supply this extra, because a missing one makes the cast to a non-null
        // type throw.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Order matters here: initList hands the delegate to the presenter, so it has to run
        // before the first request.
        initToolBar()
        initList()
        requestFirstPage()
    }

    override fun getLayoutResID() = R.layout.activity_notice_list


    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity,R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("圈子公告")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        // Only admins get a visible publish button; for other roles tv_new keeps its layout
        // visibility.
        if (ROLE.isAdmin(circleInfo.userRole)){
            tv_new.visible()
            tv_new.setOnClickListener {
                UIHelper.gotoPublishActivity(this,circleInfo,0,true)
            }
        }
    }

    private fun initList() {

        mAdapter = CircleNoticeListAdapter(this)
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(this)

        mRecyclerView.adapter = mAdapter
        listDelegate = RecyclerDelegate(
            this,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView,
            mAdapter!!
        )
        listDelegate!!.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {

            }

        })
        // Gives the presenter the same delegate that the view uses for refresh and state display.
        mPresenter.transmitListDelegator(listDelegate!!)
        // Tapping a notice opens its detail from the circle's gid and the notice's cid, and the
        // position is ignored.
        mAdapter!!.setOnItemClick { data, position ->
            UIHelper.gotoPostDetailActivity(this,circleInfo.gid,data.cid)
        }
        // The footer choice follows the same admin check used in initToolBar.
        if (ROLE.isAdmin(circleInfo.userRole)){
            listDelegate?.showDefaultFooter()
        }else{
            listDelegate?.showHideFooter()
        }
        // Registers the presenter as a lifecycle observer so it gets this activity's lifecycle
        // events.
        lifecycle.addObserver(mPresenter)
    }

    fun requestFirstPage() {
            // Always reloads the whole list by circle id, since no page argument is passed.
            mPresenter.getNoticeList(circleInfo.gid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the publish request code counts; cancelled or other results leave
        // the list as it is.
        if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK){
            // Hands the same result code and data to the activity that opened this one, then
            // reloads.
            setResult(resultCode,data)
            requestFirstPage()
        }
    }

}
