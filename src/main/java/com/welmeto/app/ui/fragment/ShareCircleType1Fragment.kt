/*
 * Renders a circle share card from a CircleInfoB passed in the fragment arguments.
 * beforeViewAttach deserializes it, getLayoutResID picks the invite-cashback layout when
 * openInviteCashBack is 1, and afterViewAttach fills the header image, name, owner, creation date
 * and the QR bitmap held on ShareCircleActivity. The ShareCircleFragmentCase size methods report
 * the size of the laid-out root view.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_06
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.view.base.BaseViewFragment
import com.welmeto.app.R
import com.welmeto.app.ui.activity.ShareCircleActivity

/**
 * 圈子分享样式1
 */
class ShareCircleType1Fragment: BaseViewFragment(), ShareCircleFragmentCase {

    /**
     * Set in beforeViewAttach; because it is lateinit, reading it any earlier, including from
     * getLayoutResID, throws.
     */
    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfo = requireArguments().getSerializable("circleInfo") as CircleInfoB
    }

    override fun getLayoutResID(): Int {
        // Only the value 1 selects the invest layout; any other value, including 0, gets the plain
        // one.
        return if (circleInfo.openInviteCashBack == 1) {
            R.layout.fragment_share_circle_type1_invest
        } else {
            R.layout.fragment_share_circle_type1
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        //圈子头像
        view?.findViewById<ImageView>(R.id.iv_circle_header)?.let {
            it.loadUrlByCircle(circleInfo.headerUrl)
        }
        //圈子名称
        view?.findViewById<TextView>(R.id.tv_circle_name)?.text = circleInfo.name
        //圈主
        view?.findViewById<TextView>(R.id.tv_master)?.text = circleInfo.groupAdminName.toString()
        view?.findViewById<TextView>(R.id.tv_circle_detail)?.text =
            " · 创建于" + second2TimeFormat(circleInfo.createTime, DATE_FORMAT_TYPE_06)
        //分享二维码
        view?.findViewById<ImageView>(R.id.iv_qrcode)?.setImageBitmap(ShareCircleActivity.qrCodeBitmap)

        //投资圈
        if (circleInfo.openInviteCashBack == 1) {
            // Only the invest layout is expected to hold tv_member_name; the safe calls skip
            // silently if the view is missing.
            view?.findViewById<TextView>(R.id.tv_member_name)?.text =
                "· ${circleInfo.myNickname} 推荐你加入此圈子 ·"
        }
    }

    override fun getScreenShotHeight(): Int {
        // Returns 0 until cl_root has been laid out, so call this only after layout.
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).height
    }

    override fun getScreenShotWidth(): Int {
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).width
    }

    companion object {
        /**
         * Stores the info under "circleInfo", the key beforeViewAttach reads back;
         * requireArguments there throws if the fragment was built without these arguments.
         */
        fun newInstance(circleInfo: CircleInfoB): ShareCircleType1Fragment {
            val shareCircleType1Fragment = ShareCircleType1Fragment()
            val extras = Bundle()
            extras.putSerializable("circleInfo", circleInfo)
            shareCircleType1Fragment.arguments = extras
            return shareCircleType1Fragment
        }
    }

}
