/*
 * Builds a shareable card for one post, with a question-and-answer layout when the post's type is
 * 2 and a normal layout otherwise, plus a QR code that leads to the post. newInstance packs the
 * post, circle name and gid into the arguments. afterViewAttach reads them back and fills the
 * views, and setColor later paints them with a chosen palette. setShowType switches between the
 * full post and a five-line preview. onHiddenChanged applies the palette and preview mode again
 * whenever the fragment becomes visible.
 */
package com.welmeto.app.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.PostShareColorItemB
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.ui.activity.SharePostActivity
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.widget.TranspondView

class SharePostType2Fragment : ShareWithImageFragmentCase(){

    /**
     * Set once in afterViewAttach. setColor, setShowType and onHiddenChanged all read it, so they
     * must not run before that.
     */
    private lateinit var postInfo: PostItemB

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        // The cast throws if the "postInfo" argument is missing. Arguments must come from
        // newInstance.
        postInfo = arguments!!.getSerializable("postInfo") as PostItemB

        // Type 2 uses the question layout under cl_ask; every other type gets the normal
        // author-and-content layout.
        if(postInfo.type == 2){//问题
            initAskPost(postInfo)
        }else{
            initNormalPost(postInfo)
        }

        requireView().findViewById<TextView>(R.id.tv_from).text = "来自 「" + arguments!!.getString("circleName") + "」"


        // Only the first attachment is rendered, so attachInfoList must be non-null and non-empty
        // whenever attachStatus is 1.
        if(postInfo.attachStatus == 1){
            (requireView().findViewById<LinearLayout>(R.id.ll_file)).visible()
            (requireView().findViewById<LinearLayout>(R.id.ll_file)).addView(buildFileView(postInfo.attachInfoList!![0]))
        }

        // For a voice answer, fl_content is hidden and a hint naming the replier is shown in its
        // place.
        if(postInfo.isSound == 1){
            (requireView().findViewById<ImageView>(R.id.iv_voice)).visible()
            (requireView().findViewById<TextView>(R.id.tv_voice_hint)).visible()
            (requireView().findViewById<FrameLayout>(R.id.fl_content)).gone()

            (requireView().findViewById<TextView>(R.id.tv_voice_hint)).text = postInfo.replyNickname + "使用了语音回答该问题，请扫描二维码查看答案。"
        }

    }


    /**
     * The header shows the replier: replyPhotoUrl, replyNickname and replyContent. The asker
     * appears only inside the tv_ask line, as nickname or the anonymous label.
     */
    private fun initAskPost(postInfo: PostItemB){
        showAllViews(requireView().findViewById<ConstraintLayout>(R.id.cl_ask))

        val name: String?
        if(postInfo.isAnonymous == 1){
            name = "匿名用户"
        } else {
            name = postInfo.nickname
        }

        requireView().findViewById<ImageView>(R.id.iv_image).loadAvatar(postInfo.replyPhotoUrl)

        requireView().findViewById<TextView>(R.id.tv_user_name).text = postInfo.replyNickname

        requireView().findViewById<TextView>(R.id.tv_time).text = "发表于 " + postInfo.postShareTimeStrForShare

        requireView().findViewById<TextView>(R.id.tv_content).text = postInfo.replyContent.cleanHtmlTag()

        // The fee is truncated to an integer, so 12.5F gives a suffix ending in "12", and 0F gives
        // no suffix at all.
        val fee = if(postInfo.fee == 0F) "" else (" 付费￥" + postInfo.fee.toInt())

        requireView().findViewById<TextView>(R.id.tv_ask).text = name + fee + " 提问：" + postInfo.content.cleanHtmlTag()



        // Only the first entry of picList is loaded, so the list must be non-empty when picStatus
        // is 1.
        if(postInfo.picStatus == 1){
            requireView().findViewById<ImageView>(R.id.iv_ask_image).visible()
            requireView().findViewById<ImageView>(R.id.iv_ask_image).loadUrl(postInfo.picList[0])
        }

        // Same rule for the reply's pictures: rPicList[0] must exist when replyPicStatus is 1.
        if(postInfo.replyPicStatus == 1){
            requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
            requireView().findViewById<ImageView>(R.id.iv_post_image).loadUrl(postInfo.rPicList[0])
        }

    }


    /**
     * For anonymous posts, both the nickname and the avatar are replaced with the local anonymous
     * placeholder.
     */
    private fun initNormalPost(postInfo: PostItemB){
        val name: String?
        if(postInfo.isAnonymous == 1){
            name = "匿名用户"
            requireView().findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.avatar_anonymity)

        } else {
            name = postInfo.nickname
            requireView().findViewById<ImageView>(R.id.iv_image).loadAvatar(postInfo.photoUrl)
        }

        requireView().findViewById<TextView>(R.id.tv_user_name).text = name

        requireView().findViewById<TextView>(R.id.tv_time).text = "发表于 " + postInfo.postShareTimeStrForShare

        // The cast needs fromHtmlPro to return a SpannableStringBuilder here; any other Spanned
        // type throws ClassCastException.
        val content: SpannableStringBuilder = (postInfo.content.fromHtmlPro() as SpannableStringBuilder)
        if(postInfo.picStatus == 1 &&  postInfo.forwardContentInfo != null){
            content.append(" [查看图片]")//加上还有一张图片，需要点开查看
        }
        requireView().findViewById<TextView>(R.id.tv_content).linkByUrlWithSpan(content,false)

        if(postInfo.picStatus == 1 &&  postInfo.forwardContentInfo == null){
            //显示最原始的图片
            requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
            requireView().findViewById<ImageView>(R.id.iv_post_image).loadUrl(postInfo.picList[0])
        }

        if(postInfo.forwardContentInfo != null){
            //如果转发了内容，显示
            requireView().findViewById<TranspondView>(R.id.view_transpond).visible()
            requireView().findViewById<TranspondView>(R.id.view_transpond).setTranspondData(postInfo.forwardContentInfo!!)
        }

        // Runs after each layout of tv_content. In preview mode, once the text reaches five or
        // more lines, the shader is shown after a 10 ms delay and the listener removes itself.
        // Until then it stays attached and checks again on every layout.
        requireView().findViewById<TextView>(R.id.tv_content).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Kept so the Runnable below can remove this listener; inside the Runnable, this
                // refers to the Runnable.
                val listener = this
                // The fragment must be hosted by SharePostActivity, or this cast throws.
                if((context as SharePostActivity).currentShowContent){
                    //显示全部内容
                }else{
                    if(requireView().findViewById<TextView>(R.id.tv_content).lineCount >= 5){
                        Handler().postDelayed(object : Runnable{
                            override fun run() {
                                requireView().findViewById<View>(R.id.view_shader).visible()//显示最下方阴影

                                requireView().findViewById<TextView>(R.id.tv_content).removeOnLayoutChangeListener(listener)

                            }

                        },10)
                    }
                }
            }

        })
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_share_post_type_2
    }

    /**
     * Paints each part of the card from one palette, then rebuilds the QR code in that palette.
     * tv_hide_answer is given a 1 dp rectangular outline in subColorVal.
     */
    override fun setColor(colorInfo: PostShareColorItemB) {
        requireView().findViewById<LinearLayout>(R.id.view_root).setBackgroundColor(colorInfo.bgColor1Val)
        requireView().findViewById<TextView>(R.id.tv_user_name).setTextColor(colorInfo.titleColorVal)
        requireView().findViewById<TextView>(R.id.tv_time).setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<View>(R.id.view_ask_line).setBackgroundColor(colorInfo.subColorVal)
        requireView().findViewById<TextView>(R.id.tv_ask).setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_content).setTextColor(colorInfo.titleColorVal)

        requireView().findViewById<TextView>(R.id.tv_logo).setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_text).setTextColor(colorInfo.timeColorVal)
        requireView().findViewById<TextView>(R.id.tv_from).setTextColor(colorInfo.timeColorVal)

        requireView().findViewById<LinearLayout>(R.id.view_bg).setBackgroundColor(colorInfo.bgColor2Val)



        requireView().findViewById<TextView>(R.id.tv_voice_hint).setTextColor(colorInfo.titleColorVal)
        (requireView().findViewById<View>(R.id.view_dot_line)).setBackground( (requireView().findViewById<View>(R.id.view_dot_line)).background.apply {
            (this as GradientDrawable).setStroke(context.dip2px(1F),colorInfo.subColorVal,context.dip2px(2F).toFloat(),context.dip2px(6F).toFloat() )
        })


        requireView().findViewById<TextView>(R.id.tv_hide_answer).setTextColor(colorInfo.titleColorVal)
        (requireView().findViewById<TextView>(R.id.tv_hide_answer)).setBackground(GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(context.dip2px(1F), colorInfo.subColorVal)
        })

        requireView().findViewById<TextView>(R.id.tv_hide_answer).setTextColor(colorInfo.timeColorVal)

        (requireView().findViewById<View>(R.id.view_shader).background as GradientDrawable).colors = intArrayOf(16777215,colorInfo.bgColor2Val)

        requireView().findViewById<ImageView>(R.id.iv_qrcode).setBackgroundColor(colorInfo.substrateColorVal)

        // The QR content is built from the gid argument and the post's cid. getInt returns 0 if
        // "gid" was never put.
        val content = WebStatics.getSharePost(arguments!!.getInt("gid"),postInfo.cid)
        (requireView().findViewById<ImageView>(R.id.iv_qrcode)).setImageBitmap(QRUtils.getInstance().createQRCodeWithColor(content,colorInfo.qrColorVal,colorInfo.substrateColorVal,0))
    }

    /**
     * When the fragment is shown again, the last palette and the current show mode are reapplied.
     * If no palette is set yet, only the show mode is applied.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            colorInfo?.let {
                setColor(it)
            }
            setShowType(currentShowContent)
        }
    }

    /**
     * true shows the whole post; false collapses it to the preview.
     */
    override fun setShowType(isShow: Boolean) {
        if(isShow){
            //显示全部内容
            showContentView(postInfo)
        }else{
            //只显示五行
            hideContentView(postInfo)
        }
    }

    /**
     * Reverses hideContentView. For questions it brings back the voice hint or the text answer,
     * plus the reply picture. For normal posts it lifts the line limit, drops the shader and shows
     * the picture and file again.
     */
    private fun showContentView(postInfo: PostItemB){
        if(postInfo.type == 2){
            if(postInfo.isSound == 1){
                requireView().findViewById<ImageView>(R.id.iv_voice).visible()
                requireView().findViewById<TextView>(R.id.tv_voice_hint).visible()
            }else{
                requireView().findViewById<FrameLayout>(R.id.fl_content).visible()
            }

            // Checks replyPicStatus, the flag initAskPost used to decide whether to load
            // iv_post_image.
            if(postInfo.replyPicStatus == 1){
                requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
            }

            (requireView().findViewById<TextView>(R.id.tv_hide_answer)).gone()
        }else{
            // Int.MAX_VALUE removes the five-line cap set by hideContentView.
            requireView().findViewById<TextView>(R.id.tv_content).maxLines = Int.MAX_VALUE

            if(postInfo.picStatus == 1){
                (requireView().findViewById<ImageView>(R.id.iv_post_image)).visible()
            }

            requireView().findViewById<View>(R.id.view_shader).gone()

            if(postInfo.attachStatus == 1){
                (requireView().findViewById<LinearLayout>(R.id.ll_file)).visible()
            }

        }
    }

    /**
     * For questions it hides the whole answer and shows tv_hide_answer. For normal posts it keeps
     * at most five lines of text and hides the picture and attachment.
     */
    private fun hideContentView(postInfo: PostItemB){
        if(postInfo.type == 2){
            //隐藏answer等
            if(postInfo.isSound == 1){
                requireView().findViewById<ImageView>(R.id.iv_voice).gone()
                requireView().findViewById<TextView>(R.id.tv_voice_hint).gone()
            }else{
                requireView().findViewById<FrameLayout>(R.id.fl_content).gone()
            }

            requireView().findViewById<ImageView>(R.id.iv_post_image).gone()


            (requireView().findViewById<TextView>(R.id.tv_hide_answer)).visible()
        }else{
            //只显示五行
            if(requireView().findViewById<TextView>(R.id.tv_content).lineCount >= 5){
                requireView().findViewById<View>(R.id.view_shader).visible()
            }

            requireView().findViewById<TextView>(R.id.tv_content).maxLines = 5

            requireView().findViewById<ImageView>(R.id.iv_post_image).gone()

            (requireView().findViewById<LinearLayout>(R.id.ll_file)).gone()
        }
    }

    companion object {
        /**
         * The keys must match the ones read in afterViewAttach and setColor: "postInfo",
         * "circleName" and "gid".
         */
        fun newInstance(gid: Int, postInfo: PostItemB, circleName: String): SharePostType2Fragment {
            val fragment = SharePostType2Fragment()
            val bundle = Bundle()
            bundle.putSerializable("postInfo",postInfo)
            bundle.putString("circleName",circleName)
            bundle.putInt("gid",gid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
