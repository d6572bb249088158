/*
 * Uploads the images chosen for circle verification through UploadHelper and passes each uploaded
 * image back to CreateCircleAuthActivity.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CreateCircleAuthActivity
import com.welmeto.app.utils.UploadHelper

class CreateCircleAuthPresenter:BasePresenter<CreateCircleAuthActivity>(){

    /**
     * 上传圈子认证图片
     * @param filePaths 圈子认证图片地址集合
     */
    fun uploadImages(filePaths: MutableList<String>) {
        // An empty list returns at once, without creating an UploadHelper.
        if(filePaths.isEmpty()) return
        UploadHelper(mView = this.mView!!).uploadPublishImage(filePaths as ArrayList<String>, object : UploadHelper.UploadListener{
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                // Passes url, the local filePath and showUrl in the order that loadUpdateImage
                // takes them.
                mView?.loadUpdateImage(url, filePath, showUrl)
            }
        })
    }
}
