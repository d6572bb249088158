/*
 * Shows a checkout screen where the user picks one of two payment channels, then posts the JSON
 * from the launching intent to one of eight backend endpoints chosen by the PaymentType extra. The
 * intent JSON is held twice: bodyMap is copied into a RequestBodyHelper, and requestJson is what
 * each endpoint method sends as the JSON body once confirmPayment has added the "from" field. Each
 * success callback passes the returned Order4PayB to startPay, which runs the Alipay SDK when an
 * order string is present and otherwise hands the order to PaymentCenter. The screen closes when a
 * PayEventB arrives or after the SDK returns. beforeViewAttach must run before any confirm click,
 * since it fills type and both JSON copies.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.alipay.sdk.app.PayTask
import com.pelvovel.payment.PaymentCenter
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.convertToPayB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaymentTypeSelectActivity : BaseEventActivity() {

    /**
     * Mutable copy of the intent JSON; Gson's map deserialization turns JSON numbers into Double,
     * so a value of 3 comes back out of toJson as 3.0.
     */
    private val bodyMap = mutableMapOf<String, Any>()
    /**
     * Tree form of the same JSON; every endpoint method serializes this one, so only edits made
     * here reach the server's JSON body.
     */
    private var requestJson = JsonObject()

    /**
     * Replaced in beforeViewAttach by the extra, which defaults to true when the intent lacks it.
     */
    private var showAliPay = false

    /**
     * Set in beforeViewAttach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var type: PaymentType

    /**
     * Each constant is routed to one request method in confirmPayment, so a new constant needs its
     * own branch there.
     */
    enum class PaymentType {
        JOIN_CIRCLE, RENEW_CIRCLE, BUY_CLASS, BUY_GIFT, REWARD_POST, REWARD_USER, PAY_PUBLISH,
        BUY_PRODUCT
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_payment_type_select
    }

    /**
     * The cast throws if "type" is absent, and originJson must hold a JSON object because
     * asJsonObject throws for any other element.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        showAliPay = intent.getBooleanExtra("showAliPay", true)
        type = intent.getSerializableExtra("type") as PaymentType
        val json = intent.getStringExtra("originJson")
        // The anonymous TypeToken subclass keeps the generic Map type past erasure so Gson knows
        // to build a map.
        bodyMap.putAll(Gson().fromJson<Map<String, Any>>(json, object: TypeToken<Map<String, Any>>(){}.type))
        // Parsed separately from bodyMap, so the two copies are independent from here on.
        requestJson = JsonParser().parse(json).asJsonObject
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initView()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle("\u652f\u4ed8\u6536\u94f6\u53f0")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initView() {
        // Alipay starts selected; the showAliPay block below overrides this when that row is
        // hidden.
        findViewById<View>(R.id.iv_alipay).isSelected = true

        // The two rows behave as a radio pair: each click selects its own icon and clears the
        // other, and confirmPayment reads these selected flags to pick "from".
        findViewById<View>(R.id.ll_alipay).setOnClickListenerPro {
            findViewById<View>(R.id.iv_alipay).isSelected = true
            findViewById<View>(R.id.iv_wechat).isSelected = false
        }
        findViewById<View>(R.id.ll_wechat).setOnClickListenerPro {
            findViewById<View>(R.id.iv_wechat).isSelected = true
            findViewById<View>(R.id.iv_alipay).isSelected = false
        }

        findViewById<View>(R.id.tv_confirm).setOnClickListenerPro {
            confirmPayment()
        }
        (findViewById<TextView>(R.id.tv_price)).text = intent.getStringExtra("amount")

        // When the Alipay row is hidden, WeChat is forced on so confirmPayment cannot send from=5
        // for an invisible choice.
        if (!showAliPay) {
            findViewById<View>(R.id.ll_alipay).gone()
            findViewById<View>(R.id.view_divide_line).gone()
            findViewById<View>(R.id.iv_wechat).isSelected = true
            findViewById<View>(R.id.iv_alipay).isSelected = false
        }
    }

    /**
     * A non-empty orderStr marks an Alipay order; otherwise the converted order goes to
     * PaymentCenter. For example, data with orderStr "" takes the second branch, while null data
     * starts nothing and the screen stays open.
     */
    private fun startPay(data: Order4PayB?) {
        if (!data?.orderStr.isNullOrEmpty()) {
            // The check above already ensures data and orderStr are non-null here.
            startAlipay(data?.orderStr!!)
        }
        else if (data != null) {
            PaymentCenter.requestPay(data.convertToPayB())
        }
    }

    private fun startAlipay(orderStr: String) {
        // payV2 blocks until the user finishes, so it runs on a background dispatcher; this scope
        // is not tied to the activity's lifecycle.
        CoroutineScope(Dispatchers.Default).launch {
            val alipayTask = PayTask(this@PaymentTypeSelectActivity)
            // The second argument asks the SDK to show its own loading indicator.
            val result = alipayTask.payV2(orderStr, true)
            // resultStatus arrives as a string; a missing key maps to -1, while a non-numeric
            // value would throw inside the coroutine.
            val resultStatus: Int = (result["resultStatus"]?.toInt() ?: -1)
            // Posting and finishing happen on the main thread; if this activity is registered with
            // the bus, the same event also reaches onPayCallBack.
            withContext(Dispatchers.Main) {
                EventBusPro.post(PayEventB(resultStatus))
                finish()
            }
        }
    }

    /**
     * Any PayEventB closes this screen, whether posted by startAlipay or by another payment path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        finish()
    }

    /**
     * Writes "from" into both copies, builds the body from bodyMap, then dispatches on type; if
     * neither icon is selected, "from" keeps whatever value the intent JSON carried.
     */
    private fun confirmPayment() {
        // "from": 5 = Alipay, 1 = WeChat Pay
        if (findViewById<View>(R.id.iv_alipay).isSelected) {
            bodyMap["from"] = "5"
            if (requestJson != null) {
                // addProperty replaces any existing "from"; requestJson gets a number here while
                // bodyMap gets the string "5".
                requestJson.addProperty("from", 5)
            }
        } else if (findViewById<View>(R.id.iv_wechat).isSelected) {
            bodyMap["from"] = "1"
            if (requestJson != null) {
                requestJson.addProperty("from", 1)
            }
        }

        // String values go in unchanged and the rest are re-serialized, so a Double 3.0 is added
        // as "3.0".
        val body = RequestBodyHelper()
        bodyMap.forEach {
            if (it.value is String) {
                body.addRaw(it.key, it.value as String)
            } else {
                body.addRaw(it.key, it.value.toJson())
            }
        }

        // Only the PAY_PUBLISH branch receives this string.
        val json = bodyMap.toJson()

        // Each request's observer is given the confirm button.
        val tvJoin = findViewById<PrimaryButtonView>(R.id.tv_confirm)

        when (type) {
            PaymentType.JOIN_CIRCLE -> joinCircleRequest(body, tvJoin)

            PaymentType.RENEW_CIRCLE -> renewCircleRequest(body, tvJoin)

            PaymentType.BUY_CLASS -> buyClassRequest(body, tvJoin)

            PaymentType.BUY_GIFT -> buyGiftRequest(body, tvJoin)

            PaymentType.REWARD_POST -> rewardPostRequest(body, tvJoin)

            PaymentType.REWARD_USER -> rewardUserRequest(body, tvJoin)

            PaymentType.PAY_PUBLISH -> payPublishRequest(json, tvJoin)
            PaymentType.BUY_PRODUCT -> buyProductRequest(body, tvJoin)
        }
    }

    /**
     * As in every request method below, the body sent is requestJson with the chosen "from" as
     * UTF-8 JSON; the body parameter is not read.
     */
    private fun buyProductRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().post()
            .buyProduct(requestBody)
            .subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
                override fun onSucceed(result: Order4PayB?): Boolean {
                    startPay(result)
                    return true
                }
            })
    }

    /**
     * The json parameter is not read; requestJson is sent instead.
     */
    private fun payPublishRequest(json: String, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().post()
            .publish4Pay(requestBody)
            .subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
                override fun onSucceed(result: Order4PayB?): Boolean {
                    startPay(result)
                    return true
                }
            })
    }

    /**
     * Reward for a user goes through the account repository rather than post.
     */
    private fun rewardUserRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().account().rewardUser(requestBody).subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
            override fun onSucceed(result: Order4PayB?): Boolean {
                startPay(result)
                return true
            }
        })
    }

    /**
     * Reward for a post uses the same JSON body and success path as the other post-repository
     * calls.
     */
    private fun rewardPostRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().post().reward(requestBody).subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
                override fun onSucceed(result: Order4PayB?): Boolean {
                    startPay(result)
                    return true
                }
            })
    }

    /**
     * Before payment starts, every open BuyGiftCardActivity gets the returned card number, or an
     * empty string when result or cardNo is null; this callback returns super's result instead of
     * true.
     */
    private fun buyGiftRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().circle().buyGiftCard(requestBody).subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
            override fun onSucceed(result: Order4PayB?): Boolean {
                AppData.activityList.filterIsInstance<BuyGiftCardActivity>().forEach {
                    it.cardNum = result?.cardNo ?: ""
                }
                startPay(result)

                return super.onSucceed(result)
            }
        })
    }

    /**
     * Class purchase goes through the discover repository and pays straight from the returned
     * order.
     */
    private fun buyClassRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().discover().buyClass(requestBody).subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
            override fun onSucceed(result: Order4PayB?): Boolean {
                startPay(result)
                return true
            }
        })
    }

    /**
     * Renewal asks the circle repository for an order and pays it like the other paths.
     */
    private fun renewCircleRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())

        RepositoryFactory.remote().circle().getOrder4Renew(requestBody).subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
            override fun onSucceed(result: Order4PayB?): Boolean {
                startPay(result)
                return true
            }
        })
    }

    private fun joinCircleRequest(body: RequestBodyHelper, tvJoin: PrimaryButtonView) {
        val mediaType = MediaType.parse("application/json;charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, requestJson.toString())
        RepositoryFactory.remote().circle().joinCircle(requestBody).subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
                // Reads the wrapper's status rather than only the data: "11" means payment is due
                // and starts it; any other status tells the first open JoinCircleActivity to open
                // the circle detail and closes this screen without paying.
                override fun onSucceedWithRep(result: NormalResponseB<out Order4PayB>): Boolean {
                    if (result.status == "11") {
                        startPay(result.data)
                    }
                    else {
                        AppData.activityList.filterIsInstance<JoinCircleActivity>().firstOrNull()?.jumpToCircleDetail()
                        finish()
                    }
                    return true
                }
            })
    }
}
