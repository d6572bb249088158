/*
 * Shows the user's wallet: on every resume it fetches the wallet account from the remote
 * repository and fills the balance labels. It also wires the withdraw button, the frozen hint and
 * the company account entry from flags in the same response. Tapping an amount label opens a
 * detail dialog built from that response, keyed by a title string. The toolbar menu and the two
 * help labels lead to other screens.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView

import com.pelvovel.repository.bean.me.WalletB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.CustomTextView
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.dialog.WalletPanelPriceDetailDialog
import com.welmeto.app.utils.UIHelper

/**
 * 功能：钱包
 */
class WalletPanelActivity : BaseViewActivity() {

    /**
     * The toolbar and the two help links are set up once here because they do not depend on wallet
     * data.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()

        val mQATextView = findViewById<TextView>(R.id.tv_qa)
        mQATextView.setOnClickListenerPro {
            UIHelper.gotoWebViewActivity(context, "https://m.app-host.example/announcement/11", "常见问题")
        }

        val mWithdrawRuleTextView = findViewById<TextView>(R.id.tv_withdraw_rule)
        mWithdrawRuleTextView.setOnClickListenerPro {
            UIHelper.gotoWebViewActivity(context, "https://m.app-host.example/announcement/25", "提现规则")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the amounts and button state are reloaded
        // each time rather than kept from the first load.
        getAccountInfo()
    }

    override fun getLayoutResID(): Int = R.layout.activity_wallet_panel

    private fun getAccountInfo() {
        RepositoryFactory.remote().account().getWalletAccount()
            .subscribe(object : OnRequestObserver<WalletB>() {
                override fun onSucceed(result: WalletB?): Boolean {
                    // Rebinds all wallet views on each successful response; setOnClickListener
                    // replaces earlier handlers, so repeated resumes do not stack listeners.
                    setAccountInfo(result!!)
                    return super.onSucceed(result)
                }
            })
    }

    private fun setAccountInfo(result: WalletB) {
        // 钱包可提现金额
        val mWithdrawText = findViewById<TextView>(R.id.tv_withdraw_price)
        // Amounts are inserted exactly as delivered after a currency sign, with no rounding or
        // formatting applied here.
        mWithdrawText.text = "￥${result.useableBalance}"
        // 钱包总余额
        val mBalanceText = findViewById<TextView>(R.id.tv_balance)
        mBalanceText.text = "￥${result.totalBalance}"
        // 钱包冻结金额
        val mFrozenPriceText = findViewById<TextView>(R.id.tv_frozen_price)
        mFrozenPriceText.text = "￥${result.freezeBalance}"

        // 冻结金额弹出框
        val mFrozenPriceTextView = findViewById<CustomTextView>(R.id.tv_frozen_price_text)
        mFrozenPriceTextView.setOnClickListener {
            // The title string doubles as the selector in showFrozenPricePopupWindow and must
            // match its comparison text exactly, or the dialog opens with no entries.
            showFrozenPricePopupWindow("冻结金额", result)
        }
        // 提现中的金额弹出框
        val mWithdrawingPricePopupWindowTextView = findViewById<TextView>(R.id.tv_withdraw_price_text)
        mWithdrawingPricePopupWindowTextView.setOnClickListener {
            showFrozenPricePopupWindow("可提现金额", result)
        }

        // Only the value 1 shows the company account entry; any other value, including 0, hides
        // it.
        if (result.profitSharingCompany == 1) { // 有权限查看对公账户
            // 显示对公账户
            val mCompanyAccountTextView = findViewById<TextView>(R.id.tv_company_account)
            mCompanyAccountTextView.visible()
            val companyAccount: TextView = findViewById(R.id.tv_company_account)
            companyAccount.setOnClickListener {
                UIHelper.gotoWalletCompanyAccountActivity(this@WalletPanelActivity)
            }
        } else {
            val companyAccountTextView = findViewById<TextView>(R.id.tv_company_account)
            companyAccountTextView.gone()
        }

        // 可以提现时隐藏冻结提示，否则显示提示且按钮点击无反应
        if (result.withdrawStatus == 1) {
            // The button text is the same in both branches; only the hint visibility and the click
            // action differ.
            val mWithdrawButton = findViewById<PrimaryButtonView>(R.id.tv_withdraw)
            mWithdrawButton.text = "去提现"

            val mFrozenHint = findViewById<TextView>(R.id.tv_frozen_hint)
            mFrozenHint.gone()

            val mWithdraw = findViewById<PrimaryButtonView>(R.id.tv_withdraw)
            mWithdraw.setOnClickListener { UIHelper.gotoWithDrawActivity(context) }
        } else {
            val mWithdrawButton = findViewById<PrimaryButtonView>(R.id.tv_withdraw)
            mWithdrawButton.text = "去提现"

            // 显示冻结提示
            val mFrozenHint = findViewById<TextView>(R.id.tv_frozen_hint)
            mFrozenHint.visible()

            val mWithdraw = findViewById<PrimaryButtonView>(R.id.tv_withdraw)
            // The empty listener replaces any handler attached on an earlier resume when
            // withdrawStatus was 1, so the button stops responding once the status changes.
            mWithdraw.setOnClickListener {}
        }
    }

    /**
     * 类型是：冻结金额，可提现金额
     */
    private fun showFrozenPricePopupWindow(type: String, result: WalletB) {
        // The entries depend on type: the withdrawable title gives one entry, the frozen title
        // gives two, and any other string gives an empty map. Because these are HashMaps, the
        // order of entries is not fixed.
        val items: MutableMap<String, String?>
        if (type == "可提现金额") { // 提现中的金额
            items = hashMapOf("提现中的金额" to result.withdrawingAmount)
        } else if (type == "冻结金额") {
            items = hashMapOf(
                                "入圈金额" to result.groupFreezeBalance,
                                "电商金额" to result.shopFreezeBalance
                    )
        } else {
            items = hashMapOf()
        }
        // A HashMap holding nullable String values is cast to HashMap<String, String>; because
        // generic types are erased at runtime, the cast succeeds and null amounts can reach the
        // dialog.
        WalletPanelPriceDetailDialog.getNewInstance(type, items as HashMap<String, String>).show(this)
    }

    /**
     * Colours the status bar and toolbar white and adds a text menu item that opens the bill
     * screen.
     */
    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // Relies on contentView already being attached, which is why this is called from
        // afterViewAttach.
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("钱包")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setMenuTextContent("明细")
            .setMenuTextColor(R.color.colorTextPrimaryRed)
            .setMenuTextClick {
                // 账单
                UIHelper.gotoWalletBillActivity(this)
            }
    }
}
