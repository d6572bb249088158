/*
 * Loads the discover-recommend header, the feedback menu and the joined circle list for
 * DiscoverRecommendFragment, and sends feedback on single items. Data goes to mView. Refresh,
 * content and error states go to listAction, which is assigned from outside. getList and feedBack
 * each register under a key in combineDisposable and return early unless isDisposable reports true
 * for that key. getFeedBackMenu and getCircleList run without a guard.
 */
package com.welmeto.app.ui.fragment.presenter

import com.pelvovel.repository.bean.circle.CircleItemB
import com.pelvovel.repository.bean.circle.CircleListResultB
import com.pelvovel.repository.bean.discover.DiscoverItemB
import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.pelvovel.repository.bean.discover.FeedBackMenuB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.DiscoverRecommendFragment

import io.reactivex.disposables.Disposable

class DiscoverRecommendPresenterImpl : BasePresenter<DiscoverRecommendFragment>() {
    private val combineDisposable = CombineDisposable()
    /**
     * Stays null until assigned; while null, every listAction call here is skipped.
     */
    var listAction: UniversalListAction<DiscoverItemB>? = null

    fun getList() {
        if (!combineDisposable.isDisposable("getDiscoverRecommend")) {
            return
        }
        RepositoryFactory.remote()
            .discover().getDiscoverRecommend()
            .subscribe(object : OnRequestObserver<DiscoverRecommendB>() {
                // onRequestStart stores the disposable under "getDiscoverRecommend" and starts the
                // refresh animation.
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    onRequestStart(disposable)
                }

                override fun onSucceed(result: DiscoverRecommendB?): Boolean {
                    // A null result throws NullPointerException before the animation is ended.
                    onRequestSuccess(result ?: throw NullPointerException())
                    return super.onSucceed(result)
                }

                // Overrides onFail, not onFailure as the other presenters do, to show the error
                // view and stop the animation.
                override fun onFail(message: String?) {
                    super.onFail(message)
                    onRequestFail()
                }
            })
    }

    /**
     * The public helpers run in order: start, then either success or fail. Each path ends the
     * refresh animation.
     */
    fun onRequestStart(d: Disposable) {
        combineDisposable.addDisposable("getDiscoverRecommend", d)
        listAction?.showContentView()
        listAction?.beginRefreshAnimation()
    }

    fun onRequestSuccess(result: DiscoverRecommendB) {
        mView?.loadDiscoverHeader(result)
        listAction?.endRefreshAnimation()
    }

    fun onRequestFail() {
        listAction?.showErrorView()
        listAction?.endRefreshAnimation()
    }

    fun feedBack(cid: String, gid: String, codeId: String, position: Int) {
        if (!combineDisposable.isDisposable("feedBack")) return
        // The three ids are sent as raw string fields of the request body.
        val body = RequestBodyHelper().addRaw("cid", cid)
            .addRaw("gid", gid)
            .addRaw("codeId", codeId)
            .builder()
        RepositoryFactory.remote().discover()
            .feedBack(body).subscribe(object : OnRequestObserver<BaseB>(mView) {
                override fun onStart(disposable: Disposable) {
                    // The disposable is registered before super.onStart, the reverse of the order
                    // used by getList.
                    combineDisposable.addDisposable("feedBack", disposable)
                    super.onStart(disposable)
                }

                override fun onSucceed(result: BaseB?): Boolean {
                    // The row at position is removed only after the server accepts the feedback.
                    mView?.removeItemAndShowToast(position)
                    return super.onSucceed(result)
                }

            })
    }

    fun getFeedBackMenu() {
        RepositoryFactory.remote().discover().getFeedBackMenu()
            .subscribe(object : OnRequestObserver<FeedBackMenuB>() {
                override fun onSucceed(result: FeedBackMenuB?): Boolean {
                    mView?.loadMenu(result ?: throw NullPointerException())
                    return super.onSucceed(result)
                }

            })
    }

    fun getCircleList() {
        RepositoryFactory.remote().circle().getCircleList()
            .subscribe(object : OnRequestObserver<CircleListResultB>() {
                override fun onSucceed(result: CircleListResultB?): Boolean {
                    // A null list skips the update; an empty list is still passed to the view.
                    if (result?.list != null)
                        mView?.setJoinCircleData(result?.list as ArrayList<CircleItemB>)
                    return true
                }

            })
    }
}
