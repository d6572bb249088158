/*
 * Loads the recommended discover circles once and shows them in a list whose UI is driven through
 * listAction. getList subscribes to the remote recommend-circle request, and its observer forwards
 * start, success and failure to the private handlers. Those handlers register the request's
 * disposable and switch the list between loading, content, empty and error states.
 * combineDisposable is shared by these steps and disposed on ON_DESTROY, once the presenter is
 * added as a lifecycle observer.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.discover.DiscoverCircleB
import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.MoreDiscoverCircleActivity
import io.reactivex.disposables.Disposable

class MoreDiscoverCirclePresenterImpl : BasePresenter<MoreDiscoverCircleActivity>(), LifecycleObserver {

    /**
     * The caller must set this before getList runs; while it is null every UI step below is
     * skipped.
     */
    var listAction: UniversalListAction<DiscoverCircleB>? = null
    private val combineDisposable = CombineDisposable()

    fun getList(index: Int, needLoadingAnim: Boolean = true) {
        val name = "discoverCircle"
        if (!combineDisposable.isDisposable(name)) return
        // index only decides how a failure is shown; the request takes no page, so every success
        // loads the whole group list as the first page.
        val isFirstPage = index == 1
        RepositoryFactory.remote().discover().getRecommendCircle()
            .subscribe(object : OnRequestObserver<DiscoverRecommendB>() {
                override fun onStart(disposable: Disposable) = onListRequestStart(disposable, needLoadingAnim)

                override fun onSucceed(result: DiscoverRecommendB?): Boolean = onListRequestSuccess(result)

                override fun onFailure(message: String?, code: String): Boolean = onListRequestFailure(isFirstPage)
            })
    }

    private fun onListRequestStart(disposable: Disposable, needLoadingAnim: Boolean = true) {
        combineDisposable.addDisposable("getlist", disposable)
        if (needLoadingAnim) listAction?.beginRefreshAnimation()
    }

    private fun onListRequestSuccess(result: DiscoverRecommendB?): Boolean {
        result.let {
            // A null result or a null group_list becomes an empty list and ends in the empty view.
            val list = it?.group_list ?: mutableListOf()
            if (list.isEmpty()) {
                listAction?.showHideFooter()
                listAction?.showEmptyView()
            } else {
                listAction?.showContentView()
                listAction?.loadFirstPage(list)
                listAction?.showNotMoreFooter()
            }
        }
        listAction?.endRefreshAnimation()
        return false
    }

    private fun onListRequestFailure(isFirstPage: Boolean): Boolean {
        if (isFirstPage) {
            listAction?.showErrorView()
            listAction?.showHideFooter()
            listAction?.endRefreshAnimation()
        } else {
            listAction?.showErrorFooter()
        }
        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

}
