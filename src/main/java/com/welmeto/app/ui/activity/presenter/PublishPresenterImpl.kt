/*
 * Backs the screen for publishing and editing a post. It sends new or edited posts, routes paid
 * posts to the payment-type screen, fetches ask prices and the original post for editing, and
 * uploads images. Each request body comes from serializing a request bean through
 * RequestBodyHelper and is subscribed with an OnRequestObserver given the view. Results return to
 * mView through its callbacks. Only publish registers its subscription in combineDisposable, under
 * the publish key that publish4Pay also checks, and the ON_DESTROY handler disposes it.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.circle.CashAskPriceB
import com.pelvovel.repository.bean.post.EditPostOringinB
import com.pelvovel.repository.bean.request.EditPostRequestB
import com.pelvovel.repository.bean.request.PublishRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.PublishActivity
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.UploadHelper
import io.reactivex.disposables.Disposable

class PublishPresenterImpl : BasePresenter<PublishActivity>(), LifecycleObserver {

    /**
     * Holds subscriptions keyed by name and is disposed in onDestroy.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * 发单的网络请求
     */
    fun publish(request: PublishRequestB) {
        // Skips the call unless isDisposable returns true for the publish key, which onStart fills
        // with this subscription.
        if (!combineDisposable.isDisposable("publish")) {
            return
        }

        val body = RequestBodyHelper().builder(request.toJson())
        RepositoryFactory.remote().post().publish(body).subscribe(
                object : OnRequestObserver<String>(mView) {
                    override fun onStart(disposable: Disposable) {
                        super.onStart(disposable)
                        combineDisposable.addDisposable("publish", disposable)
                    }

                    override fun onSucceed(result: String?): Boolean {
                        // The result string goes back with the plate id, or with -1 when
                        // request.plateId is null.
                        mView?.jumpBack(result!!, request.plateId ?: -1)
                        return true
                    }
                }

        )
    }

    /**
     * 支付加发单
     */
    fun publish4Pay(request: PublishRequestB) {
        // Checks the same publish key as publish(), so it is skipped under the same condition. No
        // network call is made here.
        if (!combineDisposable.isDisposable("publish")) {
            return
        }
        // The payment screen gets the fee as text and the whole request serialized to JSON.
        UIHelper.gotoPaymentTypeSelectActivity(
                mView!!,
                PaymentTypeSelectActivity.PaymentType.PAY_PUBLISH,
                request.fee.toString(),
                request.toJson()
        )
    }

    /**
     * 编辑帖子
     */
    fun edit(request: EditPostRequestB) {
        if (!combineDisposable.isDisposable("edit")) {
            return
        }
        // Built the same way as the publish body, from the edit request's JSON.
        val body = RequestBodyHelper().builder(request.toJson())
        RepositoryFactory.remote().post().editPost(body).subscribe(
                object : OnRequestObserver<String>(mView) {
                    override fun onSucceed(result: String?): Boolean {
                        // jumpBack is called here without a plate id.
                        mView?.jumpBack(result!!)
                        return true
                    }
                }
        )

    }

    /**
     * 获取问答价格列表
     * @param gid 圈子id
     * @param toUid 用户id
     */
    fun getPriceList(gid: Int, toUid: Int) {
        RepositoryFactory.remote().post().getCircleCashAskPrice(gid, toUid).subscribe(
                object : OnRequestObserver<CashAskPriceB>(mView) {
                    override fun onSucceed(result: CashAskPriceB?): Boolean {
                        // Each price amount becomes a whole-number string through toInt(), in list
                        // order, to fill the dialog's choices.
                        val list = ArrayList<String>()
                        result!!.list!!.forEach {
                            list.add(it.amount.toInt().toString())
                        }
                        // Also passes, from the same response, whether the user receives questions
                        // and the free-count limit.
                        mView?.showAskChooseDialog(
                                list,
                                result.forcerReceiveQuestion,
                                result.freeCntLimit
                        )

                        return true
                    }
                }
        )

    }

    /**
     * 获取原始帖子内容
     */
    fun getOriginPost(gid: Int, cid: Int) {
        RepositoryFactory.remote().post().getOriginPostDetail(gid, cid).subscribe(
                object : OnRequestObserver<EditPostOringinB>(mView) {

                    override fun onSucceed(result: EditPostOringinB?): Boolean {
                        mView?.setOriginPostData(result!!)
                        return true
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        // If the original post cannot be loaded, the screen closes and then the
                        // default failure handling runs.
                        mView?.finishActivity()
                        return super.onFailure(message, code)
                    }
                }
        )
    }

    /**
     * 多图上传
     */
    fun uploadImages(filePaths: List<String>) {
        // An empty list returns early without creating an UploadHelper.
        if (filePaths.isEmpty()) {
            return
        }
        // The list is cast to ArrayList, so callers must pass one. Each uploaded file reports
        // through singleUploadSuccess. The view then gets url, filePath and showUrl, in a
        // different order from the callback's parameters.
        UploadHelper(mView = mView!!).uploadPrivateImage(filePaths as ArrayList<String>, object : UploadHelper.UploadListener {
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                mView?.loadUpdateImage(url, filePath, showUrl)
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        // Disposes the tracked publish subscription when the observed lifecycle is destroyed.
        combineDisposable.dispose()
    }
}
