/*
 * Implements the remote post API by forwarding every call to a Retrofit-generated proxy of the
 * same RemotePostRepository interface, so each override has the same name, parameters and return
 * type as the endpoint method it calls. Each method builds that proxy on demand from
 * RetrofitClient.default, or from RetrofitClient.product for buyProduct, getOrderDetailB and
 * cancelOrder. It invokes the matching method with its arguments unchanged and returns the
 * resulting Observable after composing it with RxSchedulers.toMain(). The class keeps no state
 * between calls apart from the shared singleton, which callers reach through the companion's
 * instance before subscribing to the returned streams. Request bodies pass through as opaque
 * okhttp3 RequestBody values, so building and encoding them is left to the caller.
 */
package com.pelvovel.repository.repository.remote.impl

import com.pelvovel.repository.bean.CircleInnerSearchFileB
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CashAskPriceB
import com.pelvovel.repository.bean.me.PublishItemB
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.bean.message.MsgCommentB
import com.pelvovel.repository.bean.post.ArticleRewardItemB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.bean.post.EditPostOringinB
import com.pelvovel.repository.bean.post.OrderDetailB
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.repository.bean.post.Post2ShareB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.PostShareColorB
import com.pelvovel.repository.bean.post.PublishListOthersHeaderB
import com.pelvovel.repository.bean.post.RandomRewardPriceB
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemotePostRepository
import com.pelvovel.universalib.rx.RxSchedulers
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import okhttp3.RequestBody

/**
 * Description: 帖子详情接口实现类
 */
class RemotePostRepositoryImpl private constructor() : RemotePostRepository {

    /**
     * Holds the single shared instance. Because the constructor is private, this companion is the
     * only place in the program that can create an object of this class.
     */
    companion object {

        /**
         * Created on first access through Kotlin's lazy delegate, which in its default mode
         * synchronizes initialization so that concurrent first reads still get one instance. The
         * property is typed as the interface, so callers see only RemotePostRepository methods and
         * never depend on this concrete class.
         */
        val instance: RemotePostRepository by lazy {
            // Constructing the object does no network setup. Every Retrofit proxy is made later,
            // inside each method call.
            RemotePostRepositoryImpl()
        }
    }

    /**
     * 获取圈子内部分享的数据
     */
    override fun getPostDetail2Share(gid: Int, cid: Int): Observable<NormalResponseB<Post2ShareB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getPostDetail2Share(gid, cid)
            .compose(RxSchedulers.toMain())

    /**
     * 忽略提问
     */
    override fun ignoreAsk(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).ignoreAsk(body)
            .compose(RxSchedulers.toMain())

    /**
     * Sends the caller's answer body to the endpoint of the same name and emits the wrapped BaseB
     * result. Like its neighbours, it calls RetrofitClient.default.create on every invocation
     * instead of keeping the proxy in a field.
     */
    override fun answer(body: RequestBody): Observable<NormalResponseB<BaseB>> =
    RetrofitClient.default.create(RemotePostRepository::class.java).answer(body)
        .compose(RxSchedulers.toMain())

    /**
     * 获取文章详情
     */
    override fun getPostDetail(cid: Int, gid: Int): Observable<NormalResponseB<PostItemB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getPostDetail(cid, gid)
            .compose(RxSchedulers.toMain())

    /**
     * 获取原回答内容
     */
    override fun getOriginReplyData(cid: Int): Observable<NormalResponseB<OriginReplyDataB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getOriginReplyData(cid)
            .compose(RxSchedulers.toMain())

    /**
     * 编辑回答
     */
    override fun editAnswer(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).editAnswer(body)
            .compose(RxSchedulers.toMain())

    /**
     * 获取收藏列表
     */
    override fun getCollectList(index: Int,pageSize:Int): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getCollectList(index,pageSize)
            .compose(RxSchedulers.toMain())

    /**
     * 收藏文章
     */
    override fun collect(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).collect(body)
            .compose(RxSchedulers.toMain())

    /**
     * 一级评论
     */
    override fun comment(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).comment(body)
            .compose(RxSchedulers.toMain())

    /**
     * 获取未读消息数
     */
    override fun getMessageCnt(): Observable<NormalResponseB<MessageCnt>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getMessageCnt()
            .compose(RxSchedulers.toMain())

    /**
     * 获取评论消息列表
     */
    override fun getCommentMessageList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<MsgCommentB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getCommentMessageList(index, pageSize)
            .compose(RxSchedulers.toMain())

    /**
     * 一键已读评论信息列表
     */
    override fun readAllCommentMsg(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).readAllCommentMsg(body)
            .compose(RxSchedulers.toMain())

    /**
     * 获取分享颜色数据
     */
    override fun getPostShareColorList(key: String): Observable<NormalResponseB<PostShareColorB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getPostShareColorList(key)
            .compose(RxSchedulers.toMain())

    /**
     * All six paging and filter arguments are forwarded positionally, so they must stay in the
     * same order as the interface declaration. Id order is not uniform across this class:
     * getPostDetail takes cid then gid, while getPostDetail2Share and getCommentOne take gid then
     * cid. Swapping two Int parameters still compiles without any error.
     */
    override fun getCommentList(
        cid: Int,
        gid: Int,
        index: Int,
        pageSize: Int,
        sortType: Int,
        comId: Int
    ): Observable<NormalResponseB<PageB<CommentItemB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getCommentList(
            cid,
            gid,
            index,
            pageSize,
            sortType,
            comId
        )
            .compose(RxSchedulers.toMain())

    /**
     * 获取单条评论详情
     */
    override fun getCommentOne(
        gid: Int,
        cid: Int,
        comId: Int,
        isMore: Int
    ): Observable<NormalResponseB<CommentItemB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getCommentOne(gid, cid, comId, isMore)
            .compose(RxSchedulers.toMain())

    /**
     * 点赞文章
     */
    override fun likeOrNot(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).likeOrNot(body)
            .compose(RxSchedulers.toMain())

    /**
     * 赞同评论
     */
    override fun likeOrNotComment(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).likeOrNotComment(body)
            .compose(RxSchedulers.toMain())

    /**
     * 评论状态设置
     */
    override fun setSelection(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).setSelection(body)
            .compose(RxSchedulers.toMain())

    /**
     * 一键删除
     */
    override fun delete(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).delete(body)
            .compose(RxSchedulers.toMain())

    /**
     * 一键封禁
     */
    override fun block(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).block(body)
            .compose(RxSchedulers.toMain())

    /**
     * 单独删除某条评论
     */
    override fun deleteComment(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).deleteComment(body)
            .compose(RxSchedulers.toMain())

    /**
     * 付费发布
     */
    override fun publish4Pay(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).publish4Pay(body)
            .compose(RxSchedulers.toMain())

    /**
     * 发布
     */
    override fun publish(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).publish(body)
            .compose(RxSchedulers.toMain())

    /**
     * 编辑帖子
     */
    override fun editPost(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).editPost(body)
            .compose(RxSchedulers.toMain())

    /**
     * 获取圈子悬赏金额
     */
    override fun getCircleCashAskPrice(gid: Int, forcer: Int): Observable<NormalResponseB<CashAskPriceB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getCircleCashAskPrice(gid, forcer)
            .compose(RxSchedulers.toMain())

    /**
     * 获取原内容
     */
    override fun getOriginPostDetail(gid: Int, cid: Int): Observable<NormalResponseB<EditPostOringinB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getOriginPostDetail(gid, cid)
            .compose(RxSchedulers.toMain())

    /**
     * 获取发布列表
     */
    override fun getPublishList(
        index: Int,
        pageSize: Int,
        type: Int,
        gid: Int?,
        forcer: Int
    ): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getPublishList(index, pageSize, type, gid, forcer)
            .compose(RxSchedulers.toMain())

    /**
     * 获取发布列表
     */
    override fun getPublishList(
        index: Int,
        pageSize: Int,
        gid: Int?
    ): Observable<NormalResponseB<PageB<PublishItemB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getPublishList(index, pageSize, gid)
            .compose(RxSchedulers.toMain())

    /**
     * 别人的发布列表头部
     */
    override fun getOtherListHeaderData(
        gid: Int,
        uid: Int
    ): Observable<NormalResponseB<PublishListOthersHeaderB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getOtherListHeaderData(gid, uid)
            .compose(RxSchedulers.toMain())

    /**
     * 编辑文章
     */
    override fun editArticle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).editArticle(body)
            .compose(RxSchedulers.toMain())

    /**
     * 获取当前随机金额数值
     */
    override fun randomRewardPrice(): Observable<NormalResponseB<RandomRewardPriceB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).randomRewardPrice()
            .compose(RxSchedulers.toMain())

    /**
     * 打赏
     */
    override fun reward(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).reward(body)
            .compose(RxSchedulers.toMain())

    /**
     * 打赏列表
     */
    override fun getRewardList(
        index: Int,
        pageSize: Int,
        cid: Int?
    ): Observable<NormalResponseB<PageB<ArticleRewardItemB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getRewardList(index, pageSize, cid)
            .compose(RxSchedulers.toMain())

    /**
     * 阅读文章
     */
    override fun readPostDetailCount(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).readPostDetailCount(body)
            .compose(RxSchedulers.toMain())!!

    /**
     * 我的帖子列表
     */
    override fun getMyPublishList(index: Int, pageSize: Int, type: Int?): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getMyPublishList(index, pageSize, type)
            .compose(RxSchedulers.toMain())

    /**
     * 应用内购--购买
     */
    override fun buyProduct(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.product.create(RemotePostRepository::class.java).buyProduct(body)
            .compose(RxSchedulers.toMain())

    /**
     * Uses RetrofitClient.product instead of default, as buyProduct and cancelOrder do, so order
     * lookups go through that client's configuration. The order id here is a String, unlike the
     * Int ids used by the post endpoints.
     */
    override fun getOrderDetailB(id: String): Observable<NormalResponseB<OrderDetailB>> =
        RetrofitClient.product.create(RemotePostRepository::class.java).getOrderDetailB(id)
            .compose(RxSchedulers.toMain())

    /**
     * Also goes through RetrofitClient.product. The result is typed NormalResponseB<String> rather
     * than wrapping BaseB, so callers handling both order calls must treat the two payload types
     * separately.
     */
    override fun cancelOrder(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.product.create(RemotePostRepository::class.java).cancelOrder(body)
            .compose(RxSchedulers.toMain())

    /**
     * Back on RetrofitClient.default. It takes the same gid, cid, comId trio as getCommentOne but
     * has no isMore argument, and it emits a single CommentItemB rather than a page.
     */
    override fun getReplyDetail(
        gid: Int,
        cid: Int,
        comId: Int
    ): Observable<NormalResponseB<CommentItemB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).getReplyDetail(gid, cid, comId)
            .compose(RxSchedulers.toMain())

    /**
     * setTop and foldTop share the same shape: a caller-built RequestBody goes out unchanged and a
     * BaseB result comes back on the composed stream. Nothing in this class inspects the body, so
     * any checking of its content is left to the caller or the endpoint.
     */
    override fun setTop(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).setTop(body)
            .compose(RxSchedulers.toMain())

    /**
     * Uses the same delegation as setTop but targets the foldTop endpoint. Nothing here ties the
     * two calls together or enforces an order between them.
     */
    override fun foldTop(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).foldTop(body)
            .compose(RxSchedulers.toMain())

    /**
     * gid is nullable and handed to the interface as is, whereas search is non-null. The page
     * element type is the nested SearchInCircleB.ContentListBean. The call and transformer are
     * chained on one line, but they behave the same as the multi-line methods above.
     */
    override fun searchCirclePost(
        index: Int,
        pageSize: Int,
        type: Int,
        gid: Int?,
        search: String
    ): Observable<NormalResponseB<PageB<SearchInCircleB.ContentListBean>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).searchCirclePost(index,pageSize,type,gid,search).compose(RxSchedulers.toMain())

    /**
     * Mirrors searchCirclePost without the type argument and returns a page of
     * CircleInnerSearchFileB. index, pageSize, the nullable gid and search are passed straight
     * through, just as in the other paged calls.
     */
    override fun searchCircleFile(
        index: Int,
        pageSize: Int,
        gid: Int?,
        search: String
    ): Observable<NormalResponseB<PageB<CircleInnerSearchFileB>>> =
        RetrofitClient.default.create(RemotePostRepository::class.java).searchCircleFile(index,pageSize,gid,search).compose(RxSchedulers.toMain())

}
