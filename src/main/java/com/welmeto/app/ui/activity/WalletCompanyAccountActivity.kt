/*
 * Fetches the wallet's company accounts from the remote account repository and, on success,
 * inflates one card per account into the ll_content container. Each card shows the company name,
 * circle name and balance. There is no adapter; rows are built directly as views, once per screen
 * since the request runs only from afterViewAttach.
 */
package com.welmeto.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.WalletCompanyAccountB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity

class WalletCompanyAccountActivity : BaseViewActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_wallet_company_account

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        getCompanyAccountData()
    }

    private fun getCompanyAccountData() {
        // Only success is handled; a failed request leaves ll_content empty.
        RepositoryFactory.remote().account().getWalletCompanyAccountData().subscribe(object : OnRequestObserver<ArrayList<WalletCompanyAccountB>>(this){
            override fun onSucceed(result: ArrayList<WalletCompanyAccountB>?): Boolean {
                setCompanyData(result!!)
                return super.onSucceed(result)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setCompanyData(result: ArrayList<WalletCompanyAccountB>) {
        // An empty list adds no rows. Rows are appended, so a second call would show each account
        // twice.
        for (item in result){
            // Inflating with a null parent drops the root's layout params from the XML, which is
            // why full-width, wrap-content params are set by hand below.
            val layout = LayoutInflater.from(this).inflate(R.layout.item_wallet_company_account, null)
            val params : LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            // An 8dp gap below each card, converted to pixels for the screen density.
            params.bottomMargin = dip2px(this, 8f)
            layout.layoutParams = params
            layout.findViewById<TextView>(R.id.tv_company_name).run {
                text = item.companyName
            }
            layout.findViewById<TextView>(R.id.tv_circle_name).run {
                text = item.groupName
            }
            layout.findViewById<TextView>(R.id.tv_total_income).run {
                // The balance gets a yuan sign prefix and no further formatting.
                text = "￥${item.companyBalance}"
            }
            findViewById<LinearLayout>(R.id.ll_content).addView(layout)
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle("企业账户")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

}
