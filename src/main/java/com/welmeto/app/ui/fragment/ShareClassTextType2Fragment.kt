/*
 * Builds a shareable quote card for a class from the text and class detail packed into the
 * arguments by newInstance. afterViewAttach fills in the quote, the current user's nickname with
 * the current time, the title and joined author nicknames, and sets classDetailB. setColor
 * recolors the card and redraws a QR code for the book's share page from classDetailB, so it needs
 * afterViewAttach to have run first. There is no cover image on this card.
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

class ShareClassTextType2Fragment : ShareWithImageFragmentCase() {
    /**
     * Set in afterViewAttach and read by setColor for the book id, so setColor must not run before
     * it.
     */
    private lateinit var classDetailB: ClassDetailB

    companion object {
        fun newInstance(classDetail: ClassDetailB, text: String): ShareClassTextType2Fragment {
            return ShareClassTextType2Fragment().apply {
                arguments = Bundle().apply {
                    putSerializable("classDetail", classDetail)
                    putString("text", text)
                }
            }
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        requireArguments().apply {
            classDetailB = this.getSerializable("classDetail") as ClassDetailB
            val text = getString("text")!!
            //当前用户昵称
            val nickname = UserCenter.getUserInfo()?.nickname
            //当前时间
            val time = second2TimeFormat(
                System.currentTimeMillis() / 1000,
                DATE_FORMAT_TYPE_10
            )
            //作者列表
            var authorList = ""
            // Joins nicknames with "、" and drops the trailing separator: A and B become "A、B"; a
            // null or empty list gives an empty string.
            classDetailB.authorList?.let {
                if (it.size > 0) {
                    it.forEach {
                        authorList = "$authorList${it.nickname}、"
                    }
                    authorList = authorList.substring(0, authorList.length - 1)
                }
            }
            //设置文案
            val tvContent = requireView().findViewById<TextView>(R.id.tv_content)
            // Replaces literal backslash-n pairs with line breaks, then strips the first and last
            // character, e.g. quoted "x\ny" yields x, newline, y; shorter than two characters
            // throws.
            val realText = text.replace("\\n", "\n").let { it.substring(1, it.length - 1) }
            tvContent.text = realText
            val tvUserAndTime = requireView().findViewById<TextView>(R.id.tv_user_and_time)
            tvUserAndTime.text = "——" + nickname + "  摘录于" + time
            val tvBookName = requireView().findViewById<TextView>(R.id.tv_book_name)
            tvBookName.text = classDetailB.title
            val tvBookAuthor = requireView().findViewById<TextView>(R.id.tv_book_author)
            tvBookAuthor.text = authorList
        }
    }

    /**
     * Only bgColor1Val is used as a background here; quote and title take the title color, and
     * byline, author and hints take the time color.
     */
    override fun setColor(colorInfo: PostShareColorItemB) {
        //处理父布局背景颜色
        requireView().findViewById<LinearLayout>(R.id.ll_root)
            .setBackgroundColor(colorInfo.bgColor1Val)
        //处理文字颜色
        requireView().findViewById<TextView>(R.id.tv_content).setTextColor(colorInfo.titleColorVal)
        requireView().findViewById<TextView>(R.id.tv_user_and_time)
            .setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_book_name)
            .setTextColor(colorInfo.titleColorVal)
        requireView().findViewById<TextView>(R.id.tv_book_author)
            .setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_hint_1).setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_hint_2).setTextColor(colorInfo.timeColorVal)
        //二维码
        val drawable =
            requireView().findViewById<ImageView>(R.id.iv_qrcode).background as GradientDrawable
        // The QR view's background must be a GradientDrawable for the cast; its fill matches the
        // substrate color of the generated bitmap.
        drawable.setColor(colorInfo.substrateColorVal)
        //生成二维码
        val url = WebStatics.getBookSharePage(classDetailB.bookId.toString())
        requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(
            QRUtils.getInstance().createQRCodeWithColor(
                url, colorInfo.qrColorVal, colorInfo.substrateColorVal, 1
            )
        )
    }

    /**
     * Empty, so the currentShowContent passed by onHiddenChanged has no effect.
     */
    override fun setShowType(isShow: Boolean) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reapplies colors only on becoming visible, skipping them while colorInfo is null.
        if (!hidden) {
            colorInfo?.let {
                setColor(it)
            }
            setShowType(currentShowContent)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_share_class_text_type_2
    }
}
