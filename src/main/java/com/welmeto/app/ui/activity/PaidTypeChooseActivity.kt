/*
 * Lets the user pick one of four fee options for a circle being created, writes the choice into
 * the CircleCreationRequestB received in the intent, and submits it. beforeViewAttach must read
 * the request before any click can touch it. afterViewAttach then collects the four option views,
 * sets up the toolbar and a next button that starts disabled, and wires the option and price
 * listeners. Each option tap and each price edit ends in checkInput, which enables the next button
 * only for a valid choice. A successful save shows a toast, posts CreateCircleSuccessEventB on
 * EventBusPro and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.event.CreateCircleSuccessEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity

class PaidTypeChooseActivity : BaseViewActivity() {

    /**
     * Read from the "request" extra with a hard cast, so a missing extra or one of another type
     * throws; selectPaidType and createCircle fill its fields before it is sent.
     */
    private lateinit var request: CircleCreationRequestB

    companion object {
        /**
         * These are local option codes, not the values sent. selectPaidType maps 1, 2 and 3 to
         * feeType 3, 4 and 1, and maps 4 to type 0.
         */
        const val PAID_TYPE_QUARTER = 1
        const val PAID_TYPE_HALF_YEAR = 2
        const val PAID_TYPE_YEAR = 3
        const val PAID_TYPE_FREE = 4
    }

    /**
     * 0 means no option is chosen yet, which checkInput treats as invalid.
     */
    private var selectPaidType = 0

    /**
     * Used only to clear the selected state of all four option views before one is marked.
     */
    private lateinit var paidTypeViews: ArrayList<View>

    override fun getLayoutResID(): Int {
        return R.layout.activity_paid_type_choose
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        request = intent.getSerializableExtra("request") as CircleCreationRequestB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // Must be filled before initView wires the clicks, because selectPaidType iterates this
        // list.
        paidTypeViews = arrayListOf(
            this.findViewById(R.id.cl_quarter),
            this.findViewById(R.id.cl_half_year),
            this.findViewById(R.id.cl_year),
            this.findViewById(R.id.cl_free)
        )
        initToolBar()
        initView()
    }

    private fun initView() {
        this.findViewById<ConstraintLayout>(R.id.cl_quarter).setOnClickListener { view ->
            selectPaidType(view, PAID_TYPE_QUARTER)
        }
        this.findViewById<ConstraintLayout>(R.id.cl_half_year).setOnClickListener { view ->
            selectPaidType(view, PAID_TYPE_HALF_YEAR)
        }
        this.findViewById<ConstraintLayout>(R.id.cl_year).setOnClickListener { view ->
            selectPaidType(view, PAID_TYPE_YEAR)
        }
        this.findViewById<ConstraintLayout>(R.id.cl_free).setOnClickListener { view ->
            selectPaidType(view, PAID_TYPE_FREE)
        }
        // Replaces the expand text with the free option view; it does not select the free option.
        this.findViewById<TextView>(R.id.tv_expand).setOnClickListener {
            this.findViewById<TextView>(R.id.tv_expand).gone()
            this.findViewById<ConstraintLayout>(R.id.cl_free).visible()
        }

        // Re-validates on every edit so the next button follows the typed price.
        this.findViewById<EditText>(R.id.edt_paid_price).addTextChangedListener(object :
            MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInput()
            }
        })

    }

    /**
     * Marks only the tapped view as selected and records the option. Free sets request.type to 0
     * and hides the price row. A paid option sets type 1, shows the row and sets the period label
     * and feeType; for example, the half-year option gives type 1 and feeType 4. Choosing free
     * leaves feeType and the typed price as they were.
     */
    private fun selectPaidType(view: View, paidType: Int) {
        paidTypeViews.forEach { view ->
            view.isSelected = false
        }
        view.isSelected = true
        selectPaidType = paidType
        when (paidType) {
            PAID_TYPE_FREE -> {
                this.findViewById<LinearLayout>(R.id.ll_paid_price).gone()
                //不收费
                request.type = 0
            }
            else -> {
                this.findViewById<LinearLayout>(R.id.ll_paid_price).visible()
                //收费
                request.type = 1
                when (paidType) {
                    PAID_TYPE_QUARTER -> {
                        this.findViewById<TextView>(R.id.tv_paid_price_type).text = "/季度"
                        request.feeType = 3
                    }
                    PAID_TYPE_HALF_YEAR -> {
                        this.findViewById<TextView>(R.id.tv_paid_price_type).text = "/半年"
                        request.feeType = 4
                    }
                    PAID_TYPE_YEAR -> {
                        this.findViewById<TextView>(R.id.tv_paid_price_type).text = "/年度"
                        request.feeType = 1
                    }
                }
            }
        }
        // Switching between free and paid changes whether a price is required, so the button state
        // is recomputed here.
        checkInput()
    }

    /**
     * Enables the button for the free option, or for a paid option whose price parses as a whole
     * number from 50 to 3000 inclusive. For example, "50" and "3000" enable it, while "49", "3001"
     * and "50.5" (null from toIntOrNull) leave it disabled.
     */
    private fun checkInput() {
        var enable = false
        when (selectPaidType) {
            PAID_TYPE_QUARTER, PAID_TYPE_HALF_YEAR, PAID_TYPE_YEAR -> {
                val priceStr = this.findViewById<EditText>(R.id.edt_paid_price).getTextStr()
                if (priceStr.isNotEmpty()) {
                    // The field is expected to hold only digits; other text or values beyond the
                    // Int range give null and keep the button off.
                    val price = priceStr.toIntOrNull()
                    if (price != null && 50 <= price&& 3000 >= price) {
                        enable = true
                    }
                }
            }
            PAID_TYPE_FREE -> {
                enable = true
            }
        }

        this.findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled = enable
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle("圈子属性")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

        this.findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListenerPro {
            createCircle()
        }
        // Starts disabled; after this, only checkInput changes the enabled state.
        this.findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled = false
    }

    private fun createCircle() {
        val price = this.findViewById<EditText>(R.id.edt_paid_price).getTextStr()
        if (price != "") {
            request.fee = price.toDouble()
        }
        // The request is serialized only after fee is set, so the body carries the latest option
        // and price.
        val body = RequestBodyHelper().builder(request.toJson())
        RepositoryFactory
            .remote()
            .circle()
            .saveCircle(
                body
            ).subscribe(object :
                OnRequestObserver<String>(this.findViewById<PrimaryButtonView>(R.id.tv_next)) {
                // Runs the success steps first, then returns whatever the base handler returns.
                override fun onSucceed(result: String?): Boolean {
                    createCircleSuccess()
                    return super.onSucceed(result)
                }
            })

    }

    private fun createCircleSuccess() {
        this.toast(this, "圈子创建成功")
        // Posted on EventBusPro for any subscriber before this screen finishes.
        EventBusPro.post(CreateCircleSuccessEventB())
        finish()
    }


}
