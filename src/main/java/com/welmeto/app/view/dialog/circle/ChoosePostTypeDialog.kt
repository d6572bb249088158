/*
 * Shows a cancelable dialog that lists circle plates in a two-column grid and reports the tapped
 * plate to a caller. newInstance stores the plate list in the fragment arguments. onCreateDialog
 * inflates the layout and builds a ViewHolder, whose init block sets up the grid, reads the plates
 * back from those arguments and hooks item taps. A tap passes the plate to onTypeClick and then
 * dismisses the dialog.
 */
package com.welmeto.app.view.dialog.circle

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R

class ChoosePostTypeDialog : BaseDialog() {

    /**
     * The caller sets this before showing the dialog. It lives only on this instance and is not in
     * the arguments bundle. If it is null, a tap only dismisses the dialog.
     */
    var onTypeClick: ((PlateB) -> Unit)? = null

    override fun getViewWidth(): Int = context!!.dip2px(320f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity as Context)
        isCancelable = true
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_choose_circle_type, null)
        // Nothing keeps this holder. Building it runs its init block, which binds the grid before
        // the view goes to the builder.
        ViewHolder(view)
        builder.setView(view)
        val alertDialog = builder.show()
        return alertDialog
    }

    override fun getTagName(): String = "choosePostType"

    companion object {

        /**
         * Create the dialog through this method, not the constructor. The ViewHolder reads the
         * list with arguments!!, so a dialog without arguments throws when its view is built.
         */
        fun newInstance(plates: ArrayList<PlateB>): ChoosePostTypeDialog {
            val chooseTypeDlg = ChoosePostTypeDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList("plates", plates)
            chooseTypeDlg.arguments = bundle
            return chooseTypeDlg
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        val plateGridAdapter: PlateGridAdapter

        init {
            plateGridAdapter = PlateGridAdapter(context!!)
            itemView.findViewById<RecyclerView>(R.id.recy_operation).apply {
                itemAnimator = DefaultItemAnimator()
                // Two spans per row, so five plates fill three rows, with one plate in the last
                // row.
                layoutManager = GridLayoutManager(this@ChoosePostTypeDialog.context!!, 2)
                adapter = plateGridAdapter
            }
            val plates = arguments!!.getParcelableArrayList<PlateB>("plates")
            plateGridAdapter.setDataToAdapter(plates)
            plateGridAdapter.setOnItemClick { item, position ->
                onTypeClick?.invoke(item)
                dismiss()
            }
        }

    }

    class PlateGridAdapter(mContext: Context) :
        BaseRecyclerAdapter<BaseB, PlateB>(mContext) {

        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
            val view = holder.itemView
            view.findViewById<TextView>(R.id.tv_plate).apply {
                text = getItem(position).plateName
            }
        }

        override fun getItemLayoutRes(): Int = R.layout.list_plate_item

    }
}
