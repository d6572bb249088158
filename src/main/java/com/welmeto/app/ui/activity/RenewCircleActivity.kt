/*
 * Shows a circle's renewal screen. It reads gid from the intent and asks RenewCirclePresenterImpl
 * for renewal info; the presenter calls back into initRenewInfo, which fills the header, price,
 * fee tips and the primary button. Tapping the button asks the presenter to renew and records the
 * pay type. The payment outcome then arrives as a PayEventB on the main thread. Failure codes open
 * a retry dialog that reruns the presenter call for the recorded type, while success refreshes
 * circle lists, replaces open circle and topic detail screens with a fresh circle detail screen
 * and finishes with RESULT_OK.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.pelvovel.repository.bean.circle.RenewInfoB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.appendSpan
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.RenewCirclePresenterImpl
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.PayRetryDialog
import kotlinx.android.synthetic.main.activity_renew_circle.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  圈子续费页面
 */
class RenewCircleActivity : MVPEventActivity<RenewCircleActivity, RenewCirclePresenterImpl>(){
    /**
     * Circle id from the "gid" extra; it stays -1 when the extra is missing and is passed as is to
     * the presenter for both loading and renewing.
     */
    private var gid = -1
    private var toolbar: ToolBarManager? = null
    /**
     * Holds 0 until the button is tapped; showRetryDialog only acts on PAY_TYPE_JOIN or
     * PAY_TYPE_RENEW, so a retry before any tap does nothing.
     */
    private var retryPayType = 0   //支付类型
    /**
     * Set in initRenewalTypeData, where any isPromptExpire value other than 1 makes it true.
     */
    private var isExpire = false  //是否已到期

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", -1)
        // Registering the presenter as a lifecycle observer lets it receive this screen's
        // lifecycle events.
        lifecycle.addObserver(mPresenter)
    }


    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        // Runs after the toolbar is set up; the loaded data comes back through initRenewInfo.
        mPresenter.getRenewInfo(gid)
    }


    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.colorBackground)
        toolbar = ToolBarManager.with(currentActivity, contentView)
                .setBackground(R.color.colorBackground)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
                .setTitle("圈子续费")
    }


    /**
     * Callback for the loaded RenewInfoB; notice must be non-null because the !! throws otherwise,
     * and the tips are rendered before the button gets its listener.
     */
    fun initRenewInfo(result: RenewInfoB) {
        //初始化圈子信息
        initCircleData(result)
        //初始化续费类型信息
        initRenewalTypeData(result)
        //初始化提示
        loadFeeTips(result.notice!!)
        //初始化主按钮
        initPrimaryBtn(result)
    }
    
    //初始化圈子信息
    private fun initCircleData(result: RenewInfoB) {
        iv_avatar.loadUrlByRound(result.headerUrl, 10)
        tv_circle_name.text = result.groupName
        tv_master_name.text = result.ownerNickname
        tv_create_time.text = " · 创建于" + result.createTime.second2TimeFormat(DATE_FORMAT_TYPE_03)
    }

    //初始化续费详细信息
    private fun initRenewalTypeData(result: RenewInfoB) {
        // The fee amount gets a 32dp size span and bold style, and the unit is appended with no
        // spans; a missing renewInfo leaves both parts empty.
        tv_renewal_price.text = SpannableStringBuilder().appendSpan(
                result.renewInfo?.feeAmount ?: "",
                AbsoluteSizeSpan(32, true),
                StyleSpan(Typeface.BOLD)
        ).append(result.renewInfo?.feeUnit ?: "")
        tv_renewal_average.text = result.renewInfo?.perDayFee
        // If renewInfo or its expireTime is null, the string template prints the text "null" after
        // the label.
        tv_renewal_limit_time.text = "续费后到期时间： ${result.renewInfo?.expireTime?.second2TimeFormat(DATE_FORMAT_TYPE_03)}"
        isExpire = result.isPromptExpire != 1
        tv_renewal_average.isSelected = true
    }

    //初始化主按钮
    private fun initPrimaryBtn(result: RenewInfoB) = btn_join.setOnClickListener {
        // The pay type is recorded here so that a later failed PayEventB retries renewal rather
        // than joining.
        mPresenter.RenewCircle(gid)
        retryPayType = PAY_TYPE_RENEW
    }

    /**
     * 加载续费提示
     */
    fun loadFeeTips(tips: List<String>) {
        // Tips are joined one per line; only the first two get special spans and the rest are
        // appended as plain text.
        val builder = SpannableStringBuilder()
        for (index in tips.indices) {
            when (index) {
                0 -> {
                    //有效期之后的文字标红
                    val builder1 = SpannableStringBuilder(tips[index])
                    val start = builder1.indexOf("有效期：")
                    if (start != -1) {
                        // The label "有效期：" is four characters long, so start + 4 colours from just
                        // after it to the end; for "服务有效期：30天", start is 2 and the red span covers
                        // "30天" from index 6.
                        builder1.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorRed)),
                                start + 4, builder1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    builder.append(builder1)
                }

                1 -> {
                    //书名号内的文字可点击打开用户协议
                    val builder1 = SpannableStringBuilder(tips[index])
                    val start = builder1.indexOf("《")
                    if (start != -1) {
                        // Adding 1 makes the exclusive end include the closing bracket, so the
                        // whole bracketed title, brackets included, becomes the link.
                        val end = builder1.indexOf("》") + 1
                        builder1.setSpan(object: BaseClickSpan(ContextCompat.getColor(context, R.color.colorTextBlue)){
                            override fun onClick(widget: View) {
                                // Opens the user agreement in the in-app web view.
                                UIHelper.gotoWebViewActivity(context, "https://m.circle-app.example/announcement/4", "《小红圈用户协议》")
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    builder.append(builder1)
                }
                else -> {
                    val builder1 = tips[index]
                    builder.append(builder1)
                }
            }
            //换行
            if (index != tips.size - 1) {
                builder.append("\n")
            }
        }
        tv_pay_hint.text = builder
        // Without LinkMovementMethod the click span on the second tip would not receive taps; the
        // transparent highlight keeps tapped text from showing a coloured background.
        tv_pay_hint.movementMethod = LinkMovementMethod.getInstance()
        tv_pay_hint.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
    }

    //-----------------------------------------支付页面逻辑--------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // -1 and -2 both open the retry dialog, 0 and 9000 count as success, and any other code is
        // ignored.
        when (event.errorCode) {
            -2 -> {
                showRetryDialog()
            }
            -1 -> {
                showRetryDialog()
            }
            0, 9000 -> {
                showToastSuccess("续费成功")
                EventBusPro.post(RefreshCircleListEvent())
                // Existing circle and topic detail screens are closed before a fresh circle detail
                // screen is opened, so the new one is not stacked over older copies.
                AppData.closeAllCircleDetailActivity()
                AppData.closeAllTopicDetailActivity()
                UIHelper.gotoCircleDetailActivity(context, gid, CircleDetailActivity.IntoType.NORMAL, true)
                // RESULT_OK tells the caller that renewal succeeded before this screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    //显示重试对话框
    private fun showRetryDialog() {
        // The dialog's callback picks the presenter retry call from retryPayType.
        PayRetryDialog {
            when (retryPayType) {
                PAY_TYPE_JOIN -> {
                    mPresenter.retryJoinCircle4Pay()
                }
                PAY_TYPE_RENEW -> {
                    mPresenter.retryRenewCircle()
                }
            }
        }.show(this)
    }
    //-----------------------------------------------------------------------------------------

    override fun getLayoutResID(): Int {
        return R.layout.activity_renew_circle
    }

    companion object {

        private const val PAY_TYPE_JOIN = 1
        private const val PAY_TYPE_RENEW = 2
    }
}
