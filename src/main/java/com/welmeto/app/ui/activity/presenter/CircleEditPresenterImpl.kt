/*
 * Presenter for the circle editing screen: it submits changed circle fields and uploads new avatar
 * or cover images. editCircle builds a form-style request body from a CircleInfoB, posts it to the
 * remote circle repository, and on success hands the same CircleInfoB back to CircleEditActivity.
 * uploadImage uploads one file through UploadHelper and routes the returned URL to the avatar or
 * cover setter by type. The presenter disposes its CombineDisposable on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleEditActivity
import com.welmeto.app.utils.UploadHelper

/**
 * 编辑圈子Presenter
 */
class CircleEditPresenterImpl : BasePresenter<CircleEditActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()

    /**
     * 编辑圈子
     */
    fun editCircle(circleInfo: CircleInfoB, btnNextStep: PrimaryButtonView) {
        // Only gid, name, headerUrl, color and intro are added, one key at a time, unlike
        // creation, which sends one JSON body. The intro key is left out entirely when the intro
        // is null or empty, rather than sent blank. builder() turns the added pairs into the
        // request body.
        val helper = RequestBodyHelper().run {
            addRaw("gid", circleInfo.gid)
            addRaw("name", circleInfo.name)
            addRaw("headerUrl", circleInfo.headerUrl)
            addRaw("color", circleInfo.color)
            if (!TextUtils.isEmpty(circleInfo.intro)) {
                addRaw("intro", circleInfo.intro)
            }
            builder()
        }
        RepositoryFactory.run {
            remote().circle().editCircle(helper).subscribe(object : OnRequestObserver<BaseB>(btnNextStep) {
                override fun onSucceed(result: BaseB?): Boolean {
                    // The view gets the caller's local circleInfo, not data from the server. The
                    // BaseB result is only passed on to super.
                    mView?.editSuccess(circleInfo)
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
                    // Type 0 changes the avatar, and any other value changes the cover, using url
                    // rather than showUrl.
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
