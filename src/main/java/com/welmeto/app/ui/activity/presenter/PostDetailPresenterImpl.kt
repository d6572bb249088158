/*
 * Loads one post's detail by cid and gid and hands it to the view. It uses the combine disposable
 * and list action that come from BasePostDetailPresenter. Once the subscription is stored under
 * the "getPostInfo" key, isDisposable decides whether a repeat call is skipped.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.LifecycleObserver
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ui.activity.PostDetailActivity
import io.reactivex.disposables.Disposable

class PostDetailPresenterImpl : BasePostDetailPresenter<PostDetailActivity>(), LifecycleObserver {

    fun getPostInfo(cid: Int, gid: Int, needCleanComId: Boolean = true) {
        // The check and the addDisposable in onStart have to use the same key, or repeat calls are
        // not guarded.
        if (!getCombineDisposable().isDisposable("getPostInfo")) return

        RepositoryFactory.remote().post().getPostDetail(cid, gid)
            .subscribe(object : OnRequestObserver<PostItemB>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    getCombineDisposable().addDisposable("getPostInfo", d)
                }

                // A null post shows a failure toast in place of data, and true is returned either
                // way.
                override fun onSucceed(result: PostItemB?): Boolean {
                    if (result != null) {
                        // setPostData runs before loadPostInfo, so the post is stored before it is
                        // rendered.
                        getMView()?.setPostData(result)
                        getMView()?.loadPostInfo(result, needCleanComId)
                    } else {
                        getMView()?.showToastFail("无效的帖子")
                    }
                    return true
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // Only the failure path ends the refresh animation here. Success leaves that
                    // to the view.
                    getListAction()?.endRefreshAnimation()
                    return super.onFailure(message, code)
                }
            })
    }
}
