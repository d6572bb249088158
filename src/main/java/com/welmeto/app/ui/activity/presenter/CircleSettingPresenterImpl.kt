/*
 * Sends changes to a circle's settings to the remote circle repository, with one method per
 * setting, and reports the outcome to the attached CircleSettingActivity. Each method builds a
 * request body from the circle id gid and one setting value, subscribes with an OnRequestObserver,
 * and on success calls a view method with the value that was sent rather than anything read from
 * the response. Methods that take a Boolean encode true as 1 and false as 0 before sending. Only
 * setCanSearch and setShowCrew also notify the view on failure. All other failures go only to the
 * base observer's handling. Every view call uses mView?., so it is skipped when no view is
 * attached.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleSettingActivity

class CircleSettingPresenterImpl : BasePresenter<CircleSettingActivity>(), LifecycleObserver {

    /**
     * Disposed by onDestroy when the lifecycle owner this presenter observes is destroyed.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * 设置圈子是否可被搜索
     */
    fun setCanSearch(gid: Int, status: Int) {
        // The body pairs gid with canSearchStatus, and the same status is handed to the view in
        // both callbacks, so the view always learns which value was requested.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("canSearchStatus", status).builder()
        RepositoryFactory.remote().circle()
                .modifyCanSearch(body)
                .subscribe(object : OnRequestObserver<BaseB>() {
                    override fun onSucceed(result: BaseB?): Boolean {
                        // True marks success. The requested status is passed along and the
                        // response body is not read.
                        mView?.enableSwitchSearch(true, status)
                        return super.onSucceed(result)
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        // False marks failure, but the requested status is still passed, leaving
                        // the view to decide what the switch shows.
                        mView?.enableSwitchSearch(false, status)
                        return super.onFailure(message, code)
                    }
                })
    }

    /**
     * 查看圈友是否公开
     */
    fun setShowCrew(gid: Int, status: Int) {
        // This follows the same pattern as setCanSearch, but the setting travels under the key
        // memberViewStatus and both outcomes go to enableSwitchCrew.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("memberViewStatus", status).builder()
        RepositoryFactory.remote().circle()
                .modifyOpenCrew(body)
                .subscribe(object : OnRequestObserver<BaseB>() {
                    override fun onSucceed(result: BaseB?): Boolean {
                        mView?.enableSwitchCrew(true, status)
                        return super.onSucceed(result)
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        mView?.enableSwitchCrew(false, status)
                        return super.onFailure(message, code)
                    }
                })
    }

    /**
     * 修改举报权限
     */
    fun setPermission(gid: Int, reportStatus: Int) {
        // Only success reaches the view here. A failure produces no refreshPermissionStatus call,
        // so the view keeps whatever it showed before.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("reportStatus", reportStatus).builder()
        RepositoryFactory.remote().circle()
                .modifyPermission(body)
                .subscribe(object : OnRequestObserver<BaseB>() {
                    override fun onSucceed(result: BaseB?): Boolean {
                        mView?.refreshPermissionStatus(reportStatus)
                        return super.onSucceed(result)
                    }
                })
    }


    /**
     *  评论权限修改
     */
    fun setCommentPermission(gid: Int, status: Int) {
        // The comment permission is sent under the generic key status, not a permission-specific
        // name.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("status", status).builder()
        RepositoryFactory.remote().circle()
                .modifyCommentPermission(body)
                .subscribe(object : OnRequestObserver<BaseB>() {
                    override fun onSucceed(result: BaseB?): Boolean {
                        mView?.refreshCommentPermissionStatus(status)
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * 设置付费阅读功能
     */
    fun payForRead(gid: Int, isOpen: Int) {
        // Both payForRead and openAudit send the flag under the key isOpen. Their responses are
        // typed as String and ignored apart from triggering the refresh.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("isOpen", isOpen)
                .builder()

        RepositoryFactory.remote().circle()
                .payForRead(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.refreshPayForRead(isOpen)
                        return super.onSucceed(result)
                    }
                })
    }


    /**
     * 开启或关闭审核入圈申请
     */
    fun openAudit(gid: Int, isOpen: Int) {
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("isOpen", isOpen)
                .builder()

        RepositoryFactory.remote().circle()
                .openEnterCircleAudit(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.refreshEnterCircleAudit(isOpen)
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * 设置帖子是否可以提前预览
     *
     * @param canPreview true设置可以提前预览，false取消可以提前预览
     */
    fun setPostCanPreview(gid: Int, canPreview: Boolean) {
        // The Boolean travels as operation 1 or 0; for example, canPreview = true sends operation
        // = 1. The view is then refreshed with the original Boolean, not the encoded integer.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("operation", if (canPreview) 1 else 0)
                .builder()
        RepositoryFactory.remote().circle()
                .setPostCanPreview(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.refreshCanPreview(canPreview)
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * 设置圈内是否可私聊
     */
    fun setCanChatInCircle(gid: Int, canChat: Boolean) {
        // When canChat is true the body sends isOpen = 1, otherwise 0. On success the view
        // receives canChat unchanged.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("isOpen", if (canChat) 1 else 0)
                .builder()
        RepositoryFactory.remote().circle()
                .setCanChatInCircle(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.refreshCanChat(canChat)
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * 开启或关闭是否显示帖子阅读数
     */
    fun setEditHideReadCnt(gid: Int, editHideReadCnt: Boolean) {
        // The flag is sent under status as 1 for true and 0 for false. On success
        // refreshEditHideReadCnt gets the same Boolean.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("status", if (editHideReadCnt) 1 else 0)
                .builder()
        RepositoryFactory.remote().circle()
                .setEditHideReadCnt(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.refreshEditHideReadCnt(editHideReadCnt)
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * 修改是否允许转发
     */
    fun setEditRepost(gid: Int, editRepost: Boolean) {
        // The repost flag uses the same key and encoding as the read-count flag, status = 1 or 0,
        // on a separate endpoint.
        val body = RequestBodyHelper().addRaw("gid", gid)
                .addRaw("status", if (editRepost) 1 else 0)
                .builder()
        RepositoryFactory.remote().circle()
                .setEditRepost(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.refreshEditRepost(editRepost)
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * Fires only for lifecycle owners this presenter has been added to as an observer. It disposes
     * whatever combineDisposable holds.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
