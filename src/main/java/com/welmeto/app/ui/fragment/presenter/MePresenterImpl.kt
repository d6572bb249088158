/*
 * Loads profile data and handles the feedback circle entry for MeFragment. getUserInfo stores the
 * fetched user in UserCenter and then chains getPostCnt, so the view gets the user info only after
 * the post count request succeeds. getFeedBackCircle is guarded by combineDisposable under its own
 * key. It either opens the feedback page directly, or first joins the circle through joinCircle
 * and opens the page once that succeeds. onDestroy disposes the tracked feedback request.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.me.FeedBackResultB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.MeFragment

import io.reactivex.disposables.Disposable

class MePresenterImpl : BasePresenter<MeFragment>(), LifecycleObserver {

    // 防抖
    private val combineDisposable = CombineDisposable()

    fun getUserInfo() {
        RepositoryFactory.remote().account()
            .getUserInfo()
            .subscribe(object: OnRequestObserver<UserInfoB>(){
                override fun onSucceed(result: UserInfoB?): Boolean {
                    result?.let {
                        UserCenter.setUserInfo(it)
                        // The view is updated from getPostCnt rather than here, so the post count
                        // is merged in before loadUserInfo.
                        getPostCnt(it)
                    } ?: mView?.showToastFail("获取用户信息失败")
                    return true
                }
            })
    }

    private fun getPostCnt(userInfoB: UserInfoB) {
        RepositoryFactory.remote().account().getPostCount()
            .subscribe(object : OnRequestObserver<UserInfoB.PostCount>() {
                override fun onSucceed(result: UserInfoB.PostCount?): Boolean {
                    // A null count keeps whatever postCount the user object already had, and the
                    // view is still refreshed.
                    result?.let { userInfoB.postCount = it }
                    mView?.loadUserInfo(userInfoB)
                    return true
                }
            })
    }

    fun getFeedBackCircle() {
        if (!combineDisposable.isDisposable("getFeedBackCircle")) return
        RepositoryFactory.remote().account()
            .getFeeBackCircle()
            .subscribe(object : OnRequestObserver<FeedBackResultB>() {

                override fun onStart(disposable: Disposable) {
                    // Registering under the same key as the guard at the top lets that guard see
                    // this request.
                    combineDisposable.addDisposable("getFeedBackCircle", disposable)
                }

                override fun onSucceed(result: FeedBackResultB?): Boolean {
                    result?.let {
                        // An isJoin of 1 goes straight to the feedback page with gid. Any other
                        // value joins the circle first.
                        if (it.isJoin == 1) {
                            mView?.jumpToFeedBackPage(it.gid)
                        } else {
                            joinCircle(it.gid)
                        }
                    }
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * mView is force-unwrapped for the observer, so this must only be called while a view is
     * attached. On success it opens the feedback page for the same gid.
     */
    fun joinCircle(gid: Int) {
        RepositoryFactory.remote().account()
            .joinCircle(RequestBodyHelper().addRaw("id", gid).builder())
            .subscribe(object : OnRequestObserver<BaseB>(mView!! as BaseView) {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.jumpToFeedBackPage(gid)
                    return true
                }
            })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
