/*
 * Loads a circle's members page by page, either the full list or a search, and changes a member's
 * standing in the circle through remote calls. List results drive the RecyclerDelegate given to
 * transmitListDelegator: the refresh animation, footers, and the empty and error views. Each
 * standing change edits the passed CircleMemberB only after the server succeeds, then asks the
 * view to redraw that row. The "AddPermanentUser" variants send a second request, to set the
 * permanent flag, only after the first one succeeds. Only getMemberList's subscription is kept in
 * combineDisposable, which is disposed when the lifecycle reaches ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.CircleMemberListB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.CircleMemberActivity
import io.reactivex.disposables.Disposable

class CircleMemberPresenterImpl : BasePresenter<CircleMemberActivity>(), LifecycleObserver {

    /**
     * Keyed holder for request subscriptions; getMemberList registers under "getMemberList" and
     * also checks that key before starting.
     */
    private val combineDisposable = CombineDisposable()
    /**
     * Stays null until transmitListDelegator is called; every list callback uses a safe call, so
     * results arriving before then change no list UI.
     */
    private var listAction:RecyclerDelegate<Pair<Int,Int>,CircleMemberB> ? =null

    fun transmitListDelegator(listDelegate:RecyclerDelegate<Pair<Int,Int>,CircleMemberB>){
        this.listAction = listDelegate
    }

    /**
     * An index of 1 marks the first page. A null role is passed unchanged to the repository call.
     */
    fun getMemberList(gid: Int, index: Int, pageSize: Int, role:Int ?= null){
        // Returns without a request when isDisposable gives false for the same key that onStart
        // registers below.
        if (!combineDisposable.isDisposable("getMemberList")) return
        // Captured once so the callbacks below pick the first-page or next-page branch for this
        // request.
        val isFirstPage = index == 1
        RepositoryFactory.remote().circle().getMemberList(gid, index, pageSize, role).subscribe(object : OnRequestObserver<CircleMemberListB>(){

            override fun onStart(disposable: Disposable) {
                super.onStart(disposable)
                // Registering here is what lets the key check at the top and onDestroy reach this
                // request.
                combineDisposable.addDisposable("getMemberList", disposable)

                //清理异常界面
                listAction?.showContentView()

                // The first page uses the pull-to-refresh animation; later pages show a loading
                // footer instead.
                if (isFirstPage){
                    listAction?.beginRefreshAnimation()
                }
                else{
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: CircleMemberListB?): Boolean {
                if (isFirstPage){
                    if (result!=null ){
                        // Both a null and an empty list take the empty branch.
                        if (result.list !=null && result.list!!.isNotEmpty()){
                            listAction?.loadFirstPage(result.list)

                            if (result.list!!.size < pageSize) listAction?.showNotMoreFooter() else listAction?.showDefaultFooter()
                            // The two counts are passed to the view only when the first page has
                            // members.
                            mView?.setUnverifyCnt(result.blackCnt, result.noRenewalsCnt)
                        }
                        else{
                            listAction?.showHideFooter()
                            //显示数据为空界面
                            listAction?.showEmptyView()
                        }
                    }
                    else{
                        throw NullPointerException()
                    }

                    // Runs for both empty and non-empty first pages, ending the animation started
                    // in onStart.
                    listAction?.endRefreshAnimation()
                }
                else{
                    // A later page changes no empty view. It only appends rows through
                    // loadNextPage or switches the footer.
                    if (result!=null){
                        if (result.list !=null && result.list!!.isNotEmpty()){
                            listAction?.loadNextPage(result.list)
                            listAction?.showDefaultFooter()
                        }
                        else{
                            listAction?.showNotMoreFooter()
                        }
                    }
                    else{
                        throw NullPointerException()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // Same test as isFirstPage. A failed first page swaps the list for the error view,
                // while a failed later page keeps the rows and shows an error footer.
                if (index==1){
                    listAction?.showErrorView()
                    listAction?.showHideFooter()

                    listAction?.endRefreshAnimation()
                }
                else{
                    listAction?.showErrorFooter()
                }
                return super.onFailure(message, code)
            }

        })
    }

    /**
     * Same paging flow as getMemberList, with three differences: no key check, no registration in
     * combineDisposable, and no counts sent to the view. Overlapping searches are not filtered
     * here.
     */
    fun searchList(gid: Int, search:String, index: Int, pageSize: Int){
        val isFirstPage = index == 1
        RepositoryFactory.remote().circle().search(gid, search, index, pageSize).subscribe(object : OnRequestObserver<PageB<CircleMemberB>>(){

            override fun onStart(disposable: Disposable) {
                super.onStart(disposable)
                listAction?.showContentView()

                if (isFirstPage){
                    listAction?.beginRefreshAnimation()
                }
                else{
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: PageB<CircleMemberB>?): Boolean {
                if (isFirstPage){
                    if (result!=null ){
                        if (result.list !=null && result.list!!.isNotEmpty()){
                            listAction?.loadFirstPage(result.list)

                            if (result.list!!.size < pageSize) listAction?.showNotMoreFooter() else listAction?.showDefaultFooter()
                        }
                        else{
                            listAction?.showHideFooter()
                            //显示数据为空界面
                            listAction?.showEmptyView()
                        }
                    }
                    else{
                        throw NullPointerException()
                    }

                    listAction?.endRefreshAnimation()
                }
                else{
                    if (result!=null){
                        if (result.list !=null && result.list!!.isNotEmpty()){
                            listAction?.loadNextPage(result.list)
                            listAction?.showDefaultFooter()
                        }
                        else{
                            listAction?.showNotMoreFooter()
                        }
                    }
                    else{
                        throw NullPointerException()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                if (index==1){
                    listAction?.showHideFooter()
                    listAction?.showErrorView()

                    listAction?.endRefreshAnimation()
                }
                else{
                    // A failed later page falls back to the default footer, not the error footer
                    // used by getMemberList.
                    listAction?.showDefaultFooter()
                }
                return super.onFailure(message, code)
            }

        })
    }

    fun addMgt(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        // Status 1 means add and 0 means cancel; it is sent as the "add" field.
        modifyMgt(circleInfo,member,1,position)
    }
    fun cancelMgt(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyMgt(circleInfo,member,0,position)
    }
    fun cancelMgtAddPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyMgt(circleInfo,member,0,position, true)
    }
    /**
     * Sends id, uid and add. On success, member.role becomes 1 when adding and 3 when cancelling.
     * No failure handler is overridden, so on failure the member and row stay as they were.
     */
    private fun modifyMgt(circleInfo: CircleInfoB, member: CircleMemberB, status: Int, position: Int, setPermanent:Boolean =false){
        val body = RequestBodyHelper().addRaw("id",circleInfo.gid).addRaw("uid",member.uid).addRaw("add",status).builder()
        RepositoryFactory.remote().circle().modifyMgt(body).subscribe(object : OnRequestObserver<BaseB>(){
            override fun onSucceed(result: BaseB?): Boolean {
                member.role = if (status==1) 1 else 3
                mView?.refreshItem(member, position)

                // Chained inside onSucceed so the permanent flag is only set once the role change
                // has gone through.
                if (setPermanent) addPermanentUser(circleInfo, member, position)
                return super.onSucceed(result)
            }
        })
    }

    fun addUnionHost(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyUnionHost(circleInfo,member,1,position)
    }
    fun cancelUnionHost(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyUnionHost(circleInfo,member,0,position)
    }
    fun cancelUnionHostAddPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyUnionHost(circleInfo,member,0,position, true)
    }
    /**
     * Same body and flow as modifyMgt, but the role is set from ROLE.OWNER or ROLE.NORMAL codes
     * instead of literal numbers.
     */
    private fun modifyUnionHost(circleInfo: CircleInfoB, member: CircleMemberB, status: Int, position: Int, setPermanent:Boolean =false){
        val body = RequestBodyHelper().addRaw("id",circleInfo.gid).addRaw("uid",member.uid).addRaw("add",status).builder()
        RepositoryFactory.remote().circle().modifyUnionHost(body).subscribe(object : OnRequestObserver<BaseB>(){
            override fun onSucceed(result: BaseB?): Boolean {
                member.role = if (status==1) ROLE.OWNER.code else ROLE.NORMAL.code
                mView?.refreshItem(member, position)

                if (setPermanent) addPermanentUser(circleInfo, member, position)
                return super.onSucceed(result)
            }
        })
    }

    fun addGuest(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyGuest(circleInfo,member,1,position)
    }
    fun cancelGuest(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyGuest(circleInfo,member,0,position)
    }
    fun cancelGuestAddPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyGuest(circleInfo,member,0,position, true)
    }
    /**
     * Same flow as modifyMgt. On success, role becomes 2 when adding and 3 when cancelling.
     */
    private fun modifyGuest(circleInfo: CircleInfoB, member: CircleMemberB, status: Int, position: Int, setPermanent:Boolean =false){
        val body = RequestBodyHelper().addRaw("id",circleInfo.gid).addRaw("uid",member.uid).addRaw("add",status).builder()
        RepositoryFactory.remote().circle().modifyGuest(body).subscribe(object : OnRequestObserver<BaseB>(){
            override fun onSucceed(result: BaseB?): Boolean {
                member.role = if (status==1) 2 else 3
                mView?.refreshItem(member, position)

                if (setPermanent) addPermanentUser(circleInfo, member, position)
                return super.onSucceed(result)
            }
        })
    }

    fun addBlock(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyBlock(circleInfo,member,1,position)
    }
    fun cancelBlock(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyBlock(circleInfo,member,0,position)
    }
    /**
     * Same request shape as the others, but with no permanent-user chaining. On success, role
     * becomes 4 when blocking and 3 when unblocking.
     */
    private fun modifyBlock(circleInfo: CircleInfoB, member: CircleMemberB, status: Int, position: Int){
        val body = RequestBodyHelper().addRaw("id",circleInfo.gid).addRaw("uid",member.uid).addRaw("add",status).builder()
        RepositoryFactory.remote().circle().modifyBlock(body).subscribe(object : OnRequestObserver<BaseB>(){
            override fun onSucceed(result: BaseB?): Boolean {
                member.role = if (status==1) 4 else 3
                mView?.refreshItem(member, position)
                return super.onSucceed(result)
            }
        })
    }

    //永久用户
    fun addPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyPermanentUser(circleInfo,member,1,position)
    }
    fun cancelPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int){
        modifyPermanentUser(circleInfo,member,0,position)
    }
    /**
     * Unlike the role requests, the body uses the keys "gid" and "isPermanent". Only isPermanent
     * is changed on success, and role is left alone.
     */
    private fun modifyPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, status: Int, position: Int){
        val body = RequestBodyHelper().addRaw("gid",circleInfo.gid).addRaw("uid",member.uid).addRaw("isPermanent",status).builder()
        RepositoryFactory.remote().circle().modifyPermanent(body).subscribe(object : OnRequestObserver<BaseB>(){
            override fun onSucceed(result: BaseB?): Boolean {
                if (status==1) {
                    member.isPermanent = 1
                    // Toast text for a successful set. The else branch shows the matching text for
                    // a successful cancel.
                    mView?.showToastSuccess("设置永久用户成功")
                }
                else{
                    member.isPermanent = 0
                    mView?.showToastSuccess("取消永久用户成功")
                }

                // Runs for both branches, after the flag and toast, so the row shows the new
                // permanent state.
                mView?.refreshItem(member, position)
                return super.onSucceed(result)
            }
        })
    }


    /**
     * Runs only once this presenter is registered as an observer of a lifecycle. It disposes the
     * subscriptions held in combineDisposable, which here is only the one from getMemberList.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner){
        combineDisposable.dispose()
    }
}
