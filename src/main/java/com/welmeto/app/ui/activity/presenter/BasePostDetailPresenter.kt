/*
 * Presenter base for post detail screens: it turns user actions on a post and its comments into
 * remote repository calls and pushes the results back to the attached view through mView. Most
 * methods follow the same pattern: build a request body with RequestBodyHelper, subscribe an
 * OnRequestObserver, and in onSucceed update local state or the view. Comment paging also drives a
 * RecyclerDelegate that the screen must hand over with transmitListDelegator or setListAction
 * before loading. The comment-list request is tracked in a CombineDisposable under a key, which
 * blocks overlapping loads and is disposed in onDestroy.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CircleInCheckB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.request.EditAnswerRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.BasePostDetailActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.utils.UIHelper
import io.reactivex.disposables.Disposable

abstract class BasePostDetailPresenter<T : BasePostDetailActivity<*, *, *>> : BasePresenter<T>(), LifecycleObserver {

    /**
     * List controller for the comment list. Both setListAction and transmitListDelegator write
     * this field, and every use is a null-safe call, so list updates are silently skipped until a
     * delegate is supplied.
     */
    private var listAction: RecyclerDelegate<PostItemB, CommentItemB>? = null

    /**
     * Holds in-flight requests by string key. In this class only getCommentList adds to it, and
     * onDestroy disposes it.
     */
    private val combineDisposable = CombineDisposable()

    protected fun getListAction(): RecyclerDelegate<PostItemB, CommentItemB>? {
        return listAction
    }

    protected fun setListAction(listAction: RecyclerDelegate<PostItemB, CommentItemB>?) {
        this.listAction = listAction
    }

    protected fun getCombineDisposable(): CombineDisposable {
        return combineDisposable
    }

    fun transmitListDelegator(listDelegate: RecyclerDelegate<PostItemB, CommentItemB>) {
        listAction = listDelegate
    }

    /**
     * Forwards the membership check result unchanged to the view, which decides whether the user
     * may act on the post.
     */
    fun checkPostPermission(gid: String, cid: String) {
        RepositoryFactory.remote().circle().checkIsInCircle(gid, cid).subscribe(
            object : OnRequestObserver<CircleInCheckB>() {
                override fun onSucceed(result: CircleInCheckB?): Boolean {
                    mView?.checkPostPermission(result!!)
                    return true
                }
            }
        )
    }

    fun getCircleInfo(gid: Int) {
        RepositoryFactory.remote().circle().getCircleInfo(gid).subscribe(object :
            OnRequestObserver<CircleInfoB>() {
            override fun onSucceed(result: CircleInfoB?): Boolean {
                mView?.loadCircleInfo(result!!)
                return super.onSucceed(result)
            }
        })
    }

    /**
     * Loads one page of comments, with index 1 treated as a refresh and any other index as
     * load-more. The sort order comes from local settings on every call, so a changed sort takes
     * effect on the next page request. comId is passed through to the repository unchanged.
     */
    fun getCommentList(
        cid: Int,
        gid: Int,
        index: Int,
        pageSize: Int,
        needLoadingDialog: Boolean = false,
        comId: Int = 0
    ) {
        // Guard keyed by the same name that onStart registers the request under, so a second call
        // while this key's request is still held returns without issuing another request.
        if (!combineDisposable.isDisposable("getCommentList")) {
            return
        }
        val isFirstPage = index == 1
        val commentSortType =
            RepositoryFactory.local().localMiscRepository().getCommentSortType()
        RepositoryFactory.remote().post()
            .getCommentList(
                cid,
                gid,
                index,
                pageSize,
                commentSortType,
                comId
            )
            .subscribe(
                object : OnRequestObserver<PageB<CommentItemB>>(
                    if (needLoadingDialog) {
                        // The view is handed to the observer only when a loading dialog is wanted;
                        // in that case the pull-to-refresh animation is skipped both here and on
                        // success.
                        mView
                    } else {
                        null
                    }
                ) {
                    override fun onStart(disposable: Disposable) {
                        super.onStart(disposable)
                        combineDisposable.addDisposable("getCommentList", disposable)
                        // First page shows the refresh animation, later pages show the loading
                        // footer instead.
                        if (isFirstPage) {
                            if (needLoadingDialog.not()) {
                                listAction?.beginRefreshAnimation()
                            }
                        } else {
                            listAction?.showLoadingFooter()
                        }
                    }

                    override fun onSucceed(result: PageB<CommentItemB>?): Boolean {
                        if (isFirstPage) {
                            if (result!!.list != null && result.list!!.isNotEmpty()) {
                                listAction?.showContentView()
                                listAction?.loadFirstPage(result.list, false)
                                mView?.loadCommentCnt(result.page!!.total_count)
                                // A short page means the end was reached: with pageSize 20, a
                                // first page of 15 items shows the no-more footer, while exactly
                                // 20 keeps the default footer so paging can continue.
                                if (result.list!!.size < pageSize) {
                                    listAction?.showNotMoreFooter()
                                } else {
                                    listAction?.showDefaultFooter()
                                }
                            } else {
                                listAction?.showHideFooter()
                                mView?.loadCommentCnt(0)
                                listAction?.loadFirstPage(ArrayList(), false)
                            }
                            if (needLoadingDialog.not()) {
                                listAction?.endRefreshAnimation()
                            }
                            // Runs after every successful first-page load, empty or not.
                            mView?.scrollToCommon()
                        } else {
                            // On later pages an empty result, rather than a short one, is what
                            // switches to the no-more footer.
                            if (result!!.list != null && result.list!!.isNotEmpty()) {
                                listAction?.loadNextPage(result.list)
                                listAction?.showDefaultFooter()
                            } else {
                                listAction?.showNotMoreFooter()
                            }
                        }
                        return true
                    }

                    override fun onFailure(message: String?, code: String): Boolean {
                        // First-page failure replaces the list with an error view sized to the
                        // screen content height minus 172 dp converted by dip2px; later pages only
                        // show an error footer so loaded comments stay visible.
                        if (index == 1) {
                            listAction?.hideHeader()
                            listAction?.showErrorView(
                                mView?.context!!.getScreeContentHeight().minus(
                                    mView?.context!!.dip2px(172f)
                                )
                            )
                            listAction?.showHideFooter()
                            listAction?.endRefreshAnimation()
                        } else {
                            listAction?.showErrorFooter()
                        }
                        return true
                    }
                }
            )
    }

    /**
     * Re-fetches a single comment and asks the view to redraw it at the given adapter position,
     * used after a reply under it changes.
     */
    fun getCommentOne(gid: Int, cid: Int, comId: Int, position: Int) {
        RepositoryFactory.remote().post().getCommentOne(gid, cid, comId, 0).subscribe(
            object : OnRequestObserver<CommentItemB>() {
                override fun onSucceed(result: CommentItemB?): Boolean {
                    mView?.refreshCommentItem(result!!, position)
                    return super.onSucceed(result)
                }
            }
        )
    }

    /**
     * The view is told the new like status only after the server accepts it; on failure nothing
     * local changes.
     */
    fun likeOrNot(cid: String, likeStatus: Int) {
        val body =
            RequestBodyHelper().addRaw("cid", cid)
                .addRaw("likeStatus", likeStatus)
                .builder()
        RepositoryFactory.remote().post().likeOrNot(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.refreshLikeStatus(likeStatus)
                    return true
                }
            }
        )
    }

    /**
     * On success the post's isCollect is updated in place before the header is redrawn. A status
     * of 1 shows the collected toast and any other value shows the cancel toast.
     */
    fun collect(postItem: PostItemB, status: Int) {
        val body = RequestBodyHelper().addRaw("cid", postItem.cid)
            .addRaw("collectStatus", status)
            .builder()
        RepositoryFactory.remote().post().collect(body)
            .subscribe(
                object : OnRequestObserver<BaseB>() {
                    override fun onSucceed(result: BaseB?): Boolean {
                        postItem.isCollect = status
                        if (status == 1) {
                            mView?.showToast(mView?.context!!.getString(R.string.dialog_post_operate_collect_p))
                        } else {
                            mView?.showToast(mView?.context!!.getString(R.string.dialog_post_operate_collect_cancel))
                        }
                        mView?.refreshHeaderItem(postItem)
                        return true
                    }
                }
            )
    }

    /**
     * Same flow as collect, applied to isGood: status 1 shows the set toast, any other value the
     * cancel toast.
     */
    fun setSelection(gid: Int, postItem: PostItemB, status: Int) {
        val body =
            RequestBodyHelper().addRaw("cid", postItem.cid)
                .addRaw("gid", gid)
                .addRaw("isGood", status)
                .builder()
        RepositoryFactory.remote().post().setSelection(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isGood = status
                    if (status == 1) {
                        mView?.showToast(mView?.context!!.getString(R.string.dialog_post_operate_selection_set))
                    } else {
                        mView?.showToast(mView?.context!!.getString(R.string.dialog_post_operate_selection_cancel))
                    }
                    mView?.refreshHeaderItem(postItem)
                    return true
                }
            }
        )
    }

    /**
     * Removal from the screen is left to the view's deleteItem, called only after the server
     * confirms.
     */
    fun delete(gid: Int, postItem: PostItemB) {
        val body = RequestBodyHelper().addRaw("cid", postItem.cid)
            .addRaw("gid", gid)
            .builder()
        RepositoryFactory.remote().post().delete(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.deleteItem()
                    mView?.showToast(mView?.context!!.getString(R.string.dialog_post_operate_delete_success))
                    return true
                }
            }
        )
    }

    /**
     * Sends the user id as uid and the circle id under the key id, with add fixed at 1.
     */
    fun block(gid: Int, uid: Int) {
        val body =
            RequestBodyHelper().addRaw("uid", uid).addRaw("id", gid).addRaw("add", 1)
                .builder()
        RepositoryFactory.remote().post().block(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.showToast(mView?.context!!.getString(R.string.dialog_post_operate_block_success))
                    return super.onSucceed(result)
                }

                // Overrides the default failure handling so the server's message, when non-null,
                // reaches the user; a null message shows nothing.
                override fun onFailure(message: String?, code: String): Boolean {
                    // Failure messages from blocking are shown with the plain toast when present.
                    message?.let { mView?.showToast(it) }
                    return true
                }
            }
        )
    }

    /**
     * Only targetComid is sent; the other arguments decide how the screen is updated afterwards.
     */
    fun deleteComment(gid: Int, cid: Int, parentComid: Int, targetComid: Int, position: Int) {
        val body = RequestBodyHelper().addRaw("comId", targetComid).builder()
        RepositoryFactory.remote().post().deleteComment(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // Equal ids mean the deleted comment is the top-level one, so its row is
                    // removed. Otherwise a reply was deleted and the parent is refetched: parent
                    // 10 with target 10 removes the row at position, while parent 10 with target
                    // 25 reloads comment 10 into that same position.
                    if (parentComid == targetComid) {
                        mView?.deleteComment(position)
                    } else {
                        getCommentOne(
                            gid = gid,
                            cid = cid,
                            comId = parentComid,
                            position = position
                        )
                    }
                    return super.onSucceed(result)
                }
            }
        )
    }

    /**
     * Does not send a request itself; it opens the payment type screen with the reward parameters
     * serialized as JSON.
     */
    fun submitReward(
        postItem: PostItemB,
        price: String,
        isAnonymous: String,
        onRequestSuccess: () -> Unit
    ) {
        // Checks the "reward" key; when the check fails the payment screen is not opened and the
        // callback is not run.
        if (!combineDisposable.isDisposable("reward")) {
            return
        }
        UIHelper.gotoPaymentTypeSelectActivity(
            mView!!,
            PaymentTypeSelectActivity.PaymentType.REWARD_POST,
            price,
            RequestBodyHelper()
                .addRaw("cid", postItem.cid)
                .addRaw("from", "1")
                .addRaw("isAnonymous", isAnonymous)
                .addRaw("fee", price)
                .addRaw("jisuApp", 1)
                .getMRawJson()?.toJson() ?: ""
        )
        // Called right after the payment screen is launched, not after payment completes.
        onRequestSuccess.invoke()
    }

    /**
     * Same flow as collect and setSelection, applied to isTop, with inline toast texts for status
     * 1 and for any other value.
     */
    fun setTop(gid: Int, postItem: PostItemB, status: Int) {
        val body =
            RequestBodyHelper().addRaw("cid", postItem.cid)
                .addRaw("gid", gid)
                .addRaw("isTop", status)
                .builder()
        RepositoryFactory.remote().post().setTop(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isTop = status
                    if (status == 1) {
                        mView?.showToast("置顶成功")
                    } else {
                        mView?.showToast("取消置顶成功")
                    }
                    mView?.refreshHeaderItem(postItem)
                    return true
                }
            }
        )
    }

    /**
     * The boolean is sent as the string "1" or "0", and the view receives the same boolean to
     * update the row at position.
     */
    fun likeComment(cid: Int, gid: Int, comId: Int, position: Int, isLike: Boolean) {
        val body = RequestBodyHelper().addRaw("comId", comId)
            .addRaw("status", if (isLike) "1" else "0")
            .builder()

        RepositoryFactory.remote().post().likeOrNotComment(body).subscribe(
            object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.refreshLikeState(position, isLike)
                    return true
                }
            }
        )
    }

    /**
     * Loads the plates the post can be moved to and opens the topic change dialog with them.
     */
    fun getMovePlate(gid: Int, postItem: PostItemB) {
        RepositoryFactory.remote().circle().getPlateMove(gid, postItem.cid).subscribe(
            object :
                OnRequestObserver<ArrayList<PlateB>>() {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    mView?.showChangeTopicDialog(result!!, postItem)
                    return super.onSucceed(result)
                }

                // Failure is absorbed without any message, so no dialog appears.
                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            }
        )
    }

    /**
     * Reports a read of the post; the observer overrides nothing, so the result is ignored by this
     * class.
     */
    fun readStatistics(cid: Int) {
        val body = RequestBodyHelper().addRaw("cid", cid).builder()
        RepositoryFactory.remote().post().readPostDetailCount(body)
            .subscribe(object : OnRequestObserver<BaseB>() {})
    }

    /**
     * The operation dialog is opened with a flag telling whether any plate has isCustom equal to
     * 1. A null or empty result gives false.
     */
    fun getPlate(gid: Int, post: PostItemB) {
        RepositoryFactory.remote().circle().getPlate(gid).subscribe(
            object :
                OnRequestObserver<ArrayList<PlateB>>() {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    mView?.showOprationDialog(
                        false, post, result?.firstOrNull { it.isCustom == 1 } != null
                    )
                    return super.onSucceed(result)
                }

                // Failure is absorbed, so the operation dialog is not shown.
                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            }
        )
    }

    /**
     * Fetches the current reply content, with the view passed to the observer, and opens the edit
     * dialog prefilled from it.
     */
    fun getOriginReplyData(cid: Int) {
        RepositoryFactory.remote().post().getOriginReplyData(cid).subscribe(
            object : OnRequestObserver<OriginReplyDataB>(mView) {
                override fun onSucceed(result: OriginReplyDataB?): Boolean {
                    mView?.showEditAnswerDialog(result!!)
                    return true
                }
            }
        )
    }

    /**
     * Serializes an EditAnswerRequestB to JSON as the request body.
     */
    fun editTextReply(gid: Int, cid: Int, reply: String, picUrlList: ArrayList<String>?) {
        val b = EditAnswerRequestB()
        b.cid = cid
        b.reply = reply
        // The picture list is copied into a new list and set only when non-empty; otherwise
        // picList keeps whatever EditAnswerRequestB starts with.
        if (picUrlList != null && picUrlList.isNotEmpty()) {
            val list = arrayListOf<String>()
            list.addAll(picUrlList)
            b.picList = list
        }
        val body = RequestBodyHelper().builder(b.toJson())
        RepositoryFactory.remote().post().editAnswer(body).subscribe(
            object : OnRequestObserver<BaseB>(mView) {
                // After the edit succeeds the post is reloaded through the view, with cid passed
                // before gid, and the edit dialog is closed.
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.showToast("修改成功")
                    mView?.getPostData(cid, gid)
                    mView?.editAnswerDialog?.dismiss()
                    return true
                }
            }
        )
    }

    /**
     * Runs when an observed lifecycle reaches ON_DESTROY. Disposing the tracked comment-list
     * request stops its callbacks from updating a destroyed screen; the other requests here are
     * not tracked and are not cancelled.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
