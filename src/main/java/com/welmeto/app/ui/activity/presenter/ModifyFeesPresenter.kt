/*
 * Saves an amount for a circle, either its member fee (normal or another type) or its gift-card
 * amount. Both methods parse the fee text to a Double for the request body and, on success, return
 * the original text to the activity through `doChooseSuccess`.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ModifyFeesActivity

class ModifyFeesPresenter : BasePresenter<ModifyFeesActivity>() {

    /**
     * 保存
     *
     * @param gid 圈ID
     * @param fee 保存的会员费
     */
    fun doChoose(gid: Int, fee: String, modifyFeeType: ModifyFeesActivity.ModifyFeeType) {

        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("fee", fee.toDouble())
            .addRaw("type", if (modifyFeeType == ModifyFeesActivity.ModifyFeeType.FEE_NORMAL) "1" else "2")
            .builder()
        RepositoryFactory.remote().circle().modifyFees(body)
            .subscribe(object : OnRequestObserver<String>(getMView()) {
                override fun onSucceed(result: String?): Boolean {
                    getMView()?.doChooseSuccess(fee)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 设置礼品卡金额
     *
     * @param gid 圈ID
     * @param fee 保存的金额
     */
    fun modifyGiftCardFees(gid: Int, fee: String) {

        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("fee", fee.toDouble())
            .addRaw("gid", gid)
            .builder()
        RepositoryFactory.remote().circle().modifyGiftCardFees(body)
            .subscribe(object : OnRequestObserver<String>(getMView()) {
                override fun onSucceed(result: String?): Boolean {
                    // Reuses the member-fee success callback, so the activity handles both saves
                    // the same way.
                    getMView()?.doChooseSuccess(fee)
                    return super.onSucceed(result)
                }
            })
    }
}
