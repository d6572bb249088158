/*
 * Shows the statement terms screen: a white toolbar and a list fetched once from the remote misc
 * repository. Each row shows a term's name, and a tap opens its url in the web view screen.
 * afterViewAttach builds the toolbar, then the adapter and RecyclerView, and only then sends the
 * request, because the request callback writes into mAdapter.
 */
package com.welmeto.app.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelvovel.repository.bean.TermOfStatementB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_term_of_statement.*

/**
 * 声明条款
 */
class TermOfStatementActivity : BaseViewActivity() {

    // Assigned in initList, which must run before getTermOfStatementList delivers data.
    lateinit var mAdapter: TermOfStatementListAdapter

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initList()
        getTermOfStatementList()
    }


    /**
     * 初始化菜单列表
     */
    private fun initList() {
        mAdapter = TermOfStatementListAdapter(this)
        mAdapter.setOnItemClick { item: TermOfStatementB, _: Int ->
            var name = item.name
            var url = item.url
            // Passes the tapped term's url and name on to the web view screen.
            UIHelper.gotoWebViewActivity(context, url, name)
        }
        // Change animations are turned off and their duration set to zero, so rebound rows update
        // without a cross-fade.
        recy_terms.itemAnimator = DefaultItemAnimator()
        (recy_terms.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (recy_terms.itemAnimator as SimpleItemAnimator).changeDuration = 0
        recy_terms.layoutManager = WrapContentLinearLayoutManger(context)
        recy_terms.adapter = mAdapter
    }

    private fun getTermOfStatementList() {
        RepositoryFactory.remote().misc().getTermOfStatementList()
            .subscribe(object : OnRequestObserver<PageB<TermOfStatementB>>() {
                override fun onSucceed(termOfStatementLists: PageB<TermOfStatementB>?): Boolean {
                    // Replaces the adapter data with the page's list; a null page throws here. The
                    // parent's return value is passed back unchanged.
                    mAdapter.setDataToAdapter(termOfStatementLists!!.list)
                    return super.onSucceed(termOfStatementLists)
                }
            })
    }

    private fun initToolBar() {
        // White status bar to match the white toolbar, which uses a black back arrow for contrast.
        StatusBarCenter.setColor(currentActivity, R.color.white)

        ToolBarManager.with(currentActivity, contentView)
            .setTitle("声明条款")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

    }

    override fun getLayoutResID(): Int = R.layout.activity_term_of_statement

    /**
     * 声明条款AP
     */
    class TermOfStatementListAdapter(mContext: Context) :
        BaseRecyclerAdapter<BaseB, TermOfStatementB>(mContext) {
        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
            // Binds only the name; the url is read in the click handler set in initList.
            val item = getItem(position)
            val name = item.name
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = name
        }

        override fun getItemLayoutRes(): Int = R.layout.list_term_of_statement_item

    }
}
