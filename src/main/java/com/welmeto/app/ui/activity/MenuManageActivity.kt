/*
 * Lets the user split a group's menu plates into an open list and a closed list, reorder the open
 * list by dragging, and submit the result. The group id is read from the intent before the view
 * attaches. After attach, the toolbar and both lists are built, and then the presenter is asked
 * for data, which comes back through onMenuManageData. Submitting sends the plate ids of both
 * lists, and submitSuccess broadcasts a refresh event and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelvovel.repository.bean.MenuManageB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshPlateSettingEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.MenuManagePresenter
import com.welmeto.app.ui.adapter.MenuManageAdapter
import com.welmeto.app.utils.DragItemHelper
import kotlinx.android.synthetic.main.activity_menu_manage.*

class MenuManageActivity : MVPBaseActivity<MenuManageActivity, MenuManagePresenter>() {

    // Group id from the "gid" extra, 0 when the extra is absent; it is used for both the fetch and
    // the submit.
    private var gid: Int = 0
    // Both adapters are lateinit and are created in initList, so onMenuManageData and submit need
    // initList to have run first.
    private lateinit var openAdapter: MenuManageAdapter
    private lateinit var closeAdapter: MenuManageAdapter

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        // The fetch comes after initList so both adapters exist when the presenter answers.
        mPresenter.getMenuManageData(gid)
        btn_submit.setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        // Only plate ids are sent, in current adapter order, so a drag reorder of the open list
        // carries into the submitted order.
        val openList = openAdapter.dataList.map { it.plateId }
        val closeList = closeAdapter.dataList.map { it.plateId }
        mPresenter.submit(gid, openList, closeList)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this.currentActivity, R.color.white)
        ToolBarManager.with(this.currentActivity, this.contentView).setTitle("圈子菜单管理")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        // Tapping an open item moves it to the end of the closed list; both adapters are refreshed
        // because both lists changed.
        openAdapter = MenuManageAdapter(this, true) { item ->
            openAdapter.dataList.remove(item)
            closeAdapter.dataList.add(item)
            openAdapter.notifyDataSetChanged()
            closeAdapter.notifyDataSetChanged()
        }
        rv_open.layoutManager = LinearLayoutManager(this)
        rv_open.adapter = openAdapter
        // Mirror of the open handler: a closed item is appended to the end of the open list.
        closeAdapter = MenuManageAdapter(this, false) { item ->
            closeAdapter.dataList.remove(item)
            openAdapter.dataList.add(item)
            closeAdapter.notifyDataSetChanged()
            openAdapter.notifyDataSetChanged()
        }
        rv_close.layoutManager = LinearLayoutManager(this)
        rv_close.adapter = closeAdapter
        initOpenListDrag()
    }

    private fun initOpenListDrag() {
        val dragHelper = object : DragItemHelper(openAdapter) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val toPosition = target.adapterPosition//得到目标ViewHolder的position

                //只有允许修改排序的项才能作为拖动目标
                val itemB = openAdapter.dataList[toPosition]
                // A move is allowed only onto targets whose sortModifyFlag is 1; a target with
                // flag 0 returns false and no swap happens.
                return if (itemB.sortModifyFlag == 1) {
                    super.onMove(recyclerView, viewHolder, target)
                } else {
                    false
                }
            }
        }
        // Long-press dragging is turned off, so a drag starts only through startDrag in the touch
        // listener below.
        dragHelper.isDefaultDragActionEnabled = false
        val helper = ItemTouchHelper(dragHelper)

        helper.attachToRecyclerView(rv_open)
        // Change animations are disabled and their duration set to 0, so rebinds after moves show
        // no change animation.
        rv_open.itemAnimator = DefaultItemAnimator()
        (rv_open.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (rv_open.itemAnimator as SimpleItemAnimator).changeDuration = 0
        rv_open.layoutManager = (WrapContentLinearLayoutManger(this))
        openAdapter.onDragViewTouchListener = { holder, position ->
            if (position == 0) {
                helper.startDrag(holder)
            }
            false
        }
    }

    fun onMenuManageData(result: MenuManageB) {
        openAdapter.setDataToAdapter(result.open)
        closeAdapter.setDataToAdapter(result.close)
    }

    fun submitSuccess() {
        // Posts a RefreshPlateSettingEventB with a null payload to subscribers, then closes the
        // screen.
        EventBusPro.post(RefreshPlateSettingEventB(null))
        this.finish()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_menu_manage
    }
}
