/*
 * Reads the user's push settings and changes two of them on the server. getPushSetting hands its
 * result to the view. Both setters send a raw body and discard the response.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.me.PushSettingB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.NotificationSettingActivity

class NotificationSettingPresenter : BasePresenter<NotificationSettingActivity>() {

    fun getPushSetting() {
        RepositoryFactory.remote().account().getPushSetting()
            .subscribe(object : OnRequestObserver<PushSettingB>(getMView()) {
                override fun onSucceed(result: PushSettingB?): Boolean {
                    // A null result is still passed on, so setPushSetting has to accept null.
                    getMView()?.setPushSetting(result)

                    return true
                }
            })
    }

    /**
     * Posts status as the only field. The response string is ignored and true is returned whatever
     * it holds.
     */
    fun setInteractPush(status: Int) {
        val body = RequestBodyHelper()
            .addRaw("status", status)
            .builder()

        RepositoryFactory.remote().account().setInteractPush(body)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(result: String?): Boolean {
                    return true
                }
            })
    }

    /**
     * Changes the new-post push for one circle, picked by gid, to the given status. As with
     * setInteractPush, the result is discarded.
     */
    fun setNewPostPushByCircle(gid: Int, status: Int) {
        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("status", status)
            .builder()

        RepositoryFactory.remote().account().setNewPostPushByCircle(body)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(result: String?): Boolean {
                    return true
                }
            })
    }
}
