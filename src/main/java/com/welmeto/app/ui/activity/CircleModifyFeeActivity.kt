/*
 * Shows and edits how members join a circle: the join and renew fee labels, the gift card rows,
 * and switches for forbidding joins, gift cards and daily prices. The circle arrives as a
 * serialized intent extra before the views attach; afterwards the toolbar and fee rows are drawn,
 * and only the circle owner gets click handlers and switch listeners that call the presenter. The
 * presenter reports back through the refresh methods, which change the shared circleInfo and post
 * a RefreshCircleInfoEventB; the subscriber at the end redraws the fee rows when an event carries
 * the same gid.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.setRightDrawable
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.CircleModifyFeePresenter
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.activity_circle_modify_fee.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleModifyFeeActivity : MVPEventActivity<CircleModifyFeeActivity, CircleModifyFeePresenter>() {

    override fun getLayoutResID() = R.layout.activity_circle_modify_fee

    /**
     * Assigned in beforeViewAttach; every later method reads it, so reading it before that step
     * throws.
     */
    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The cast throws if the extra is missing or of another type, so this screen cannot open
        // without a CircleInfoB.
        circleInfo = intent?.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initCircleInfo()
        // Non-owners see the values read-only, with no arrows, click targets or switch listeners.
        if (circleInfo.userRole == ROLE.OWNER.code) {
            initClick()
        }
    }

    /**
     * Stores 1 or 0, matching the joinForbidden == 1 check that sets the switch in initClick.
     */
    fun refreshForbiddenJoin(isDisplay:Int) {
        circleInfo.joinForbidden = isDisplay
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    fun refreshCanBuyGiftCard(canBuy:Boolean) {
        circleInfo.giftCardStatus = if(canBuy) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    //刷新是否显示每日价格
    fun refreshShowDailyPrice(isDisplay:Boolean) {
        circleInfo.displayDailyPrices = if (isDisplay) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    private fun initCircleInfo() {
        // Exact comparison: a fee of 0.0 shows "免费" (free) and hides the renew row; any other
        // value goes to the charged layout.
        if (circleInfo.fee == 0.0) {
            initFreeCircle()
        } else {
            initChargeCircle()
        }

        if (circleInfo.fee != 0.0) {
            if (circleInfo.userRole == ROLE.OWNER.code) {
                // The gift card rows are touched only for a charged circle, an owner and isTrial
                // == 0, so otherwise they keep their layout visibility.
                if(circleInfo.isTrial==0){
                    visible(cl_open_gift_card)
                    if (circleInfo.giftCardStatus == 1) {
                        visible(cl_gift_card_price)
                        // Re-run on every refresh event, each time replacing the earlier listener
                        // with one that captures the current circleInfo.
                        cl_gift_card_price.setOnClickListenerPro {
                            UIHelper.gotoModifyFeesActivity(
                                context,
                                circleInfo,
                                ModifyFeesActivity.ModifyFeeType.FEE_GIFT_CARD
                            )
                        }
                    } else {
                        gone(cl_gift_card_price)
                    }
                }
            }
        }

    }


    private fun initFreeCircle() {
        tv_join_fee.text = "免费"
        gone(cl_renew_fee)
    }

    private fun initChargeCircle() {
        // If feeType is not 0 to 4, all three labels stay empty strings.
        var joinFee:String? = ""
        var renewFee:String? = ""
        var giftCardFee:String? = ""

        when (circleInfo.feeType) {
            0 -> {//永久
                // toInt truncates, so a fee of 99.9 shows "99元/永久". Type 0 is permanent, so the
                // renew row is hidden.
                joinFee = "${circleInfo.fee.toInt()}元/永久"
                renewFee = "${circleInfo.renewFee.toInt()}元/永久"
                giftCardFee = "${circleInfo.giftCardFee.toInt()}元/永久"
                gone(cl_renew_fee)
            }

            1 -> {//年
                joinFee = "${circleInfo.fee.toInt()}元/年"
                renewFee = "${circleInfo.renewFee.toInt()}元/年"
                giftCardFee = "${circleInfo.giftCardFee.toInt()}元/年"
            }

            4 -> {//半年
                joinFee = "${circleInfo.fee.toInt()}元/半年"
                renewFee = "${circleInfo.renewFee.toInt()}元/半年"
                giftCardFee = "${circleInfo.giftCardFee.toInt()}元/半年"
            }

            3 -> {//季度
                joinFee = "${circleInfo.fee.toInt()}元/季度"
                renewFee = "${circleInfo.renewFee.toInt()}元/季度"
                giftCardFee = "${circleInfo.giftCardFee.toInt()}元/季度"
            }

            2 -> { //月
                joinFee = "${circleInfo.fee.toInt()}元/月"
                renewFee = "${circleInfo.renewFee.toInt()}元/月"
                giftCardFee = "${circleInfo.giftCardFee.toInt()}元/月"
            }
        }
        tv_join_fee.text = joinFee
        tv_renew_fee.text = renewFee
        tv_gift_card_price.text = giftCardFee
    }

    private fun initClick() {
        // For a free circle there are no arrows or fee row clicks, but the three switches below
        // are still set up.
        if (circleInfo.fee != 0.0) {
            tv_join_fee.setRightDrawable(R.drawable.circle_detail_comments_arrow)
            tv_renew_fee.setRightDrawable(R.drawable.circle_detail_comments_arrow)
            cl_join_fee.setOnClickListenerPro {
                UIHelper.gotoModifyFeesActivity(context, circleInfo, ModifyFeesActivity.ModifyFeeType.FEE_NORMAL)
            }
            cl_renew_fee.setOnClickListenerPro {
                UIHelper.gotoModifyFeesActivity(context, circleInfo, ModifyFeesActivity.ModifyFeeType.FEE_RENEW)
            }
        }
        visible(cl_forbidden_join_new)
        // The checked state is set before the listener is attached, so setting the initial state
        // does not call the presenter.
        switchbtn_forbidden_join_new.isChecked = circleInfo.joinForbidden == 1
        switchbtn_forbidden_join_new.setOnCheckedChangeListener { view, isChecked ->
            mPresenter.refreshForbiddenJoin(if (isChecked) 1 else 0,circleInfo.gid)
        }
        switchbtn_open_gift_card.isChecked = circleInfo.giftCardStatus == 1
        switchbtn_open_gift_card.setOnCheckedChangeListener { view, isChecked ->
            mPresenter.refreshGiftCardStatusInCircle(circleInfo.gid, isChecked)
        }

        switchbtn_show_daily_price.isChecked = circleInfo.displayDailyPrices == 1
        switchbtn_show_daily_price.setOnCheckedChangeListener { view, isChecked ->
            mPresenter.refreshShowDailyPriceInCircle(circleInfo.gid, isChecked)
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        // The toolbar title is "成员加入方式" (member join method), on a white background matching the
        // status bar.
        ToolBarManager.with(currentActivity, contentView).setBackground(R.color.white)
            .setTitle("成员加入方式")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Same pattern as the other refresh methods: change the shared object, then broadcast it.
     */
    fun refreshRenewalType(renewalType: Int) {
        circleInfo.renewType = renewalType
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        // Events for other circles are ignored. Only initCircleInfo runs again, so the switch
        // states and fee row listeners from initClick are not reset.
        if (event.circleInfo.gid == circleInfo.gid) {
            circleInfo = event.circleInfo
            initCircleInfo()
        }
    }
}
