/*
 * Shows a bottom-up share sheet for a circle. Callers create it with newInstance, hand over the
 * circle data with transmitCircleInfo and set onShareActionListener. onCreateDialog inflates the
 * layout and passes it to initView. initView shows the cashback and gift-card rows only when the
 * circle data allows them, and connects each share button to the listener. The circle data is read
 * only while the dialog is being built, so it has to be set before the dialog is shown.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.appendSpan
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.UIHelper

class ShareCircleDialog : BottomUpDialog() {

    /**
     * Set only by transmitCircleInfo; while null, initView makes neither the cashback row nor the
     * gift-card row visible.
     */
    private var circleInfoB: CircleInfoB? = null

    companion object {
        fun newInstance(): ShareCircleDialog {
            val dialog = ShareCircleDialog()
            dialog.arguments = Bundle()
            return dialog
        }
    }

    /**
     * Returns the same instance so calls can be chained, as in
     * newInstance().transmitCircleInfo(info).
     */
    fun transmitCircleInfo(circleInfoB: CircleInfoB): ShareCircleDialog {
        this.circleInfoB = circleInfoB
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity as Context)
        setCancelable(true)

        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_share_circle, null) as ViewGroup

        initView(contentView)

        builder.setView(contentView)
        // show() creates and displays the AlertDialog, and that same dialog is returned as this
        // fragment's dialog.
        return builder.show()
    }

    /**
     * 初始化Views
     */
    private fun initView(contentView: ViewGroup) {
        // The cashback row needs both openInviteCashBack == 1 and a non-zero uid; a null userInfo
        // or a null uid becomes 0, so the row stays hidden.
        if (circleInfoB != null && circleInfoB!!.openInviteCashBack == 1) {
               if ((UserCenter.userInfo?.uid?: 0) != 0  ) {
                // Builds plain prefix text, then a bold coloured currency sign, then the fee in
                // bold at 20 dip with the same colour, then the suffix; a null cashbackFee leaves
                // the amount empty.
                contentView.findViewById<TextView>(R.id.tv_cashback_price).text =
                    SpannableStringBuilder()
                        .append("邀请好友加入圈子可得")
                        .appendSpan(
                            "￥",
                            StyleSpan(Typeface.BOLD),
                            ForegroundColorSpan(0xFFCB6445.toInt())
                        )
                        .appendSpan(
                            circleInfoB?.cashbackFee ?: "",
                            AbsoluteSizeSpan(20, true),
                            StyleSpan(Typeface.BOLD),
                            ForegroundColorSpan(0xFFCB6445.toInt())
                        )
                        .append("赏金")

                contentView.findViewById<FrameLayout>(R.id.fl_cashback).visible()
            }
        }

        // 点击购买礼品卡
        if (circleInfoB != null && circleInfoB!!.giftCardStatus == 1) {
            // The gift-card row is clickable and shown only when giftCardStatus == 1; a tap opens
            // the gift-card purchase screen for this circle's gid.
            contentView.findViewById<FrameLayout>(R.id.fl_gift_card)
                .setOnClickListener {
                    UIHelper.gotoBuyGiftCardActivity(context!!, circleInfoB!!.gid)
                }
            contentView.findViewById<FrameLayout>(R.id.fl_gift_card).visible()
        }

        // 点击分享给微信好友
        contentView.findViewById<TextView>(R.id.tv_share_wechat)
                .setOnClickListener {
                    // Each share button calls its listener method only if a listener is set, then
                    // always dismisses; with no listener a tap just closes the sheet.
                    onShareActionListener?.shareToFriend()
                    dismiss()
                }

        // 点击分享到微信朋友圈
        contentView.findViewById<TextView>(R.id.tv_share_wechat_circle)
                .setOnClickListener {
                    onShareActionListener?.shareToCircle()
                    dismiss()
                }

        // 点击分享到新浪微博
        contentView.findViewById<TextView>(R.id.tv_share_weibo)
                .setOnClickListener {
                    onShareActionListener?.shareToWeibo()
                    dismiss()
                }

        // 点击复制链接
        contentView.findViewById<TextView>(R.id.tv_share_link)
                .setOnClickListener {
                    onShareActionListener?.copyLink()
                    dismiss()
                }

        // 点击生成二维码
        contentView.findViewById<TextView>(R.id.tv_share_qrcode)
                .setOnClickListener {
                    onShareActionListener?.shareToGenerateImage()
                    dismiss()
                }

        // 点击取消
        contentView.findViewById<TextView>(R.id.tv_cancel)
                .setOnClickListener { dismiss() }
    }

    /**
     * Fixed string identifier that this dialog returns to its base class.
     */
    override fun getTagName(): String {
        return "ShareCircleDialog"
    }

    /**
     * Read when a button is tapped, not when the dialog is built, so it may also be assigned after
     * the dialog is shown.
     */
    var onShareActionListener : OnShareActionListener? = null
    
    interface OnShareActionListener {
        /**
         * 分享给微信好友
         */
        fun shareToFriend()
        
        /**
         * 分享到微信朋友圈
         */
        fun shareToCircle()
        
        /**
         * 分享到新浪微博
         */
        fun shareToWeibo()
        
        /**
         * 复制链接
         */
        fun copyLink()
        
        /**
         * 生成二维码图片
         */
        fun shareToGenerateImage()
    }
}
