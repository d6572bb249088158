/*
 * Fragment that lets the user pick a question price: either one free option or one of three paid
 * prices. The factory methods store a type flag in arguments, and the paid variant also stores the
 * price strings. onViewCreated reads the flag and reveals the matching layout. Each choice is
 * reported through priceChooseListener as an integer, with 0 for free.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.fragment.presenter.AskTypeChoosePresenter
import com.welmeto.app.utils.UIHelper

class AskTypeChooseFragment : MVPBaseFragment<AskTypeChooseFragment, AskTypeChoosePresenter>() {

    companion object {
        val TYPE_CHARGE = 0
        var TYPE_FREE = 1
            private set

        fun newInstance(): AskTypeChooseFragment {
            return AskTypeChooseFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", TYPE_FREE)
                }
            }
        }

        fun newInstance(priceList: ArrayList<String>): AskTypeChooseFragment {
            return AskTypeChooseFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", TYPE_CHARGE)
                    putStringArrayList("priceList", priceList)
                }
            }
        }
    }

    /**
     * Not kept in arguments, so a recreated fragment has it null until the host assigns it again;
     * taps then do nothing.
     */
    var priceChooseListener: ((Int) -> Unit)? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_ask_type_choose
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "type" key defaults to 0, which equals TYPE_CHARGE, so the paid layout is
        // built.
        if (arguments!!.getInt("type", 0) == TYPE_CHARGE) {
            initChargeView()
        } else {
            requireView().findViewById<TextView>(R.id.tv_free).visible()
            requireView().findViewById<TextView>(R.id.tv_free).setOnClickListener {
                priceChooseListener?.invoke(0)
            }
        }
    }

    private fun initChargeView() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_charge).visible()

        // Needs at least three entries. Each one is shown with a ￥ prefix and converted with toInt
        // on click, so "30" reports 30 while "9.9" throws NumberFormatException.
        val priceList: ArrayList<String> = arguments!!.getStringArrayList("priceList")!!
        requireView().findViewById<TextView>(R.id.tv_price_1).text = "￥${priceList[0]}"
        requireView().findViewById<TextView>(R.id.tv_price_2).text = "￥${priceList[1]}"
        requireView().findViewById<TextView>(R.id.tv_price_3).text = "￥${priceList[2]}"
        requireView().findViewById<TextView>(R.id.tv_price_1).setOnClickListener {
            priceChooseListener?.invoke(priceList[0].toInt())
        }
        requireView().findViewById<TextView>(R.id.tv_price_2).setOnClickListener {
            priceChooseListener?.invoke(priceList[1].toInt())
        }
        requireView().findViewById<TextView>(R.id.tv_price_3).setOnClickListener {
            priceChooseListener?.invoke(priceList[2].toInt())
        }

        // Opens the pricing rules page in a web view titled with the charge_ask_rule string.
        requireView().findViewById<TextView>(R.id.tv_rule).setOnClickListener {
            val title = getString(R.string.charge_ask_rule)
            UIHelper.gotoWebViewActivity(
                context,
                "https://m.company.example/agreement-qa",
                title
            )
        }
    }

}
