/*
 * Sends password changes to the remote account service. submit includes the phone number, and
 * submitSetNewPwd sends only the passwords and code. Both run checkAllInput first and call the
 * view's midifyPwdSuccess when the request succeeds.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.SetPwdActivity

class SetPwdPresenter : BasePresenter<SetPwdActivity>() {
    fun submit(phone: String, newPwd: String, confirmPwd: String, code: String) {
        // checkAllInput returns true when the input is rejected, after showing the toast, so true
        // means stop here.
        if (checkAllInput(newPwd, confirmPwd)) return
        val helper = RequestBodyHelper()
        helper.addRaw("mobile", phone)
        helper.addRaw("password", newPwd)
        helper.addRaw("comfirmPassword", confirmPwd)
        helper.addRaw("code", code)
        val request = helper.builder()
        RepositoryFactory.remote().account().setPwd(request).subscribe(object : OnRequestObserver<String>(mView) {
            override fun onSucceed(result: String?): Boolean {
                mView?.midifyPwdSuccess()
                return super.onSucceed(result)
            }
        })
    }

    /**
     * Checks run in a fixed order: empty new password, then empty confirmation, then a mismatch.
     * Only the first failure is reported.
     */
    private fun checkAllInput(newPwd: String, confirmPwd: String): Boolean {
        if ("".equals(newPwd)) {
            mView?.showToastFail("请输入新密码")
            return true
        }
        if ("".equals(confirmPwd)) {
            mView?.showToastFail("请再次输入新密码")
            return true
        }
        // The comparison is exact, so "abc" and "abc " count as different.
        if (newPwd != confirmPwd) {
            mView?.showToastFail("密码不一致，请确定你的密码")
            return true
        }
        return false
    }

    /**
     * The code is not checked and is sent as given, even when empty.
     */
    fun submitSetNewPwd(newPwd: String, confirmPwd: String, code: String) {
        if (checkAllInput(newPwd, confirmPwd)) return
        val helper = RequestBodyHelper()
        helper.addRaw("password", newPwd)
        helper.addRaw("confirmPassword", confirmPwd)
        helper.addRaw("code", code)
        val request = helper.builder()
        RepositoryFactory.remote().account().setNewPwd(request).subscribe(object : OnRequestObserver<String>(mView) {
            override fun onSucceed(result: String?): Boolean {
                mView?.midifyPwdSuccess()
                return super.onSucceed(result)
            }
        })
    }
}
