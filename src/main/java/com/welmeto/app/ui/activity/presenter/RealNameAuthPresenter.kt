/*
 * Checks a real name and an ID card number, then sends both to the remote account service for
 * real-name authentication. The checks run in order, and the first one that fails shows a failure
 * toast and stops the submit. On success the view shows a dialog with both values.
 */
package com.welmeto.app.ui.activity.presenter

import android.text.TextUtils
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.utils.AuthUtils
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.RealNameAuthActivity

class RealNameAuthPresenter : BasePresenter<RealNameAuthActivity>() {
    fun submit(realName: String, idCard: String, btnRealNameAuth: PrimaryButtonView) {
        // Only an exactly empty string is rejected here, so a name made only of spaces passes.
        if ("".equals(realName)) {
            mView?.showToastFail("请输入你的真实姓名")
            return
        }
        if ("".equals(idCard)) {
            mView?.showToastFail("请输入你的身份证号")
            return
        }
        // IDCardValidate returns an empty result for an accepted number and a message otherwise,
        // and that same message is what the toast shows.
        if (!TextUtils.isEmpty(AuthUtils.IDCardValidate(idCard))) {
            mView?.showToastFail(AuthUtils.IDCardValidate(idCard))
            return
        }
        val request = RequestBodyHelper().addRaw("realname", realName).addRaw("idcard", idCard).builder()
        RepositoryFactory.remote().account().realNameAuth(request).subscribe(object : OnRequestObserver<String>(btnRealNameAuth) {
            override fun onSucceed(result: String?): Boolean {
                mView?.showSuccessDialog(realName, idCard)
                return true
            }
        })
    }
}
