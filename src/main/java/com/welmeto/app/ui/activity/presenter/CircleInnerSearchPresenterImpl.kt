/*
 * Backs the in-circle search screen: it fetches the circle's plates, runs a keyword search, and
 * reads and edits search history kept per circle in local storage. Network calls go through
 * OnRequestObserver and hand their results to mView. Only search is tracked in combineDisposable,
 * under the key "search", and onDestroy on ON_DESTROY disposes it. The history methods call the
 * local misc repository directly and do no network work.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import io.reactivex.disposables.Disposable

/**
 *   desc   : 圈内搜索
 */
class CircleInnerSearchPresenterImpl : BasePresenter<CircleInnerSearchActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()
    /**
     * Both list actions are set together by transmit.
     */
    var listActionContent : UniversalListAction<SearchInCircleB.ContentListBean>?=null
    var listActionMember : UniversalListAction<SearchInCircleB.MemeberListBean>?=null
    fun transmit(content: UniversalListAction<SearchInCircleB.ContentListBean>,member: UniversalListAction<SearchInCircleB.MemeberListBean>){
        listActionContent = content
        listActionMember = member
    }

    fun getCirclePlate(gid:Int){
        // Plates whose isCustom equals 0 are dropped before reaching the view, and a null result
        // passes null on.
        RepositoryFactory.remote().circle().getPlate(gid).subscribe(object :OnRequestObserver<ArrayList<PlateB>>(){
            override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                mView?.showCirclePlate(result?.filter { it.isCustom!=0 })
                return true
            }

            // Failures return true without calling the superclass and leave the view unchanged.
            override fun onFailure(message: String?, code: String): Boolean {
                return true
            }
        })
    }



    fun search(gid: Int,search:String){
        // A new search starts only when combineDisposable.isDisposable returns true for "search";
        // otherwise the call is ignored.
        if(combineDisposable.isDisposable("search")){
            RepositoryFactory.remote().circle().searchInCircle(gid, search).subscribe(object :
                OnRequestObserver<SearchInCircleB>(){
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("search",d)
                }
                override fun onSucceed(result: SearchInCircleB?): Boolean {
                    // A null result is not forwarded, so the view keeps its previous results.
                    if(result!=null){
                        mView?.showSearchResult(result)
                    }
                    return true
                }
            })
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    /**
     * History is stored per gid, so each circle has its own list of keywords.
     */
    fun getSearchHistory(gid: Int):ArrayList<String>{
        return RepositoryFactory.local().localMiscRepository().getCircleInnerSearchHistory(gid)
    }

    fun addSearchHistory(gid: Int,keyWord:String){
        RepositoryFactory.local().localMiscRepository().addCircleInnerSearchHistory(gid, keyWord)
    }

    fun deleteSearchHistory(gid: Int,keyWord:String){
        RepositoryFactory.local().localMiscRepository().deleteCircleInnerSearchHistory(gid, keyWord)
    }

    fun clearSearchHistory(gid: Int){
        RepositoryFactory.local().localMiscRepository().clearCircleInnerSearchHistory(gid)
    }
}
