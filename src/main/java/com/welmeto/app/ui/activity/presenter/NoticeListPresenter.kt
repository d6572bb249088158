/*
 * Loads a circle's notice list and shows it through a RecyclerDelegate handed in by
 * transmitListDelegator. getNoticeList requests the notices for a group id and puts the latest
 * notice first with a flag, followed by the older ones. It also stores the latest notice's time
 * locally for that group. The refresh animation starts in onStart and ends in onFinish. Request
 * disposables live in combineDisposable, which is disposed on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.circle.CircleNoticeB
import com.pelvovel.repository.bean.circle.CircleNoticeListB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.NoticeListActivity
import io.reactivex.disposables.Disposable

class NoticeListPresenter : BasePresenter<NoticeListActivity>(), LifecycleObserver {

    /**
     * This stays null until transmitListDelegator runs; UI calls are skipped while it is null.
     */
    private var listAction: RecyclerDelegate<Any, CircleNoticeB>? = null
    private val combineDisposable = CombineDisposable()

    fun transmitListDelegator(listDelegate: RecyclerDelegate<Any, CircleNoticeB>) {
        this.listAction = listDelegate
    }

    fun getNoticeList(gid: Int) {
        val name = "getNoticeList"
        if (!combineDisposable.isDisposable(name)) return
        RepositoryFactory.remote().circle().getCircleNoticeList(gid)
            .subscribe(object : OnRequestObserver<CircleNoticeListB>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable("getCircleRankList", disposable)
                    listAction?.beginRefreshAnimation()
                }

                override fun onSucceed(result: CircleNoticeListB?): Boolean {
                    // The empty view is shown only when there is neither a latest notice nor any
                    // old one; a null result throws at result!!.
                    if (result?.latestNotice == null && result!!.oldNotice.isNullOrEmpty()) {
                        listAction?.showEmptyView()
                    } else {
                        val list = mutableListOf<CircleNoticeB>()
                        // For example, a latest notice plus three old ones gives four items, and
                        // only the first is flagged isNewestNotice.
                        result!!.latestNotice?.let { newestNotice ->
                            newestNotice.isNewestNotice = true
                            list.add(newestNotice)
                        }
                        result.oldNotice?.let { list.addAll(it) }
                        listAction?.showContentView()
                        listAction?.loadFirstPage(list)
                        // The stored time is keyed by gid and is written only when a latest notice
                        // exists.
                        result.latestNotice?.let { newestNotice ->
                            RepositoryFactory.local().localMiscRepository().saveNewestNoticeTime(gid, newestNotice.time)
                        }
                    }
                    return true
                }

                override fun onFinish() {
                    super.onFinish()
                    listAction?.endRefreshAnimation()
                }
            })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

}
