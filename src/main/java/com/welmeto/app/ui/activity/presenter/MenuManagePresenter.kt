/*
 * Fetches a circle's menu settings for the activity to show and saves the user's choice as two
 * lists of menu ids, one to open and one to close. Each request passes the current view to
 * `OnRequestObserver`, and each success path returns true instead of delegating to
 * `super.onSucceed`.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.MenuManageB
import com.pelvovel.repository.bean.request.MenuManageRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.MenuManageActivity

class MenuManagePresenter : BasePresenter<MenuManageActivity>() {

    fun getMenuManageData(gid: Int) {
        RepositoryFactory.remote().circle().getMenuManage(gid)
            .subscribe(object : OnRequestObserver<MenuManageB>(getMView()) {
                override fun onSucceed(result: MenuManageB?): Boolean {
                    // `result!!` throws if a success arrives without a body.
                    getMView()?.onMenuManageData(result!!)
                    return true
                }
            })
    }

    fun submit(gid: Int, openList: List<Int>, closeList: List<Int>) {
        val b = MenuManageRequestB()
        b.gid = gid
        // The request object takes the lists as `ArrayList`, so callers pass lists of that type.
        b.open = openList as ArrayList<Int>
        b.close = closeList as ArrayList<Int>

        RepositoryFactory.remote().circle().saveMenuManage(b)
            .subscribe(object : OnRequestObserver<BaseB>(getMView()) {
                override fun onSucceed(result: BaseB?): Boolean {
                    getMView()?.submitSuccess()
                    return true
                }
            })
    }
}
