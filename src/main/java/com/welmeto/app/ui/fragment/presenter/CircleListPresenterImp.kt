/*
 * Loads the circle list into CircleListFragment, then fetches circle messages and the list notice
 * after each successful load. Each request goes through RepositoryFactory remote services. An
 * OnRequestObserver subclass receives the result and updates the view through mView. getHomeNotice
 * and getCircleMessage store their disposables under string keys in combineDisposable, and they
 * return early unless isDisposable reports true for their key. The ON_DESTROY handler disposes
 * everything stored there. getCircleList, readCircleNotification, updateCircleSort and
 * validateCreatePermission never register with it.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pelvovel.repository.bean.ad.CircleListNoticeB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.circle.CircleCreateValidateB
import com.pelvovel.repository.bean.circle.CircleListResultB
import com.pelvovel.repository.bean.circle.CircleNotificationB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.CircleListFragment

import io.reactivex.disposables.Disposable

/**
 * Presenter for CircleListFragment; onDestroy only fires once a lifecycle owner has added this
 * instance as an observer.
 */
class CircleListPresenterImp(
) : BasePresenter<CircleListFragment>(),
    LifecycleObserver {
    /**
     * Holds only the getHomeNotice and getCircleMessage requests, keyed by those names.
     */
    private val combineDisposable = CombineDisposable()

    fun getCircleList() {
        RepositoryFactory.remote().circle().getCircleList()
            .subscribe(object : OnRequestObserver<CircleListResultB>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    // The refresh indicator starts here and is stopped in onFinish.
                    mView?.beginRefresh()
                }

                override fun onSucceed(result: CircleListResultB?): Boolean {
                    // A null result, a null list and an empty list all clear the view's list.
                    if (result?.list.isNullOrEmpty()) {
                        mView?.clearCircleList()
                    } else {
                        // This branch runs only when result and its list are non-null, so the !!
                        // cannot throw here.
                        mView?.loadCircleList(result?.list!!)
                    }
                    // The flag falls back to 0 when the result or the flag is missing.
                    mView?.initWaitAuditCircle(result?.applyJoinFlag ?: 0)
                    // Both follow-up requests start only after a successful list load, so a failed
                    // load leaves the messages and notice as they were.
                    getCircleMessage()
                    getHomeNotice()
                    return true
                }

                override fun onFinish() {
                    mView?.endRefresh()
                    super.onFinish()
                }

                // Failure returns true without telling the view anything.
                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }

            })
    }

    //获取班圈提醒
    private fun getHomeNotice() {
        // Returns early unless combineDisposable reports true for this key.
        if (!combineDisposable.isDisposable("getHomeNotice")) {
            return
        }
        RepositoryFactory.remote().misc().getCircleListNotice()
            .subscribe(object : OnRequestObserver<CircleListNoticeB>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    // Registering the disposable lets the guard above and onDestroy see this
                    // request.
                    combineDisposable.addDisposable("getHomeNotice", disposable)
                }

                override fun onSucceedWithRep(result: NormalResponseB<out CircleListNoticeB>): Boolean {
                    // Status "2" hides the notice. Any other status shows result.data, and a null
                    // data throws NullPointerException inside the callback.
                    if (result.status == "2") {
                        mView?.hideCircleListNotice()
                    } else {
                        mView?.showCircleListNotice(result.data
                            ?: throw NullPointerException())
                    }
                    return true
                }

            })
    }

    /**
     * Public, so it can also run on its own, outside the getCircleList chain, under the same key
     * guard.
     */
    fun getCircleMessage() {
        if (!combineDisposable.isDisposable("getCircleMessage")) {
            return
        }
        RepositoryFactory.remote().circle().getCircleMessage().subscribe(object :
            OnRequestObserver<ArrayList<CircleNotificationB>>() {
            override fun onStart(disposable: Disposable) {
                super.onStart(disposable)
                combineDisposable.addDisposable("getCircleMessage", disposable)
            }

            override fun onSucceed(result: ArrayList<CircleNotificationB>?): Boolean {
                // A null result leaves the current notifications untouched.
                if (result != null)
                    mView?.refreshCircleNotification(result)
                return true
            }

        })
    }

    /**
     * gid is sent as the "id" field; position is only passed back to the view to update that row.
     */
    fun readCircleNotification(gid: Int, position: Int) {
        val body = RequestBodyHelper().addRaw("id", gid).builder()
        RepositoryFactory.remote().circle().readAllNotification(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.refreshNotificationStatus(gid, position)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * The list is serialised with Gson and reparsed, so "gid" is added as a JSON array: [3, 1, 2]
     * is sent as "gid":[3,1,2]. The observer overrides nothing, so the view is not updated.
     */
    fun updateCircleSort(gidList: List<Int>) {
        val body = RequestBodyHelper()
            .addRaw("gid", JsonParser().parse(Gson().toJson(gidList)).asJsonArray).builder()
        RepositoryFactory.remote().circle().updateCircleSort(body).subscribe(object :
            OnRequestObserver<String>() {

        })
    }

    fun validateCreatePermission() {
        RepositoryFactory.remote().circle().validateCreatePermission()
            .subscribe(object : OnRequestObserver<CircleCreateValidateB>() {
                override fun onSucceed(result: CircleCreateValidateB?): Boolean {
                    // A null result throws NullPointerException instead of reaching the view.
                    mView?.loadCircleValidate(result ?: throw NullPointerException())
                    return super.onSucceed(result)
                }

            })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // Disposes every request registered under a key.
        combineDisposable.dispose()
    }
}
