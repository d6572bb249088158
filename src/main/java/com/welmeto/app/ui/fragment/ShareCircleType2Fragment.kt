/*
 * Follows the same card flow as the other share styles and adds a stats row: getNumStr shortens
 * the member and content counts, and getLaunchNum gives the days since creation. The arguments are
 * deserialized in beforeViewAttach for layout selection and again in afterViewAttach for binding.
 * newInstance must be used so that the "circleInfo" key exists.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.view.base.BaseViewFragment
import com.welmeto.app.R
import com.welmeto.app.ui.activity.ShareCircleActivity
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 圈子分享样式2
 */
class ShareCircleType2Fragment : BaseViewFragment(), ShareCircleFragmentCase {

    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfo = requireArguments().getSerializable("circleInfo") as CircleInfoB
    }

    override fun getLayoutResID(): Int {
        // circleInfo must already be set by beforeViewAttach; the lateinit field throws if it is
        // read first.
        return if (circleInfo.openInviteCashBack == 1) {
            R.layout.fragment_share_circle_type2_invest
        } else {
            R.layout.fragment_share_circle_type2
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // This local shadows the field, so everything below binds from a fresh deserialization of
        // the same argument.
        val circleInfo = requireArguments().getSerializable("circleInfo") as CircleInfoB
        //圈子头像
        view?.findViewById<ImageView>(R.id.iv_circle_header)?.let {
            it.loadUrlByCircle(circleInfo.headerUrl)
        }
        //圈子名称
        view?.findViewById<TextView>(R.id.tv_circle_name)?.text = circleInfo.name
        //圈主
        view?.findViewById<TextView>(R.id.tv_master)?.text = circleInfo.groupAdminName.toString()
        //分享二维码
        view?.findViewById<ImageView>(R.id.iv_qrcode)?.setImageBitmap(ShareCircleActivity.qrCodeBitmap)
        //成员数 内容数 启动天数
        view?.findViewById<TextView>(R.id.tv_member_num)?.text = getNumStr(circleInfo.memberNum)
        view?.findViewById<TextView>(R.id.tv_content_num)?.text = getNumStr(circleInfo.contentCnt.toString())
        // createTime is treated as seconds since the epoch, matching getLaunchNum's conversion of
        // the current time to seconds.
        view?.findViewById<TextView>(R.id.tv_launch_num)?.text = getLaunchNum(circleInfo.createTime.toLong())

        //投资圈
        if (circleInfo.openInviteCashBack == 1) {
            view?.findViewById<TextView>(R.id.tv_member_name)?.text =
                "· ${circleInfo.myNickname} 推荐你加入此圈子 ·"
        }
    }

    /**
     * Counts below 1000 pass through unchanged; larger ones become thousands with one decimal,
     * truncated. For example, "1234" gives 1.234 rounded down to "1.2K+", and "1000" gives
     * "1.0K+". A non-integer string, or one outside Int range, makes toInt throw
     * NumberFormatException.
     */
    private fun getNumStr (originStr: String): String {
        var result = originStr
        if (originStr.toInt() >= 1000) {
            val big = BigDecimal(originStr)
            result = big.divide(BigDecimal(1000), 1, RoundingMode.DOWN).toPlainString() + "K+"
        }
        return result
    }

    private fun getLaunchNum (createDate: Long): String {
        val currentTime = System.currentTimeMillis() / 1000
        // Gives whole days elapsed, truncated: 172800 seconds gives "2", and anything under 86400
        // gives "0". A creation time more than a day in the future yields a negative count.
        return ((currentTime - createDate) / (24 * 60 * 60)).toString()
    }

    override fun getScreenShotHeight(): Int {
        // Reads the current height of cl_root, which is 0 before layout.
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).height
    }

    override fun getScreenShotWidth(): Int {
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).width
    }

    companion object {
        fun newInstance(circleInfo: CircleInfoB): ShareCircleType2Fragment {
            val shareCircleType1Fragment = ShareCircleType2Fragment()
            val extras = Bundle()
            extras.putSerializable("circleInfo", circleInfo)
            shareCircleType1Fragment.arguments = extras
            return shareCircleType1Fragment
        }
    }

}
