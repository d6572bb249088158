/*
 * Drives the comment detail screen: it fetches circle info and one comment with its replies, sends
 * like and delete requests, and passes each result to the CommentDetailActivity in mView. Replies
 * are shown through listAction, which the caller sets before making requests. The refresh
 * animation starts and ends with the detail request. Disposables for the detail and like requests
 * are kept under string keys in combineDisposable, which is disposed when the lifecycle owner
 * reaches ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CommentDetailActivity

import io.reactivex.disposables.Disposable

class CommentDetailPresenter:BasePresenter<CommentDetailActivity>(),LifecycleObserver{

    /**
     * List controller for the replies; while it is null, the safe calls skip every list and
     * animation update.
     */
    var listAction : UniversalListAction<CommentItemB.SubComListBean>?=null
    /**
     * Keyed store of request disposables, shared by getCommentDetail and likeComment and disposed
     * in onDestroy.
     */
    private val combineDisposable= CombineDisposable()

    /**
     * 得到圈子信息*/
    fun getCircleInfo(gId : Int){
        RepositoryFactory.remote().circle().getCircleInfo(gId)
            .subscribe(object : OnRequestObserver<CircleInfoB>(){
                override fun onSucceed(result: CircleInfoB?): Boolean {
                    mView?.loadCircleInfo(result!!)
                    return super.onSucceed(result)
                }

                override fun onFail(message: String?) {
                    super.onFail(message)
                    // A failed circle info request also stops the list refresh animation.
                    listAction?.endRefreshAnimation()
                }
            })
    }



    /**
     * 获取评论详情*/
    fun getCommentDetail(gid: Int, cid:Int, commentId:Int, updateItem : Boolean = false, needScrollToBottom : Boolean = false){
        RepositoryFactory.remote().post().getReplyDetail(gid, cid, commentId)
            .subscribe(object : OnRequestObserver<CommentItemB>(){
                override fun onStart(d: Disposable) {
                    combineDisposable.addDisposable("getCommentDetail", d)
                    // With updateItem true the reload is quiet: neither this begin nor the end in
                    // onFinish runs, so no refresh spinner shows.
                    if(!updateItem) listAction?.beginRefreshAnimation()
                }

                override fun onSucceed(result: CommentItemB?): Boolean {
                    // A comId of 0 means the comment is missing, so the not found view is shown
                    // instead of filling the list and header.
                    if(result?.comId==0){
                        mView?.showNotFoundView()
                    }else{
                        listAction?.loadFirstPage(result!!.subComList,false)
                        mView?.setHeaderData(result!!)
                        mView?.scrollToCommon()
                        // Runs only after the list and header are filled, and only when the caller
                        // asked for it.
                        if(needScrollToBottom) mView?.scrollToBottom()
                    }
                    return super.onSucceed(result)
                }

                override fun onFinish() {
                    if(!updateItem) listAction?.endRefreshAnimation()
                }
            })
    }

    /**
     * 点赞评论 comId  status1点赞 0取消点赞*/
    fun likeComment(gId:Int, aid:Int, comId:Int, like :Boolean, position : Int){
        // Returns early unless isDisposable reports true for the "likeComment" key.
        if(!combineDisposable.isDisposable("likeComment")) return
        // Status is sent as a string, "1" to like and "0" to unlike; like = false sends status
        // "0".
        val requestBody =RequestBodyHelper().addRaw("comId",comId).addRaw("status",if(like) "1" else "0").builder()
        RepositoryFactory.remote().post().likeOrNotComment(requestBody)
            .subscribe(object : OnRequestObserver<BaseB>(){
                override fun onStart(d: Disposable) {
                    combineDisposable.addDisposable("likeComment",d)
                }

                override fun onSucceed(result: BaseB?): Boolean {
                    // The like state at position changes in the view only after the server accepts
                    // the request.
                    mView?.refreshLikeState(position,like)
                    return true
                }
            })
    }

    /**
     * 删除评论*/
    fun deleteComment(targetComid: Int, position: Int) {
        val requestBody=RequestBodyHelper().addRaw("comId",targetComid).builder()
        RepositoryFactory.remote().post().deleteComment(requestBody)
            .subscribe(object : OnRequestObserver<BaseB>(){
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.deleteComment(position)
                    return super.onSucceed(result)
                }
            })
    }


    /**
     * Called at ON_DESTROY of the observed owner; disposes the keyed request store.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner : LifecycleOwner){
        combineDisposable.dispose()
    }
}
