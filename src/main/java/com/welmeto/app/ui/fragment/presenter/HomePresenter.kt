/*
 * Asks the circle remote repository whether the user may create a circle and passes the result to
 * HomeFragment through loadCircleValidate, without any guard or disposal tracking.
 */
package com.welmeto.app.ui.fragment.presenter

import com.pelvovel.repository.bean.circle.CircleCreateValidateB
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.HomeFragment

class HomePresenter : BasePresenter<HomeFragment>() {

    fun validateCreatePermission() {
        RepositoryFactory.remote().circle().validateCreatePermission()
            .subscribe(object: OnRequestObserver<CircleCreateValidateB>() {
                override fun onSucceed(result: CircleCreateValidateB?): Boolean {
                    mView?.loadCircleValidate(result!!)
                    return super.onSucceed(result)
                }
            })
    }
}
