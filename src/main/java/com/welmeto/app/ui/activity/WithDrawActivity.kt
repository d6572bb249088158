/*
 * Runs the earnings withdrawal screen. It fetches page info from the remote account API, picks a
 * withdrawal channel from the WeChat balance and the user's bank card status, and checks the typed
 * amount against that channel's amount. After a confirm dialog it posts the withdraw request and
 * leaves the page. The three fields below are shared by every handler, and changeWithdrawType may
 * only run once setPageInfo has stored withdrawData. Unbinding a card refetches the page, and a
 * bind success event switches the page to bank card mode.
 */
package com.welmeto.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.wallet.WithDrawTipsB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.dyeWithClickByKeyword
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.isEmpty
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.setSelectionEnd
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.ui.dialog.WithdrawTypeDialog
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.TwoBtnDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.navigator.BindBankcardSuccessEventB

/**
 * Describe: This is the earnings withdrawal page
 */
class WithDrawActivity : BaseEventActivity() {

    /**
     * Null until the first successful getPageInfo. changeWithdrawType and
     * showChangeWithdrawTypeDialog dereference it with !!, so they must not run before
     * setPageInfo.
     */
    private var withdrawData: WithDrawTipsB? = null
    /**
     * Holds one of the companion codes, or 0 before any choice. The text watcher reads it to
     * enable the button, and doWithDraw maps it to the "from" value.
     */
    private var selectWithdrawTypeCode = 0
    /**
     * The list entry matched by canal for the current code. checkBalance returns false while it is
     * null.
     */
    private var selectWithdrawType: WithDrawTipsB.WithdrawTypeB? = null

    /**
     * The list entry for each code: WECHAT uses canal 1, BANKCARD uses canal 10, and BIND_BANKCARD
     * also uses canal 1.
     */
    companion object {
        const val WITHDRAW_TYPE_WECHAT = 1
        const val WITHDRAW_TYPE_BANKCARD = 2
        const val WITHDRAW_TYPE_BIND_BANKCARD = 3
    }

    /**
     * The page content is filled in asynchronously once getPageInfo's response arrives.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolbar()
        getPageInfo()
        // The button starts disabled. The text watcher added in initView enables it once the
        // amount field is non-empty and a WeChat or bound bank card type is selected.
        findViewById<PrimaryButtonView>(R.id.btn_withdraw).isEnabled=false
    }

    /**
     * 更改当前的提现方式
     */
    @SuppressLint("SetTextI18n")
    private fun changeWithdrawType(type: Int) {
        // Stored first so the text watcher sees the new code on its next text change.
        selectWithdrawTypeCode = type

        if (type == WITHDRAW_TYPE_WECHAT) { // 提现到微信零钱
            // If no entry has canal 1, this is null and the !! on the amount text below throws.
            selectWithdrawType = withdrawData!!.list.find { it.canal == 1 }

            findViewById<ImageView>(R.id.iv_wechat_pay).setImageResource(R.drawable.ic_withdraw_type_wechat)
            findViewById<TextView>(R.id.tv_wechat_pay_v1).text = "提现到微信零钱"
            findViewById<TextView>(R.id.tv_wechat_pay_v2).text = "点击切换其它提现方式"
            // Each branch replaces the row's click listener, so tapping the row always follows the
            // last chosen type.
            findViewById<ConstraintLayout>(R.id.cl_withdraw_type).setOnClickListener { showChangeWithdrawTypeDialog() }

        } else if (type == WITHDRAW_TYPE_BANKCARD) { // 提现到银行卡
            selectWithdrawType = withdrawData!!.list.find { it.canal == 10 }

            findViewById<ImageView>(R.id.iv_wechat_pay).setImageResource(R.drawable.ic_withdraw_type_bankcard)
            findViewById<TextView>(R.id.tv_wechat_pay_v1).text = "提现到银行卡"
            findViewById<TextView>(R.id.tv_wechat_pay_v2).text = "点击切换其它提现方式"
            findViewById<ConstraintLayout>(R.id.cl_withdraw_type).setOnClickListener { showChangeWithdrawTypeDialog() }

        } else if (type == WITHDRAW_TYPE_BIND_BANKCARD) { // 绑定银行卡
            // In bind mode the amount shown comes from the canal 1 entry, and code 3 keeps the
            // withdraw button disabled.
            selectWithdrawType = withdrawData!!.list.find { it.canal == 1 }

            findViewById<ImageView>(R.id.iv_wechat_pay).setImageResource(R.drawable.ic_withdraw_add_bankcard)
            findViewById<TextView>(R.id.tv_wechat_pay_v1).text = "提现到银行卡"
            findViewById<TextView>(R.id.tv_wechat_pay_v2).text = "绑定银行卡"
            findViewById<ConstraintLayout>(R.id.cl_withdraw_type).setOnClickListener {
                // A user with yunSignStatus 1 goes straight to card binding. Any other status, or
                // no user, goes to the contract page first.
                if (UserCenter.getUser()?.yunSignStatus==1) {
                    UIHelper.gotoBindBankcardActivity(this@WithDrawActivity)
                }else{
                    UIHelper.gotoWithdrawContractActivity(context)
                }
            }
        }
        // For example, an amount of "12.50" shows "可提现金额￥12.50，全部提现".
        findViewById<TextView>(R.id.tv_can_withdraw_money).text =
            "可提现金额￥${selectWithdrawType!!.amount}，全部提现"
        // Colours the keyword red and makes only that keyword clickable, to fill in the full
        // amount.
        findViewById<TextView>(R.id.tv_can_withdraw_money).dyeWithClickByKeyword(
            "全部提现",
            0xFFFA3232.toInt()
        ) {
            if (selectWithdrawType!!.amount.toDouble() == 0.0) return@dyeWithClickByKeyword

            // setText fires the text watcher, which can enable the button. The cursor is then
            // moved to the end.
            findViewById<EditText>(R.id.et_withdraw_money).setText(selectWithdrawType!!.amount)
            findViewById<EditText>(R.id.et_withdraw_money).setSelectionEnd()
        }
    }

    /**
     * 弹窗，解除绑定银行卡
     */
    private fun showUnbindBankcardDialog() {
        // Only the positive button triggers unbindBankcard. Cancel just closes the dialog.
        TwoBtnDialog().run {
            transmit("提示", "是否要解除绑定银行卡？")
            negativeBtn("取消")
            positiveBtn("确认")
            setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    unbindBankcard()
                }
            })
        }.show(this)
    }

    /**
     * 解除绑定银行卡的请求
     */
    private fun unbindBankcard() {
        RepositoryFactory.remote().account().unbindBankcard()
            .subscribe(object : OnRequestObserver<String?>(this@WithDrawActivity) {
                override fun onSucceed(result: String?): Boolean {
                    toast(this@WithDrawActivity, "银行卡解除绑定成功")
                    // Clearing bankStatus locally makes setPageInfo choose bind mode when the
                    // WeChat amount is zero.
                    UserCenter.saveUser {
                        bankStatus = 0
                    }
                    // The refetch is asynchronous, so the next line runs first with the old
                    // withdrawData. When the response arrives, setPageInfo may switch the type
                    // again, for example to WeChat if its amount is non-zero.
                    getPageInfo()
                    changeWithdrawType(WITHDRAW_TYPE_BIND_BANKCARD)

                    return true
                }
            })
    }

    /**
     * 弹窗，切换当前提现方式
     */
    private fun showChangeWithdrawTypeDialog() {
        // Choices in the dialog come back through changeWithdrawType. An unbind request opens the
        // confirm dialog.
        WithdrawTypeDialog.newInstance(withdrawData!!).apply {
            onTypeSelectListener = { changeWithdrawType(it) }
            onUnbindCardListener = { showUnbindBankcardDialog() }
        }.show(this)
    }

    /**
     * 检测当前的余额是否满足要求，可评估是否要提现
     */
    private fun checkBalance(): Boolean {
        // Returns false with no toast when no type has been chosen.
        if (selectWithdrawType == null) return false

        if (findViewById<EditText>(R.id.et_withdraw_money).isEmpty()) {
            showToastFail("请输入提现金额")
            return false
        }
        // The text is parsed as a Double, so "0", "0.0" and "00" are all rejected here. Text that
        // cannot be parsed is rejected the same way.
        if ((findViewById<EditText>(R.id.et_withdraw_money).getContent().toDoubleOrNull() ?: 0.0) == 0.0) {
            showToastFail("请输入大于0元的提现金额")
            return false
        }
        // For example, with an amount of "50", input "60.5" is rejected and "50" passes, since
        // equal amounts are allowed.
        if (findViewById<EditText>(R.id.et_withdraw_money).getContent()
                .toDouble() > selectWithdrawType!!.amount.toDouble()
        ) {
            showToastFail("请输入小于或等于${selectWithdrawType!!.amount.toDouble()}的提现金额")
            return false
        }

        return true
    }

    /**
     * 点击确定提现后，执行的操作，参数
     */
    private fun doWithDraw() {
        // Sends the amount as a Double. "from" is 2 for WeChat and 10 for any other code.
        val body = RequestBodyHelper().addRaw(
            "amount",
            findViewById<EditText>(R.id.et_withdraw_money).getContent().toDouble()
        ).addRaw("from", if (selectWithdrawTypeCode == WITHDRAW_TYPE_WECHAT) 2 else 10)
            .builder()

        RepositoryFactory.remote().account().withdraw(body)
            .subscribe(object : OnRequestObserver<BaseB>(this@WithDrawActivity) {
                override fun onSucceed(result: BaseB?): Boolean {
                    // On success the page closes and the base observer's result is returned.
                    onBackPressed()
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 请求接口，获取当前提现页面的信息
     */
    private fun getPageInfo() {
        RepositoryFactory.remote().account().getWithDrawPageInfo()
            .subscribe(object : OnRequestObserver<WithDrawTipsB?>(this@WithDrawActivity) {
                override fun onSucceed(result: WithDrawTipsB?): Boolean {
                    // A null result leaves the page as it was.
                    if (result != null) setPageInfo(result)
                    return true
                }

            })
    }

    /**
     * 请求成功后，设置当前的页面参数
     */
    private fun setPageInfo(result: WithDrawTipsB) {
        // initView runs before withdrawData is set. That is safe only because its listeners read
        // the fields later, when they fire.
        initView()

        withdrawData = result

        findViewById<TextView>(R.id.tv_tips).text = "${result.comment1}\n${result.comment2}"

        // Requires a canal 1 entry, or !! throws. For example, if WeChat shows "0.00" and
        // bankStatus is 1, the page picks BANKCARD. If bankStatus is anything else, it picks bind
        // mode.
        if (result.list.find { it.canal == 1 }!!.amount.toDouble() == 0.0) {//微信零钱无提现金额
            if (UserCenter.getUser()?.bankStatus==1) {
                changeWithdrawType(WITHDRAW_TYPE_BANKCARD)
            }else{
                changeWithdrawType(WITHDRAW_TYPE_BIND_BANKCARD)
            }
        } else {
            changeWithdrawType(WITHDRAW_TYPE_WECHAT)
        }
    }

    private fun initView() {

        findViewById<EditText>(R.id.et_withdraw_money).apply {
            addTextChangedListener(object : MyTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Enabled only for codes 1 or 2 with non-empty text. Because this is checked
                    // only on text change, switching type does not update the button until the
                    // next edit.
                    this@WithDrawActivity.findViewById<PrimaryButtonView>(R.id.btn_withdraw).isEnabled =
                        (selectWithdrawTypeCode == WITHDRAW_TYPE_BANKCARD || selectWithdrawTypeCode == WITHDRAW_TYPE_WECHAT)
                                && !TextUtils.isEmpty(s.toString())
                }
            })
        }

        findViewById<PrimaryButtonView>(R.id.btn_withdraw).setOnClickListenerPro {
            // Validation failures show a toast. Only valid input reaches the confirm dialog, whose
            // positive button sends the request.
            if (checkBalance()) {
                (NormalHintDialog().transmitMessage("确认提现？")
                    .show(this@WithDrawActivity) as NormalHintDialog)
                    .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                        override fun onPositive(dialog: BaseDialog) {
                            doWithDraw()
                        }
                    })
            }
        }
    }

    /** toolbar相关的设置 */
    private fun initToolbar() {
        // Sets a white status bar and a white toolbar with a black back arrow.
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setBackground(R.color.white)
            .setTitle(getString(R.string.wallet_withdraw))
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Handled on the main thread because it touches views. It reuses the current withdrawData
     * without refetching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindBankcardSuccess(event: BindBankcardSuccessEventB) {
        // Looks up the canal 10 entry. If the current data has none, the !! on the amount text
        // throws.
        changeWithdrawType(WITHDRAW_TYPE_BANKCARD)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_with_draw
    }
}
