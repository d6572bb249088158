/*
 * Loads the paged list returned by getMyPublishList, with an optional type, and drives a
 * UniversalListAction through its refresh, footer, empty, content and error states. getPublishList
 * guards on the "getPublishList" key in a shared CombineDisposable, stores the subscription there
 * in onStart, and branches on whether index is 1. On the first page, the empty and error views
 * take a height read from mView's context. onDestroy disposes the held subscriptions when the
 * presenter observes a lifecycle.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.PublishListFragment
import io.reactivex.disposables.Disposable

class PublishListPresenter : BasePresenter<PublishListFragment>(), LifecycleObserver {
    var listAction: UniversalListAction<PostItemB>? = null
    private val combineDisposable = CombineDisposable()


    /**
     * type is passed to the repository unchanged, including null.
     */
    fun getPublishList(index: Int, pageSize: Int, type: Int?) {
        // Returns early unless isDisposable reports true for this key, the same key onStart
        // stores, so an overlapping call sends no second request.
        if (!combineDisposable.isDisposable("getPublishList")) return
        val isFirstPage = index == 1
        RepositoryFactory.remote().post().getMyPublishList(index, pageSize, type).subscribe(object : OnRequestObserver<PageB<PostItemB>>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getPublishList", d)
                if (isFirstPage) {
                    listAction?.beginRefreshAnimation()
                } else {
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: PageB<PostItemB>?): Boolean {

                if (isFirstPage) {
                    if (result!!.list.isNullOrEmpty()) {
                        // mView is force-unwrapped, so the view must still be attached when the
                        // response arrives; the empty view height is the screen content height
                        // less 251 dp.
                        listAction?.showEmptyView(getScreeContentHeight(mView!!.context) - dip2px(mView!!.context, 251f))
                        listAction?.showHideFooter()
                    } else {
                        // Switches the list back to content, replacing an empty or error view an
                        // earlier first-page load may have shown.
                        listAction?.showContentView()
                        listAction?.loadFirstPage(result.list)
                        // With pageSize 10, a first page of 7 posts shows the not-more footer,
                        // while 10 posts keep the default footer for the next load.
                        if (result.list!!.size < pageSize) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.showDefaultFooter()
                        }
                    }
                    listAction?.endRefreshAnimation()
                } else {
                    // Later pages stop paging only on an empty list; a short non-empty page still
                    // shows the default footer.
                    if (result!!.list.isNullOrEmpty()) {
                        listAction?.showNotMoreFooter()
                    } else {
                        listAction?.loadNextPage(result.list)
                        listAction?.showDefaultFooter()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                if (index == 1) {
                    listAction?.showErrorView(getScreeContentHeight(mView!!.context) - dip2px(mView!!.context, 251f))
                    // On a first-page failure the footer is hidden as well, leaving only the error
                    // view, sized like the empty view.
                    listAction?.showHideFooter()
                    listAction?.endRefreshAnimation()
                } else {
                    listAction?.showErrorFooter()
                }
                // Returns true directly rather than the result of super.onFailure, so the base
                // observer's onFailure logic is not run.
                return true
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
