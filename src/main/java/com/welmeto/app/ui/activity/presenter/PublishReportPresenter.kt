/*
 * Backs the report screen by uploading images and submitting a report. Each uploaded image is
 * reported back to the view. The report is built from the ids, type, reason text and uploaded
 * picture list, and sent to the misc repository. No subscriptions are tracked here, so nothing is
 * disposed when the screen goes away.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.request.ReportRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PublishReportActivity
import com.welmeto.app.utils.UploadHelper

class PublishReportPresenter : BasePresenter<PublishReportActivity>() {
    /**
     * 多图上传
     */
    fun uploadImages(filePaths: List<String>) {
        // An empty list returns early. A non-empty list must be an ArrayList because of the cast
        // below.
        if (filePaths.isEmpty()) {
            return
        }
        UploadHelper(mView = mView!!).uploadPrivateImage(filePaths as ArrayList<String>, object : UploadHelper.UploadListener {
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                // Forwards url, filePath then showUrl, a different order from the callback's
                // parameters.
                mView?.loadUpdateImage(url, filePath, showUrl)
            }
        })
    }

    fun submit(gid: Int, cid: Int, type: Int, textStr: String, uploadPicList: ArrayList<String>, tvConfirm: PrimaryButtonView) {
        // The numeric ids and the type are sent as strings.
        val b = ReportRequestB().apply {
            this.gid = gid.toString()
            this.cid = cid.toString()
            this.type = type.toString()
            this.reason = textStr
            // content is "0" when cid is -1, meaning the report targets a circle, and "1" for a
            // post. For example, gid 5 with cid -1 gives content "0".
            this.content = if (cid == -1) "0" else "1"//0 举报圈子 1 帖子
            this.picList = uploadPicList
        }
        val body = RequestBodyHelper().builder(b.toJson())
        RepositoryFactory.remote().misc().report(body).subscribe(
                object : OnRequestObserver<BaseB>(tvConfirm) {
                    override fun onSucceed(result: BaseB?): Boolean {
                        mView?.submitSuccess()
                        return super.onSucceed(result)
                    }
                }
        )
    }
}
