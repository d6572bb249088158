/*
 * Loads the user's collected posts page by page into a UniversalListAction and removes single
 * collections. The caller must set getCollectList's listAction, or every list update is skipped
 * through ?. calls. getCollectList checks combineDisposable under the key "getCollectList" before
 * starting, and registers the request's disposable under that same key in onStart. It then
 * branches on whether index is 1 to choose between refresh handling and load-more handling for
 * animations, footers, and the empty and error views. deleteCollect reuses the collect endpoint
 * with collectStatus 0 and, on success, asks the activity to drop the row at the given position.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CollectListActivity

import io.reactivex.disposables.Disposable

class CollectListPresenterImpl : BasePresenter<CollectListActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()
    /**
     * Receives every loading, footer, content, empty and error update from getCollectList. It
     * stays null until the owner assigns it.
     */
    var listAction: UniversalListAction<PostItemB>? = null

    /**
     * 获取收藏列表
     */
    fun getCollectList(index: Int, pageSize: Int) {
        // Uses the same key that onStart registers. When isDisposable returns false for it, the
        // call does nothing and shows no loading UI.
        if (!combineDisposable.isDisposable("getCollectList")) {
            return
        }

        // Page indexes start at 1. With index 1 the request is treated as a refresh; index 2 with
        // pageSize 20 shows the loading footer and later appends.
        val isFirstPage = index == 1

        RepositoryFactory.remote().post()
                .getCollectList(index, pageSize)
                .subscribe(object : OnRequestObserver<PageB<PostItemB>>() {

                    override fun onStart(d: Disposable) {
                        super.onStart(d)
                        // The disposable is stored before any UI work, so the guard above and
                        // onDestroy can reach this request.
                        combineDisposable.addDisposable("getCollectList", d)
                        listAction?.showContentView()
                        if (isFirstPage) {
                            listAction?.beginRefreshAnimation()
                        } else {
                            listAction?.showLoadingFooter()
                        }
                    }

                    override fun onSucceed(result: PageB<PostItemB>?): Boolean {
                        if (isFirstPage) {
                            // The expression is true only for a non-null, non-empty list, because
                            // a null list yields null, which is not equal to false. A null result
                            // itself throws at result!!.
                            if (result!!.list?.isNullOrEmpty() == false) {
                                listAction?.loadFirstPage(result.list)
                                // A short first page means there is nothing more to load. For
                                // example, with pageSize 20, a page of 13 items shows the no-more
                                // footer, while exactly 20 items shows the default footer.
                                if (result.list!!.size < pageSize) {
                                    listAction?.showNotMoreFooter()
                                } else {
                                    listAction?.showDefaultFooter()
                                }
                            } else {
                                listAction?.showHideFooter()
                                listAction?.showEmptyView()
                            }
                            listAction?.endRefreshAnimation()
                        } else {
                            // On later pages any non-empty list appends and keeps the default
                            // footer. Only an empty or null page shows the no-more footer, and
                            // loaded items stay untouched.
                            if (result!!.list?.isNullOrEmpty() == false) {
                                listAction?.loadNextPage(result.list)
                                listAction?.showDefaultFooter()
                            } else {
                                listAction?.showNotMoreFooter()
                            }
                        }
                        return super.onSucceed(result)
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        // A failed first page replaces the content with the error view and stops
                        // the refresh animation. A failed later page only marks the footer, so
                        // loaded items stay visible.
                        if (isFirstPage) {
                            listAction?.showErrorView()
                            listAction?.showHideFooter()
                            listAction?.endRefreshAnimation()
                        } else {
                            listAction?.showErrorFooter()
                        }
                        // Returns true without calling super, unlike onSucceed.
                        return true
                    }
                })
    }

    /**
     * 删除收藏
     */
    fun deleteCollect(cid: Int, position: Int) {
        // Removal goes through the same collect endpoint, with collectStatus set to 0 for the
        // given cid.
        val body = RequestBodyHelper()
                .addRaw("cid", cid)
                .addRaw("collectStatus", 0)
                .builder()
        RepositoryFactory.remote().post()
                .collect(body)
                .subscribe(object : OnRequestObserver<BaseB>(mView) {
                    override fun onSucceed(result: BaseB?): Boolean {
                        // The position was captured when deleteCollect was called, so the row
                        // removed is whichever one sits at that index when success arrives.
                        mView?.deleteItem(position)

                        return true
                    }
                })
    }

    /**
     * Disposes the requests tracked in combineDisposable, including any getCollectList request
     * still running, when the observed owner is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
