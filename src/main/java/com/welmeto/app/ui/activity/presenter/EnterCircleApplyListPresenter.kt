/*
 * Loads the paged list of join-circle audit requests and drives a UniversalListAction through its
 * refresh, footer, empty and error states. getAuditList picks the per-circle or the circle-less
 * query by gid. It treats index 1 as the first page, which replaces content, while later indexes
 * append. Requests are keyed in combineDisposable under getAuditList, and it is disposed when the
 * owner is destroyed. readAllAuditMsg sends the read-all request for audit messages and ignores
 * the reply.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CircleAuditListB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.EnterCircleApplyListActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class EnterCircleApplyListPresenter : BasePresenter<EnterCircleApplyListActivity>(),
        LifecycleObserver {

    /**
     * Set by the owner before loading; while it is null, every list update below is skipped by the
     * safe calls.
     */
    var listAction : UniversalListAction<CircleAuditListB>?= null

    private val combineDisposable = CombineDisposable()

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    fun getAuditList(gid: Int, index: Int, pageSize: Int, needLoadingAnim: Boolean = true) {
        // Checks the same key that onStart registers, and returns without requesting when
        // isDisposable reports false for it.
        if (!combineDisposable.isDisposable("getAuditList")) return
        val isFirstPage = index == 1
        // A gid of -1 selects the query that takes no circle id.
        val listObservable = if(gid != -1){
            RepositoryFactory.remote().circle().getAuditList(gid, index, pageSize)
        }else{
            RepositoryFactory.remote().circle().getAuditList(index,pageSize)
        }
        listObservable.subscribe(object : OnRequestObserver<PageB<CircleAuditListB>>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getAuditList", d)
                // Only the first page shows a loading indicator: the pull-refresh animation by
                // default, or just the loading footer when needLoadingAnim is false.
                if (isFirstPage) {
                    if (needLoadingAnim) {
                        listAction?.beginRefreshAnimation()
                    } else {
                        listAction?.showLoadingFooter()
                    }
                }
            }

            override fun onSucceed(result: PageB<CircleAuditListB>?): Boolean {
                if (isFirstPage) {
                    result!!.list?.takeIf{
                        it.isNotEmpty()
                    }?.run {
                        listAction?.showContentView()
                        listAction?.loadFirstPage(this)
                        // A short first page means there are no further pages. With pageSize 20, a
                        // list of 12 shows the no-more footer, while a list of 20 keeps the
                        // default footer.
                        if (size < pageSize) {
                            listAction?.showNotMoreFooter()

                        }else{
                            listAction?.showDefaultFooter()
                        }
                    } ?: kotlin.run {
                        listAction?.showHideFooter()
                        listAction?.showEmptyView()

                    }
                    // The refresh animation ends on every first-page success, whether it showed
                    // content or the empty view.
                    listAction?.endRefreshAnimation()
                }else{
                    // Later pages are never compared against pageSize, so the no-more footer
                    // appears only after a page comes back null or empty.
                    result!!.list?.takeIf{
                        it.isNotEmpty()
                    }?.run {
                        listAction?.loadNextPage(this)
                        listAction?.showDefaultFooter()
                    } ?: kotlin.run {
                        listAction?.showNotMoreFooter()
                    }

                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // A failed first page replaces the screen with the error view; a failed later page
                // keeps the loaded items and only marks the footer.
                if(index == 1){
                    listAction?.showErrorView()
                    listAction?.endRefreshAnimation()
                }else{
                    listAction?.showErrorFooter()
                }
                return super.onFailure(message, code)
            }
        })

    }

    /**
     * 入圈审核消息已读(一键已读)
     */
    fun readAllAuditMsg(){
        RepositoryFactory.remote().account().readAllAuditMsg()
            .subscribe(object : OnRequestObserver<BaseB>(){})
    }
}
