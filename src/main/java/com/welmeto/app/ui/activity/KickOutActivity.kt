/*
 * Removes a member from a circle, optionally with a refund and a reason. The circle and member
 * come from intent extras written by newIntent. afterViewAttach sets up the toolbar, the refund
 * choice and the refund amount preview before wiring the confirm button. For circles of type 1,
 * marked as paid, two rows toggle currentPay between 1 (refund) and 0 (no refund), and
 * checkKickOut supplies the fee text. For any other type the payment area is hidden and returnFee
 * is sent as 0. On a successful kickOut the activity reports RESULT_OK and closes.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.pelvovel.repository.bean.CheckKickOutB
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.KickOutPresenter

import kotlinx.android.synthetic.main.activity_kick_out.*

class KickOutActivity : MVPBaseActivity<KickOutActivity, KickOutPresenter>() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_kick_out
    }

    // Both fields are set in beforeViewAttach from the "circleInfo" and "member" extras, the same
    // keys newIntent writes. They must be set before afterViewAttach reads them.
    private lateinit var circleInfo: CircleInfoB
    private lateinit var member: CircleMemberB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        member = intent.getSerializableExtra("member") as CircleMemberB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initPay()
        checkCanKickNumber()
        // currentPay is read at click time, so the last toggled refund choice is what gets sent.
        btn_confirm.setOnClickListener { kickOut(currentPay) }
    }

    // Defaults to 1, so the refund row is preselected. Only 1 and 0 are ever assigned, which
    // matches the two branches in refreshPayArea.
    private var currentPay = 1//退款
    private fun initPay() {
        if (circleInfo.type == 1) {
            //付费
            refreshPayArea()
            cl_refund_ok.setOnClickListener {
                currentPay = 1
                refreshPayArea()
            }
            cl_refund_no.setOnClickListener {
                currentPay = 0
                refreshPayArea()
            }
        } else {
            //免费
            lin_pay.gone()
        }
    }

    private fun refreshPayArea() {
        // Exactly one of the two icons is activated at a time, according to currentPay.
        when (currentPay) {
            1 -> {
                iv_refund_ok.isActivated = true
                iv_refund_no.isActivated = false
            }
            0 -> {
                iv_refund_ok.isActivated = false
                iv_refund_no.isActivated = true
            }
        }
    }

    private fun checkCanKickNumber() {
        // Only paid circles ask for the fee. For other types the refund text is left as laid out,
        // inside the hidden payment area.
        if (circleInfo.type == 1) {
            //付费情况
            RepositoryFactory.remote().circle().checkKickOut(circleInfo.gid, member.uid)
                .subscribe(
                    object : OnRequestObserver<CheckKickOutB>() {
                        override fun onSucceed(result: CheckKickOutB?): Boolean {
                            // Fee text containing 无 is shown as is. Otherwise "￥" is prefixed, so
                            // a fee of "10.00" shows "移除并退款，退款金额：￥10.00".
                            tv_refund_ok.text = if (result !=null && result.fee?.contains("无") == true) {
                                "移除并退款，退款金额：${result.fee}"
                            } else {
                                "移除并退款，退款金额：￥${result?.fee}"
                            }
                            return super.onSucceed(result)
                        }
                    })
        }
    }


    // Sends id as the circle gid, uid, and returnFee, plus reason only when the input is
    // non-empty. TextUtils.isEmpty treats both null and "" as empty.
    private fun kickOut(returnFee: Int) {
        val content = et_input.getContent()
        val requestBody = RequestBodyHelper()
            .addRaw("id", circleInfo.gid)
            .addRaw("uid", member.uid)
        // Non-paid circles always send 0, whatever currentPay holds.
        if (circleInfo.type == 1) {
            requestBody.addRaw("returnFee", returnFee)
        } else {
            requestBody.addRaw("returnFee", 0)
        }
        if (!TextUtils.isEmpty(content)) {
            requestBody.addRaw("reason", content)
        }

        RepositoryFactory.remote().circle().kickOut(requestBody.builder()).subscribe(object :
            OnRequestObserver<String>(btn_confirm) {
            override fun onSucceed(result: String?): Boolean {
                // Runs before super, so the success toast and the result are set before the base
                // observer's default handling.
                kickOutSuccess()
                return super.onSucceed(result)
            }
        })
    }

    fun kickOutSuccess() {
        toast(this, "操作成功")
        // The result is set before onBackPressed closes the screen, so the caller receives
        // RESULT_OK.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("移除成员")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    companion object {
        /**
         * Writes the two extras under the keys that beforeViewAttach casts back to CircleInfoB and
         * CircleMemberB.
         */
        fun newIntent(context: Context, circleInfo: CircleInfoB, member: CircleMemberB): Intent {
            return Intent(context, KickOutActivity::class.java).apply {
                putExtra("circleInfo", circleInfo)
                putExtra("member", member)
            }
        }
    }
}
