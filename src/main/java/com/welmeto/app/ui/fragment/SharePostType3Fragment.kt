/*
 * Builds a shareable image card for one post, with a QR code linking back to it. newInstance packs
 * the post, circle name and gid into the arguments, and afterViewAttach fills the layout from them
 * as either a question post or a normal post. setColor then paints every text, background and the
 * QR code from one colour scheme. setShowType switches between the full content and a collapsed
 * preview. onHiddenChanged re-runs both whenever the fragment is shown again, so that switching
 * cards keeps the current colours and mode.
 */
package com.welmeto.app.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.PostShareColorItemB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.ui.activity.SharePostActivity
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.widget.TranspondView

/**
 * 分享帖子 - 图片类型3
 */
class SharePostType3Fragment : ShareWithImageFragmentCase() {

    /**
     * Stays null until afterViewAttach reads it from the arguments; setColor, setShowType and both
     * content-view methods dereference it with !!, so they must not run earlier.
     */
    private var postInfo: PostItemB? = null

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // The "postInfo" key here must match the one written in newInstance.
        postInfo = arguments!!.getSerializable("postInfo") as PostItemB
        // type 2 为问答帖
        if (postInfo!!.type == 2) {
            initAskPost(postInfo!!)
        } else {
            initNormalPost(postInfo!!)
        }
        view!!.findViewById<TextView>(R.id.tv_from_circle).text = "来自#${arguments!!.getString("circleName")}"

        // Only the first entry of attachInfoList becomes a file row, and a list that is null or
        // empty while attachStatus is 1 would throw here.
        if (postInfo!!.attachStatus == 1) {
            view!!.findViewById<LinearLayout>(R.id.ll_file).visible()
            view!!.findViewById<LinearLayout>(R.id.ll_file)
                .addView(buildFileView(postInfo!!.attachInfoList!![0]))
        }

        // A voice answer cannot be printed, so the text answer frame is hidden and a hint tells
        // the reader to scan the QR code instead.
        if (postInfo!!.isSound == 1) {
            view!!.findViewById<ImageView>(R.id.iv_voice).visible()
            view!!.findViewById<TextView>(R.id.tv_voice_hint).visible()
            view!!.findViewById<FrameLayout>(R.id.fl_content).gone()
            view!!.findViewById<TextView>(R.id.tv_voice_hint).text =
                "${postInfo?.replyNickname}使用了语音回答该问题，请扫描二维码查看答案。"
        }

        if (postInfo!!.forwardContentInfo != null) {
            view!!.findViewById<TranspondView>(R.id.view_transpond).visible()
            view!!.findViewById<TranspondView>(R.id.view_transpond)
                .setTranspondData(postInfo!!.forwardContentInfo!!)
        }
    }

    private fun initAskPost(postInfo: PostItemB) {
        showAllViews(view!!.findViewById<ConstraintLayout>(R.id.cl_ask))
        // The anonymity check governs only the asker's name in tv_ask; the header name on the next
        // line is always the answerer's replyNickname.
        var name = if (postInfo.isAnonymous == 1) "匿名用户" else postInfo.nickname
        view!!.findViewById<TextView>(R.id.tv_user_name).text = postInfo.replyNickname
        view!!.findViewById<TextView>(R.id.tv_time).text = "发表于 " + postInfo.postShareTimeStrForShare
        view!!.findViewById<TextView>(R.id.tv_content).text = cleanHtmlTag(postInfo.replyContent)
        // toInt truncates, so a fee of 12.5 shows as " 付费￥12", and a fee of exactly 0 adds nothing
        // to the question line.
        val money = if (postInfo.fee == 0f) "" else " 付费￥${postInfo.fee.toInt()}"
        view!!.findViewById<TextView>(R.id.tv_ask).text =
            "$name$money 提问：${cleanHtmlTag(postInfo.content)}"
    }

    private fun initNormalPost(postInfo: PostItemB) {
        var name = if (postInfo.isAnonymous == 1) "匿名用户" else postInfo.nickname

        view!!.findViewById<TextView>(R.id.tv_user_name).text = name
        view!!.findViewById<TextView>(R.id.tv_time).text = "发表于 " + postInfo.postShareTimeStrForShare
        view!!.findViewById<TextView>(R.id.tv_content).linkByUrlWithSpan(
            postInfo.content.fromHtmlPro(),
            false
        )
        // Line count is only known after layout, so the collapsed state of a normal post is
        // decided in this listener rather than right after the text is set.
        view!!.findViewById<TextView>(R.id.tv_content)
            .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The cast assumes the host is SharePostActivity; while the full content is
                    // shown, the shader is never added and the listener stays attached.
                    if (!(context as SharePostActivity).currentShowContent) {
                        // With 4 lines or fewer nothing happens and the listener stays registered,
                        // so a later relayout that reaches 5 lines can still show the shader.
                        if ((view!!.findViewById(R.id.tv_content) as TextView).lineCount >= 5) {
                            // 布局完成后再显示遮罩，并只处理一次
                            Handler().postDelayed({
                                view!!.findViewById<View>(R.id.view_shader).visible()
                                view!!.findViewById<TextView>(R.id.tv_content)
                                    .removeOnLayoutChangeListener(this)
                            }, 10)
                        }
                    }
                }
            })
    }

    override fun setColor(colorInfo: PostShareColorItemB) {
        // Every colour comes from colorInfo. Title colour goes to the name, content and voice
        // hint, and time colour goes to the secondary texts.
        view!!.findViewById<LinearLayout>(R.id.view_root).setBackgroundColor(colorInfo.bgColor1Val)
        view!!.findViewById<TextView>(R.id.tv_user_name).setTextColor(colorInfo.titleColorVal)
        view!!.findViewById<TextView>(R.id.tv_time).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<View>(R.id.view_ask_line).setBackgroundColor(colorInfo.subColorVal)
        view!!.findViewById<TextView>(R.id.tv_ask).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<TextView>(R.id.tv_content).setTextColor(colorInfo.titleColorVal)
        view!!.findViewById<TextView>(R.id.tv_qrcode_hint).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<TextView>(R.id.tv_from_circle).setTextColor(colorInfo.timeColorVal)
        view!!.findViewById<TextView>(R.id.tv_voice_hint).setTextColor(colorInfo.titleColorVal)

        view!!.findViewById<TextView>(R.id.tv_hide_answer).setTextColor(colorInfo.titleColorVal)
        // Builds a rectangle with a 1dp outline in the sub colour as the border of the "hidden
        // answer" label, replacing whatever background it had.
        val shape8 = GradientDrawable()
        shape8.shape = GradientDrawable.RECTANGLE
        shape8.setStroke(context.dip2px(1f), colorInfo.subColorVal)
        view!!.findViewById<TextView>(R.id.tv_hide_answer).background = shape8

        (view!!.findViewById<View>(R.id.view_shader).background as GradientDrawable)
            .setColors(intArrayOf(0xffffff, colorInfo.bgColor1Val));

        (view!!.findViewById<ImageView>(R.id.iv_qrcode).background as GradientDrawable)
            .setColor(colorInfo.substrateColorVal);
        // The QR payload is the share link built from the gid argument and the post's cid, and it
        // is redrawn on every colour change in the scheme's QR and substrate colours.
        val sharePost = WebStatics.getSharePost(arguments!!.getInt("gid"), postInfo!!.cid)
        view!!.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(
            QRUtils.getInstance().createQRCodeWithColor(
                sharePost, colorInfo.qrColorVal, colorInfo.substrateColorVal, 0
            )
        )
    }

    /**
     * Runs when this card is shown again: it re-applies the stored colour scheme, if any, and the
     * current full or collapsed mode.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (this.colorInfo != null) {
                setColor(this.colorInfo!!)
            }
            setShowType(currentShowContent)
        }
    }

    override fun setShowType(isShow: Boolean) {
        if (isShow) showContentView(postInfo!!)
        else hideContentView(postInfo!!)
    }

    /**
     * Question posts bring back the voice hint or the answer frame, matching the choice made in
     * afterViewAttach. Normal posts lift the line limit, drop the fade shader and show the file
     * row again if there is one.
     */
    private fun showContentView(postInfo: PostItemB) {
        if (postInfo.type == 2) {
            if (postInfo.isSound == 1) {
                view!!.findViewById<ImageView>(R.id.iv_voice).visible()
                view!!.findViewById<TextView>(R.id.tv_voice_hint).visible()
            } else {
                view!!.findViewById<FrameLayout>(R.id.fl_content).visible()
            }
            view!!.findViewById<TextView>(R.id.tv_hide_answer).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tv_content).maxLines = Integer.MAX_VALUE
            view!!.findViewById<View>(R.id.view_shader).gone()
            if (postInfo.attachStatus == 1) {
                view!!.findViewById<LinearLayout>(R.id.ll_file).visible()
            }
        }
    }

    private fun hideContentView(postInfo: PostItemB) {
        // Collapsing a question post hides the whole answer, voice or text, and shows the "hidden
        // answer" label in its place.
        if (postInfo.type == 2) {
            if (postInfo.isSound == 1) {
                view!!.findViewById<ImageView>(R.id.iv_voice).gone()
                view!!.findViewById<TextView>(R.id.tv_voice_hint).gone()
            } else {
                view!!.findViewById<FrameLayout>(R.id.fl_content).gone()
            }
            view!!.findViewById<TextView>(R.id.tv_hide_answer).visible()
        } else {
            // lineCount is read before maxLines drops to 5, so it reflects the text's full length.
            // For example, 8 lines gets the shader and then clips to 5, while 3 lines gets no
            // shader.
            if ((view!!.findViewById(R.id.tv_content) as TextView).lineCount >= 5) {
                view!!.findViewById<View>(R.id.view_shader).visible()
            }
            view!!.findViewById<TextView>(R.id.tv_content).maxLines = 5
            // The file row is hidden whether or not the post has an attachment; showContentView
            // shows it again only when attachStatus is 1.
            view!!.findViewById<LinearLayout>(R.id.ll_file).gone()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_share_post_type_3
    }

    companion object {
        /**
         * The three bundle keys written here are the ones read back in afterViewAttach and
         * setColor.
         */
        fun newInstance(gid: Int, postInfo: PostItemB, circleName: String):
                SharePostType3Fragment {
            val fragment = SharePostType3Fragment()
            val bundle = Bundle()
            bundle.putSerializable("postInfo", postInfo)
            bundle.putString("circleName", circleName)
            bundle.putInt("gid", gid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
