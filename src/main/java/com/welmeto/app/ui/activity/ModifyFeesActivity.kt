/*
 * Lets the user edit one of a circle's three prices: the joining fee, the renewal fee or the
 * gift-card price. The caller passes the circle object and a ModifyFeeType in the intent.
 * beforeViewAttach reads both before afterViewAttach and initToolBar use them to pick the title,
 * the period label and the starting price. On submit, doChoose checks that the entry is present
 * and in range, then hands it to the presenter. doChooseSuccess writes the accepted value back
 * into the same circle object, broadcasts it and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.ModifyFeesPresenter
import java.io.Serializable

class ModifyFeesActivity : MVPBaseActivity<ModifyFeesActivity, ModifyFeesPresenter>() {

    /**
     * Chooses which price field is titled, shown, submitted and written back, so every when over
     * it must cover all three values.
     */
    private lateinit var modifyFeeType: ModifyFeeType
    //圈子实体类
    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // Both casts throw if an extra is missing or holds another type; both lateinit fields must
        // be set here, because afterViewAttach reads them right away.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        modifyFeeType = intent.getSerializableExtra("modifyFeeType") as ModifyFeeType
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        findViewById<TextView>(R.id.tv_fee_hint).text = "可设置 50~3000元的整数"
        // 0: permanent, 1: year, 2: month, 3: quarter, 4: half year
        when (circleInfo.feeType) {
            0 -> findViewById<TextView>(R.id.tv_during).text =
                getString(R.string.join_fee_unit_permanent)
            1 -> findViewById<TextView>(R.id.tv_during).text = getString(
                R.string.join_fee_unit_year
            )
            2 -> findViewById<TextView>(R.id.tv_during).text = getString(
                R.string.join_fee_unit_month
            )
            3 -> findViewById<TextView>(R.id.tv_during).text = getString(
                R.string.join_fee_unit_quarter
            )
            4 -> findViewById<TextView>(R.id.tv_during).text = getString(
                R.string.join_fee_unit_half_year
            )
        }

        // Prices are stored as Double, and toInt drops the fraction, so a stored 99.9 is shown in
        // the field as "99".
        val fee = when (modifyFeeType) {
            ModifyFeeType.FEE_NORMAL -> {
                circleInfo.fee.toInt()
            }
            ModifyFeeType.FEE_RENEW -> {
                circleInfo.renewFee.toInt()
            }
            ModifyFeeType.FEE_GIFT_CARD -> {
                circleInfo.giftCardFee.toInt()
            }
        }
        findViewById<EditText>(R.id.et_fee).setText(fee.toString())
        findViewById<PrimaryButtonView>(R.id.tv_submit).addGuard(findViewById<EditText>(R.id.et_fee))
        findViewById<PrimaryButtonView>(R.id.tv_submit).setOnClickListener {
            doChoose()
        }
    }

    private fun initToolBar() {
        val title = when (modifyFeeType) {
            ModifyFeeType.FEE_NORMAL -> {
                "设置加入费用"
            }
            ModifyFeeType.FEE_RENEW -> {
                "修改续费价格"
            }
            ModifyFeeType.FEE_GIFT_CARD -> {
                "设置礼品卡价格"
            }
        }
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle(title)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setMenuTextContent("完成")
            .setMenuTextColor(R.color.colorTextBlue)
            .setMenuTextClick {
            }
    }

    private fun doChoose() {
        val fee = findViewById<EditText>(R.id.et_fee).getContent()
        if (TextUtils.isEmpty(fee)) {
            val msg = getString(R.string.join_fee_cannot_be_empty)
            showToastFail(msg)
            return
        }
        // Both bounds are inclusive: "50" and "3000" pass, while "49" or "3001" show the failure
        // toast and send nothing.
        if (!(fee.toDouble() >= 50 && fee.toDouble() <= 3000)) {
            showToastFail("请输入50~3000的整数")
            return
        }

        // The gift-card price goes through its own presenter call without the type; the other two
        // share doChoose, which gets the type so it can tell the joining fee from the renewal fee.
        if (modifyFeeType == ModifyFeeType.FEE_GIFT_CARD) {
            mPresenter.modifyGiftCardFees(circleInfo.gid, fee)
        }else {
            mPresenter.doChoose(circleInfo.gid, fee, modifyFeeType)
        }
    }


    /**
     * Parses the saved text back to Double and stores it in the field chosen by modifyFeeType. It
     * then posts the whole updated circle object so that listeners refresh, and leaves the screen.
     */
    fun doChooseSuccess(fee:String) {
        when (modifyFeeType) {
            ModifyFeeType.FEE_NORMAL -> {
                circleInfo.fee = fee.toDouble()
            }
            ModifyFeeType.FEE_RENEW -> {
                circleInfo.renewFee = fee.toDouble()
            }
            ModifyFeeType.FEE_GIFT_CARD -> {
                circleInfo.giftCardFee = fee.toDouble()
            }
        }
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        onBackPressed()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_fees
    }

    /**
     * Serializable so that it can travel as an intent extra and be read back with
     * getSerializableExtra.
     */
    enum class ModifyFeeType : Serializable {
        FEE_NORMAL, FEE_RENEW, FEE_GIFT_CARD
    }

}
