/*
 * Lists the circles related to one book id. After the toolbar is styled, afterViewAttach requests
 * the circle list for the "bookId" intent extra. A successful response builds a fresh
 * ClassCircleAdapter for the RecyclerView. This code attaches no adapter before the request
 * succeeds, so the list stays empty until then.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.adapter.ClassCircleAdapter

class ClassCircleListActivity : BaseViewActivity() {

    private var adapter: ClassCircleAdapter? = null

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        val bookId = intent.getStringExtra("bookId")
        // A missing extra is sent as an empty string rather than null.
        getClassDetail(bookId ?: "")
    }

    override fun getLayoutResID() = R.layout.activity_class_circle_list

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("相关圈子")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * This method is public, so it can be called again. Each successful call replaces the list's
     * layout manager and adapter.
     */
    fun getClassDetail(bookId: String) {
        RepositoryFactory.remote()
            .discover()
            .getClassCircleList(bookId)
            .subscribe(object :
                OnRequestObserver<ArrayList<ClassDetailB.GroupListBean>>(
                    this@ClassCircleListActivity
                ) {
                override fun onSucceed(result: ArrayList<ClassDetailB.GroupListBean>?): Boolean {
                    // A null list is shown as an empty one.
                    setCircleListData(result ?: ArrayList())
                    return true
                }
            })

    }


    /**
     * A new layout manager and adapter are created on every call, so earlier data is dropped
     * rather than merged with the new result.
     */
    private fun setCircleListData(result: ArrayList<ClassDetailB.GroupListBean>) {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            WrapContentLinearLayoutManger(this)
        adapter = ClassCircleAdapter(this, false)
        adapter!!.setDataToAdapter(result)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

}
