/*
 * Screen for a circle's question settings, built on the circle object passed in the "circleInfo"
 * intent extra. afterViewAttach reads that object, sets the two ban switches from it and sends
 * each later toggle to the presenter. onResume asks the presenter for the price list each time the
 * screen returns. setPriceData fills the three price cells and the free-question controls. On
 * success, banPublicAsk and banPrivateAsk write the new status into the shared circleInfo and
 * broadcast it in a refresh event.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.suke.widget.SwitchButton
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.textStr
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.ChargeAskSettingPresenterImpl
import com.welmeto.app.ui.dialog.FreeAskTimesDialog
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_charge_ask_setting.*

import kotlin.Pair

/**
 * Description: 付费问答设置
 */
class ChargeAskSettingActivity : MVPBaseActivity<ChargeAskSettingActivity, ChargeAskSettingPresenterImpl>() {

    /**
     * Set in afterViewAttach; reading it earlier throws an uninitialized-property exception.
     */
    private lateinit var circleInfo: CircleInfoB

    /**
     * Copied from circleInfo.gid and stays 0 until afterViewAttach runs; the price and
     * free-question requests use it.
     */
    private var gid: Int = 0

    /** 免费提问设置列表数量 **/
    private val timesList: ArrayList<Pair<Int, String>> = ArrayList()

    /**
     * Builds 31 entries: index 0 holds count 0, and indexes 1 to 30 hold counts 30 down to 1, so
     * index 1 is 30 and index 30 is 1.
     */
    init {
        timesList.add(Pair(0, "无限制"))
        for (i in 30 downTo 1) {
            timesList.add(Pair(i, "$i 次"))
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_charge_ask_setting

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        // If the extra is missing or has another type, the cast throws and the screen fails to
        // start.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        gid = circleInfo.gid
        initToolbar(circleInfo)

        tv_rule.setOnClickListener {
            UIHelper.gotoWebViewActivity(this, "https://m.circle.example/agreement-qa", "付费问答规则")
        }
        // The switch state is set before the listener is attached, so restoring the saved value
        // sends no request to the presenter.
        switchbtn_private_ask.isChecked = circleInfo.prohibitPrivateQuestion == 1
        switchbtn_private_ask.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.changeBanPrivateAsk(circleInfo.gid, if (isChecked) 1 else 0)
        }
        switchbtn_public_ask.isChecked = circleInfo.prohibitPublicQuestion == 1
        switchbtn_public_ask.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.changeBanPublicAsk(circleInfo.gid, if (isChecked) 1 else 0)
        }
    }

    private fun initToolbar(circleInfo: CircleInfoB) {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager
            .with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle("问答设置")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Fills at most three price labels; with a shorter list, the labels with no matching entry
     * keep their current text.
     */
    fun setPriceData(priceList: ArrayList<String>, canFreeAsk: Boolean, freeCntLimit: Int) {
        if (priceList.size >= 1) {
            tv_pay_price1.text = "${priceList[0]}元"
        }
        if (priceList.size >= 2) {
            tv_pay_price2.text = "${priceList[1]}元"
        }
        if (priceList.size >= 3) {
            tv_pay_price3.text = "${priceList[2]}元"
        }
        switchbtn_free_ask.isChecked = canFreeAsk
        if (canFreeAsk) {
            cl_free_ask_cnt.visible()
        } else {
            cl_free_ask_cnt.gone()
        }
        // Gets the count by matching the label text against timesList; for example "5 次" yields 5,
        // and text with no match sends 0.
        switchbtn_free_ask.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.changeAllowFreeAsk(gid, if (isChecked) 1 else 0, timesList.find { it.second == tv_free_ask_cnt.textStr }?.first ?: 0)
            if (isChecked) {
                cl_free_ask_cnt.visible()
            } else {
                cl_free_ask_cnt.gone()
            }
        }
        // Each cell opens the price screen with the whole list and its own index, from 0 to 2.
        fl_pay_price1.setOnClickListener {
            UIHelper.gotoChargeAskPriceActivity(this, gid, priceList, 0)
        }
        fl_pay_price2.setOnClickListener {
            UIHelper.gotoChargeAskPriceActivity(this, gid, priceList, 1)
        }
        fl_pay_price3.setOnClickListener {
            UIHelper.gotoChargeAskPriceActivity(this, gid, priceList, 2)
        }
        // A limit that is not in the list falls back to entry 0; for example, 45 shows the count-0
        // label.
        val limitTimesItem = timesList.find { it.first == freeCntLimit } ?: timesList[0]
        tv_free_ask_cnt.text = limitTimesItem.second
        cl_free_ask_cnt.setOnClickListener {
            val freeAskTimesDialog = FreeAskTimesDialog(limitTimesItem)
            // A selection updates the label, then resends the current switch state together with
            // the chosen count.
            freeAskTimesDialog.onSelectListener = {
                tv_free_ask_cnt.text = it.second
                mPresenter.changeAllowFreeAsk(gid, if (switchbtn_free_ask.isChecked) 1 else 0, it.first)
            }
            freeAskTimesDialog.show(mView = this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so prices edited on the price screen show up when the user
        // returns.
        mPresenter.getPriceList(gid)
    }

    /**
     * On failure circleInfo keeps its old value and no event is posted.
     */
    fun banPublicAsk(isSuccess: Boolean, status: Int) {
        if (isSuccess) {
            circleInfo.prohibitPublicQuestion = status
            EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        }
    }

    fun banPrivateAsk(isSuccess: Boolean, status: Int) {
        if (isSuccess) {
            circleInfo.prohibitPrivateQuestion = status
            EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        }
    }
}
