/*
 * Presenter that sends the shop article screen's network requests (circle info, product purchase,
 * and post actions such as collect, selection, top, delete, block and plate moves) and reports
 * each result back to ShopArticleActivity through mView. Each method builds a request body with
 * RequestBodyHelper, subscribes an OnRequestObserver to a repository call, and in the callback
 * updates the given PostItemB, shows a toast or calls a view method. mView is read when the
 * callback runs, so calls guarded with ?. do nothing if the view is null by then. buyProduct
 * records the returned tradeId on the view and then starts payment through PaymentCenter;
 * cancelOrder later sends a trade id as orderId.
 */
package com.welmeto.app.ui.activity.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovel.payment.PaymentCenter
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.convertToPayB
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ShopArticleActivity

class ShopArticlePresenter : BasePresenter<ShopArticleActivity?>() {
    /**
     * Passes mView to the observer, then on success gives the same CircleInfoB to two view
     * setters, setCircleInfo and setCircleDetail.
     */
    fun getCircleInfo(gid: Int) {
        RepositoryFactory.remote().circle().getCircleInfo(gid)
            .subscribe(object : OnRequestObserver<CircleInfoB?>(mView) {
                override fun onSucceed(result: CircleInfoB?): Boolean {
                    mView?.setCircleInfo(result!!)
                    mView?.setCircleDetail(result)
                    return true
                }
            })
    }

    // dataJson is a flat JSON object holding the order fields sent below
    fun buyProduct(dataJson: String) {
        // A TypeToken captures the generic map type so Gson can parse the JSON object into string
        // keys and values.
        val type = object : TypeToken<HashMap<String?, String?>?>() {}.type
        val params = Gson().fromJson<HashMap<String, String>>(dataJson, type)

        // getValue throws NoSuchElementException when a key is absent, so dataJson must hold all
        // eight keys, for example {"gid":"3","cid":"7",...,"from":"2"}, each sent as a string;
        // jisuApp is always sent as 1.
        val body = RequestBodyHelper()
            .addRaw("gid", params.getValue("gid"))
            .addRaw("cid", params.getValue("cid"))
            .addRaw("pid", params.getValue("pid"))
            .addRaw("skuId", params.getValue("skuId"))
            .addRaw("cnt", params.getValue("cnt"))
            .addRaw("addressId", params.getValue("addressId"))
            .addRaw("remark", params.getValue("remark"))
            .addRaw("from", params.getValue("from"))
            .addRaw("jisuApp", 1)
            .builder()

        RepositoryFactory.remote().post().buyProduct(body)
            .subscribe(object : OnRequestObserver<Order4PayB?>(mView) {
                // The trade id reaches the view before payment starts, so the view already holds
                // it when PaymentCenter runs.
                override fun onSucceed(result: Order4PayB?): Boolean {
                    mView?.setTradeId(result!!.tradeId)
                    PaymentCenter.requestPay(convertToPayB(result))
                    return true
                }
            })
    }

    /**
     * postItem.isCollect changes only after the server accepts; status 1 shows the collect toast,
     * and any other value shows the cancel toast.
     */
    fun collect(postItem: PostItemB, status: Int) {
        val body = RequestBodyHelper()
            .addRaw("cid", postItem.cid)
            .addRaw("collectStatus", status)
            .builder()
        RepositoryFactory.remote().post().collect(body)
            .subscribe(object : OnRequestObserver<BaseB?>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isCollect = status
                    if (status == 1) {
                        mView?.showToast(mView!!.getContext().getString(R.string.dialog_post_operate_collect_p))
                    } else {
                        mView?.showToast(mView!!.getContext().getString(R.string.dialog_post_operate_collect_cancel))
                    }
                    return true
                }
            })
    }

    /**
     * On success, isGood takes the new status and refreshPostInfo receives 0 as its last argument.
     */
    fun setSelection(gid: Int, postItem: PostItemB, status: Int) {
        val body = RequestBodyHelper()
            .addRaw("cid", postItem.cid)
            .addRaw("gid", gid)
            .addRaw("isGood", status)
            .builder()
        RepositoryFactory.remote().post().setSelection(body)
            .subscribe(object : OnRequestObserver<BaseB?>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isGood = status
                    if (status == 1) {
                        mView?.showToast(mView!!.getContext().getString(R.string.dialog_post_operate_selection_set))
                    } else {
                        mView?.showToast(mView!!.getContext().getString(R.string.dialog_post_operate_selection_cancel))
                    }
                    mView?.refreshPostInfo(gid, postItem.cid, status, 0)
                    return true
                }
            })
    }

    /**
     * The top toasts are literal strings, while the other actions read theirs from resources;
     * refreshPostInfo receives the post's current isGood so the selection state stays as it is.
     */
    fun setTop(gid: Int, postItem: PostItemB, status: Int) {
        val body = RequestBodyHelper()
            .addRaw("cid", postItem.cid)
            .addRaw("gid", gid)
            .addRaw("isTop", status)
            .builder()
        RepositoryFactory.remote().post().setTop(body)
            .subscribe(object : OnRequestObserver<BaseB?>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    postItem.isTop = status
                    if (status == 1) {
                        mView?.showToast("置顶成功")
                    } else {
                        mView?.showToast("取消置顶成功")
                    }
                    mView?.refreshPostInfo(gid, postItem.cid, postItem.isGood, status)
                    return true
                }
            })
    }

    /**
     * Only the view is told to drop the item; postItem itself is not modified here.
     */
    fun delete(gid: Int, postItem: PostItemB) {
        val body = RequestBodyHelper()
            .addRaw("cid", postItem.cid)
            .addRaw("gid", gid)
            .builder()
        RepositoryFactory.remote().post().delete(body)
            .subscribe(object : OnRequestObserver<BaseB?>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.deleteItem()
                    mView?.showToast(mView!!.getContext().getString(R.string.dialog_post_operate_delete_success))
                    return true
                }
            })
    }

    /**
     * The circle id goes out under the key "id" and add is always 1; a failure shows the server
     * message on the view.
     */
    fun block(gid: Int, uid: Int) {
        val body = RequestBodyHelper()
            .addRaw("uid", uid)
            .addRaw("id", gid)
            .addRaw("add", 1)
            .builder()
        RepositoryFactory.remote().post().block(body)
            .subscribe(object : OnRequestObserver<BaseB?>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.showToast(mView!!.getContext().getString(R.string.dialog_post_operate_block_success))
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.showToastFail(message!!)
                    return true
                }
            })
    }

    /**
     * Status 0 is sent with the order id; only the failure callback is overridden, so success is
     * left to the observer's default handling.
     */
    fun cancelOrder(tradeId: String) {
        val body = RequestBodyHelper()
            .addRaw("orderId", tradeId)
            .addRaw("status", 0)
            .builder()
        RepositoryFactory.remote().post().cancelOrder(body)
            .subscribe(object : OnRequestObserver<String?>() {
                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.showToastFail(message!!)
                    return true
                }
            })
    }

    /**
     * On success, the list of plates the post can move to opens the change-topic dialog; failures
     * return true with no message shown.
     */
    fun getMovePlate(gid: Int, postItem: PostItemB) {
        RepositoryFactory.remote().circle().getPlateMove(gid, postItem.cid)
            .subscribe(object : OnRequestObserver<ArrayList<PlateB>?>() {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    mView?.showChangeTopicDialog(result!!, postItem)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            })
    }

    /**
     * The repository call takes cid before gid, the reverse of this method's parameters; the
     * loaded post goes to callBack instead of the view.
     */
    fun getPostDetailForGenerateImage(gid: Int, cid: Int, callBack: (PostItemB)->Unit) {
        RepositoryFactory.remote().post().getPostDetail(cid,gid)
            .subscribe(object : OnRequestObserver<PostItemB?>(mView) {
                override fun onSucceed(result: PostItemB?): Boolean {
                    callBack.invoke(result!!)
                    return true
                }
            })
    }

    /**
     * The third dialog argument is true when any returned plate has isCustom == 1; for example,
     * plates with isCustom 0 and 1 give true, while a null or empty list gives false.
     */
    fun getPlate(gid: Int, post: PostItemB) {
        RepositoryFactory.remote().circle().getPlate(gid)
            .subscribe(object : OnRequestObserver<ArrayList<PlateB>?>() {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    mView?.showOprationDialog(post, false, result?.firstOrNull() { it.isCustom == 1 } != null)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    return true
                }
            })
    }
}
