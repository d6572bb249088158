/*
 * Presenter for the circle creation screen: it sends a filled-in creation request to the remote
 * circle repository and uploads avatar or cover images. createCircle serializes the request to
 * JSON, posts it, and on success tells the CircleCreationEditActivity to open the new circle's
 * detail page. uploadImage uploads one file through UploadHelper and passes the returned URL to
 * the view's avatar or cover setter. As a lifecycle observer, it disposes its CombineDisposable
 * when the owner is destroyed.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleCreationEditActivity
import com.welmeto.app.utils.UploadHelper

/**
 * 创建圈子Presenter
 */
class CircleCreationEditPresenterImpl : BasePresenter<CircleCreationEditActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()

    /**
     * 创建圈子
     */
    fun createCircle(request: CircleCreationRequestB, btnNextStep: PrimaryButtonView) {
        // The whole request object goes out as one JSON body built from toJson().
        val requestBody = RequestBodyHelper().builder(request.toJson())
        RepositoryFactory.run {
            remote().circle().saveCircle(requestBody).subscribe(object : OnRequestObserver<String>(btnNextStep) {
                override fun onSucceed(result: String?): Boolean {
                    // The server's string result is read as the new circle's id, e.g. "42" becomes
                    // 42. A null result throws at result!!, and a non-numeric string throws
                    // NumberFormatException from toInt().
                    mView?.jumpToCircleDetailPage(result!!.toInt())
                    return super.onSucceed(result)
                }
            })
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param filePath 文件路径
     */
    fun uploadImage(filePath: String, type: Int) {
        // type 0：头像 1：封面
        UploadHelper(mView as BaseView).uploadPublishImage(
            arrayListOf(filePath), object : UploadHelper.UploadListener {
                override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                    // Only type 0 changes the avatar; 1 and any other value change the cover. The
                    // view receives url, not showUrl.
                    if (type == 0) {
                        // 更改头像
                        mView?.changeCircleAvatar(url)
                    } else {
                        // 更改封面
                        mView?.changeCircleCover(url)
                    }
                }
            })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
