/*
 * Shows one wallet transaction in detail. The bill item passed in through the intent supplies the
 * id, the detail is fetched from the remote account repository, and the response fills the rows.
 * beforeViewAttach must run before afterViewAttach because the request reads walletBillItem. Rows
 * start hidden, and showDetail reveals the common rows plus only the time rows that fit the
 * transaction type, so content appears once data has arrived.
 */
package com.welmeto.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.me.WalletBillDetailB
import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_08
import com.pelvovel.universalib.ktx.dyeByKeyword
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.inVisibleAllViews
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity

/**
 * 功能：交易详情
 */
class WalletBillDetailActivity : BaseViewActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_wallet_bill_detail

    /**
     * Set from the "bill_item" extra in beforeViewAttach; as a lateinit it throws if read before
     * that. Only its sid is used, as the key of the detail request.
     */
    lateinit var walletBillItem : WalletBillItemB

    @SuppressLint("SetTextI18n")
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The cast throws if the extra is missing or of another type, so whoever starts this
        // screen must put a WalletBillItemB under "bill_item".
        walletBillItem = intent.getSerializableExtra("bill_item") as WalletBillItemB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolbar()
        // Detail rows stay hidden until the bill detail has been loaded
        inVisibleAllViews(
                this,
                findViewById<TextView>(R.id.tv_type),
                findViewById<TextView>(R.id.tv_amount),
                findViewById<LinearLayout>(R.id.cl_trade_status),
                findViewById<LinearLayout>(R.id.cl_trade_content),
                findViewById<LinearLayout>(R.id.cl_trade_serial_number),
                findViewById<LinearLayout>(R.id.cl_trade_fee))
        // The three time rows are grouped apart because each branch of showDetail reveals only
        // some of them; the rest stay hidden from here, e.g. a type 3 bill never shows
        // cl_trade_time.
        hideAllViews(this,
                findViewById<LinearLayout>(R.id.cl_trade_time),
                findViewById<LinearLayout>(R.id.cl_withdraw_start_time),
                findViewById<LinearLayout>(R.id.cl_withdraw_end_time))
        // Called last, after the toolbar is set and the rows are hidden; the response is rendered
        // by showDetail from the observer's onSucceed.
        getCircleDetailInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun getCircleDetailInfo() {
        val accountRepository = RepositoryFactory.remote().account()
        // The bill's sid keys the request. Only the success path is overridden, so on failure
        // nothing in this class reveals the hidden rows.
        accountRepository.getWalletBillDetail(walletBillItem.sid).subscribe(object : OnRequestObserver<WalletBillDetailB>() {
            override fun onSucceed(result: WalletBillDetailB?): Boolean {
                showDetail(result!!)
                // Returning the base result lets OnRequestObserver's own success handling run
                // after the views are filled.
                return super.onSucceed(result)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showDetail(result: WalletBillDetailB) {
        findViewById<TextView>(R.id.tv_amount).run {
            text = result.amount.toString()
        }
        findViewById<TextView>(R.id.tv_type).run {
            text = result.typeName
        }
        findViewById<TextView>(R.id.tv_trade_status).run {
            text = result.statusStr
            // dyeByKeyword is given the status keyword and the red colour and works on the text
            // just set, so it must come after the assignment.
            dyeByKeyword(this, "审核中", R.color.colorRed)
        }
        findViewById<TextView>(R.id.tv_trade_content).run {
            text = result.message
        }
        findViewById<TextView>(R.id.tv_trade_serial_number).run {
            text = result.tradeId.toString()
        }
        findViewById<TextView>(R.id.tv_trade_fee).run {
            // The poundage value is shown followed by the yuan character.
            text = "${result.poundage}元"
        }
        // Type 3 is a withdrawal: show start time, and end time once the status is 1
        if (result.type == 3){
            findViewById<TextView>(R.id.tv_withdraw_start_time).run {
                text = second2TimeFormat(result.startTime, DATE_FORMAT_TYPE_08).toString()
            }
            showAllViews(
                this,
                findViewById<TextView>(R.id.tv_type),
                findViewById<TextView>(R.id.tv_amount),
                findViewById<LinearLayout>(R.id.cl_trade_status),
                findViewById<LinearLayout>(R.id.cl_trade_content),
                findViewById<LinearLayout>(R.id.cl_trade_serial_number),
                findViewById<LinearLayout>(R.id.cl_trade_fee),
                findViewById<LinearLayout>(R.id.cl_withdraw_start_time)
            )
            // The end time row appears only when status is 1; any other status keeps it gone, e.g.
            // status 0 shows just the start time.
            if (result.status == 1){
                findViewById<TextView>(R.id.tv_withdraw_end_time).run {
                    text = second2TimeFormat(result.endTime, DATE_FORMAT_TYPE_08).toString()
                }
                visible(findViewById<LinearLayout>(R.id.cl_withdraw_end_time))
            }else{
                gone(findViewById<LinearLayout>(R.id.cl_withdraw_end_time))
            }
        }else{
            findViewById<TextView>(R.id.tv_trade_time).run {
                // Non-withdrawal bills show endTime, not startTime, as their trade time.
                text = second2TimeFormat(result.endTime, DATE_FORMAT_TYPE_08).toString()
            }
            showAllViews(
                    this,
                    findViewById<TextView>(R.id.tv_type),
                    findViewById<TextView>(R.id.tv_amount),
                    findViewById<LinearLayout>(R.id.cl_trade_status),
                    findViewById<LinearLayout>(R.id.cl_trade_content),
                    findViewById<LinearLayout>(R.id.cl_trade_serial_number),
                    findViewById<LinearLayout>(R.id.cl_trade_fee),
                    findViewById<LinearLayout>(R.id.cl_trade_time))
        }
    }

    private fun initToolbar() {
        // Status bar and toolbar share the white background, with the title taken from the
        // wallet_bill_detail string.
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setBackground(R.color.white)
                .setTitle(getString(R.string.wallet_bill_detail))
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
