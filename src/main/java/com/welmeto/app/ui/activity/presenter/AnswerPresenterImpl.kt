/*
 * Handles a post's answer screen: it loads the post, submits text or voice answers and ignores a
 * question, reporting each result to AnswerActivity through mView. A voice answer goes through
 * uploadVoice, which uploads the file first and then calls answer with the uploaded URL, an empty
 * reply and no pictures. answer rejects input that has neither text nor sound, fills an
 * AnswerRequestB, serializes it to JSON and posts it. As a LifecycleObserver it disposes
 * combineDisposable on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.request.AnswerRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.AnswerActivity
import com.welmeto.app.utils.UploadHelper
import java.io.File

/**
 * 回答问题
 */
class AnswerPresenterImpl : BasePresenter<AnswerActivity>(), LifecycleObserver {

    private val combineDisposable: CombineDisposable = CombineDisposable()


    /**
     * Any failure, whatever its code, sends the user to the join page instead of showing an error.
     */
    fun getPostInfo(cid: Int, gid: Int) {
        RepositoryFactory.remote().post().getPostDetail(cid, gid)
            .subscribe(object : OnRequestObserver<PostItemB?>() {
                override fun onSucceed(result: PostItemB?): Boolean {
                    // A success with a null body is shown as an invalid post.
                    result?.let { mView?.loadPostInfo(it) } ?: mView?.showToastFail("无效的帖子")
                    return true
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.jumpToJoinPage()
                    return true
                }
            })
    }

    fun uploadVoice(cid: Int, gid: Int, voiceFile: File, openReward: Boolean) {
        // The answer is only sent from singleUploadSuccess, so nothing is posted unless the upload
        // reports success. openReward is passed through unchanged.
        UploadHelper(mView as BaseView).uploadVoice(voiceFile.path, object : UploadHelper.UploadListener {
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                answer(cid, gid, "", url, openReward, ArrayList())
            }
        })
    }

    fun answer(
        cid: Int, gid: Int, reply: String, soundUrl: String, openReward: Boolean,
        picUrlList: ArrayList<String>
    ) {
        // Text or sound alone is enough. For example, reply "" with soundUrl "" shows the toast
        // and sends nothing, while reply "ok" with soundUrl "" is sent with isSound "0".
        if (TextUtils.isEmpty(reply) && soundUrl.isEmpty()) {
            mView?.showToastFail("写下您的回答")
            return
        }

        val request = AnswerRequestB()
        request.cid = cid
        request.gid = gid
        request.reply = reply
        // The server flags are strings derived here: "1" when a sound URL exists or the reward is
        // open, otherwise "0".
        request.isSound = if (soundUrl.isEmpty()) "0" else "1"
        request.soundUrl = soundUrl
        request.openReward = if (openReward) "1" else "0"
        // picList is set only for a non-empty list, so a text-only or voice answer leaves that
        // field at its default.
        if (picUrlList.isNotEmpty()) {
            val list = ArrayList<String>()
            list.addAll(picUrlList)
            request.picList = picUrlList
        }

        val body = RequestBodyHelper().builder(request.toJson())
        RepositoryFactory.remote().post().answer(body)
            .subscribe(object : OnRequestObserver<BaseB?>(mView) {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.answerSuccess()
                    return super.onSucceed(result)
                }
            })
    }

    fun ignoreAsk(cid: Int) {
        // The body carries only the cid field.
        val body = RequestBodyHelper().addRaw("cid", cid).builder()
        RepositoryFactory.remote().post().ignoreAsk(body)
            .subscribe(object : OnRequestObserver<String?>(mView) {
                override fun onSucceed(result: String?): Boolean {
                    mView?.ignoreSuccess()
                    return super.onSucceed(result)
                }
            })
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
