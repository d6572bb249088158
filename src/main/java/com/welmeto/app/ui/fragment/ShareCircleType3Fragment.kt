/*
 * A share card style that shows the circle's intro text beside the usual header, owner, name and
 * QR image, and gives the header a white oval background. The data flow matches the other styles:
 * newInstance packs the CircleInfoB, beforeViewAttach unpacks it into circleInfo, getLayoutResID
 * picks the layout by openInviteCashBack, and afterViewAttach binds the views.
 */
package com.welmeto.app.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.view.base.BaseViewFragment
import com.welmeto.app.R
import com.welmeto.app.ui.activity.ShareCircleActivity

/**
 * 圈子分享样式3
 */
class ShareCircleType3Fragment: BaseViewFragment(), ShareCircleFragmentCase {

    private lateinit var circleInfo: CircleInfoB

    override fun getLayoutResID(): Int {
        // Relies on beforeViewAttach having run first; declaration order here does not matter, but
        // call order does, because circleInfo is lateinit.
        return if (circleInfo.openInviteCashBack == 1) {
            R.layout.fragment_share_circle_type3_invest
        } else {
            R.layout.fragment_share_circle_type3
        }
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfo = requireArguments().getSerializable("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        //圈子头像
        view?.findViewById<ImageView>(R.id.iv_circle_header)?.let {
            // A white filled oval is drawn behind the header, so transparent areas of the loaded
            // image show white inside a circle rather than the card background.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(0xFFFFFFFF.toInt())
            it.background = drawable
        }

        // This is a second lookup of the same view; the image loads into the foreground and leaves
        // the oval background set above in place.
        view?.findViewById<ImageView>(R.id.iv_circle_header)?.let {
            it.loadUrlByCircle(circleInfo.headerUrl)
        }
        //圈主
        view?.findViewById<TextView>(R.id.tv_master)?.text = circleInfo.groupAdminName.toString()
        //圈子名称
        view?.findViewById<TextView>(R.id.tv_circle_name)?.text = circleInfo.name
        //圈子简介
        view?.findViewById<TextView>(R.id.tv_circle_des)?.text = circleInfo.intro
        //分享二维码
        view?.findViewById<ImageView>(R.id.iv_qrcode)?.setImageBitmap(ShareCircleActivity.qrCodeBitmap)

        //投资圈
        if (circleInfo.openInviteCashBack == 1) {
            // Filled only for the invest layout; the safe call skips when tv_member_name is
            // absent.
            view?.findViewById<TextView>(R.id.tv_member_name)?.text =
                "· ${circleInfo.myNickname} 推荐你加入此圈子 ·"
        }
    }

    override fun getScreenShotHeight(): Int {
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).height
    }

    override fun getScreenShotWidth(): Int {
        // Measured width of cl_root, which is 0 until it is laid out.
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).width
    }

    companion object {
        /**
         * The key "circleInfo" here must match the one read in beforeViewAttach.
         */
        fun newInstance(circleInfo: CircleInfoB): ShareCircleType3Fragment {
            val shareCircleType1Fragment = ShareCircleType3Fragment()
            val extras = Bundle()
            extras.putSerializable("circleInfo", circleInfo)
            shareCircleType1Fragment.arguments = extras
            return shareCircleType1Fragment
        }
    }

}
