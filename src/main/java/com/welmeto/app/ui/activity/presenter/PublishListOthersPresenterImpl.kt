/*
 * Drives the screen that lists another user's published orders. It pages through that list, loads
 * the header info and content-protection data, and opens the payment screen for a reward. List
 * results go from the remote post repository into listAction, while header and protection data go
 * straight to mView. The first page (index 1) and later pages take separate paths for the refresh
 * animation, the empty or error view and the footer state. The paging subscription is tracked by
 * key in combineDisposable, which is disposed when the ON_DESTROY event arrives.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.circle.UserIndexInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.pelvovel.universalib.ktx.toJson
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.PublishListOthersActivity
import com.welmeto.app.utils.UIHelper
import io.reactivex.disposables.Disposable

class PublishListOthersPresenterImpl : BasePresenter<PublishListOthersActivity>(), LifecycleObserver {

    //列表Action
    var listAction: UniversalListAction<PostItemB>? = null

    /**
     * Tracks subscriptions by string key. In this class only getPublishList adds one, under
     * "getPublishList", and onDestroy disposes them all.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * 获取他人的发单列表
     */
    fun getPublishList(index: Int, pageSize: Int, gid: Int, uid: Int, type: Int) {
        // The request starts only when isDisposable returns true for this key, the same key
        // onStart registers the subscription under. Otherwise the call is dropped silently.
        if (!combineDisposable.isDisposable("getPublishList")) {
            return
        }

        // Index 1 counts as the first page, which drives the pull-to-refresh animation. Any other
        // index shows the loading footer instead.
        val isLoadFirstPage = index == 1
        RepositoryFactory.remote().post().getPublishList(index, pageSize, type, gid, uid)
            .subscribe(
                object : OnRequestObserver<PageB<PostItemB>>() {
                    override fun onStart(disposable: Disposable) {
                        super.onStart(disposable)
                        combineDisposable.addDisposable("getPublishList", disposable)
                        if (isLoadFirstPage) {
                            listAction?.beginRefreshAnimation()
                        } else {
                            listAction?.showLoadingFooter()
                        }
                    }

                    override fun onSucceed(result: PageB<PostItemB>?): Boolean {
                        // On the first page, a null or empty list shows the empty view and hides
                        // the footer. The empty view is sized to the screen content height less
                        // 251dp in pixels. Otherwise the items replace the list.
                        if (isLoadFirstPage) {
                            //首页
                            if (result!!.list == null || result.list!!.isEmpty()) {
                                //全部数据展示完毕
                                listAction?.showEmptyView(mView!!.context.getScreeContentHeight() - mView!!.context.dip2px(251f))
                                //全部数据一页也没有 没有更多隐藏
                                listAction?.showHideFooter()
                            } else {
                                listAction?.showContentView()
                                listAction?.loadFirstPage(result.list)
                                // A short first page means nothing follows. With pageSize 20, a
                                // page of 12 items shows the no-more footer, while exactly 20
                                // keeps the default footer so a next page can be requested.
                                if (result.list!!.size < pageSize) {
                                    listAction?.showNotMoreFooter()
                                } else {
                                    listAction?.showDefaultFooter()
                                }
                            }
                            // Ends the refresh animation in both first-page branches.
                            listAction?.endRefreshAnimation()
                        } else {
                            // For later pages, only a null or empty list ends paging. A non-empty
                            // short page still shows the default footer, so one more request is
                            // needed to reach the no-more footer.
                            if (result!!.list == null || result.list!!.isEmpty()) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.loadNextPage(result.list)
                                listAction?.showDefaultFooter()
                            }
                        }
                        return super.onSucceed(result)
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        // Same test as isLoadFirstPage. A failed first page replaces the content
                        // with the error view, while a failed later page only shows the error
                        // footer and keeps the loaded items.
                        if (index == 1) {
                            listAction?.showErrorView(mView!!.context.getScreeContentHeight() - mView!!.context.dip2px(251f))
                            listAction?.showHideFooter()
                            listAction?.endRefreshAnimation()
                        } else {
                            listAction?.showErrorFooter()
                        }
                        // Returns true instead of deferring to super.onFailure, unlike the header
                        // request below.
                        return true
                    }
                })
    }

    /**
     * 获取他人的发单头部信息
     */
    fun getPublishHeaderData(gid: Int, uid: Int) {
        // Not registered in combineDisposable, so onDestroy does not dispose this subscription.
        RepositoryFactory.remote().account().getUserIndexInfo(gid, uid).subscribe(
            object : OnRequestObserver<UserIndexInfoB>() {
                override fun onSucceed(result: UserIndexInfoB?): Boolean {
                    mView?.refreshHeaderData(result!!)
                    return super.onSucceed(result)
                }


                override fun onFailure(message: String?, code: String): Boolean {
                    // A header failure reuses the list's first-page error handling: error view,
                    // hidden footer and stopped refresh animation.
                    listAction?.showErrorView(mView!!.context.getScreeContentHeight() - mView!!.context.dip2px(251f))
                    listAction?.showHideFooter()
                    listAction?.endRefreshAnimation()
                    return super.onFailure(message, code)
                }
            }
        )
    }

    /**
     * Runs only if this presenter is added as an observer of a lifecycle. It disposes whatever
     * combineDisposable holds.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    /**
     * 进行打赏
     */
    fun submitReward(gid: Int, uid: Int, price: String, onRequestSuccess: () -> Unit) {
        // Returns early when isDisposable reports false for the rewardUser key.
        if (!combineDisposable.isDisposable("rewardUser")) {
            return
        }
        //去需要支付的页面
        val jsonString =  RequestBodyHelper()
                .addRaw("gid", gid)
                .addRaw("forcer", uid)
                .addRaw("fee", price)
                .addRaw("from", 1)
                .addRaw("jisuApp", 1)
                .mRawJson
                ?.toJson()?: ""

        // The reward body carries gid, uid as forcer, the price as fee, and fixed from and jisuApp
        // values of 1. If mRawJson is null, the JSON string is empty. The body goes to the
        // payment-type screen together with the price rather than being sent from here.
        UIHelper.gotoPaymentTypeSelectActivity(
                mView!!,
                PaymentTypeSelectActivity.PaymentType.REWARD_USER,
                price,
                jsonString
        )

        // onRequestSuccess runs right after the payment screen is launched, not after any payment
        // result.
        onRequestSuccess()
    }

    fun getContentProtectData(gid: Int){
        // Only onSucceed is overridden, so failures get OnRequestObserver's default handling.
        RepositoryFactory.remote().circle().getCircleContentProtectData(gid).subscribe(
            object : OnRequestObserver<ContentProtectDataB>(){
                override fun onSucceed(result: ContentProtectDataB?): Boolean {
                    // Returns true rather than the result of super.onSucceed.
                    mView?.setContentProtectData(result!!)
                    return true
                }
            }
        )
    }
}
