/*
 * Shows the purchase confirmation page for a class and starts payment for it. The book id is read
 * from the intent before the view attaches. The purchase info is then fetched and bound to the
 * views. The confirm button builds a raw JSON order body and hands it, with the amount, to the
 * payment type selection screen. The result comes back as a PayEventB over the event bus: success
 * opens the success page and refreshes the class detail, while a cancel or failure only shows a
 * toast.
 */
package com.welmeto.app.ui.activity

import android.graphics.Paint
import android.os.Bundle
import com.pelvovel.repository.bean.discover.ClassBuyInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshClassDetailEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity.PaymentType.BUY_CLASS
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_buy_class.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyClassActivity : BaseEventActivity() {

    /**
     * Set from the purchase-info response; buyClass reads the amount from here rather than from
     * its argument.
     */
    private var classBuyInfo: ClassBuyInfoB? = null
    /**
     * Empty string when the intent has no "bookId" extra; it is also passed to the success page
     * after payment.
     */
    private var bookId = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_buy_class
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        bookId = intent.getStringExtra("bookId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        getClassBuyInfo()
    }

    /**
     * 获取购买课程的信息
     */
    private fun getClassBuyInfo() {
        // -1 marks a missing extra, and in that case null is sent instead of an assist id.
        val assistId = intent.getIntExtra("assistId", -1)
        (if (assistId == -1) {
            RepositoryFactory.remote().discover().getClassBuyInfo(bookId, null)
        } else {
            RepositoryFactory.remote().discover().getClassBuyInfo(bookId, assistId)
        }).subscribe(object : OnRequestObserver<ClassBuyInfoB>(this) {
            override fun onSucceed(result: ClassBuyInfoB?): Boolean {
                classBuyInfo = result
                // The response is assumed non-null here; a null result would throw before any view
                // is bound.
                initView(result!!)
                return true
            }
        })
    }

    /**
     * 初始化ToolBar
     */
    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
                .setTitle("确认支付")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * 初始化View
     */
    private fun initView(result: ClassBuyInfoB) {
        iv_cover.loadUrlByRound(result.bookInfo!!.cover, 4)
        tv_title.text = result.bookInfo!!.title
        tv_viewer_cnt.text = "${result.bookInfo!!.readUserCnt}人已购"
        // With a discount, the discount becomes the shown price and the original price is struck
        // through and made visible; for example, price 99 and discount 49 give "￥49" and a struck
        // "￥99". Otherwise only the plain price is shown.
        if (result.bookInfo!!.discount != null) {
            tv_price.text = "￥${result.bookInfo!!.discount}"
            tv_origin_price.text = "￥${result.bookInfo!!.price}"
            tv_origin_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv_origin_price.visible()
        } else {
            tv_price.text = "￥${result.bookInfo!!.price}"
        }
        val strContent = StringBuilder()
        // Entries are joined with a blank line between them and none after the last, so ["a","b"]
        // becomes "a\n\nb"; a null list leaves the text empty.
        result.notesToBuy?.let { list ->
            for (index in list.indices) {
                strContent.append(list[index])
                if (index != list.size - 1) {
                    strContent.append("\n\n")
                }
            }
        }
        tv_explain_content.text = strContent.toString()
        tv_confirm.setOnClickListener { buyClass(result) }
    }

    /**
     * 购买课程
     */
    private fun buyClass(data: ClassBuyInfoB) {
        val jsonObject = RequestBodyHelper()
                .addRaw("bookId", data.bookInfo!!.bookId)
                .addRaw("trialRead", "0")
                .addRaw("from", 1)
                .addRaw("jisuApp", 1)
                .also {
                    // assistId is only sent when it is non-zero.
                    if (data.assistId != 0) {
                        it.addRaw("assistId", data.assistId)
                    }
                }
                .mRawJson
        // The serialized order body travels to the payment screen in this variable; a null body
        // becomes an empty string.
        val audioURL = jsonObject?.toJson() ?: ""
        // The discount wins over the price, so discount 49 and price 99 send "49"; if both are
        // null, an empty string is sent.
        val money = classBuyInfo?.bookInfo?.discount ?: classBuyInfo?.bookInfo?.price
        UIHelper.gotoPaymentTypeSelectActivity(this, BUY_CLASS, money ?: "", audioURL)
    }

    // 支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // 0 and 9000 are both handled as success; any code other than these four is ignored.
        when (event.errorCode) {
            0, 9000 -> {
                // The reader activity is closed and the detail page is told to refresh before this
                // screen finishes.
                AppData.closeReaderActivity()
                UIHelper.gotoClassPaySuccessActivity(this, bookId)
                EventBusPro.post(RefreshClassDetailEventB())
                finish()
            }
            -2 -> {
                showToastFail("付款取消")
            }
            -1 -> {
                showToastFail("付款失败")
            }
        }
    }

}
