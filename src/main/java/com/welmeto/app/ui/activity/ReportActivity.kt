/*
 * Lists report reasons for a circle or, when a "cid" extra is present, for a topic. It fetches the
 * "TIP_OFF" item list from the remote misc repository, turns the first item's options map into
 * ReportItemB rows, and opens the publish-report screen with the tapped row's code. A child screen
 * that returns RESULT_OK also closes this one.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.utils.AndroidBug5497Workaround
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.KeyBoardObserverActivity
import com.welmeto.app.ui.adapter.ReportListAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_report.*

/**
 * 举报
 */
class ReportActivity : KeyBoardObserverActivity() {
    private var gid = -1
    // Stays -1 when no "cid" extra is given, which selects circle reporting for both the request
    // type and the toolbar title.
    private var cid = -1
    private var reason: String = ""
    private lateinit var mAdapter: ReportListAdapter

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", -1)
        cid = intent.getIntExtra("cid", -1)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        AndroidBug5497Workaround.assistActivity1(this,true)
        getReportItemList()
    }

    private fun getReportItemList() {
        // Type 1 asks for circle reasons and 2 for topic reasons, matching the two toolbar titles.
        val type = if(cid == -1) 1 else 2
        RepositoryFactory.remote().misc()
                .getReportItemList("TIP_OFF", type)
                .subscribe(object : OnRequestObserver<ArrayList<com.pelvovel.repository.bean.ReportItemB>>(this) {
                    override fun onSucceed(result: ArrayList<com.pelvovel.repository.bean.ReportItemB>?): Boolean {
                        if (result != null) {
                            // Only the first returned item is used; a null result, an empty list
                            // or null options leave the list unset.
                            val itemB = result.getOrNull(0)
                            if (itemB != null) {
                                if (itemB.options != null) {
                                    initView()
                                    initList(result[0].options!!)
                                }
                            }
                        }
                        return true
                    }
                })
    }

    private fun initView() {

    }

    //初始化选项列表
    private fun initList(options: Map<String, String>) {
        mAdapter = ReportListAdapter(context)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)
        mRecyclerView.adapter = mAdapter
        //首先转换
        val list = ArrayList<ReportItemB>()
        for (option in options) {
            // Each map value becomes the label and each key the numeric code, so an entry "3" to
            // "spam" yields ReportItemB("spam", 3); a key that is not an integer makes toInt throw
            // NumberFormatException.
            list.add(ReportItemB(option.value, option.key.toInt()))
        }
        mAdapter.setDataToAdapter(list)
        mAdapter.setOnItemClick { itemB, _ ->
            //进入举报提交页面
            UIHelper.gotoPublishReportActivity(this, gid, cid, itemB.code)
        }
    }
    


    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle(if(cid == -1) "举报圈子" else "举报主题")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_report
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child screen finishing with RESULT_OK closes this list too, so the user goes back
        // past it.
        if(resultCode == RESULT_OK){
            finish()
        }
    }
}
