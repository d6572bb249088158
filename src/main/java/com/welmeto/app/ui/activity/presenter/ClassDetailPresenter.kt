/*
 * Loads course details and starts the two course-sharing flows for ClassDetailActivity through the
 * remote discover repository. Each request passes mView into OnRequestObserver, and each onSucceed
 * returns true without calling super.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.repository.bean.discover.ClassShareActivityB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ClassDetailActivity
import com.welmeto.app.utils.UIHelper

class ClassDetailPresenter : BasePresenter<ClassDetailActivity>() {

    /**
     * 获取课程详情
     */
    fun getClassDetail(bookId: String) {
        RepositoryFactory.remote().discover().getClassDetail(bookId)
                .subscribe(object : OnRequestObserver<ClassDetailB>(mView) {
                    override fun onSucceed(result: ClassDetailB?): Boolean {
                        // The result!! assertion is evaluated only when mView is non-null. With a
                        // view attached, a null result throws.
                        mView?.setClassData(result!!)
                        return true
                    }
                })
    }

    /**
     * 课程分享免费福利活动
     */
    fun shareToFree(bookId: String) {
        // The body carries only bookId, and the same body shape is built again in shareToDiscount.
        val body = RequestBodyHelper()
                .addRaw("bookId", bookId)
                .builder()
        RepositoryFactory.remote().discover().shareToFree(body)
                .subscribe(object : OnRequestObserver<ClassShareActivityB>(mView) {
                    override fun onSucceed(result: ClassShareActivityB?): Boolean {
                        // Both mView!! and result!! are asserted here, so navigation needs an
                        // attached view and a non-null result carrying assistId.
                        UIHelper.gotoClassShareActivityActivity(mView!!, result!!.assistId)
                        return true
                    }
                })
    }

    /**
     * 课程分享活动
     */
    fun shareToDiscount(bookId: String) {
        val body = RequestBodyHelper()
                .addRaw("bookId", bookId)
                .builder()
        RepositoryFactory.remote().discover().shareToDiscount(body)
                .subscribe(object : OnRequestObserver<ClassShareActivityB>(mView) {
                    override fun onSucceed(result: ClassShareActivityB?): Boolean {
                        // This branch checks mView before navigating, unlike shareToFree, so a
                        // detached view just skips the navigation.
                        if (mView != null) {
                            UIHelper.gotoSimpleActionWebviewActivity(mView!!, 3, assistId = result!!.assistId)
                        }
                        return true
                    }
                })
    }
}
