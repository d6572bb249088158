/*
 * Presenter for the circle detail screen: it loads circle data from the remote circle repository
 * and pushes each result into CircleDetailActivity. It also reads and writes per-circle settings
 * in the local misc repository. Loading is chained: a successful getCircleInfo triggers
 * getOpenInfo, so open info always arrives after the circle info is set. The plate, warning and
 * ask-list loads are independent. A lazily created CombineDisposable, keyed by method name, is
 * checked before the circle-info and open-info requests and is disposed on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.CircleOpenB
import com.pelvovel.repository.bean.circle.CircleWarningB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.popupwindow.CircleDetailSortPopupWindow
import com.welmeto.app.utils.UIHelper

import io.reactivex.disposables.Disposable

/**
 * 圈子详情Presenter
 */
class CircleDetailPresenterImpl : BasePresenter<CircleDetailActivity>(), LifecycleObserver {

    /**
     * Set from outside the presenter and used only when loading circle info fails. It ends the
     * refresh animation, shows the error view and updates the footer. While it is null, that
     * failure handling is skipped.
     */
    var listAction: UniversalListAction<PostItemB>? = null


    /**
     * Created on first access, which is the first getCircleInfo or getOpenInfo call or onDestroy.
     */
    private val combineDisposable: CombineDisposable by lazy { CombineDisposable() }

    /**
     * 将圈子详情传递到view层
     */
    fun getCircleInfo(gid: Int) {
        // The request is made only when isDisposable returns true for this key. The same key is
        // registered in onStart below.
        if (!combineDisposable.isDisposable("getCircleInfo")) return
        RepositoryFactory.run {
            remote().circle().getCircleInfo(gid).subscribe(object : OnRequestObserver<CircleInfoB>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    // The subscription is stored under its key so that the ON_DESTROY dispose
                    // covers it.
                    combineDisposable.addDisposable("getCircleInfo", d)
                }

                override fun onSucceed(result: CircleInfoB?): Boolean {
                    mView?.setCircleInfo(result!!)
                    // Open info is only requested after circle info succeeds, so a failed circle
                    // load never shows open info.
                    getOpenInfo(gid)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    listAction?.endRefreshAnimation()
                    // The error view's height is the screen content height minus dip2px(305f).
                    // mView!! throws if the view is gone by the time the failure arrives.
                    listAction?.showErrorView(mView!!.context.getScreeContentHeight() - mView!!.context.dip2px(305f))
                    listAction?.showHideFooter()
                    // Returns true without calling super.onFailure, so the list's own error view
                    // replaces the base observer's failure handling.
                    return true
                }
            })
        }
    }

    /**
     * 有效期
     */
    fun getOpenInfo(gid: Int) {
        // Guarded by the same name-keyed check as getCircleInfo, under the key "getOpenInfo".
        if (!combineDisposable.isDisposable("getOpenInfo")) return
        RepositoryFactory.run {
            remote().circle().getOpenInfo(gid).subscribe(object : OnRequestObserver<CircleOpenB>() {
                override fun onSucceed(result: CircleOpenB?): Boolean {
                    mView?.setOpenInfo(result!!)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // Failure is dropped silently, and the view keeps whatever open info it had.
                    return true
                }
            })
        }
    }

    /**
     * 获取版块信息
     */
    fun getPlate(gid: Int) {
        RepositoryFactory.run {
            remote().circle().getPlate(gid).subscribe(object : OnRequestObserver<ArrayList<PlateB>>() {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    // A null plate list throws at result!!. An empty list is passed through.
                    mView?.loadPlate(result!!)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            })
        }
    }

    /**
     * 获取圈子警告信息
     */
    fun getCircleWarning(gid: Int) {
        RepositoryFactory.run {
            remote().circle().getCircleWarning(gid).subscribe(object : OnRequestObserver<CircleWarningB>() {
                override fun onSucceed(circleWarningB: CircleWarningB?): Boolean {
                    mView?.setCircleWarning(circleWarningB!!)
                    return super.onSucceed(circleWarningB)
                }

                // Warning failures are ignored, so the view shows no warning.
                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            })
        }
    }


    /**
     * Fetches the circle's ask list. With no onFailure override, errors go to the base observer.
     * result?.list!! throws when either the page or its list is null.
     */
    fun getAskList(gid: Int) {
        RepositoryFactory.run {
            remote().circle().getAskList(gid = gid).subscribe(object : OnRequestObserver<PageB<AskB>>() {
                override fun onSucceed(result: PageB<AskB>?): Boolean {
                    mView?.setAskList(result?.list!!)
                    return super.onSucceed(result)
                }
            })
        }
    }

    /**
     * 存储圈子内帖子排序类型
     */
    fun savePostSortType(gid: Int, sortType: Int) {
        RepositoryFactory.local().localMiscRepository().saveCircleSortType(gid, sortType)
    }

    /**
     * 获取圈子内排序类型
     */
    fun getPostSortType(gid: Int): Int {
        // BY_PUBLISH_TIME's type is passed as the default, used when no sort type is stored for
        // this gid.
        return RepositoryFactory.local().localMiscRepository().getCircleSortType(gid, CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_PUBLISH_TIME.type)
    }

    /**
     * 存储优惠券折叠状态
     */
    fun saveCouponFoldState(gid: Int, type: Int, couponId: String) {
        // The state is stored per gid and couponId, so each coupon in each circle has its own fold
        // state.
        RepositoryFactory.local().localMiscRepository().saveCircleCouponFoldState(gid, type, couponId)
    }

    /**
     * 获取优惠券折叠状态
     */
    fun getCouponFoldState(gid: Int, couponId: String): Int {
        // Returns 1 when nothing is stored for this gid and couponId.
        return RepositoryFactory.local().localMiscRepository().getCircleCouponFoldState(gid, couponId, 1)
    }

    /**
     * 话题反馈：opens the help centre, where feedback about topics is given.
     */
    fun sendPlateFeedback() {
        // Does nothing when the view is null. Otherwise it opens the simple web view activity with
        // action 4.
        mView?.let { UIHelper.gotoSimpleActionWebviewActivity(it, 4) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
