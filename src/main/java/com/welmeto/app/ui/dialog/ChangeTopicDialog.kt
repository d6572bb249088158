/*
 * Lets the user pick one plate from a list and moves a post there through the circle repository.
 * Each plate gets a divider and a row, and every row is recorded in itemViews in the same order,
 * so a row's index is its plate's index. Tapping a row's trailing icon selects that row and clears
 * the others. Confirm looks up the selected index, sends cid, gid and the chosen plateId to
 * movePost, and on success reports the plate through onMoveSuccess and dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.circle.IsRemoveB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import java.util.ArrayList

class ChangeTopicDialog(
    val plates: ArrayList<PlateB>,
    val gid: Int,
    val cid: Int,
    val onMoveSuccess: (movePlate: PlateB) -> Unit
) :
    BottomUpDialog() {

    /**
     * With this no-arg form the dialog shows no rows and uses zero ids with a no-op callback.
     */
    constructor() : this(ArrayList(), 0, 0, {})

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_change_topic, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    private fun initContentView(contentView: ViewGroup) {

        contentView.apply {
            findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
                movePlate()
            }
            // A divider comes before every row, including the first, and rows are added in plates
            // order, which movePlate relies on.
            plates.forEach {
                findViewById<LinearLayout>(R.id.ll_topic)
                    .addView(buildDivideLine())
                findViewById<LinearLayout>(R.id.ll_topic)
                    .addView(buildTopicItemView(it))
            }

        }

    }

    private fun buildDivideLine(): View {
        return View(context).apply {
            // The divider is half a dp high and inset 16dp on each side.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip2px(0.5f)).apply {
                leftMargin = context.dip2px(16f)
                rightMargin = context.dip2px(16f)
            }
            setBackgroundColor(0xFFDEDEDE.toInt())
        }
    }

    private fun buildTopicItemView(topic: PlateB): View {
        // The label lets the icon's click listener select the whole row rather than only the icon.
        return LinearLayout(context).apply itemView@{
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(
                context.dip2px(16f), context.dip2px(16f),
                context.dip2px(16f), context.dip2px(16f)
            )
            gravity = Gravity.CENTER_VERTICAL
            addView(
                ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The fallback entry with the empty state set must come after the selected
                    // entry, because a StateListDrawable uses the first entry that matches.
                    setImageDrawable(StateListDrawable().apply {
                        this.addState(
                            intArrayOf(android.R.attr.state_selected),
                            context.resources.getDrawable(R.drawable.ic_change_topic_tag_select)
                        )
                        this.addState(
                            intArrayOf(),
                            context.resources.getDrawable(R.drawable.ic_change_topic_tag_normal)
                        )
                    })
                    // The children copy the row's state, so setting isSelected on the row alone
                    // updates the tag icon, the text colour and the trailing icon.
                    isDuplicateParentStateEnabled = true
                }
            )
            addView(
                TextView(context).apply {
                    // Zero width with weight 1 lets the name fill the space between the two icons.
                    layoutParams =
                        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                            .apply {
                                leftMargin = context.dip2px(8f)
                            }
                    // Selected rows draw the name in 0xFF333333 and all other rows in 0xFF666666.
                    setTextColor(
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf(-android.R.attr.state_selected)
                            ),
                            intArrayOf(
                                0xFF333333.toInt(),
                                0xFF666666.toInt()
                            )
                        )
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    text = topic.plateName
                    isDuplicateParentStateEnabled = true
                }
            )
            addView(
                ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setImageDrawable(context.resources.getDrawable(R.drawable.selector_publish_article_reward))
                    isDuplicateParentStateEnabled = true
                    // Only this icon has a click listener, so taps elsewhere on the row change
                    // nothing.
                    setOnClickListener { selectItemView(this@itemView) }
                }
            )
            itemViews.add(this)

        }
    }

    /**
     * Filled as the rows are built; its indexes line up with plates.
     */
    private val itemViews = ArrayList<View>()

    /**
     * Clears every row first, so at most one row is selected at a time.
     */
    private fun selectItemView(view: LinearLayout) {
        itemViews.forEach {
            it.isSelected = false

        }
        view.isSelected = true
    }

    private fun movePlate() {
        // Item views are in the same order as plates
        var selectPlate: PlateB? = null
        // Scans all rows; if more than one were selected, the last one would win.
        itemViews.forEachIndexed { index, view ->
            if (view.isSelected) {
                selectPlate = plates[index]
            }
        }
        // With nothing selected the user gets a toast and no request is sent.
        if (selectPlate == null) {
            toast(context, "未选择话题")
            return
        } else {
            movePlate(selectPlate!!)
        }
    }

    private fun movePlate(movePlate: PlateB) {
        // The body carries cid and gid from the constructor plus the target plateId.
        val requestBody = RequestBodyHelper().addRaw("cid", cid).addRaw("gid", gid)
            .addRaw("plateId", movePlate.plateId)
            .builder()
        RepositoryFactory.remote().circle().movePost(requestBody)
            .subscribe(object : OnRequestObserver<IsRemoveB>() {
                // Only success closes the dialog; onFailure leaves it open with the current
                // selection kept.
                override fun onSucceed(result: IsRemoveB?): Boolean {
                    onMoveSuccess.invoke(movePlate)
                    dismiss()
                    return true
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            })
    }

    override fun getTagName() = "ChangeTopicDialog"

}
