/*
 * Shows a popup of feedback reasons: the options map's "1" entry labels the main button, and every
 * other entry becomes a toggle chip in a two-column grid. Toggling a chip adds or removes its code
 * in the adapter's chooseMap and fires onMapChangeListener, which switches the button and tip text
 * between the default prompt and a confirm state. Pressing the button dismisses the popup and
 * passes "1" plus the chosen codes, comma-joined, to onFeedBackConfirmClickListener.
 */
package com.welmeto.app.ui.popupwindow

import android.app.ActionBar
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelvovel.repository.bean.discover.FeedBackMenuB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.decoration.GridItemDecoration
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentGridLayoutManager
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.list_feedback_menu_item.view.*
import kotlinx.android.synthetic.main.popupwindow_discover_ignore.view.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * gravity picks the arrow background and padding (only TOP and BOTTOM are handled; others keep the
 * layout defaults), and haveImage picks between the two drawable variants of that arrow.
 */
class DiscoverIgnoreWindow(context: Context, gravity: Int, menus: FeedBackMenuB, val haveImage: Boolean) : BasePopupWindow(context) {

    /**
     * Receives the code string built on confirm, e.g. "1" when nothing is chosen, or "1,3,5" when
     * codes 3 and 5 are chosen.
     */
    var onFeedBackConfirmClickListener: ((String) -> Unit)? = null

    data class FeedBackOption(var code: String, var title: String) : BaseB()

    class MenuListAdapter(mContext: Context) : BaseRecyclerAdapter<BaseB, FeedBackOption>(mContext) {

        override fun getItemLayoutRes() = R.layout.list_feedback_menu_item

        /**
         * Used as a set of chosen codes: each value equals its key, so a null lookup means "not
         * chosen".
         */
        val chooseMap = HashMap<String, String>()

        var onMapChangeListener: ((HashMap<String, String>) -> Unit)? = null

        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {

            val item = getItem(position)

            with(holder.itemView) {

                tv_title.text = item.title

                // ignores further clicks for 600 ms after each toggle
                var isDoing = false

                this.setOnClickListener {

                    if (isDoing) return@setOnClickListener

                    // The first click selects the code and activates the title, and a second click
                    // deselects it.
                    if (chooseMap[item.code] == null) {

                        chooseMap[item.code] = item.code

                        tv_title.isActivated = true

                    } else {

                        chooseMap.remove(item.code)

                        tv_title.isActivated = false
                    }

                    refreshItem(position)

                    onMapChangeListener?.invoke(chooseMap)

                    isDoing = true


                    // The flag is a local captured by this click listener, so the 600 ms lock is
                    // per item binding; a rebind creates a fresh unlocked flag.
                    Observable.timer(600, TimeUnit.MILLISECONDS).subscribe {

                        isDoing = false
                    }
                }
            }
        }

    }

    init {

        setUseDefaultMask(true)

        height = ActionBar.LayoutParams.WRAP_CONTENT

        width = ActionBar.LayoutParams.MATCH_PARENT

        val view = LayoutInflater.from(context).inflate(R.layout.popupwindow_discover_ignore, null)

        contentView = view

        view?.apply {

            when (gravity) {

                Gravity.TOP -> {

                    cl_popup.setBackgroundResource(if (haveImage) R.drawable.discover_popup_arrow_up_2 else R.drawable.discover_popup_arrow_up_1)

                    // The extra 25dp goes on the side where the arrow drawable sits: top for TOP
                    // and bottom for BOTTOM.
                    cl_popup.setPadding(context.dip2px(20f), context.dip2px(25f), context.dip2px(20f), context.dip2px(15f))
                }

                Gravity.BOTTOM -> {

                    cl_popup.setBackgroundResource(if (haveImage) R.drawable.discover_popup_arrow_down_2 else R.drawable.discover_popup_arrow_down_1)

                    cl_popup.setPadding(context.dip2px(20f), context.dip2px(15f), context.dip2px(20f), context.dip2px(25f))
                }
            }

            tv_ignore.text = menus.options["1"].toString()

            recy_menu.itemAnimator = DefaultItemAnimator()

            (recy_menu.itemAnimator as SimpleItemAnimator).apply {

                // Turning off change animations stops refreshItem from playing a crossfade on each
                // toggle.
                supportsChangeAnimations = false
                changeDuration = 0
            }

            recy_menu.layoutManager = WrapContentGridLayoutManager(context, 2)

            recy_menu.addItemDecoration(GridItemDecoration(2, context.dip2px(15f), context.dip2px(15f)))

            val adapter = MenuListAdapter(context)

            recy_menu.adapter = adapter

            adapter.setDataToAdapter(ArrayList<FeedBackOption>().apply {

                menus.options.forEach {

                    // Entry "1" is skipped because it is the button label, not a selectable
                    // reason.
                    if (it.key != "1") add(FeedBackOption(it.key, it.value))
                }
            })

            // The empty map restores the original label and prompt; otherwise the button reads as
            // confirm and the tip shows the count, e.g. "已选2个理由" for two picks.
            adapter.onMapChangeListener = {

                if (it.size == 0) {

                    tv_ignore.text = menus.options["1"].toString()

                    tv_tip.text = "选择理由，精准屏蔽"

                } else {

                    tv_ignore.text = "确认"

                    tv_tip.text = "已选${it.size}个理由"
                }
            }

            this.tv_ignore.setOnClickListener {

                // The popup is dismissed before the callback runs, so the callback sees it already
                // closed.
                dismiss()

                StringBuilder("1").apply {

                    // HashMap iteration order decides the code order, so it may differ from the
                    // click order.
                    adapter.chooseMap.forEach {

                        append(",${it.key}")
                    }
                }.run {

                    onFeedBackConfirmClickListener?.invoke("$this")
                }
            }
        }
    }

}
