/*
 * Loads time-filtered post search results for a circle page by page, drives a RecyclerDelegate
 * with them, and separately fetches the circle's content-protection data for the view.
 * getPublishList gates its request on combineDisposable under the key "getPublishList" and
 * registers the subscription in onStart. On success it fills or appends to the list and sets the
 * footer state, and on the first page it also passes the total count to the view header.
 * First-page empty and error views are sized from the screen content height minus 251dp, read
 * through mView's context. onDestroy, bound to ON_DESTROY, disposes the requests held in
 * combineDisposable.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleInnerSearchByTimeResultActivity
import io.reactivex.disposables.Disposable

/**
 *   desc   : 按时间搜帖结果
 */
class CircleInnerSearchByTimeResultPresenter : BasePresenter<CircleInnerSearchByTimeResultActivity>(), LifecycleObserver {


    /**
     * Keyed store of running requests: getPublishList registers under "getPublishList" and
     * onDestroy disposes everything in it.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * Assigned from outside, and while it is null every list update is skipped.
     */
    var listAction : RecyclerDelegate<String, PostItemB>?=null

    fun getPublishList(index: Int, pageSize: Int, gid: Int, startTime :String, endTime :String, onlyMaster:Int, isGood:Int) {
        // The request starts only when combineDisposable.isDisposable returns true for this key.
        if (combineDisposable.isDisposable("getPublishList")) {
            val isFirstPage = index==1
            RepositoryFactory.remote().circle().searchInCircleByTime(gid,startTime,endTime,onlyMaster,isGood,index,pageSize)
                .subscribe(object : OnRequestObserver<PageB<PostItemB>>() {
                    override fun onStart(d: Disposable) {
                        super.onStart(d)
                        combineDisposable.addDisposable("getPublishList", d)
                        // The first page starts the pull-to-refresh animation, while later pages
                        // show a loading footer instead.
                        if(isFirstPage){
                            listAction?.beginRefreshAnimation()
                        }else{
                            listAction?.showLoadingFooter()
                        }

                    }
                    override fun onSucceed(result: PageB<PostItemB>?): Boolean {
                        if(isFirstPage){
                           if(result!!.list!=null && result.list!!.isNotEmpty()){
                                listAction?.showContentView()
                                listAction?.loadFirstPage(result.list)
                                // A first page shorter than pageSize ends paging: with pageSize 20
                                // and 7 posts the no-more footer appears, and with 20 posts the
                                // default footer stays.
                                if(result.list!!.size<pageSize){
                                    listAction?.showNotMoreFooter()
                                }else{
                                    listAction?.showDefaultFooter()
                                }

                               // The header gets page.total_count as text, and only when the first
                               // page has items.
                               mView?.setHeaderData(result.page?.total_count.toString())

                           }else{
                               // mView must be non-null here because its context is read with !!.
                               // The empty view gets the screen content height less 251dp
                               // converted to pixels.
                               listAction?.showEmptyView(getScreeContentHeight(mView!!.context) - dip2px(mView!!.context,251f))
                               listAction?.showHideFooter()
                            }
                            listAction?.endRefreshAnimation()
                        }else{
                            // Pages after the first ignore pageSize: any items keep the default
                            // footer, and an empty page shows the no-more footer.
                            if(result!!.list!=null && result.list!!.isNotEmpty()){
                                listAction?.loadNextPage(result.list)
                                listAction?.showDefaultFooter()
                            }else{
                                //暂无更多了
                                listAction?.showNotMoreFooter()
                            }
                        }
                        return super.onSucceed(result)
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        // Same test as isFirstPage. A first-page failure shows a sized error view,
                        // hides the footer and stops refreshing, while a later-page failure keeps
                        // the list and shows an error footer.
                        if(index==1){
                            listAction?.showErrorView(getScreeContentHeight(mView!!.context) - dip2px(mView!!.context,251f))
                            listAction?.showHideFooter()
                            listAction?.endRefreshAnimation()
                        }else{
                            listAction?.showErrorFooter()
                        }
                        return super.onFailure(message, code)
                    }
                })
        }
    }

    /**
     * Fetches protection data for gid and hands it to the view. The request is neither checked
     * against nor registered in combineDisposable, and onSucceed returns true without calling the
     * superclass.
     */
    fun getContentProtectData(gid:Int){
        RepositoryFactory.remote().circle().getCircleContentProtectData(gid).subscribe(object :OnRequestObserver<ContentProtectDataB>(){
            override fun onSucceed(result: ContentProtectDataB?): Boolean {
                mView?.getContentProtectData(result!!)
                return true
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
