/*
 * Loads the paged list of comment messages and can mark them all as read. getCommentMessageList
 * treats pageNow 1 as a refresh and any other page as an append. Through listAction it drives the
 * refresh animation, the empty and error views and the footer state. The list request is stored
 * under its key in combineDisposable, which is disposed at ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.message.MsgCommentB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CommentMsgListActivity

import io.reactivex.disposables.Disposable

import com.pelvovel.universalib.standard.BaseB

class CommentMsgListPresenter:BasePresenter<CommentMsgListActivity>(),LifecycleObserver{

    var listAction : UniversalListAction<MsgCommentB>? = null
    private val combineDisposable = CombineDisposable()

    /**
     * 得到评论消息列表
     */
    fun getCommentMessageList(pageNow: Int, pageSize: Int) {
        // Returns early unless isDisposable reports true for this key, so every page request
        // passes this check.
        if(!combineDisposable.isDisposable("getCommentMessageList")) return
        val isFirstPage = pageNow == 1
        RepositoryFactory.remote().post().getCommentMessageList(pageNow,pageSize).subscribe(object :
            OnRequestObserver<PageB<MsgCommentB>>(){
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getCommentMessageList",d)
                // The first page shows the refresh animation; later pages show the loading footer
                // instead.
                if(isFirstPage) listAction?.beginRefreshAnimation() else listAction?.showLoadingFooter()
            }

            override fun onSucceed(dataResult: PageB<MsgCommentB>?): Boolean {
                if(isFirstPage){
                    if(dataResult!!.list.isNullOrEmpty()){
                        // The view height is the screen content height minus mView.dip2px(222f);
                        // with 1800 px of content and 666 px from dip2px, that is 1134 px.
                        listAction?.showEmptyView(getScreeContentHeight(mView!!)-mView!!.dip2px(222f))
                        listAction?.showHideFooter()
                    }else{
                        listAction?.showContentView()
                        listAction?.loadFirstPage(dataResult.list)
                        // A short first page ends paging: with pageSize 20, 15 items show the
                        // no-more footer, while 20 items keep the default footer.
                        if(dataResult.list!!.size< pageSize){
                            listAction?.showNotMoreFooter()
                        }else {
                            listAction?.showDefaultFooter()
                        }
                    }
                    listAction?.endRefreshAnimation()
                }else{
                    // An empty later page appends nothing and shows the no-more footer.
                    if(dataResult!!.list.isNullOrEmpty()){
                        listAction?.showNotMoreFooter()
                    }else{
                        listAction?.loadNextPage(dataResult.list)
                        listAction?.showDefaultFooter()
                    }
                }
                return super.onSucceed(dataResult)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // Matches isFirstPage: a failed first page is replaced by the error view, while a
                // failed later page only shows the error footer and keeps the loaded items.
                if(pageNow == 1 ){
                    listAction?.showErrorView(getScreeContentHeight(mView!!)-mView!!.dip2px(222f))
                    listAction?.showHideFooter()
                    listAction?.endRefreshAnimation()
                }else{
                    listAction?.showErrorFooter()
                }
                return super.onFailure(message, code)
            }
        })
    }

    /**
     * 评论消息全部标记为已读
     */
    fun readAllCommentMsgMsg(){
        // Sends an empty body; the observer overrides nothing, so the screen is not updated here.
        val requestBody = RequestBodyHelper().builder()
        RepositoryFactory.remote().post().readAllCommentMsg(requestBody)
            .subscribe(object : OnRequestObserver<BaseB>(){})
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner : LifecycleOwner){
        combineDisposable.dispose()
    }
}
