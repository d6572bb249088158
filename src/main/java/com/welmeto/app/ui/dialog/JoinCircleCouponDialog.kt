/*
 * Shows a coupon offered for joining a circle, read from a serialized CouponInfoB that
 * getNewInstance puts into the arguments. onCreateDialog restores that object before calling
 * initView, because initView reads the lateinit field for the title, join limit, price, validity
 * period and action label. The action button and the close icon both only dismiss the dialog.
 * Status 0 replaces the validity hint with an already-joined message. Statuses 1 to 3 change only
 * the button label, and any other status keeps the label from the layout.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

/**
 * 加入圈子抢优惠
 */
class JoinCircleCouponDialog : BaseDialog() {

    /**
     * Set only in onCreateDialog from the "joinCircleInfoB" argument, so reading it earlier
     * throws.
     */
    private lateinit var couponInfoB: JoinCircleInfoB.CouponInfoB

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        this.isCancelable = true
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_join_circle_coupon, null) as ViewGroup
        // Requires the arguments bundle written by getNewInstance; if arguments is null, the !!
        // throws.
        couponInfoB = arguments!!.getSerializable("joinCircleInfoB") as JoinCircleInfoB.CouponInfoB
        initView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    private fun initView(contentView: ViewGroup) {
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvLimit = contentView.findViewById<TextView>(R.id.tv_limit)
        val tvPrice = contentView.findViewById<TextView>(R.id.tv_price)
        val tvPriceDesc = contentView.findViewById<TextView>(R.id.tv_price_desc)
        val tvHint = contentView.findViewById<TextView>(R.id.tv_hint)
        val tvAction = contentView.findViewById<TextView>(R.id.tv_action)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        tvTitle.text = couponInfoB.couponTypeStr
        tvLimit.text = "前${couponInfoB.maxNum}名加入可用"
        // toInt drops any fraction, so an amount of 19.9 shows as ￥19.
        val s = "￥${couponInfoB.amount.toInt()}"
        with(SpannableStringBuilder(s)) {
            // Shrinks only the first character, the currency sign, to 60% so the number stands
            // out.
            setSpan(
                RelativeSizeSpan(0.6f),
                0,
                1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvPrice.text = this
        }
        tvAction.setOnClickListener {
            dismiss()
        }
        ivClose.setOnClickListener {
            dismiss()
        }
        val priceDesc = "原价￥${couponInfoB.before.toInt()}"
        val fp = "$priceDesc，券后价￥${couponInfoB.after.toInt()}"
        // Strikes through only the original-price part. With before = 50 and after = 30, 原价￥50 is
        // crossed out and ，券后价￥30 stays plain.
        with(SpannableStringBuilder(fp)) {
            setSpan(
                StrikethroughSpan(),
                0,
                priceDesc.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvPriceDesc.text = this
        }
        // Both ends of the validity period go through second2TimeFormat with the same
        // DATE_FORMAT_TYPE_03 pattern.
        tvHint.text = "有效期：${
        second2TimeFormat(couponInfoB.startTime, DATE_FORMAT_TYPE_03)} 至 ${
        second2TimeFormat(couponInfoB.endTime, DATE_FORMAT_TYPE_03)}"
        when (couponInfoB.status) {
            0 -> {
                tvHint.text = "你已经加入圈子，无法使用入圈优惠券"
                tvAction.text = "关闭窗口"
            }
            1 -> tvAction.text = "抢先使用"
            2 -> tvAction.text = "优惠券已过期"
            3 -> tvAction.text = "优惠名额已用完"
        }
    }

    companion object {
        /**
         * Serializes the coupon into the arguments bundle under the key that onCreateDialog reads
         * back.
         */
        fun getNewInstance(result: JoinCircleInfoB.CouponInfoB): JoinCircleCouponDialog {
            val dialog = JoinCircleCouponDialog()
            val bundle = Bundle()
            bundle.putSerializable("joinCircleInfoB", result)
            dialog.arguments = bundle
            return dialog
        }
    }
    /**
     * 获取Dialog标记
     * @return 标记
     */
    override fun getTagName(): String {
        return "JoinCircleCouponDialog"
    }
}
