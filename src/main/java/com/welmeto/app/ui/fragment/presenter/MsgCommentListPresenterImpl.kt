/*
 * Tracks unread comment messages for MsgCommentListFragment. getMsgCnt sends the stored last
 * notice time and broadcasts the returned counts over EventBusPro. It also records in
 * haveUnreadMsg whether any replies are unread, asks the view to reload its first page, and wraps
 * the request in refreshLayout's refresh animation. readAllCommentMsg marks all comments read on
 * the server, then reloads the first page and the counts. checkUnreadMsg links the two by calling
 * readAllCommentMsg only while haveUnreadMsg is set.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.bean.message.MsgCommentB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.MsgCommentListFragment

import io.reactivex.disposables.Disposable

class MsgCommentListPresenterImpl: BasePresenter<MsgCommentListFragment>(),
    LifecycleObserver {

    private val combineDisposable: CombineDisposable =
        CombineDisposable()
    var refreshLayout: PullRefreshLayoutImpl? = null
    /**
     * Set only by getMsgCnt: true when the last count had a nonzero replyCnt.
     */
    var haveUnreadMsg = false

    fun getCommentMessageList(pageIndex: Int, pageSize: Int) {
    }

    private fun checkUnreadMsg(result: PageB<MsgCommentB>) {
        result.list?.takeIf { it.isNotEmpty() }?.apply {
            // Only the first list item is checked, and only when the last count reported unread
            // replies.
            if (this[0].readStatus == 1 && haveUnreadMsg) {
                readAllCommentMsg()
            }
        }
    }

    fun readAllCommentMsg() {
        RepositoryFactory.remote().post().readAllCommentMsg(
            RequestBodyHelper().builder()
        ).subscribe(object : OnRequestObserver<BaseB>() {
            override fun onSucceed(result: BaseB?): Boolean {
                mView?.requestFirstPage()
                getMsgCnt()
                return super.onSucceed(result)
            }
        })
    }

    fun getMsgCnt() {
        val lastNoticeTime = RepositoryFactory.local().accountRepository().getLastNoticeTime()
        RepositoryFactory.remote().account().getMessageCnt(lastNoticeTime)
            .subscribe(object: OnRequestObserver<MessageCnt>() {

            override fun onStart(disposable: Disposable) {
                super.onStart(disposable)
                refreshLayout?.beginRefreshAnimation()
            }

            override fun onSucceed(result: MessageCnt?): Boolean {
                EventBusPro.post(result!!)
                // A replyCnt of 0 clears the flag, so a later checkUnreadMsg will not trigger
                // readAllCommentMsg.
                haveUnreadMsg = result.replyCnt != 0
                mView?.requestFirstPage()
                return super.onSucceed(result)
            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout?.endRefreshAnimation()
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
