/*
 * Shows statistics for one circle, gated by a flag in the CircleInfoB from the intent. When the
 * flag is "1", both 4-column grids are set up first, then the statistics are fetched for the gid
 * extra, and the response fills the grids and the two totals. Otherwise only the lock layout is
 * shown and no request is made. Each grid is fed a flat list of strings that the layout manager
 * wraps into rows of four cells.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.CircleStatisticsB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.decoration.GridItemDecoration
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentGridLayoutManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper

class CircleStatisticsActivity : BaseViewActivity() {
    /**
     * -1 is the default when the intent has no "gid" extra, and it is still sent to the request as
     * it is.
     */
    private var gid = -1
    private lateinit var circleInfo: CircleInfoB
    private var incomeAnalyzeAdapter: BaseRecyclerAdapter<Any, String>? = null
    private var userAnalyzeAdapter: BaseRecyclerAdapter<Any, String>? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", -1)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // Any status other than exactly "1", including a null powerInfo, shows the lock layout
        // instead of the content.
        if (circleInfo.powerInfo?.statStatus == "1") {
            findViewById<ScrollView>(R.id.sv_content).visible()
            // Both adapters are created before the request starts, so initCircleStatistics finds
            // them when the result arrives.
            initUserAnalyze()
            initIncomeAnalyze()
            getCircleStatistics()
            // The hint opens the wallet bill screen and is only wired when the statistics are
            // visible.
            findViewById<TextView>(R.id.tv_hint).setOnClickListener {
                UIHelper.gotoWalletBillActivity(this)
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_lock).visible()
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("圈子统计")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initUserAnalyze() {
        // There are four columns, so each group of four strings in the adapter's list forms one
        // row.
        findViewById<RecyclerView>(R.id.rv_user_analyze).layoutManager =
            WrapContentGridLayoutManager(this, 4)

        userAnalyzeAdapter = object : BaseRecyclerAdapter<Any, String>(this) {
            override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_content).text =
                    getItem(position)
            }

            override fun getItemLayoutRes() = R.layout.list_circle_statistics
        }

        // The decoration is also given a span of 4 to match the layout manager.
        findViewById<RecyclerView>(R.id.rv_user_analyze).addItemDecoration(
            GridItemDecoration(
                4,
                dip2px(1f),
                dip2px(1f), false, 0xFFF6F6F6.toInt()
            )
        )

        findViewById<RecyclerView>(R.id.rv_user_analyze).adapter = userAnalyzeAdapter
    }


    private fun initIncomeAnalyze() {
        findViewById<RecyclerView>(R.id.rv_income_analyze).layoutManager =
            WrapContentGridLayoutManager(this, 4)

        incomeAnalyzeAdapter = object : BaseRecyclerAdapter<Any, String>(this) {
            override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_content).text =
                    getItem(position)
            }

            override fun getItemLayoutRes() = R.layout.list_circle_statistics
        }

        findViewById<RecyclerView>(R.id.rv_income_analyze).addItemDecoration(
            GridItemDecoration(
                4,
                dip2px(1f),
                dip2px(1f), false, 0xFFF6F6F6.toInt()
            )
        )

        findViewById<RecyclerView>(R.id.rv_income_analyze).adapter =
            incomeAnalyzeAdapter
    }

    /**
     * The gid from the intent selects the circle, and a successful result fills both grids and the
     * totals.
     */
    private fun getCircleStatistics() {
        RepositoryFactory.remote()
            .circle()
            .getCircleStatistics(gid)
            .subscribe(object : OnRequestObserver<CircleStatisticsB>(this) {
                override fun onSucceed(result: CircleStatisticsB?): Boolean {
                    initCircleStatistics(result!!)
                    return true
                }
            })
    }

    private fun initCircleStatistics(result: CircleStatisticsB) {
        // The adapters are null only if the init methods were not run. In that case the grids are
        // skipped, but the totals below are still set.
        userAnalyzeAdapter?.setDataToAdapter(getUserAnalyzeDataList(result.memberStat))
        incomeAnalyzeAdapter?.setDataToAdapter(getIncomeAnalyzeDataList(result.revenueStat))
        findViewById<TextView>(R.id.tv_total_income).text = result.totalRevenue
        findViewById<TextView>(R.id.tv_total_member).text = result.totalMember
    }

    /**
     * The list starts with four header cells, then adds name, yesterday, last seven days and last
     * thirty days for each bean. For example, two beans give 4 + 8 = 12 strings, which is three
     * rows of four. A null list yields only the header row.
     */
    private fun getIncomeAnalyzeDataList(revenueStat: List<CircleStatisticsB.RevenueStatBean>?): List<String> {
        val list = arrayListOf("日期", "昨天", "近7天", "近30天")
        revenueStat?.let {
            it.forEach { bean ->
                list.add(bean.name)
                list.add(bean.yesterday)
                list.add(bean.lastSevenDays)
                list.add(bean.lastThirtyDays)
            }
        }
        return list
    }

    /**
     * This follows the same layout as getIncomeAnalyzeDataList, but for member statistics. The
     * parameter keeps the name revenueStat while holding MemberStatBean items.
     */
    private fun getUserAnalyzeDataList(revenueStat: List<CircleStatisticsB.MemberStatBean>?): List<String> {
        val list = arrayListOf("日期", "昨天", "近7天", "近30天")
        revenueStat?.let {
            it.forEach { bean ->
                list.add(bean.name)
                list.add(bean.yesterday)
                list.add(bean.lastSevenDays)
                list.add(bean.lastThirtyDays)
            }
        }
        return list
    }

    override fun getLayoutResID() = R.layout.activity_circle_statistics
}
