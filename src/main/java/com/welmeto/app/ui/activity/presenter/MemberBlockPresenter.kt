/*
 * Loads a circle's members page by page and changes one member's standing in it (manager, union
 * host, guest, blocked, permanent), updating the shown row after each change. List loads go
 * through the `RecyclerDelegate` handed in by `transmitListDelegator`, which drives the refresh
 * animation, footers and empty, error and content views. Each role change posts one request and,
 * on success, edits the passed `CircleMemberB` in place, then asks the activity to redraw that row
 * by position. Only list subscriptions are stored in `combineDisposable`, which `onDestroy`
 * disposes when the presenter is registered as a lifecycle observer.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.CircleMemberB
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
import com.welmeto.app.ui.activity.MemberBlockActivity
import io.reactivex.disposables.Disposable

class MemberBlockPresenter : BasePresenter<MemberBlockActivity>(),
    LifecycleObserver {

    /**
     * 是否为未续费成员列表
     */
    var isUnrenewalList = false

    /**
     * Every use is a safe call, so list loads show nothing until `transmitListDelegator` has
     * stored a delegate.
     */
    private var listAction: RecyclerDelegate<Pair<Int, Int>, CircleMemberB>? = null

    fun transmitListDelegator(listDelegate: RecyclerDelegate<Pair<Int, Int>, CircleMemberB>) {
        listAction = listDelegate
    }

    /**
     * 获取成员列表
     */
    fun getMemberList(gid: Int, index: Int, pageSize: Int, role: Int? = null) {
        // Returns early when `isDisposable` reports false for the key "getMemberList"; onStart
        // below stores each list request's disposable under that same key, so the outcome depends
        // on the previous list request.
        if (!combineDisposable.isDisposable("getMemberList")) return

        // Page numbers start at 1: index 1 is a refresh that replaces the list, and any other
        // index appends. For example, index 1 starts the refresh animation, while index 3 shows
        // the loading footer.
        val isFirstPage = index == 1
        val observable = if (isUnrenewalList) {
            RepositoryFactory.remote().circle().getUnrenewalMemberList(gid, index, pageSize)
        } else {
            RepositoryFactory.remote().circle().getMemberList(gid, index, pageSize, role)
        }
        observable.subscribe(object : OnRequestObserver<CircleMemberListB>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                // Registered so that `onDestroy` can dispose an in-flight list request.
                combineDisposable.addDisposable("getMemberList", d)

                // The content view is shown before the result arrives, so an earlier empty or
                // error view is replaced while loading.
                listAction?.showContentView()
                if (isFirstPage) {
                    listAction?.beginRefreshAnimation()
                } else {
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: CircleMemberListB?): Boolean {
                if (isFirstPage) {
                    // On page 1, a null or empty list hides the footer and shows the empty view;
                    // `result!!` assumes that success always carries a body.
                    if (result!!.list.isNullOrEmpty()) {
                        listAction?.showHideFooter()
                        listAction?.showEmptyView()
                    } else {
                        listAction?.loadFirstPage(result.list)
                        // A short page marks the end. With `pageSize` 20, a page of 12 items gives
                        // the not-more footer; exactly 20 gives the default footer, and if the
                        // next page is empty the later-page branch below switches it to not-more.
                        if (result.list!!.size < pageSize) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.showDefaultFooter()
                        }
                    }
                    // Ends the refresh animation on both the empty and the filled first-page
                    // paths.
                    listAction?.endRefreshAnimation()
                } else {
                    if (result!!.list.isNullOrEmpty()) {
                        listAction?.showNotMoreFooter()
                    } else {
                        listAction?.loadNextPage(result.list)
                        listAction?.showDefaultFooter()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // This is the same test as `isFirstPage`: a first-page failure shows the error
                // view, while a later page only swaps the footer.
                if (index == 1) {
                    listAction?.showErrorView()
                    listAction?.showHideFooter()
                    listAction?.endRefreshAnimation()
                } else {
                    listAction?.showErrorFooter()
                }
                return super.onFailure(message, code)
            }
        })
    }

    /**
     * 添加管理员
     */
    fun addMgt(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        // Passes status 1 and leaves `setPermanent` at false, so no permanent-user request
        // follows.
        modifyMgt(circleInfo, member, 1, position)
    }

    /**
     * 取消管理员
     */
    fun cancelMgt(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        modifyMgt(circleInfo, member, 0, position)
    }

    /**
     * 修改管理状态
     *
     * @param circleInfo 圈子信息
     * @param member 成员
     * @param status 是否是管理员 1=是，0=否
     * @param setPermanent true=修改管理员的同时，设置为永久用户；false=不设置
     */
    private fun modifyMgt(
        circleInfo: CircleInfoB,
        member: CircleMemberB,
        status: Int,
        position: Int,
        setPermanent: Boolean = false
    ) {
        // The body carries the circle's `gid` as "id", plus "uid" and "add"; `modifyUnionHost`,
        // `modifyGuest` and `modifyBlock` build the same shape.
        val body = RequestBodyHelper()
            .addRaw("id", circleInfo.gid)
            .addRaw("uid", member.uid)
            .addRaw("add", status).builder()
        RepositoryFactory.remote().circle().modifyMgt(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // The local role changes only on success and takes nothing from the response:
                    // it becomes 1 when added and 3 when removed. The same object is edited in
                    // place, so the row redrawn at `position` shows it.
                    member.role = if (status == 1) 1 else 3
                    getMView()?.refreshItem(member, position)
                    // The permanent-user request starts only after this one succeeds; a failed
                    // first request skips it.
                    if (setPermanent) {
                        addPermanentUser(circleInfo, member, position)
                    }
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 修改联合圈主状态
     */
    private fun modifyUnionHost(circleInfo: CircleInfoB, member: CircleMemberB, status: Int, position: Int, setPermanent: Boolean = false) {
        val body = RequestBodyHelper()
            .addRaw("id", circleInfo.gid)
            .addRaw("uid", member.uid)
            .addRaw("add", status).builder()
        RepositoryFactory.remote().circle().modifyUnionHost(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // Uses the `ROLE` codes rather than the literal numbers used by the other
                    // modify methods.
                    member.role = if (status == 1) ROLE.OWNER.code else ROLE.NORMAL.code
                    getMView()?.refreshItem(member, position)
                    if (setPermanent) {
                        addPermanentUser(circleInfo, member, position)
                    }
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 添加客人
     */
    fun addGuest(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        modifyGuest(circleInfo, member, 1, position)
    }

    /**
     * 取消客人
     */
    fun cancelGuest(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        modifyGuest(circleInfo, member, 0, position)
    }

    /**
     * 取消客人并添加到永久用户组
     */
    fun cancelGuestAddPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        // Passes `setPermanent` as true, so after the guest removal succeeds the role becomes 3
        // and `addPermanentUser` sends a second request.
        modifyGuest(circleInfo, member, 0, position, true)
    }

    /**
     * 修改客人状态
     *
     * @param circleInfo 圈子信息
     * @param member 成员
     * @param status 是否是客人 1=是，0=否
     * @param setPermanent true=修改客人的同时，设置为永久用户；false=不设置
     */
    private fun modifyGuest(
        circleInfo: CircleInfoB,
        member: CircleMemberB,
        status: Int,
        position: Int,
        setPermanent: Boolean = false
    ) {
        val body = RequestBodyHelper()
            .addRaw("id", circleInfo.gid)
            .addRaw("uid", member.uid)
            .addRaw("add", status).builder()
        RepositoryFactory.remote().circle().modifyGuest(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // The role becomes 2 when the member is added as a guest and 3 when removed.
                    member.role = if (status == 1) 2 else 3
                    getMView()?.refreshItem(member, position)
                    if (setPermanent) {
                        addPermanentUser(circleInfo, member, position)
                    }
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 添加拉黑
     */
    fun addBlock(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        modifyBlock(circleInfo, member, 1, position)
    }

    /**
     * 取消拉黑
     */
    fun cancelBlock(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        modifyBlock(circleInfo, member, 0, position)
    }

    /**
     * 修改拉黑状态
     *
     * @param circleInfo 圈子信息
     * @param member 成员
     * @param status 是否是拉黑 1=是，0=否
     */
    private fun modifyBlock(
        circleInfo: CircleInfoB,
        member: CircleMemberB,
        status: Int,
        position: Int
    ) {
        val body = RequestBodyHelper()
            .addRaw("id", circleInfo.gid)
            .addRaw("uid", member.uid)
            .addRaw("add", status)
            .builder()
        RepositoryFactory.remote().circle().modifyBlock(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // The role becomes 4 when the member is blocked and 3 when unblocked; blocking
                    // never chains a permanent-user request.
                    member.role = if (status == 1) 4 else 3
                    getMView()?.refreshItem(member, position)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 添加永久用户
     *
     * @param circleInfo 圈子信息
     * @param member 成员
     * @param position list中位置
     */
    fun addPermanentUser(circleInfo: CircleInfoB, member: CircleMemberB, position: Int) {
        // Reached directly or from the `setPermanent` chain after a manager, union-host or guest
        // change; it always sends status 1.
        modifyPermanentUser(circleInfo, member, 1, position)
    }

    /**
     * 修改永久用户
     *
     * @param circleInfo 圈子信息
     * @param member 成员
     * @param status 是否是永久用户 1=是，0=否
     */
    private fun modifyPermanentUser(
        circleInfo: CircleInfoB,
        member: CircleMemberB,
        status: Int,
        position: Int
    ) {
        // This endpoint takes "gid" and "isPermanent" rather than the "id" and "add" keys used by
        // the role requests.
        val body = RequestBodyHelper()
            .addRaw("gid", circleInfo.gid)
            .addRaw("uid", member.uid)
            .addRaw("isPermanent", status)
            .builder()
        RepositoryFactory.remote().circle().modifyPermanent(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // The local `isPermanent` flag and the success toast both follow the requested
                    // status, not data from the response.
                    if (status == 1) {
                        member.isPermanent = 1
                        getMView()?.showToastSuccess("设置永久用户成功")
                    } else {
                        member.isPermanent = 0
                        getMView()?.showToastSuccess("取消永久用户成功")
                    }
                    getMView()?.refreshItem(member, position)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 生命周期==>订阅销毁
     */
    private val combineDisposable = CombineDisposable()

    /**
     * Runs only if this presenter was added as an observer to a lifecycle; it disposes the list
     * subscriptions stored in `combineDisposable`, and role-change requests are not among them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
