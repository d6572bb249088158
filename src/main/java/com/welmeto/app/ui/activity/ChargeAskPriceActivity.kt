/*
 * Edits one of a circle's three ask-price amounts and saves them. The circle id, the position
 * being edited and the current amounts all arrive as intent extras in beforeViewAttach, before the
 * views use them. The toolbar title and the prefilled field both depend on the position. Save
 * sends all three amounts in one request and closes the screen once the request succeeds.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_charge_ask_price.*

class ChargeAskPriceActivity : BaseViewActivity() {
    override fun getLayoutResID() = R.layout.activity_charge_ask_price
    // If the extra is absent, the value is 0.
    private var gid = 0
    // Zero-based position of the amount being edited (0 to 2), for example 1 means the second
    // amount.
    private var index = 0
    // Holds the current amounts in order. If the extra is absent, this is an empty list.
    private var priceList: ArrayList<String> = ArrayList()


    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid",0)
        index = intent.getIntExtra("index",0)
        priceList = intent.getStringArrayListExtra("priceList") ?: ArrayList<String>()
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
       initToolBar()


        // The field starts with the price at the edited position, empty when priceList has none.
        edt_price.setText(priceList.getOrElse(index) { "" })
    }


    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("金额" + (index + 1))
            .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

        // The save listener is attached during toolbar setup, so it exists only once
        // afterViewAttach has run.
        tv_save.setOnClickListener {
            changePrice()
        }
    }

    // Example: index 2, priceList ["10","20"] and input "30" produce amount1 "10", amount2 "20"
    // and amount3 "30".
    private fun changePrice ()
    {
        // Input that is empty only shows a toast. It sends no request.
        if (edt_price.getTextStr().isEmpty()) {
            toast(this,  "请完整填写金额")
            return
        }

        // Only the amount being edited comes from the input; the others keep their current values
        val body =
            RequestBodyHelper()
                .addRaw("gid", gid)
                .addRaw("amount1",  if (index == 0) { edt_price.getTextStr()} else priceList.getOrElse(0) { "" })
                .addRaw("amount2",  if (index == 1) { edt_price.getTextStr()}else priceList.getOrElse(1) { "" })
                .addRaw("amount3", if (index == 2) { edt_price.getTextStr()} else priceList.getOrElse(2) { "" }).builder()

        // The request always carries all three amounts; an entry missing from priceList is sent empty.
        RepositoryFactory.remote().circle().changeMyCircleCashAskPrice(body).subscribe(object : OnRequestObserver<String>(this) {
            override fun onSucceed(result: String?): Boolean {
                // The screen closes only after the request succeeds.
                finish()
                return super.onSucceed(result)
            }
        })
    }

}
