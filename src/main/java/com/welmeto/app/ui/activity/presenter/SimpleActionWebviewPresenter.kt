/*
 * Presenter for the web view screen that finds the feedback circle and opens its detail page, and
 * joins the circle first when the user is not yet a member. getFeedBackCircle reads isJoin: 1
 * opens the page right away, and any other value calls joinCircle, whose success opens the same
 * page.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.me.FeedBackResultB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.SimpleActionWebviewActivity
import com.welmeto.app.utils.UIHelper

class SimpleActionWebviewPresenter : BasePresenter<SimpleActionWebviewActivity>() {
    fun getFeedBackCircle() {
        RepositoryFactory.remote().account().getFeeBackCircle()
            .subscribe(object : OnRequestObserver<FeedBackResultB?>(mView) {
                override fun onSucceed(result: FeedBackResultB?): Boolean {
                    // A null result ends the callback without navigating.
                    if (result != null) {
                        if (result.isJoin == 1) UIHelper.gotoCircleDetailActivity(mView!!, result.gid, CircleDetailActivity.IntoType.NORMAL)
                        else joinCircle(result.gid)
                    }
                    return true
                }
            })
    }

    /**
     * The circle id is sent under the key "id", and the detail page opens only after the join
     * request succeeds.
     */
    fun joinCircle(gid: Int) {
        RepositoryFactory.remote().account().joinCircle(RequestBodyHelper().addRaw("id", gid).builder())
            .subscribe(object : OnRequestObserver<BaseB?>(mView!!) {
                override fun onSucceed(result: BaseB?): Boolean {
                    UIHelper.gotoCircleDetailActivity(mView!!, gid, CircleDetailActivity.IntoType.NORMAL)
                    return true
                }
            })
    }
}
