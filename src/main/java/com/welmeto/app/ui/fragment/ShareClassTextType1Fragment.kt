/*
 * Builds a shareable quote card for a class. The card shows the text passed to newInstance, the
 * current user's nickname and the current time, the class cover, title and joined author
 * nicknames, and a QR code for the book's share page. newInstance packs the class detail and text
 * into the arguments. afterViewAttach unpacks them, fills the views and sets classDetailB.
 * setColor recolors the views and rebuilds the QR code from classDetailB, so it needs
 * afterViewAttach to have run first, and onHiddenChanged reapplies the inherited colorInfo
 * whenever the fragment is shown again.
 */
package com.welmeto.app.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.repository.bean.post.PostShareColorItemB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_10
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics

class ShareClassTextType1Fragment : ShareWithImageFragmentCase() {
    /**
     * Assigned only in afterViewAttach; setColor reads its book id, so calling setColor before
     * that throws for an uninitialized lateinit property.
     */
    private lateinit var classDetailB: ClassDetailB

    companion object {
        fun newInstance(classDetail: ClassDetailB, text: String): ShareClassTextType1Fragment {
            return ShareClassTextType1Fragment().apply {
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
            // Appends each nickname plus "、" and then cuts the last character, e.g. A and B give
            // "A、B、" then "A、B"; a null or empty list leaves the author text empty.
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
            // Turns each literal backslash-n pair into a real line break, then drops the first and
            // last character, so a quoted "x\ny" becomes x, newline, y; after the replace the text
            // must be at least two characters long or substring throws.
            val realText = text.replace("\\n", "\n").let { it.substring(1, it.length - 1) }
            tvContent.text = realText
            val tvUserAndTime = requireView().findViewById<TextView>(R.id.tv_user_and_time)
            tvUserAndTime.text = "——" + nickname + "  摘录于" + time
            val ivCover = requireView().findViewById<ImageView>(R.id.iv_cover)
            ivCover.loadUrlByRound(classDetailB.cover, 4)
            val tvBookName = requireView().findViewById<TextView>(R.id.tv_book_name)
            tvBookName.text = classDetailB.title
            val tvBookAuthor = requireView().findViewById<TextView>(R.id.tv_book_author)
            tvBookAuthor.text = authorList
        }
    }

    /**
     * Title color goes to the quote and book name, time color to the byline, author and hints;
     * bgColor1Val fills the card and bgColor2Val the book-info block.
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
        //处理下方提示背景
        requireView().findViewById<ConstraintLayout>(R.id.cl_book_info)
            .setBackgroundColor(colorInfo.bgColor2Val)
        requireView().findViewById<TextView>(R.id.tv_hint_1).setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_hint_2).setTextColor(colorInfo.timeColorVal)
        //二维码
        val drawable =
            requireView().findViewById<ImageView>(R.id.iv_qrcode).background as GradientDrawable
        // The cast above needs the layout to give the QR view a GradientDrawable background;
        // filling it with the substrate color matches the background drawn inside the QR bitmap.
        drawable.setColor(colorInfo.substrateColorVal)
        //生成二维码
        val url = WebStatics.getBookSharePage(classDetailB.bookId.toString())
        requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(
            QRUtils.getInstance().createQRCodeWithColor(
                url, colorInfo.qrColorVal, colorInfo.substrateColorVal, 1
            )
        )
    }

    override fun setShowType(isShow: Boolean) {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the fragment becomes visible; while colorInfo is null the colors stay
        // unchanged.
        if (!hidden) {
            colorInfo?.let {
                setColor(it)
            }
            setShowType(currentShowContent)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_share_class_text_type_1
    }
}
