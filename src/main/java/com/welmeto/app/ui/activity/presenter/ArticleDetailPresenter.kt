/*
 * Loads a post's detail for the article detail screen and hands a non-null result to the view
 * twice. setPostData comes first, then loadArticleInfo with the needCleanComId flag. A null
 * success body shows an "invalid article" toast. Failures fall to OnRequestObserver's default
 * handling.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.LifecycleObserver
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ui.activity.ArticleDetailActivity

/**
 * 文章详情
 */
class ArticleDetailPresenter : BasePostDetailPresenter<ArticleDetailActivity>(), LifecycleObserver {

    /**
     * 获取文章信息
     */
    fun getArticleInfo(cid: Int, gid: Int, needCleanComId: Boolean = true) {
        // needCleanComId defaults to true and reaches the view unchanged.
        RepositoryFactory.remote().post().getPostDetail(cid, gid)
            .subscribe(object : OnRequestObserver<PostItemB?>() {
                override fun onSucceed(result: PostItemB?): Boolean {
                    result?.apply {
                        mView?.setPostData(this)
                        mView?.loadArticleInfo(this, needCleanComId)
                    } ?: mView?.showToastFail("无效的文章")
                    return true
                }
            })
    }
}
