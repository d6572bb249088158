/*
 * Drives the app's wallet, withdrawal, bank-card and gift-card screens under Robolectric against a
 * reset and reseeded backend, then checks both what each screen shows and what the backend stored.
 * Every test starts from the same state built in seed(): uid 10004 owns circle 201, and three card
 * orders are already paid. The private helpers share one pattern: wait until the screen shows a
 * text, act on it, and turn a timeout into an AssertionError that lists what was on screen. Each
 * test reads backend rows through stored(), and close() tears down every screen so the next test
 * starts clean.
 */
package com.welmeto.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tencent.smtt.sdk.WebView
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.activity.BindBankcardActivity
import com.welmeto.app.ui.activity.BuyGiftCardActivity
import com.welmeto.app.ui.activity.BuyGiftCardSuccessActivity
import com.welmeto.app.ui.activity.GiftCardActivity
import com.welmeto.app.ui.activity.GiftCardDetailActivity
import com.welmeto.app.ui.activity.WalletBillActivity
import com.welmeto.app.ui.activity.WalletBillCategoryActivity
import com.welmeto.app.ui.activity.WalletBillDetailActivity
import com.welmeto.app.ui.activity.WalletCategoryDetailActivity
import com.welmeto.app.ui.activity.WalletCompanyAccountActivity
import com.welmeto.app.ui.activity.WalletPanelActivity
import com.welmeto.app.ui.activity.WebViewActivity
import com.welmeto.app.ui.activity.WithDrawActivity
import com.welmeto.app.ui.activity.WithdrawContractActivity
import com.welmeto.app.ui.fragment.MeFragment
import com.welmeto.app.wxapi.WXPayEntryActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import java.time.Duration

/** Cashier, wallet, withdrawals, bank card and gift cards (jobs G1–G10), run through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough that every list row of these screens is laid out
class WalletJobsTest {

    /** 小刚 (13600000000) is verified and owns 摄影圈, whose gift cards 小明 and 小红 bought: his wallet holds 90.00. */
    @Before
    fun seed() {
        // The order matters: the backend is started, then reset so no row from an earlier test
        // survives, and only then seeded.
        BackendStub.start()
        BackendStub.control("reset")
        BackendStub.control("seed", """{"user":[{"uid":10004,"mobile":"13600000000","password":"secret4","nickname":"小刚","openid":"wx-demo-4",
            "authStatus":9,"realname":"王小刚","idcard":"110101199001011234"}],
            "circle":[{"gid":201,"ownerUid":10004,"name":"摄影圈","type":1,"fee":50.0,"feeType":1,"giftCardStatus":1,"giftCardFee":45.0}],
            "companyAccount":[{"uid":10004,"groupName":"摄影圈","companyName":"光影文化有限公司","companyBalance":"1200.00"},
                              {"uid":10004,"groupName":"摄影圈","companyName":"快门科技有限公司","companyBalance":"80.50"}],
            "order":[{"orderNo":"NO-A","uid":10002,"kind":"card","amount":45.0,"gid":201,"status":"unpaid","cardNo":"GC-A","body":{}},
                     {"orderNo":"NO-B","uid":10002,"kind":"card","amount":99.0,"gid":102,"status":"unpaid","cardNo":"GC-B","body":{}},
                     {"orderNo":"NO-C","uid":10003,"kind":"card","amount":45.0,"gid":201,"status":"unpaid","cardNo":"GC-C","body":{}}]}""")
        // Each of the three orders is paid here. The two 45.0 orders for gid 201, NO-A and NO-C,
        // add up to the 90.00 the wallet tests expect for uid 10004, who owns circle 201. NO-B is
        // for gid 102.
        listOf("NO-A", "NO-B", "NO-C").forEach { BackendStub.control("pay", """{"orderNo":"$it"}""") }
    }

    @After
    fun close() = AppDriver.closeAll() // a screen left open would still lay out at the next test's start

    /**
     * Logs in as uid 10004, the account seeded with authStatus 9, company accounts and the 90.00
     * from the paid orders.
     */
    private fun xiaogang() = AppDriver.loggedIn("13600000000", "secret4")

    /**
     * The cast is unchecked, so a wrong cls only fails where the result is used as T.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T = AppDriver.start(Intent(from, cls)) as T

    private fun textOf(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * text exactly. A view that is not VISIBLE ends the search of its whole subtree, so text
     * inside a hidden or gone parent is never found.
     */
    private fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        // The first match in any child returns at once, so later siblings are not searched.
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the visible text [text] (or the nearest clickable parent) once the screen shows it. */
    private fun tap(a: Activity, text: String) {
        // v is set inside the waitFor condition, so once the wait succeeds it holds the matched
        // view.
        var v: View? = null
        // A timeout from waitFor is rethrown as an AssertionError naming the missing text and
        // listing the screen's texts.
        runCatching { AppDriver.waitFor { find(a.window.decorView, text)?.also { v = it } != null } }
            .onFailure { throw AssertionError("no \"$text\" in ${AppDriver.texts(a)}") }
        // Climbs to the nearest ancestor that has a click listener. If none has one, the climb
        // stops at the topmost View, whose parent is not a View, and that view gets the click.
        while (!v!!.hasOnClickListeners() && v!!.parent is View) v = v!!.parent as View
        v!!.performClick()
    }

    /**
     * Waits until a toast with exactly this text has been shown. On timeout it reports the latest
     * toast instead.
     */
    private fun toast(text: String) = runCatching { AppDriver.waitFor { ShadowToast.showedToast(text) } }
        .onFailure { throw AssertionError("toast \"$text\" not shown; last: ${ShadowToast.getTextOfLatestToast()}") }

    /** Whether the stand-in holds a row of [table] whose fields print as [kv]. */
    private fun stored(table: String, vararg kv: Pair<String, String>) =
        JsonParser().parse(BackendStub.control("state", """{"table":"$table"}""")).asJsonObject["data"].asJsonObject[table].asJsonArray
            .map { it.asJsonObject }.any { r -> kv.all { (k, v) -> r[k]?.takeUnless { it.isJsonNull }?.asString == v } }

    // ---- jobs

    @Test
    fun `G1 the cashier sends the order and closes on Alipay's unpaid answer`() {
        // Opens the purchase for circle 201, whose gift-card fee is 45.0, as the default logged-in
        // account. The last assertion expects that account's stored order under uid 10002.
        val buy = AppDriver.start(Intent(AppDriver.loggedIn(), BuyGiftCardActivity::class.java).putExtra("gid", 201))
        // The price comes from a request, so the test waits for it before tapping buy.
        AppDriver.waitFor { textOf(buy, R.id.tv_price) == "¥45.00" }
        buy.findViewById<View>(R.id.tv_join).performClick()
        val cashier = AppDriver.next(buy)
        assertEquals("45.00", textOf(cashier, R.id.tv_price))
        // Alipay is preselected for this circle, unlike the WeChat-only circle in
        // unpaidGiftCard().
        assertTrue(cashier.findViewById<View>(R.id.iv_alipay).isSelected)
        cashier.findViewById<View>(R.id.tv_confirm).performClick()
        // An unpaid answer closes the cashier. The order row must still be stored as unpaid.
        AppDriver.waitFor { cashier.isFinishing }
        assertTrue(stored("order", "uid" to "10002", "kind" to "card", "gid" to "201", "status" to "unpaid", "from" to "5"))
    }

    @Test
    fun `G2 the verified user opens the wallet from the Me tab and sees the balances`() {
        val main = xiaogang()
        main.findViewById<View>(R.id.tvMe).performClick()
        tap(main, "我的钱包")
        val wallet = AppDriver.next(main)
        assertTrue(wallet is WalletPanelActivity)
        // Only the first balance is awaited. The other amounts are read after it and are expected
        // to have arrived with the same data.
        AppDriver.waitFor { textOf(wallet, R.id.tv_balance) == "￥90.00" }
        assertEquals("￥90.00", textOf(wallet, R.id.tv_withdraw_price))
        assertEquals("￥0.00", textOf(wallet, R.id.tv_frozen_price))
        // Nothing is frozen, so the frozen hint stays gone.
        assertEquals(View.GONE, wallet.findViewById<View>(R.id.tv_frozen_hint).visibility)
        tap(wallet, "冻结金额") // the labels under the amounts
        val frozen = AppDriver.dialog(wallet, "WalletPanelPriceDetailDialog")
        assertEquals("冻结金额", frozen.findViewById<TextView>(R.id.tv_title).text.toString())
        // The lines are compared as a set, so their order in the dialog does not matter.
        assertEquals(setOf("入圈金额: ￥0.00", "电商金额: ￥0.00"), frozen.findViewById<TextView>(R.id.tv_content).text.split("\n").toSet())
        tap(wallet, "提现规则")
        // The rules page is read from the shadow's queue of started activities and not through
        // AppDriver.next.
        val rules = shadowOf(wallet).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, rules.component!!.className)
        assertEquals("https://m.app-host.example/announcement/25", rules.getStringExtra(Const.TARGET_URL))
    }

    @Test
    fun `G3 bill list, statistics, category, category bills and bill detail`() {
        val wallet = open(xiaogang(), WalletPanelActivity::class.java)
        tap(wallet, "明细")
        val bill = AppDriver.next(wallet) as WalletBillActivity
        // Waits for the 90.00 total. The two +45.0 rows are the two paid 45.0 orders for circle
        // 201.
        AppDriver.waitFor { find(bill.window.decorView, "￥90.00") != null }
        AppDriver.waitFor { AppDriver.texts(bill).count { it == "+45.0" } == 2 } // the rows come on their own request, after or before the totals
        bill.findViewById<View>(R.id.cl_total_income).performClick()
        val category = AppDriver.next(bill) as WalletBillCategoryActivity
        tap(category, "礼品卡")
        val categoryBills = AppDriver.next(category) as WalletCategoryDetailActivity
        AppDriver.waitFor { AppDriver.texts(categoryBills).count { it == "+45.0" } == 2 }
        // Taps the first +45.0 row found. Both rows have the same amount and type, so either one
        // gives the checked values.
        tap(categoryBills, "+45.0")
        val detail = AppDriver.next(categoryBills) as WalletBillDetailActivity
        AppDriver.waitFor { textOf(detail, R.id.tv_trade_status) == "已完成" }
        assertEquals("45.0", textOf(detail, R.id.tv_amount))
        assertEquals("礼品卡", textOf(detail, R.id.tv_type))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_trade_time).visibility)
    }

    @Test
    fun `G4 the company accounts list every profit-sharing account`() {
        val wallet = open(xiaogang(), WalletPanelActivity::class.java)
        // The click listener is only present after the screen's data has loaded, so a click before
        // that would do nothing.
        AppDriver.waitFor { wallet.findViewById<View>(R.id.tv_company_account).hasOnClickListeners() }
        wallet.findViewById<View>(R.id.tv_company_account).performClick()
        val accounts = AppDriver.next(wallet) as WalletCompanyAccountActivity
        // Both seeded company accounts must be listed, each with its name and balance.
        AppDriver.waitFor { AppDriver.texts(accounts).containsAll(listOf("光影文化有限公司", "￥1200.00", "快门科技有限公司", "￥80.50")) }
    }

    @Test
    fun `G5 withdraws to WeChat change after the confirm dialog`() {
        val wallet = open(xiaogang(), WalletPanelActivity::class.java)
        // The withdraw button is only pressed after the balance has loaded.
        AppDriver.waitFor { textOf(wallet, R.id.tv_balance) == "￥90.00" }
        wallet.findViewById<View>(R.id.tv_withdraw).performClick()
        val withdraw = AppDriver.next(wallet) as WithDrawActivity
        AppDriver.waitFor { textOf(withdraw, R.id.tv_wechat_pay_v1) == "提现到微信零钱" }
        withdraw.findViewById<TextView>(R.id.et_withdraw_money).text = "30"
        withdraw.findViewById<View>(R.id.btn_withdraw).performClick()
        // The withdrawal is sent only after the confirm button in the dialog tagged "normaHint" is
        // pressed.
        AppDriver.dialog(withdraw, "normaHint").findViewById<View>(R.id.btn_confirm).performClick()
        AppDriver.waitFor { withdraw.isFinishing }
        // Expects a ledger row for uid 10004 with the amount as typed, 30 stored as 30.0, and the
        // type, purpose and status values given.
        assertTrue(stored("ledger", "uid" to "10004", "type" to "3", "purpose" to "7", "amount" to "30.0", "status" to "0"))
    }

    @Test
    fun `G6 the withdrawal contract is loaded and its signed page leads to binding a card`() {
        // The contract address is configured before the screen opens, so the screen loads that
        // address.
        BackendStub.control("config/contractUrl", """{"value":"https://sign.example/contract?uid=10004"}""")
        val withdraw = open(xiaogang(), WithDrawActivity::class.java)
        AppDriver.waitFor { textOf(withdraw, R.id.tv_wechat_pay_v1) == "提现到微信零钱" }
        withdraw.findViewById<View>(R.id.cl_withdraw_type).performClick()
        AppDriver.dialog(withdraw, "WithdrawTypeDialog").findViewById<View>(R.id.cl_bind).performClick()
        val contract = AppDriver.next(withdraw) as WithdrawContractActivity
        val web = contract.findViewById<WebView>(R.id.web_view)
        // Waits until the web view has been given the configured contract address.
        AppDriver.waitFor { web.url == "https://sign.example/contract?uid=10004" }
        web.webViewClient.onPageStarted(web, "https://sign.example/yun/sign/suc?uid=10004", null) // the provider's page after signing
        // The post-signing page opens the bind-card screen and closes the contract screen, and the
        // cached user's yunSignStatus becomes 1.
        assertTrue(AppDriver.next(contract) is BindBankcardActivity)
        assertTrue(contract.isFinishing)
        assertEquals(1, UserCenter.getUser()!!.yunSignStatus)
    }

    @Test
    fun `G7 binds a bank card with the SMS code, and the open withdraw screen switches to the card`() {
        val withdraw = open(xiaogang(), WithDrawActivity::class.java)
        AppDriver.waitFor { textOf(withdraw, R.id.tv_wechat_pay_v1) == "提现到微信零钱" }
        // The bind screen is started from the withdraw screen, which stays open, so its label can
        // be checked once the card is bound.
        val bind = open(withdraw, BindBankcardActivity::class.java)
        // The name is filled in from the seeded real name.
        assertEquals("王小刚", textOf(bind, R.id.tv_name))
        bind.findViewById<TextView>(R.id.edt_bankcard_num).text = "6222020200112233445"
        bind.findViewById<TextView>(R.id.edt_phone_num).text = "13600000000"
        bind.findViewById<View>(R.id.tv_send_code).performClick()
        AppDriver.waitFor { !bind.findViewById<View>(R.id.tv_send_code).isEnabled } // the countdown runs once the code is sent
        var code = ""
        // Polls the backend's SMS log for the mobile number until it contains a six-digit code,
        // then types that code.
        AppDriver.waitFor { Regex("\\d{6}").find(BackendStub.control("sms", """{"mobile":"13600000000"}"""))?.also { code = it.value } != null }
        bind.findViewById<TextView>(R.id.et_phone_code).text = code
        bind.findViewById<View>(R.id.tv_next).performClick()
        // A successful bind shows the toast, closes the screen, and sets bankStatus to 1 both in
        // the cached user and in the stored row.
        toast("银行卡绑定成功")
        assertTrue(bind.isFinishing)
        assertEquals(1, UserCenter.getUser()!!.bankStatus)
        assertTrue(stored("user", "uid" to "10004", "bankCardNo" to "6222020200112233445", "bankStatus" to "1"))
        // The withdraw screen, still open, now names the bank card as its target.
        assertEquals("提现到银行卡", textOf(withdraw, R.id.tv_wechat_pay_v1))
    }

    @Test
    fun `G8 gift cards show the shop and my orders in two tabs`() {
        // The plain loggedIn() account is used here, and the Me tab leads to the gift cards.
        val main = AppDriver.loggedIn()
        main.findViewById<View>(R.id.tvMe).performClick()
        tap(main, "礼品卡")
        val cards = AppDriver.next(main) as GiftCardActivity
        // The shop tab lists both circles with their gift-card prices in ¥ with two decimals.
        AppDriver.waitFor { AppDriver.texts(cards).containsAll(listOf("读书会", "摄影圈", "¥99.00", "¥45.00")) }
        tap(cards, "已购买")
        // The purchased tab lists the paid orders, whose amounts are shown as ￥ with one decimal.
        AppDriver.waitFor { AppDriver.texts(cards).containsAll(listOf("￥99.0", "￥45.0")) }
    }

    @Test
    fun `G9 buys a gift card from the shop, the control call pays it, Alipay answers paid and the success page shares it`() {
        // Logs in with the second seeded mobile number. The assertion below expects the new card
        // under uid 10003 and gid 102.
        val cards = open(AppDriver.loggedIn("13900000000", "secret2"), GiftCardActivity::class.java)
        tap(cards, "读书会")
        val buy = AppDriver.next(cards) as BuyGiftCardActivity
        // The rule text is awaited so that the circle's data has loaded before buying.
        AppDriver.waitFor { textOf(buy, R.id.tv_rule) == "礼品卡购买后可赠送好友\n\n未使用的礼品卡可申请退款" }
        buy.findViewById<View>(R.id.tv_join).performClick()
        val cashier = AppDriver.next(buy)
        BackendStub.control("pay", """{"mode":"paid"}""") // the test's own say-so: orders are paid as they are made
        cashier.findViewById<View>(R.id.tv_confirm).performClick()
        // The success page is started from the purchase screen, and both the cashier and the
        // purchase screen are closed by then.
        val success = AppDriver.next(buy) as BuyGiftCardSuccessActivity
        assertTrue(cashier.isFinishing && buy.isFinishing)
        // The card number shown on the success page must match a stored card for this gid and uid,
        // with status 0.
        assertTrue(stored("card", "cardNo" to success.intent.getStringExtra("cardNum")!!, "gid" to "102", "uid" to "10003", "status" to "0"))
        success.findViewById<View>(R.id.tv_to_give).performClick()
        // Sharing needs WeChat, which is not installed under the test, so the failure toast is
        // expected.
        toast("分享失败 微信未安装")
    }

    @Test
    fun `G10 refunds an unused gift card after confirming`() {
        // focusOrderPage opens the purchased tab, where 摄影圈 is card GC-A, bought as order NO-A.
        val cards = AppDriver.start(Intent(AppDriver.loggedIn(), GiftCardActivity::class.java).putExtra("focusOrderPage", true))
        tap(cards, "摄影圈")
        val detail = AppDriver.next(cards) as GiftCardDetailActivity
        assertEquals("￥45.0", textOf(detail, R.id.tv_price))
        detail.findViewById<View>(R.id.tv_to_share).performClick()
        toast("分享失败 微信未安装")
        detail.findViewById<View>(R.id.tv_to_refund).performClick()
        // The refund is sent only after the confirm button of the "singleBtn" dialog is pressed.
        AppDriver.dialog(detail, "singleBtn").findViewById<View>(R.id.btn_confirm).performClick()
        toast("退款申请提交成功")
        assertTrue(detail.isFinishing)
        // The refunded card's stored status changes from 0 to 3.
        assertTrue(stored("card", "cardNo" to "GC-A", "status" to "3"))
    }

    // ---- rules and error paths

    @Test
    fun `the wallet needs real-name status, an unverified user gets the real-name prompt instead`() {
        // The default account is not seeded with authStatus 9, unlike uid 10004, so the wallet is
        // not opened.
        val main = AppDriver.loggedIn()
        main.findViewById<View>(R.id.tvMe).performClick()
        tap(main, "我的钱包")
        // The real-name prompt is a child dialog of the MeFragment, so it is looked up in that
        // fragment's child manager.
        val me = (main as FragmentActivity).supportFragmentManager.fragments.first { it is MeFragment }
        AppDriver.waitFor { me.childFragmentManager.findFragmentByTag("realNameAuthTip") != null }
        // No activity was started, so the wallet screen did not open.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun `a pending withdrawal freezes the wallet, hint shown, withdraw button inert, amount in the withdrawal bill`() {
        // Adds a pending withdrawal of 20.0 with status 0. Withdrawable becomes 90.00 − 20.00 =
        // 70.00.
        BackendStub.control("seed", """{"ledger":[{"uid":10004,"type":3,"purpose":7,"nature":1,"wallet":1,"amount":20.0,"status":0,"time":1,"typeName":"提现","message":"提现"}]}""")
        val wallet = open(xiaogang(), WalletPanelActivity::class.java)
        AppDriver.waitFor { textOf(wallet, R.id.tv_withdraw_price) == "￥70.00" }
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.tv_frozen_hint).visibility)
        // While the withdrawal is pending, the withdraw button starts nothing.
        wallet.findViewById<View>(R.id.tv_withdraw).performClick()
        assertEquals(null, shadowOf(wallet).nextStartedActivity)
        tap(wallet, "明细")
        val bill = AppDriver.next(wallet)
        // The pending withdrawal appears in the bill list under the status label 审核中.
        tap(bill, "审核中")
        val detail = AppDriver.next(bill)
        AppDriver.waitFor { textOf(detail, R.id.tv_trade_status) == "审核中" }
        // A pending withdrawal shows its start time, and the trade-time row stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_withdraw_start_time).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.cl_trade_time).visibility)
    }

    @Test
    fun `withdraw amount checks, blank, zero and above the balance are refused before any request`() {
        val withdraw = open(xiaogang(), WithDrawActivity::class.java)
        AppDriver.waitFor { textOf(withdraw, R.id.tv_wechat_pay_v1) == "提现到微信零钱" }
        // Each pair is a typed amount and the toast it must produce. 90.01 is one cent above the
        // 90.0 balance.
        for ((typed, said) in listOf(" " to "请输入提现金额", "0" to "请输入大于0元的提现金额", "90.01" to "请输入小于或等于90.0的提现金额")) {
            withdraw.findViewById<TextView>(R.id.et_withdraw_money).text = typed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the button's double-tap guard
            withdraw.findViewById<View>(R.id.btn_withdraw).performClick()
            // Only the latest toast is checked, so each pass must produce a new one.
            assertEquals(said, ShadowToast.getTextOfLatestToast())
        }
        // No withdrawal row of type 3 exists, so none of the three amounts reached the backend.
        assertFalse(stored("ledger", "type" to "3"))
    }

    @Test
    fun `a bound card is offered in the type dialog and can be unbound`() {
        // Seeds uid 10005 with a bound card and one ledger row of 12.0. That 12.0 is the ￥12.00
        // shown beside the card in the type dialog.
        BackendStub.control("seed", """{"user":[{"uid":10005,"mobile":"13500000000","password":"secret5","authStatus":9,"bankStatus":1,"bankCardNo":"6222000011112222"}],
            "ledger":[{"uid":10005,"type":1,"purpose":3,"nature":2,"wallet":1,"amount":12.0,"status":1,"time":1}]}""")
        val withdraw = open(AppDriver.loggedIn("13500000000", "secret5"), WithDrawActivity::class.java)
        AppDriver.waitFor { textOf(withdraw, R.id.tv_wechat_pay_v1) == "提现到微信零钱" }
        withdraw.findViewById<View>(R.id.cl_withdraw_type).performClick()
        val types = AppDriver.dialog(withdraw, "WithdrawTypeDialog")
        assertEquals("￥12.00", (types.findViewById<TextView>(R.id.tv_bankcard_price)).text.toString())
        types.findViewById<View>(R.id.tv_unbind_bankcard).performClick()
        // Unbinding needs the "singleBtn" confirmation. It then resets bankStatus to 0 in the
        // cached user and in the stored row.
        AppDriver.dialog(withdraw, "singleBtn").findViewById<View>(R.id.btn_confirm).performClick()
        toast("银行卡解除绑定成功")
        assertEquals(0, UserCenter.getUser()!!.bankStatus)
        assertTrue(stored("user", "uid" to "10005", "bankStatus" to "0"))
    }

    @Test
    fun `with no change and no bound card the withdraw screen offers binding one and keeps its button off`() {
        // uid 10005 has no ledger rows and no card, so there is nothing to withdraw to WeChat and
        // no card to offer.
        BackendStub.control("seed", """{"user":[{"uid":10005,"mobile":"13500000000","password":"secret5","authStatus":9}]}""")
        val withdraw = open(AppDriver.loggedIn("13500000000", "secret5"), WithDrawActivity::class.java)
        AppDriver.waitFor { textOf(withdraw, R.id.tv_wechat_pay_v2) == "绑定银行卡" }
        withdraw.findViewById<TextView>(R.id.et_withdraw_money).text = "10"
        // The button stays disabled even with a valid amount typed.
        assertFalse(withdraw.findViewById<View>(R.id.btn_withdraw).isEnabled)
    }

    @Test
    fun `an already signed contract (status 13) goes straight to binding a card`() {
        // yunSignStatus 1 is seeded, so the contract screen forwards to binding a card without
        // loading a page.
        BackendStub.control("seed", """{"user":[{"uid":10005,"mobile":"13500000000","password":"secret5","authStatus":9,"yunSignStatus":1}]}""")
        val contract = open(AppDriver.loggedIn("13500000000", "secret5"), WithdrawContractActivity::class.java)
        assertTrue(AppDriver.next(contract) is BindBankcardActivity)
        assertEquals(1, UserCenter.getUser()!!.yunSignStatus)
    }

    @Test
    fun `binding a card, phone and card number are asked for first, a wrong code is refused by the server`() {
        val bind = open(xiaogang(), BindBankcardActivity::class.java)
        // The send button checks the phone number first, then the card number, so each click shows
        // the first missing field.
        bind.findViewById<View>(R.id.tv_send_code).performClick()
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast())
        bind.findViewById<TextView>(R.id.edt_phone_num).text = "13600000000"
        bind.findViewById<View>(R.id.tv_send_code).performClick()
        assertEquals("请填写银行卡号", ShadowToast.getTextOfLatestToast())
        bind.findViewById<TextView>(R.id.edt_bankcard_num).text = "6222020200112233445"
        bind.findViewById<View>(R.id.tv_send_code).performClick()
        AppDriver.waitFor { !bind.findViewById<View>(R.id.tv_send_code).isEnabled }
        // 000000 is a code that the backend did not send for this number.
        bind.findViewById<TextView>(R.id.et_phone_code).text = "000000"
        bind.findViewById<View>(R.id.tv_next).performClick()
        toast("验证码错误或已过期")
        // The refused code leaves the screen open and stores no bound card for uid 10004.
        assertFalse(bind.isFinishing)
        assertFalse(stored("user", "uid" to "10004", "bankStatus" to "1"))
    }

    /** A gift card for 夜跑团, whose merchant takes WeChat only, bought with WeChat: unpaid. */
    private fun unpaidGiftCard(): BuyGiftCardActivity {
        // Circle 202 has isWeixinMerchantId set, which is what hides Alipay at the cashier.
        BackendStub.control("seed", """{"circle":[{"gid":202,"ownerUid":10004,"name":"夜跑团","type":1,"fee":30.0,"feeType":1,"giftCardStatus":1,"isWeixinMerchantId":1}]}""")
        val buy = AppDriver.start(Intent(AppDriver.loggedIn(), BuyGiftCardActivity::class.java).putExtra("gid", 202)) as BuyGiftCardActivity
        AppDriver.waitFor { textOf(buy, R.id.tv_price) == "¥30.00" }
        buy.findViewById<View>(R.id.tv_join).performClick()
        val cashier = AppDriver.next(buy)
        // The Alipay row is gone and WeChat is preselected.
        assertEquals(View.GONE, cashier.findViewById<View>(R.id.ll_alipay).visibility)
        assertTrue(cashier.findViewById<View>(R.id.iv_wechat).isSelected)
        cashier.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(AppDriver.next(cashier) is WXPayEntryActivity) // WeChat answers in the app's result screen: unpaid
        assertTrue(cashier.isFinishing)
        // Returns the purchase screen, which offers the retry dialog and holds the card number of
        // the order.
        return buy
    }

    @Test
    fun `the retry offered after an unpaid answer comes back when the screen turns, and closes`() {
        // The retry dialog is awaited before the screen is recreated. The test then requires that
        // the recreated screen shows it again.
        val turned = AppDriver.recreate(unpaidGiftCard().also { AppDriver.dialog(it, "PayRetryDialog") })
        AppDriver.dialog(turned, "PayRetryDialog").findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the retry removes the dialog fragment.
        AppDriver.waitFor { (turned as FragmentActivity).supportFragmentManager.findFragmentByTag("PayRetryDialog") == null }
    }

    @Test
    fun `a WeChat-only merchant hides Alipay, WeChat's unpaid answer offers a retry, sent marked failed, and its paid answer shows the card`() {
        val buy = unpaidGiftCard()
        // The unpaid WeChat order is stored under the card number that the purchase screen holds.
        assertTrue(stored("order", "cardNo" to buy.cardNum, "from" to "1", "status" to "unpaid"))
        BackendStub.control("pay", """{"mode":"paid"}""") // the test's own say-so: orders are paid as they are made
        AppDriver.dialog(buy, "PayRetryDialog").findViewById<View>(R.id.btn_confirm).performClick()
        val again = AppDriver.next(buy)
        // Confirming the retry opens a new cashier, whose confirm sends the order again.
        again.findViewById<View>(R.id.tv_confirm).performClick()
        AppDriver.next(again) // WeChat's answer: paid
        // After the paid answer, the purchase screen starts the success page.
        assertTrue(AppDriver.next(buy) is BuyGiftCardSuccessActivity)
        assertTrue(stored("order", "cardNo" to buy.cardNum, "from" to "1", "status" to "paid"))
        // The raw order table is searched for a failed flag of 1.
        assertTrue(BackendStub.control("state", """{"table":"order"}""").contains(""""failed":1"""))
    }

    @Test
    fun `a gift card stays when the refund is cancelled, and a refunded card offers no actions`() {
        val cards = AppDriver.start(Intent(AppDriver.loggedIn(), GiftCardActivity::class.java).putExtra("focusOrderPage", true))
        tap(cards, "摄影圈")
        val detail = AppDriver.next(cards)
        detail.findViewById<View>(R.id.tv_to_refund).performClick()
        // Cancelling the dialog keeps the screen open and leaves GC-A at status 0.
        AppDriver.dialog(detail, "singleBtn").findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(detail.isFinishing)
        assertTrue(stored("card", "cardNo" to "GC-A", "status" to "0"))
        // Seeds a card GC-R already at status 3 for gid 102 and uid 10002.
        BackendStub.control("seed", """{"card":[{"cardNo":"GC-R","gid":102,"uid":10002,"status":3,"buyTime":2000000000,"fee":99.0}]}""")
        val refunded = AppDriver.start(Intent(detail, GiftCardActivity::class.java).putExtra("focusOrderPage", true))
        // The wait ends once two 读书会 rows are shown, which means the seeded card has arrived.
        AppDriver.waitFor { AppDriver.texts(refunded).count { it == "读书会" } == 2 }
        tap(refunded, "读书会")
        val gone = AppDriver.next(refunded)
        // The detail page of a refunded card shows the refunded label and hides the action row.
        assertEquals("已退款", textOf(gone, R.id.tv_disable_btn))
        assertEquals(View.GONE, gone.findViewById<View>(R.id.ll_action).visibility)
    }
}
