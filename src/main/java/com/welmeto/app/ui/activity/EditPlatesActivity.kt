/*
 * Screen where the user renames, deletes and reorders the plates of the group given by gid.
 * beforeViewAttach reads gid and the plate list from the intent, and afterViewAttach seeds a
 * RecyclerView with that list, so it must run first. Rename, delete and drag actions go through
 * the presenter. The public updatePlateName and deleteSuccess apply the results to the adapter's
 * list, redraw it, and post RefreshPlateSettingEventB so other screens receive the new list.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshPlateSettingEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.EditPlatesPresenter
import com.welmeto.app.ui.adapter.EditPlatesAdapter
import com.welmeto.app.ui.dialog.DeletePlateTypeChooseDialog
import com.welmeto.app.ui.dialog.SingleInputDialog
import com.welmeto.app.utils.DragItemHelper
import com.welmeto.app.view.dialog.TwoBtnDialog
import kotlinx.android.synthetic.main.activity_edit_plates.*

class EditPlatesActivity : MVPBaseActivity<EditPlatesActivity, EditPlatesPresenter>() {

    // Only used to seed the adapter. After that, the adapter's dataList is the working copy that
    // edits change.
    private var plateList: ArrayList<PlateSettingB>? = null
    var gid = 0
    private var mAdapter: EditPlatesAdapter? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Falls back to -1 when the extra is absent. That value is then passed unchanged to every
        // presenter call.
        gid = intent.getIntExtra("gid", -1)
        plateList = intent.getSerializableExtra("customPlateList") as ArrayList<PlateSettingB>
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("编辑话题")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        val mLayoutManage = WrapContentLinearLayoutManger(this)

        mAdapter = EditPlatesAdapter(this)
        mAdapter!!.onEditNameBtnClickListener = { item, i ->
            showEditNameDialog(item, i)
        }
        mAdapter!!.onDeleteBtnClickListener = { item, i ->
            showDeleteDialog(item, i)
        }
        // When a drag finishes, the whole current order of the adapter's list is sent to the
        // presenter, not just the moved item.
        val helper = DragItemHelper(mAdapter!!).apply {
            onDragFinishListener = {
                mPresenter.updatePlateSort(gid, mAdapter!!.dataList)
            }
            // Default dragging is turned off, so a drag starts only through startDrag in the
            // adapter's touch callback below.
            isDefaultDragActionEnabled = false
        }
        val mItemTouchHelper = ItemTouchHelper(helper)
        mItemTouchHelper.attachToRecyclerView(mRecyclerView)

        //去除动画
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (mRecyclerView.itemAnimator as SimpleItemAnimator).changeDuration = 0L
        mRecyclerView.layoutManager = mLayoutManage
        mRecyclerView.adapter = mAdapter
        mAdapter!!.onDragViewTouchListener = { viewHolder: BaseRecyclerViewHolder, action: Int ->
            if (action == 0) {
                mItemTouchHelper.startDrag(viewHolder)
            }
            false
        }

        mAdapter?.setDataToAdapter(plateList)
    }

    private fun showEditNameDialog(item: PlateSettingB, i: Int) {
        val dialog = SingleInputDialog()
        // The field is capped at 8 characters and prefilled with the current name.
        dialog.transmit("修改话题名称", "不超过8个字", defaultText = item.name!!)
        dialog.setInputMaxLength(8)
        dialog.setOnPositiveBtnClick {
            // Empty input keeps the dialog open and shows a toast. Non-empty input is sent to the
            // presenter and closes the dialog, but the list itself changes only when
            // updatePlateName runs.
            if (it.isNotEmpty()) {
                mPresenter.changePlateName(gid, item.plateId, it)
                dialog.dismiss()
            } else {
                dialog.toast("话题名称不能为空")
            }
        }
        dialog.show(this)
    }

    // Every item whose plateId matches gets the new name, so duplicate ids would all be renamed.
    // The list is then redrawn and broadcast.
    fun updatePlateName(plateId: Int, input: String) {
        mAdapter?.dataList?.forEach {
            if (it.plateId ==plateId) {
                it.name = input
            }
        }
        mAdapter?.notifyDataSetChanged()
        updatePlateListData()
    }

    // Deleting takes two steps: pick a delete type, then confirm. The chosen type is passed
    // through to deletePlate.
    private fun showDeleteDialog(item: PlateSettingB, i: Int) {
        val dialog = DeletePlateTypeChooseDialog()
        dialog.onPositiveBtnClick = { type ->
            showDeleteConfirmDialog(item, i, type)
            dialog.dismiss()
        }
        dialog.show(this)
    }

    private fun showDeleteConfirmDialog(item: PlateSettingB, i: Int, type: Int) {
        val dialog = TwoBtnDialog()
        dialog.transmit("提示", "话题删除操作不可撤回，\n是否确认删除？")
        dialog.positiveBtn("删除")
        dialog.negativeBtn("取消")
        dialog.setOnDialogButtonListener(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                mPresenter.deletePlate(gid, item.plateId, type)
            }
        })
        dialog.show(this)
    }

    fun deleteSuccess(plateId: Int) {
        // filter builds a new list without the deleted id. For example, ids [3,5,7] with 5 deleted
        // become [3,7], and that list replaces the adapter data.
        mAdapter?.setDataToAdapter(mAdapter?.dataList?.filter { it.plateId != plateId })
        mAdapter?.notifyDataSetChanged()
        updatePlateListData()
    }

    fun updatePlateListData() {
        // Posts the adapter's current list, which is null if the adapter was never created.
        EventBusPro.post(RefreshPlateSettingEventB(mAdapter?.dataList))
    }

    override fun getLayoutResID(): Int = R.layout.activity_edit_plates
}
