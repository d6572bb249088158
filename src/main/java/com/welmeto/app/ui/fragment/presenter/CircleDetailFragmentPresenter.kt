/*
 * Presents a circle's post list page: it loads the paged post list and drives the list's loading,
 * empty, error and footer states through listAction, while mView receives counts, toasts and
 * single-item refreshes. Per-post actions (collect, essence flag, top, fold, delete, like, block,
 * comment delete, reply edit, move-plate list, share detail) each send one remote request and, on
 * success, patch the affected item by position or reload the first page. combineDisposable is the
 * only shared request state: getPostList and likeOrNot register their subscriptions under string
 * keys and check those keys before starting again. All of them are disposed on ON_DESTROY, which
 * fires only once this presenter is added as a lifecycle observer. The chosen sort type is kept
 * locally per gid.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.request.EditAnswerRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.CircleDetailFragment
import com.welmeto.app.ui.popupwindow.CircleDetailSortPopupWindow
import io.reactivex.disposables.Disposable

/**
 *  版块门户presenter
 */
class CircleDetailFragmentPresenter : BasePresenter<CircleDetailFragment>(), LifecycleObserver {

    /**
     * Created on first use; holds subscriptions keyed by name ("getPostList", "likeOrNot") so
     * those two requests can check for a running call, and onDestroy disposes everything it holds.
     */
    private val combineDisposable by lazy { CombineDisposable() }
    /**
     * Target of every list-state call in getPostList; while it is null those calls are skipped by
     * the safe calls and only the mView updates run.
     */
    var listAction: RecyclerDelegate<*, PostItemB>? = null
    var circleInfo: CircleInfoB? = null

    /**
     * 获取帖子列表 分页的dataLoader
     */
    fun getPostList(gid: Int
    , plateId: Int
    , index: Int
    , pageSize: Int
    , count: Int = 0
    , sortType: Int
    , time: Long = 0
    , needLoadingAnim: Boolean = true
    ,isGood:Int = 0) {
        // A new load starts only when isDisposable returns true for this key, the same key
        // registered in onStart below.
        if (!combineDisposable.isDisposable("getPostList")) return
        // Index 1 means a fresh first page that replaces the list; any other index, e.g. 3,
        // appends.
        val isFirstPage = index == 1

        RepositoryFactory.remote()
            .circle()
            .getPostList(gid,plateId ,index ,pageSize,count,sortType,time,isGood)
            .subscribe(object : OnRequestObserver<PageB<PostItemB>>() {

                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    // Registering the subscription here is what lets the guard above and onDestroy
                    // reach it.
                    combineDisposable.addDisposable("getPostList", disposable)
                    // On the first page, needLoadingAnim picks the pull-refresh animation (true)
                    // or a loading footer (false) as the visible progress signal; later pages show
                    // nothing here.
                    if (index == 1) {
                        if (needLoadingAnim)
                            listAction?.beginRefreshAnimation()
                        else
                            listAction?.showLoadingFooter()
                    }
                }

                override fun onSucceedWithRep(result:NormalResponseB<out PageB<PostItemB>>): Boolean {
                    val pageB = result.data
                    if (isFirstPage) {
                        listAction?.endRefreshAnimation()
                        listAction?.showContentView()
                        // First-page success with items; an empty or null list falls through to
                        // the empty view below.
                        if (pageB!!.list != null && pageB.list!!.isNotEmpty()) {
                            mView?.setPostCount(pageB.totalCount)
                            // Counts items with isFold == 1, e.g. isFold values 1, 1, 0, 0 give 2,
                            // and passes that count to the view.
                            var topItemSize = 0
                            for (item in pageB.list!!) {
                                if (item.isFold == 1) topItemSize++
                            }
                            mView?.loadTopItemSize(topItemSize)
                            // The cast needs the parsed list to be an ArrayList at runtime,
                            // otherwise it throws ClassCastException.
                            val list = pageB.list as ArrayList<PostItemB>
                            listAction?.loadFirstPage(list, true)
                            // A short page means the end: with pageSize 20, 12 items shows the
                            // no-more footer, while exactly 20 shows the default footer so another
                            // page can be requested.
                            if (list.size < pageSize) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.showDefaultFooter()
                            }
                            // Two totals reach the view: totalCount from the page body and
                            // total_count from its nested page object, which must be non-null
                            // here.
                            mView?.modifyTotalCount(pageB.page!!.total_count)
                            return true
                        }
                        // The empty view is sized to the screen content height minus 305 dp
                        // converted to pixels; e.g. 1800 px content at 3x density gives 1800 − 915
                        // = 885 px.
                        listAction?.showEmptyView(getScreeContentHeight(mView!!.context) - dip2px(mView!!.context, 305f))
                        listAction?.showHideFooter()
                    } else {
                        // Later pages append when non-empty; an empty page means there is nothing
                        // more, so only the no-more footer is shown.
                        if (pageB!!.list != null && pageB.list!!.isNotEmpty()) {
                            listAction?.loadNextPage(pageB.list)
                            listAction?.showDefaultFooter()
                            return true
                        }
                        listAction?.showNotMoreFooter()
                    }
                    return true
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // Code "3" keeps whatever is already on screen: the first page only stops its
                    // animation instead of showing the full error view.
                    if (code == "3") {
                        if (index == 1) {
                            listAction?.endRefreshAnimation()
                        } else {
                            listAction?.showErrorFooter()
                        }
                    } else {
                        // Any other code on the first page replaces the content with an error view
                        // 303 dp shorter than the screen content height and hides the footer.
                        if (index == 1) {
                            listAction?.endRefreshAnimation()
                            listAction?.showErrorView(
                                getScreeContentHeight(mView!!.context) - dip2px(mView!!.context, 303f)
                            )
                            listAction?.showHideFooter()
                        } else {
                            listAction?.showErrorFooter()
                        }
                    }
                    // Every failure code ends with the server message shown as a failure toast.
                    mView?.showToastFail(message!!)
                    return true
                }
                // Mirrors the non-"3" branch of onFailure for failures that arrive without a code,
                // but shows no toast of its own here.
                override fun onFail(message: String?) {
                    super.onFail(message)
                    if (index == 1) {
                        listAction?.endRefreshAnimation()
                        listAction?.showErrorView(
                           getScreeContentHeight(mView!!.context) - dip2px(mView!!.context, 303f)
                        )
                        listAction?.showHideFooter()
                    } else {
                        listAction?.showErrorFooter()
                    }
                }
                // BaseObserver runs this before the success or failure callbacks: page 1 stops the
                // refresh animation, later pages hide the footer until those callbacks set theirs.
                override fun onFinish() {
                    super.onFinish()
                    if (index == 1) {
                        listAction?.endRefreshAnimation()
                    } else {
                        listAction?.showHideFooter()
                    }
                }
            })
    }

    /**
     * 获取单个主题用于分享
     */
    fun getOnePostDetailForShare(gid:Int,cid: Int,share:(postItem: PostItemB) -> Unit) {
        // Fetches the post by cid and gid and hands it to the share callback; share runs only on
        // success.
        RepositoryFactory.remote()
            .post()
            .getPostDetail(cid,gid)
            .subscribe(object : OnRequestObserver<PostItemB>(mView) {
                override fun onSucceed(result: PostItemB?): Boolean {
                    share.invoke(result!!)
                    return true
                }
            })
    }

    /**
     * 重新获取主题详情并刷新item
     */
    fun refreshPostItemData(gid: Int, cid: Int, position: Int) {
        // Re-reads one post and replaces the row at position, so position must still point at that
        // post when the response arrives.
        RepositoryFactory.remote()
            .post()
            .getPostDetail(cid,gid)
            .subscribe(object : OnRequestObserver<PostItemB>() {

                override fun onSucceed(result: PostItemB?): Boolean {
                    mView?.refreshItem(result!!, position)
                    return true
                }
            })
    }

    /**
     * 收起置顶帖子
     */
    fun foldPostItem(cid: Int) {
        // Sends display "1" for the post; on success the whole first page is reloaded via
        // requestFirsPage(true) rather than patching one row.
        val params = RequestBodyHelper()
                .addRaw("cid", cid)
                .addRaw("display", "1")
                .builder()
        RepositoryFactory.remote()
            .post()
            .foldTop(params)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.requestFirsPage(true)
                    return true
                }
            })
    }

    /**
     *  调用收藏取消收藏接口
     */
    fun collect(postItem: PostItemB, status: Int, position: Int) {
        // The new collectStatus is written into postItem only after the server accepts it, so a
        // failed call leaves the local item unchanged; status 1 means collected, any other value
        // is treated as uncollected.
        val body = RequestBodyHelper().addRaw("cid", postItem.cid)
                .addRaw("collectStatus", status)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .collect(body)
            .subscribe(object : OnRequestObserver<BaseB>() {

                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isCollect = status
                    if (status == 1) {
                        mView?.showToast("已收藏")
                    } else {
                        mView?.showToast("已经取消收藏")
                    }
                    mView?.refreshItem(postItem, position)
                    return true
                }

            })
    }

    /**
     * 调用 设置精华主题接口
     */
    fun setSelection(gid:Int,postItem: PostItemB, status: Int, position: Int) {
        // Same pattern as collect: isGood is applied locally only on success, status 1 shows the
        // set-essence toast, other values show the cancel toast, then the row is redrawn.
        val body = RequestBodyHelper().addRaw("cid", postItem.cid)
                .addRaw("gid", gid)
                .addRaw("isGood", status)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .setSelection(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isGood = status
                    if (status == 1) {
                        mView?.showToast("已设置为精华主题")
                    } else {
                        mView?.showToast("已取消精华主题")
                    }
                    mView?.refreshItem(postItem, position)
                    return true
                }
            })
    }

    /**
     * 调用删除帖子接口
     */
    fun delete(gid:Int,postItem: PostItemB, position: Int) {
        // On success the row at position is removed; position is captured at call time and is not
        // re-checked against the list.
        val body = RequestBodyHelper().addRaw("cid", postItem.cid)
                .addRaw("gid", gid)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .delete(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.deleteItem(position)
                    mView?.showToast("成功删除主题")
                    return true
                }
            })
    }

    /**
     * 调用黑名单接口
     */
    fun block(gid:Int,uid: Int) {
        // Sends uid with gid as "id" and add 1; the failure handler shows the server message and
        // reports the failure as handled.
        val body = RequestBodyHelper().addRaw("uid", uid)
                .addRaw("id", gid)
                .addRaw("add", 1)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .block(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.showToast("拉黑成功")
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.showToastFail(message!!)
                    return true
                }
            })
    }

    fun likeOrNot(cid: String,likeStatus:Int, position: Int) {
        // Same keyed guard as getPostList, so a like request may be refused while the previous one
        // is still registered.
        if (!combineDisposable.isDisposable("likeOrNot")) return
        val body = RequestBodyHelper()
                .addRaw("cid", cid)
                .addRaw("likeStatus", likeStatus)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .likeOrNot(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable("likeOrNot", disposable)
                }

                override fun onSucceed(result: BaseB?): Boolean {
                    // The row is updated with the requested likeStatus, not with data from the
                    // response.
                    mView?.refreshLikeStatus(position,likeStatus)
                    return true
                }
            })
    }

    /**
     * Re-reads one post through the circle repository and redraws the row only when the result is
     * non-null.
     */
    fun getPostOne(gid: Int, cid: Int, position: Int) {
        RepositoryFactory.remote()
            .circle()
            .getPostItem(gid,cid)
            .subscribe(object : OnRequestObserver<PostItemB>() {
                override fun onSucceed(result: PostItemB?): Boolean {
                    if (result != null) {
                        mView?.refreshItem(result, position)
                    }
                    return super.onSucceed(result)
                }
            })
    }

    fun deleteComment(gid: Int, cid: Int, comId: Int, position: Int) {
        val params = RequestBodyHelper().addRaw("comId", comId)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .deleteComment(params)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // After a comment is deleted the owning post is fetched again so the row shows
                    // its updated comment data.
                    getPostOne(gid, cid, position)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.showToastFail(message!!)
                    return true
                }
            })
    }

    /**
     * 调用设置置顶帖子帖子接口
     */
    fun setTop(gid: Int,postItem: PostItemB, status: Int, position: Int) {
        // The new isTop is applied locally on success, then the first page is reloaded via
        // requestFirsPage() with no argument, unlike foldPostItem's call with true.
        val body = RequestBodyHelper().addRaw("cid", postItem.cid)
                .addRaw("gid", gid)
                .addRaw("isTop", status)
                .builder()
        RepositoryFactory.remote()
            .circle()
            .setTop(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isTop = status
                    if (status == 1) {
                        mView?.showToast("置顶成功")
                    } else {
                        mView?.showToast("取消置顶成功")
                    }
                    mView?.requestFirsPage()
                    return true
                }
            })
    }

    /**
     * 调用帖子可移动板块的列表接口
     */
    fun getMovePlate(gid: Int, postItem: PostItemB, position: Int) {
        RepositoryFactory.remote()
            .circle()
            .getPlateMove(gid, postItem.cid)
            .subscribe(object : OnRequestObserver<ArrayList<PlateB>>() {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    mView?.showChangeTopicDialog(result!!, postItem)
                    return super.onSucceed(result)
                }

                // Returning true marks failures handled with no toast, so a failed lookup leaves
                // the screen unchanged.
                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            })
    }

    /**
     * 获取原回复数据并显示编辑对话框
     */
    fun getOriginReplyData(cid: Int) {
        // Loads the stored reply for cid and opens the edit dialog with it; the dialog is opened
        // only on success.
        RepositoryFactory.remote()
            .post()
            .getOriginReplyData(cid)
            .subscribe(object : OnRequestObserver<OriginReplyDataB>(mView) {

                override fun onSucceed(result: OriginReplyDataB?): Boolean {
                    mView?.showEditAnswerDialog(result!!)

                    return true
                }
            })
    }

    /**
     * 调用编辑回复接口
     */
    fun editTextReply(cid: Int, reply: String, picUrlList: ArrayList<String>?) {
        val editAnswerRequestB = EditAnswerRequestB()
        editAnswerRequestB.setCid(cid)
        editAnswerRequestB.setReply(reply)
        // Picture URLs are copied into a new list only when present and non-empty; null or empty
        // leaves the request's picture list unset.
        if (picUrlList != null && picUrlList.isNotEmpty()) {
            val list = ArrayList<String>()
            list.addAll(picUrlList)
            editAnswerRequestB.setPicList(list)
        }

        // The body is the JSON from toJson instead of individually added raw fields.
        val params = RequestBodyHelper()
                .builder(editAnswerRequestB.toJson())
        RepositoryFactory.remote()
            .post()
            .editAnswer(params)
            .subscribe(object : OnRequestObserver<BaseB>(mView) {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.showToast("修改成功")
                    //刷新当前主题
                    mView?.refreshPostItem(cid, false)
                    // The edit dialog closes only on success; on failure it stays open with the
                    // user's text.
                    mView?.editAnswerDialog?.dismiss()
                    return true
                }
            })
    }

    /**
     * 存储当前用户选择的排序样式在该版块下
     */
    fun savePostSortType(gid: Int, sortType: Int) {
        // Stored per gid in local storage and read back by getPostSortType, so each circle keeps
        // its own sort choice.
        RepositoryFactory.local()
            .localMiscRepository()
            .saveCircleSortType(gid, sortType)
    }

    fun getPostSortType(gid: Int): Int {
        // Falls back to BY_PUBLISH_TIME's type when nothing has been saved for this gid.
        return RepositoryFactory.local()
            .localMiscRepository()
            .getCircleSortType(gid, CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_PUBLISH_TIME.type)
    }

    /**
     * Runs only if this presenter is added to a lifecycle; it disposes only what combineDisposable
     * holds, i.e. the getPostList and likeOrNot subscriptions.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
