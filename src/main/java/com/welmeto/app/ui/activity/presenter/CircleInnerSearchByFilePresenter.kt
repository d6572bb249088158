/*
 * Loads search results for a circle page by page and drives a UniversalListAction to show them.
 * search asks the remote circle repository for one page and registers the subscription in
 * combineDisposable under the key "searchMoreContent" once it starts. It then picks the refresh
 * animation, footer, content, empty or error state according to whether the page is the first one.
 * listActionContent must be set from outside before results can appear, because while it is null
 * every UI call is skipped. onDestroy runs on ON_DESTROY and disposes everything held in
 * combineDisposable.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleInnerSearchByFileActivity
import io.reactivex.disposables.Disposable

/**
 *   desc   : 搜帖文件的列表中页面
 */
class CircleInnerSearchByFilePresenter : BasePresenter<CircleInnerSearchByFileActivity>(), LifecycleObserver {


    /**
     * Holds running requests by string key, so search can check and register its subscription
     * under one name and onDestroy can dispose it.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * Set by the owner, and every list update goes through ?. so nothing is drawn while it is
     * null.
     */
    var listActionContent : UniversalListAction<SearchInCircleB.ContentListBean>?=null


    /**
     * 更多的
     */
    fun search(gid: Int, index: Int, pageSize: Int) {
        // A new request starts only when combineDisposable.isDisposable returns true for this key;
        // otherwise the call does nothing.
        if (combineDisposable.isDisposable("searchMoreContent")) {
            // Index 1 is treated as the first page and replaces the list, while any other index
            // appends to it.
            val isFirstPage = index==1
            RepositoryFactory.remote().circle().searchPostByFile(gid,1,index,pageSize)
                .subscribe(object : OnRequestObserver<PageB<SearchInCircleB.ContentListBean>>() {
                    override fun onStart(d: Disposable) {
                        super.onStart(d)
                        combineDisposable.addDisposable("searchMoreContent", d)
                        listActionContent?.showContentView()
                        if(isFirstPage){
                            listActionContent?.beginRefreshAnimation()
                        }else{
                            listActionContent?.showLoadingFooter()
                        }

                    }

                    override fun onSucceed(result: PageB<SearchInCircleB.ContentListBean>?): Boolean {
                        if(isFirstPage){
                           if(result!!.list!=null && result.list!!.isNotEmpty()){
                                listActionContent?.loadFirstPage(result.list)
                                // A short first page means there is nothing more to load: with
                                // pageSize 20, 12 items show the no-more footer, while exactly 20
                                // keep the default footer.
                                if(result.list!!.size<pageSize){
                                    listActionContent?.showNotMoreFooter()
                                }else{
                                    listActionContent?.showDefaultFooter()
                                }
                           }else{
                                listActionContent?.showHideFooter()
                                listActionContent?.showEmptyView()
                            }
                            listActionContent?.endRefreshAnimation()
                        }else{
                            // Later pages are not compared with pageSize: any non-empty page shows
                            // the default footer, and only an empty page shows the no-more footer.
                            if(result!!.list!=null && result.list!!.isNotEmpty()){
                                listActionContent?.loadNextPage(result.list)
                                listActionContent?.showDefaultFooter()
                            }else{
                                //暂无更多了
                                listActionContent?.showNotMoreFooter()
                            }
                        }
                        return super.onSucceed(result)
                    }

                    // A first-page failure replaces the list with the error view and stops the
                    // refresh animation, and every failure hides the footer.
                    override fun onFailure(message: String?, code: String): Boolean {
                        if(isFirstPage){
                            listActionContent?.showErrorView()
                            listActionContent?.endRefreshAnimation()
                        }
                        listActionContent?.showHideFooter()
                        return super.onFailure(message, code)
                    }
                })
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
