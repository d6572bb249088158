/*
 * Lets the user choose between a free question and one of three paid prices in a bottom sheet,
 * then hands the chosen amount to a listener. The prices, whether free asking is allowed and the
 * remaining free count arrive through the arguments from newInstance. One shared click listener
 * updates selectPayPrice, then changeSelectType redraws the selected and activated states and
 * checkInput enables the next button. onViewCreated ends by clicking the pay area itself, so the
 * dialog opens with the first price preselected. Pressing next passes selectPayPrice to the
 * listener set by setPriceChooseListener and dismisses.
 */
package com.welmeto.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R

class AskTypeChooseDialog : BottomUpDialog() {

    /**
     * This selection state is read by changeSelectType, by checkInput and by the next button's
     * handler.
     */
    private var selectPayPrice = -1 // 选中支付金额 -1未选 0免费 其他付费
    private var priceChooseListener: ((Int) -> Unit)? = null

    companion object {
        fun newInstance(priceList: ArrayList<String>, canFreeAsk: Boolean, freeCnt: Int) = AskTypeChooseDialog().apply {
            val bundle = Bundle()
            bundle.putStringArrayList("priceList", priceList)
            bundle.putBoolean("canFreeAsk", canFreeAsk)
            bundle.putInt("freeCnt", freeCnt)
            arguments = bundle
        }
    }

    override fun getTagName(): String {
        return "askType"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_ask_type_choose, null)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // priceList needs at least three entries, and each must parse as Int, or the indexing and
        // toInt calls below throw.
        val priceList = arguments!!.getStringArrayList("priceList")!!
        val canFreeAsk = arguments!!.getBoolean("canFreeAsk")
        val freeCnt = arguments!!.getInt("freeCnt")

        val group = view as ViewGroup

        requireView().findViewById<TextView>(R.id.tv_price_1).text = "￥" + priceList[0]
        requireView().findViewById<TextView>(R.id.tv_price_2).text = "￥" + priceList[1]
        requireView().findViewById<TextView>(R.id.tv_price_3).text = "￥" + priceList[2]
        // For prices ["9","19","29"]: clicking cl_pay with nothing or free selected gives 9,
        // clicking tv_price_2 gives 19, and clicking cl_free gives 0. Clicking cl_pay while 19 is
        // selected keeps 19.
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.cl_pay -> {
                    if (selectPayPrice == 0 || selectPayPrice == -1) { //未选或选中免费时，选中付费默认第一档价格
                        selectPayPrice = priceList[0].toInt()
                    }
                }
                R.id.tv_price_1 -> {
                    selectPayPrice = priceList[0].toInt()
                }
                R.id.tv_price_2 -> {
                    selectPayPrice = priceList[1].toInt()
                }
                R.id.tv_price_3 -> {
                    selectPayPrice = priceList[2].toInt()
                }
                R.id.cl_free -> {
                    selectPayPrice = 0
                }
            }
            changeSelectType(group, priceList)
            checkInput(group)
        }
        // When free asking is not allowed, the free option is hidden and never gets the listener,
        // so the selection is only ever set from the price list.
        if (canFreeAsk) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_free).setOnClickListener(listener)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_free).gone()
        }
        // A count of -1 means there is nothing to show. In that case the description keeps
        // whatever visibility the layout gives it.
        if (freeCnt != -1) {
            requireView().findViewById<TextView>(R.id.tv_free_desc).text = "本月免费提问剩余 ${freeCnt} 次"
            requireView().findViewById<TextView>(R.id.tv_free_desc).visible()
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_pay).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.tv_price_1).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.tv_price_2).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.tv_price_3).setOnClickListener(listener)
        requireView().findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListener {
            priceChooseListener?.invoke(selectPayPrice)
            dismiss()
        }
        // This runs the shared listener once. Because selectPayPrice is still -1, it becomes
        // priceList[0], and the next button is enabled before the user touches anything.
        requireView().findViewById<ConstraintLayout>(R.id.cl_pay).performClick()
    }


    /**
     * Clears every selected and activated flag, then sets them for the one matching case. The when
     * branches are checked in order, so a value of 0 always highlights the free option, and if two
     * prices are equal, the first matching tier is highlighted.
     */
    private fun changeSelectType(view: ViewGroup, priceList: ArrayList<String>) {
        requireView().findViewById<ConstraintLayout>(R.id.cl_free).isSelected = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_pay).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_price_1).isActivated = false
        requireView().findViewById<TextView>(R.id.tv_price_2).isActivated = false
        requireView().findViewById<TextView>(R.id.tv_price_3).isActivated = false

        when (selectPayPrice) {
            0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_free).isSelected = true
            }
            priceList[0].toInt() -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_pay).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_price_1).isActivated = true
            }
            priceList[1].toInt() -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_pay).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_price_2).isActivated = true
            }
            priceList[2].toInt() -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_pay).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_price_3).isActivated = true
            }
        }
    }

    /**
     * The next button is disabled only while nothing is chosen, which is the -1 state.
     */
    private fun checkInput(view: ViewGroup) {
        requireView().findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled = selectPayPrice != -1
    }

    /**
     * Unless this is called, the next button reports nothing and only dismisses the dialog.
     */
    fun setPriceChooseListener(onPriceChoose: ((Int) -> Unit)) {
        priceChooseListener = onPriceChoose
    }

}
