/*
 * The simplest share style: one layout regardless of openInviteCashBack, showing the circle name,
 * a second QR bitmap from ShareCircleActivity and the circle avatar in iv_qrcode_avatar. With no
 * beforeViewAttach, the CircleInfoB is read from the arguments only in afterViewAttach.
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

/**
 * 圈子分享样式4
 */
class ShareCircleType4Fragment : BaseViewFragment(), ShareCircleFragmentCase {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // requireArguments throws if the fragment was not created through newInstance.
        val circleInfo = requireArguments().getSerializable("circleInfo") as CircleInfoB
        //圈子名称
        requireView().findViewById<TextView>(R.id.tv_circle_name).text = circleInfo.name
        // These non-null lookups throw if the layout lacks a view, unlike the safe calls in the
        // other styles. This card shows qrCodeBitmap2 rather than qrCodeBitmap.
        requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(ShareCircleActivity.qrCodeBitmap2)
        //圈子头像
        val headerView = requireView().findViewById<ImageView>(R.id.iv_qrcode_avatar)
        headerView.loadUrlByCircle(circleInfo.headerUrl)
    }

    override fun getScreenShotHeight(): Int {
        // Returns 0 until cl_root has been laid out.
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).height
    }

    override fun getScreenShotWidth(): Int {
        return requireView().findViewById<ConstraintLayout>(R.id.cl_root).width
    }

    companion object {
        fun newInstance(circleInfo: CircleInfoB): ShareCircleType4Fragment {
            val shareCircleType4Fragment = ShareCircleType4Fragment()
            val extras = Bundle()
            extras.putSerializable("circleInfo", circleInfo)
            shareCircleType4Fragment.arguments = extras
            return shareCircleType4Fragment
        }
    }

    override fun getLayoutResID(): Int {
        // Needs no circle data, so it is safe to call before afterViewAttach has run.
        return R.layout.fragment_share_circle_type4
    }


}
