/*
 * Builds a shareable card for one post from the serialized post, circle name and group id that
 * newInstance puts into the arguments. On attach it fills the card either as a question-and-answer
 * layout (type 2) or as a normal post, which may have an image, a forwarded block and an
 * attachment, and then applies the current expand/collapse state. setColor recolors the texts,
 * backgrounds, dashed divider, fade shader and QR code from one color item, and it redraws the QR
 * bitmap for a share link built from the gid and the post's cid. onHiddenChanged reapplies the
 * stored colors and the show state each time the fragment becomes visible again.
 */
package com.welmeto.app.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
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
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.welmeto.app.R
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.widget.TranspondView

//动态类型分享
class SharePostType1Fragment : ShareWithImageFragmentCase() {

	/**
	 * Set in afterViewAttach from the "postInfo" argument; the later methods dereference it with
	 * !!, so they must not run before that.
	 */
	private var postInfo: PostItemB? = null

	override fun afterViewAttach(savedInstanceState: Bundle?) {
		super.afterViewAttach(savedInstanceState)
		// The arguments bundle must exist, which newInstance ensures; if the key is missing, the
		// null value fails the non-null cast and throws.
		postInfo = arguments!!.getSerializable("postInfo") as PostItemB
		//内容
		initView()
		// Runs after initView because hideContentView reads tv_content's lineCount and hides views
		// that initView made visible.
		setShowType(this.currentShowContent)
	}

	private fun initView() {
		//问答贴
		if (postInfo!!.type == 2) {
			initAskPost(postInfo!!)
		} else {
			initNormalPost(postInfo!!)
		}
		// The circle name comes only from the arguments; a missing value is printed as "null"
		// inside the quotes.
		requireView().findViewById<TextView>(R.id.tv_from).text = "来自 「${arguments!!.getString("circleName")}」"
		if (postInfo!!.attachStatus == 1) {
			requireView().findViewById<LinearLayout>(R.id.ll_file).visible()
			// Only the first attachment is shown, so attachStatus 1 with a null or empty list
			// throws here.
			requireView().findViewById<LinearLayout>(R.id.ll_file).addView(buildFileView(
				postInfo!!.attachInfoList!![0]
			))
		}
		// This check runs for every post type: the content frame is hidden and the hint names the
		// replying user, pointing readers to the QR code.
		if (postInfo!!.isSound == 1) {
			requireView().findViewById<ImageView>(R.id.iv_voice).visible()
			requireView().findViewById<TextView>(R.id.tv_voice_hint).visible()
			requireView().findViewById<FrameLayout>(R.id.fl_content).gone()
			requireView().findViewById<TextView>(R.id.tv_voice_hint).text = "${postInfo?.replyNickname}使用了语音回答该问题，请扫描二维码查看答案。"
		}
	}

	private fun initAskPost(postInfo: PostItemB) {
		val views = arrayOf(
				requireView().findViewById(R.id.tv_ask) as View,
				requireView().findViewById(R.id.view_ask_line) as View
		)
		// tv_ask and the dashed divider are made visible only for question posts; normal posts
		// keep their layout defaults.
		showAllViews(*views)
		//提出问题的用户昵称
		val nickname = if (postInfo.isAnonymous == 1) {
			"匿名用户"
		} else {
			// The asker's name goes into the tv_ask line below, followed by the fee suffix: a fee
			// of 0f adds nothing, while 9.9f is truncated by toInt() and shows as 付费￥9.
			postInfo.nickname
		}
		//回答用户的头像
		val ivImage = requireView().findViewById<ImageView>(R.id.iv_image)
		loadAvatar(ivImage, postInfo.replyPhotoUrl)
		//回答的用户名
		requireView().findViewById<TextView>(R.id.tv_user_name).text = postInfo.replyNickname
		//回答的时间
		requireView().findViewById<TextView>(R.id.tv_post_time).text = "—— 发表于 ${postInfo.postShareTimeStrForShare}"
		//回答的内容
		requireView().findViewById<TextView>(R.id.tv_content).text = cleanHtmlTag(postInfo.replyContent)
		//是否付费
		val feeStr = if (postInfo.fee == 0f) {
			""
		} else {
			" 付费￥${postInfo.fee.toInt()}"
		}
		//问题的提问者和问题
		requireView().findViewById<TextView>(R.id.tv_ask).text = "$nickname$feeStr 提问：${cleanHtmlTag(postInfo.content)}"
		//问题的图片
		if (postInfo.picStatus == 1) {
			requireView().findViewById<ImageView>(R.id.iv_ask_image).visible()
			// Only the first entry of picList is loaded; the answer image below likewise uses only
			// rPicList[0].
			requireView().findViewById<ImageView>(R.id.iv_ask_image).loadUrl(postInfo.picList[0])
		}
		//回答者的图片
		if (postInfo.replyPicStatus == 1) {
			requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
			requireView().findViewById<ImageView>(R.id.iv_post_image).loadUrl(postInfo.rPicList[0])
		}
	}

	private fun initNormalPost(postInfo: PostItemB) {
		//用户昵称
		val nickname = if (postInfo.isAnonymous == 1) {
			// Anonymous posts get the built-in anonymous avatar instead of loading photoUrl.
			requireView().findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.avatar_anonymity)
			"匿名用户"
		} else {
			val ivImage = requireView().findViewById<ImageView>(R.id.iv_image)
			loadAvatar(ivImage, postInfo.photoUrl)
			postInfo.nickname
		}
		//用户名
		requireView().findViewById<TextView>(R.id.tv_user_name).text = nickname
		//发表的时间
		requireView().findViewById<TextView>(R.id.tv_post_time).text = "—— 发表于 ${postInfo.postShareTimeStrForShare}"
		//动态的内容
		val htmlSp = (fromHtmlPro(postInfo.content) as SpannableStringBuilder)
		if (postInfo.picStatus==1&&postInfo?.forwardContentInfo!=null) {
			// A forwarded post with pictures shows this text marker instead of its image, because
			// the card's image slot is reserved for non-forwarded posts.
			htmlSp.append(" [查看图片]")
		}
		requireView().findViewById<TextView>(R.id.tv_content).linkByUrlWithSpan(htmlSp, false)

		//动态的图片
		if (postInfo.picStatus == 1&&postInfo?.forwardContentInfo == null) {
			// This is the complement of the check above: the first picture is loaded only when
			// there is no forwarded content.
			requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
			requireView().findViewById<ImageView>(R.id.iv_post_image).loadUrl(postInfo.picList[0])
		}
		//转发的内容
		if (postInfo.forwardContentInfo != null) {
			requireView().findViewById<TranspondView>(R.id.view_transpond).visible()
			requireView().findViewById<TranspondView>(R.id.view_transpond).setTranspondData(postInfo.forwardContentInfo!!)
		}
	}

	override fun setColor(colorInfo: PostShareColorItemB) {
		// Also called from onHiddenChanged with the stored colorInfo, so every view it touches
		// must exist in the layout for both post types.
		requireView().findViewById<LinearLayout>(R.id.view_root).setBackgroundColor(colorInfo.bgColor1Val)

		requireView().findViewById<TextView>(R.id.tv_user_name).setTextColor(colorInfo.titleColorVal)
		requireView().findViewById<TextView>(R.id.tv_voice_hint).setTextColor(colorInfo.titleColorVal)
		requireView().findViewById<TextView>(R.id.tv_post_time).setTextColor(colorInfo.timeColorVal)
		requireView().findViewById<TextView>(R.id.tv_ask).setTextColor(colorInfo.timeColorVal)
		requireView().findViewById<TextView>(R.id.tv_content).setTextColor(colorInfo.titleColorVal)
		requireView().findViewById<TextView>(R.id.tv_from).setTextColor(colorInfo.timeColorVal)
		requireView().findViewById<TextView>(R.id.tv_logo).setTextColor(colorInfo.timeColorVal)
		requireView().findViewById<TextView>(R.id.tv_text).setTextColor(colorInfo.timeColorVal)

		requireView().findViewById<ConstraintLayout>(R.id.cl_sub_card).setBackgroundColor(colorInfo.bgColor2Val)

		val line = requireView().findViewById<View>(R.id.view_ask_line)
		(line.background as GradientDrawable).run {
			// The divider becomes a dashed 1dp stroke in the sub color, with 2dp dashes and 6dp
			// gaps; the cast requires the layout's background to be a GradientDrawable.
			setStroke(dip2px(context, 1f), colorInfo.subColorVal, dip2px(context, 2f).toFloat(), dip2px(context, 6f).toFloat())
			line.background = this
		}

		requireView().findViewById<TextView>(R.id.tv_hide_answer).setTextColor(colorInfo.titleColorVal)

		// A fresh rectangle with only a stroke set, so the label's background has an outline in
		// the sub color and no fill.
		requireView().findViewById<TextView>(R.id.tv_hide_answer).background = GradientDrawable().apply {
			setShape(GradientDrawable.RECTANGLE)
			setStroke(dip2px(context, 1f), colorInfo.subColorVal)
		}
		// The layout's drawable must be a GradientDrawable; it fades from fully transparent white
		// into the card's bgColor1Val, so collapsed text fades into the card.
		requireView().findViewById<View>(R.id.view_shader).background.run {
			this as GradientDrawable
			//从透明白色渐变到背景色
			setColors(intArrayOf(0x00ffffff, colorInfo.bgColor1Val))
		}

		(requireView().findViewById(R.id.iv_qrcode) as ImageView).background.run {
			this as GradientDrawable
			// The same substrate color is passed below as the QR bitmap's background, so the frame
			// and the code blend together.
			setColor(colorInfo.substrateColorVal)
		}

		// The encoded link is built from the "gid" argument and the post's cid, so every color
		// change rebuilds the bitmap for the same link.
		val bitmap = QRUtils.getInstance().createQRCodeWithColor(
			WebStatics.getSharePost(arguments!!.getInt("gid"), postInfo!!.cid),
			colorInfo.qrColorVal, colorInfo.substrateColorVal, 1
		)

		requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)
	}

	override fun getLayoutResID(): Int = R.layout.fragment_share_post_type_1

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (!hidden) {
			// colorInfo can still be null if no color was chosen yet; in that case only the show
			// state is reapplied.
			if (colorInfo != null) {
				setColor(this.colorInfo!!)
			}
			setShowType(currentShowContent)
		}
	}

	override fun setShowType(isShow: Boolean) {
		// true expands the card and false collapses it; both branch on type 2 versus other posts.
		if (isShow) showContentView(postInfo!!) else hideContentView(postInfo!!)
	}

	private fun showContentView(postInfo: PostItemB) {
		if (postInfo.type == 2) {
			// Voice answers toggle the voice icon and hint, while text answers toggle the content
			// frame.
			if (postInfo.isSound == 1) {
				requireView().findViewById<ImageView>(R.id.iv_voice).visible()
				requireView().findViewById<TextView>(R.id.tv_voice_hint).visible()
			} else {
				requireView().findViewById<FrameLayout>(R.id.fl_content).visible()
			}
			if (postInfo.replyPicStatus == 1) {
				requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
			}
			// The hide-answer label is visible only while a question card is collapsed.
			requireView().findViewById<TextView>(R.id.tv_hide_answer).gone()
		} else {
			// Normal posts expand by lifting the line limit and removing the fade shader.
			requireView().findViewById<TextView>(R.id.tv_content).maxLines = Integer.MAX_VALUE
			if (postInfo.picStatus == 1) {
				requireView().findViewById<ImageView>(R.id.iv_post_image).visible()
			}
			requireView().findViewById<View>(R.id.view_shader).gone()
			//附件
			if (postInfo.attachStatus == 1) {
				// The attachment row comes back only when attachStatus is 1, matching the
				// condition in initView.
				requireView().findViewById<LinearLayout>(R.id.ll_file).visible()
			}
		}
	}

	private fun hideContentView(postInfo: PostItemB) {
		if (postInfo.type == 2) {
			if (postInfo.isSound == 1) {
				requireView().findViewById<ImageView>(R.id.iv_voice).gone()
				requireView().findViewById<TextView>(R.id.tv_voice_hint).gone()
			} else {
				requireView().findViewById<FrameLayout>(R.id.fl_content).gone()
			}
			requireView().findViewById<ImageView>(R.id.iv_post_image).gone()
			requireView().findViewById<TextView>(R.id.tv_hide_answer).visible()
		} else {
			// Collapses to 5 lines; the shader appears only when the text reaches 5 lines, e.g. 3
			// lines of text leave it hidden; lineCount comes from the TextView's current layout.
			requireView().findViewById<TextView>(R.id.tv_content).maxLines = 5
			// When collapsed, the image is hidden for every normal post, forwarded or not.
			requireView().findViewById<ImageView>(R.id.iv_post_image).gone()
			if (requireView().findViewById<TextView>(R.id.tv_content).lineCount >= 5) {
				requireView().findViewById<View>(R.id.view_shader).visible()
			}
			//附件
			requireView().findViewById<LinearLayout>(R.id.ll_file).gone()
		}
	}

	companion object {
		/**
		 * The three keys must match the ones read in afterViewAttach ("postInfo") and in initView
		 * and setColor ("circleName", "gid").
		 */
		fun newInstance(gid: Int, postInfo: PostItemB, circleName: String): SharePostType1Fragment {
			return SharePostType1Fragment().apply {
				arguments = Bundle().apply {
					putSerializable("postInfo", postInfo)
					putString("circleName", circleName)
					putInt("gid", gid)
				}
			}
		}
	}
}
