/*
 * Fetches a circle's custom plate list and changes whether one plate is visible. The list goes to
 * the view together with the caller's needEvent flag. The visibility change reports success only
 * through a callback.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PlatesSettingActivity
import java.util.ArrayList

class PlatesSettingPresenter : BasePresenter<PlatesSettingActivity>() {

    /**
     * needEvent defaults to false and is only forwarded to setCustomPlateList, which may get a
     * null list.
     */
    fun getCustomPlateList(gid: Int, needEvent: Boolean = false) {
        RepositoryFactory.remote().circle().getCustomPlateList(gid)
            .subscribe(object : OnRequestObserver<ArrayList<PlateSettingB>>(getMView()) {
                override fun onSucceed(result: ArrayList<PlateSettingB>?): Boolean {
                    getMView()?.setCustomPlateList(result, needEvent)

                    return true
                }
            })
    }

    fun changePlateVisible(gid: Int, plateId: Int, isVisible: Boolean, successCallBack: () -> Unit) {
        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("plateId", plateId)
            .addRaw("isShow", if (isVisible) "1" else "0")
            .builder()

        RepositoryFactory.remote().circle().changePlateVisible(body)
            .subscribe(object : OnRequestObserver<String>(getMView()) {
                override fun onSucceed(result: String?): Boolean {
                    // Called only when the request succeeds. The caller gets no signal on failure
                    // beyond what OnRequestObserver does itself.
                    successCallBack()

                    return true
                }
            })
    }
}
