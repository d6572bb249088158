/*
 * Builds a shareable quote card for a class: the excerpt text, the current user's nickname with
 * today's date, the title and the joined author names. The factory stores the class detail and
 * text as arguments, and afterViewAttach reads them back to fill the views. setColor repaints
 * every label and the QR background, then regenerates the QR code for the book's share page.
 * afterViewAttach must run before setColor, because setColor reads the lateinit class detail.
 * onHiddenChanged reapplies the colors the base class stored.
 */
package com.welmeto.app.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.repository.bean.post.PostShareColorItemB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_10
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics

class ShareClassTextType3Fragment : ShareWithImageFragmentCase() {
    companion object {
        /**
         * The bundle keys used here must match the ones afterViewAttach reads back.
         */
        fun newInstance(classDetail: ClassDetailB, text: String): ShareClassTextType3Fragment {
            val fragment = ShareClassTextType3Fragment()
            val bundle = Bundle()
            bundle.putSerializable("classDetail", classDetail)
            bundle.putString("text", text)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in afterViewAttach; setColor reads its bookId, so an earlier call would throw.
     */
    private lateinit var classDetailB: ClassDetailB


    override fun getLayoutResID() = R.layout.fragment_share_class_text_type_3


    override fun afterViewAttach(savedInstanceState: Bundle?) {
        classDetailB = arguments!!.getSerializable("classDetail") as ClassDetailB
        val text = arguments!!.getString("text")
        val userInfoB = UserCenter.getUserInfo()
        val nickname = userInfoB?.nickname
        // Milliseconds are divided by 1000, so the formatter receives epoch seconds.
        val dateStr = second2TimeFormat(
            System.currentTimeMillis() / 1000,
            DATE_FORMAT_TYPE_10
        )

        // Join all author nicknames with "、", dropping the trailing separator
        var author = ""
        // The size check keeps substring from running on an empty string, where the end index
        // would be -1.
        if ((classDetailB.authorList?.size ?: 0) > 0) {
            classDetailB.authorList?.forEach {
                author += (it.nickname + "、")
            }
            author = author.substring(0, author.length - 1)
        }

        // Literal backslash-n sequences become real line breaks, then the first and last
        // characters are cut off, so "[ab\nc]" shows as "ab", a new line, then "c". The text needs
        // at least two characters.
        view!!.findViewById<TextView>(R.id.tv_content).text = text!!.replace("\\n", "\n")
            .substring(1, text!!.replace("\\n", "\n").length - 1)
        view!!.findViewById<TextView>(R.id.tv_user_and_time).text =
            "——$nickname" + "  摘录于" + dateStr
        view!!.findViewById<TextView>(R.id.tv_book_name).text = classDetailB.title
        view!!.findViewById<TextView>(R.id.tv_book_author).text = author

    }

    override fun setShowType(isShow: Boolean) {
    }

    override fun setColor(colorInfo: PostShareColorItemB) {
        view!!.findViewById<LinearLayout>(R.id.ll_root).setBackgroundColor(colorInfo.bgColor1Val)
        view!!.findViewById<TextView>(R.id.tv_content).setTextColor(colorInfo.titleColorVal)
        view!!.findViewById<TextView>(R.id.tv_user_and_time).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<TextView>(R.id.tv_book_name).setTextColor(colorInfo.titleColorVal)
        view!!.findViewById<TextView>(R.id.tv_book_author).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<TextView>(R.id.tv_hint_1).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<TextView>(R.id.tv_hint_2).setTextColor(colorInfo.timeColorVal)

        (view!!.findViewById<ImageView>(R.id.iv_qrcode).background as GradientDrawable).setColor(
            colorInfo.substrateColorVal
        )
        // The QR code is drawn in qrColorVal on substrateColorVal, which is the same color given
        // to the image's rounded background.
        val url = WebStatics.getBookSharePage(classDetailB.bookId.toString())
        view!!.findViewById<ImageView>(R.id.iv_qrcode)
            .setImageBitmap(
                QRUtils.getInstance().createQRCodeWithColor(
                    url,
                    colorInfo.qrColorVal,
                    colorInfo.substrateColorVal,
                    1
                )
            )
    }

    /**
     * When the fragment is shown again, it re-applies the last color set and show mode kept by the
     * base class.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (colorInfo != null) setColor(colorInfo!!)
            setShowType(currentShowContent)
        }
    }
}
