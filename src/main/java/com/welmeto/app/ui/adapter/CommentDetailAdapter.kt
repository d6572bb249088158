/*
 * Binds a comment-detail list with one header row for the main comment, taken from headerData, and
 * one row per reply, taken from getItem. Both row kinds fill avatar, nickname, role tag and
 * colour, recharge tag, time, like state and spanned content. Clicks are passed on rather than
 * handled: likes go to onCommentLikeListener, the origin-post button goes to
 * onHeaderViewActionListener, and avatar, tag, long-press and content taps go to helper click
 * classes that receive this adapter. startFirstItemHighLight sets a one-shot flag that the next
 * bind of position 0 consumes to flash that row's background.
 */
package com.welmeto.app.ui.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.utils.CenterAlignImageSpan
import com.welmeto.app.R
import com.welmeto.app.ktx.getLinkByUrlSpan
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.ui.view.FontSizeTextView
import com.welmeto.app.utils.AnimHelper
import com.welmeto.app.utils.LinkMovementClickMethod
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.widget.WaterMarkDrawable

/**
 * 评论详情列表 Adapter
 */

class CommentDetailAdapter constructor(mContext: Context, val gid: Int,val circleInfoB: CircleInfoB?) :
    BaseRecyclerWithFooterAdapter<CommentItemB, CommentItemB.SubComListBean>(mContext) {

    /**
     * 评论操作 리스너
     */
    var onCommentOperationListener:((position:Int, role:Int, manageRole:Int,tagTxt:String,needView:Int,popup:OperationPopupWindow)->Unit)?=null
    /**
     * 评论点赞 리스너
     */
    var onCommentLikeListener:((comId:Int,isLike:Boolean, position:Int)->Unit)?=null

    /**
     * Header View的 Action 리스너
     */
    var onHeaderViewActionListener:(()->Unit)?=null

    /**
     * Set on each header bind with a non-null headerData, so getCommentIndexY can measure the
     * bound header; it stays null until then.
     */
    private var headerView:View? = null

    /**
     * TextView Span 클릭 여부
     */
    internal var isTextViewSpanClick = false

    /**
     * 头部view 변화 콜백
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {

        // With no header data the whole header row is hidden instead of being shown empty.
        val item = headerData
        if (item !=null) {

            holder.itemView.run {
                visible()
                // 워터마크 가능
                if (circleInfoB !=null && circleInfoB.watermarkStatus == 1){
                    findViewById<ConstraintLayout>(R.id.cl_content).background = WaterMarkDrawable()
                }
                findViewById<TextView>(R.id.tv_origin_post).setOnClickListener {
                    onHeaderViewActionListener?.invoke()
                }
                //头像
                findViewById<ImageView>(R.id.iv_avatar).loadUrlByCircle(item.fromPhotoUrl, R.drawable.me_bg_avatar)
                // Header 아바타 클릭
                findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
                    // Opening the author's publish list is allowed when no circle info was passed,
                    // or when isPromptExpire is 0 or 1; any other value makes the avatar tap do
                    // nothing.
                    if (circleInfoB == null) {
                        UIHelper.gotoPublishListOthersActivity(mContext, gid, item.fromUid)
                    } else {
                        if (circleInfoB.isPromptExpire == 0 || circleInfoB.isPromptExpire == 1) {
                            UIHelper.gotoPublishListOthersActivity(mContext, gid, item.fromUid)
                        }
                    }
                }
                // 铁粉标签
                if (item.rechargeCount > 0) {
                    findViewById<TextView>(R.id.tv_renew_tag).run {
                        text = "铁粉" + item.rechargeCount
                        // The click helper receives the header view, this adapter and the bound
                        // item, so it can act on them later without re-reading headerData.
                        findViewById<TextView>(R.id.tv_renew_tag).setOnClickListener(HeaderRenewTagClick(holder.itemView, this@CommentDetailAdapter,item))
                        visible()
                    }
                } else {
                    findViewById<TextView>(R.id.tv_renew_tag).gone()
                }
                // 이름
                findViewById<TextView>(R.id.tv_name).run {
                    text = item.fromNickname
                }
                // 시간
                findViewById<TextView>(R.id.tv_time).run {
                    text = item.comTime.second2AllFormat()
                }
                // 좋아요 수
                findViewById<TextView>(R.id.tv_good).run {
                    // A zero count shows as empty text instead of "0"; for example, likeCnt 5
                    // shows "5".
                    text = "${if (item.likeCnt == 0) "" else item.likeCnt}"
                }
                // 좋아요 애니메이션 / 상태
                if (item.needGoodAnim) {
                    // The animation is one-shot: needGoodAnim is cleared right after starting it,
                    // so a later rebind only sets the activated state and does not replay it.
                    AnimHelper.startGoodAnim(findViewById<LinearLayout>(R.id.ll_good),findViewById<ImageView>(R.id.iv_good),item.isLike == 1)
                    item.needGoodAnim = false
                } else {
                    findViewById<LinearLayout>(R.id.ll_good).isActivated = item.isLike == 1
                }
                // 댓글 좋아요 클릭
                findViewById<LinearLayout>(R.id.ll_good).setOnClickListener {
                    // The second argument asks for the opposite of the current state (like when
                    // isLike is not 1). The header passes -1 as position to tell it apart from
                    // reply rows, which pass their adapter position.
                    onCommentLikeListener?.invoke(item.comId,item.isLike != 1,-1)
                }
                // 역할 태그
                initRoleView(findViewById<ImageView>(R.id.iv_role_tag), findViewById<TextView>(R.id.tv_name), item.fromRole)
                // 내용
                findViewById<FontSizeTextView>(R.id.tv_content).run {
                    // Empty reply name, role 0 and the default needToStr false mean the header
                    // text never gets the reply prefix, only the optional image link and the
                    // content.
                    val cBuilder = initContent(item.comContent,"",0, item.comPicUrl)
                    text = cBuilder
                    movementMethod = LinkMovementClickMethod.getInstance()
                    // A transparent highlight colour keeps LinkMovementClickMethod from tinting
                    // the text behind a pressed span.
                    setHighlightColor(ContextCompat.getColor(holder.itemView.context,android.R.color.transparent))
                }
                // The long-press listener is given the header view, adapter and item so the helper
                // can position its action popup.
                findViewById<FontSizeTextView>(R.id.tv_content).setOnLongClickListenerWithCoordinate(HeaderLongClick(holder.itemView,this@CommentDetailAdapter,item))
                headerView = holder.itemView
            }
        } else {
            holder.itemView.gone()
        }
    }

    /**
     * 헤더 높이에서 댓글 태그 높이를 뺀 값
     */
    fun getCommentIndexY() : Int{
        // Returns 0 before any header bind; for example, a 600 px header with an 80 px comment tag
        // gives 520.
        var headerH = headerView?.height ?: 0
        var tagH = headerView?.findViewById<TextView>(R.id.tv_comment_tag)?.height ?: 0
        return headerH - tagH
    }

    /**
     * 各itemview 변화 콜백
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {

        var item = getItem(position)

        holder.itemView.run {
            // 워터마크 가능
            if (circleInfoB !=null && circleInfoB.watermarkStatus == 1){
                findViewById<ConstraintLayout>(R.id.cl_root).background = WaterMarkDrawable()
            }
            findViewById<View>(R.id.view_divider).run {
                // The first reply has no divider above it because the header sits directly above.
                if (position == 0 ) gone() else visible()
            }
            //头像
            findViewById<ImageView>(R.id.iv_com_avatar).loadUrlByCircle(item.fromPhotoUrl, R.drawable.me_bg_avatar)
            // 아바타 클릭
            findViewById<ImageView>(R.id.iv_com_avatar).setOnClickListener {
                // Same rule as the header avatar: navigation happens only without circle info or
                // when isPromptExpire is 0 or 1.
                if (circleInfoB == null) {
                    UIHelper.gotoPublishListOthersActivity(mContext, gid, item.fromUid)
                } else {
                    if (circleInfoB.isPromptExpire == 0 || circleInfoB.isPromptExpire == 1) {
                        UIHelper.gotoPublishListOthersActivity(mContext, gid, item.fromUid)
                    }
                }
            }
            // 이름
            findViewById<TextView>(R.id.tv_com_name).run {
                text = item.fromNickname
            }
            // 铁粉标签
            if (item.rechargeCount > 0) {
                findViewById<TextView>(R.id.tv_com_renew_tag).run {
                    text = "铁粉" + item.rechargeCount
                    // Unlike the header variant, the helper also gets the position and holder so
                    // it can refer back to this row.
                    findViewById<TextView>(R.id.tv_com_renew_tag).setOnClickListener(ItemRenewTagClick(holder.itemView,this@CommentDetailAdapter,position,item,holder))
                    visible()
                }
            } else {
                findViewById<TextView>(R.id.tv_com_renew_tag).gone()
            }
            // 역할별 이름 색상
            findViewById<TextView>(R.id.tv_com_name).run {
                setTextColor(resources.getColor(if (item.fromRole == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor))
            }

            // 시간
            findViewById<TextView>(R.id.tv_com_time).run {
                text = item.comTime.second2AllFormat()
            }
            // 좋아요 수
            findViewById<TextView>(R.id.tv_com_good).run {
                text = "${if (item.likeCnt == 0) "" else item.likeCnt}"
            }
            // 좋아요 애니메이션 / 상태
            if (item.needGoodAnim) {
                // The flag is reset after the animation starts, so only the bind right after a
                // like change animates this row.
                AnimHelper.startGoodAnim(findViewById<LinearLayout>(R.id.ll_com_good),findViewById<ImageView>(R.id.iv_com_good),item.isLike == 1)
                item.needGoodAnim = false
            } else {
                findViewById<LinearLayout>(R.id.ll_com_good).isActivated = item.isLike == 1
            }
            // 댓글 좋아요 클릭
            findViewById<LinearLayout>(R.id.ll_com_good).setOnClickListener {
                // Passes the adapter position so the listener can update this item and refresh the
                // row.
                onCommentLikeListener?.invoke(item.comId,item.isLike != 1,position)
            }
            // 역할 태그
            initRoleView(findViewById<ImageView>(R.id.iv_com_role_tag), findViewById<TextView>(R.id.tv_com_name), item.fromRole)
            // 내용
            findViewById<FontSizeTextView>(R.id.tv_com_content).run {

                // 부모 댓글이 다르면 "回复" 표시
                var isChild = item.comParentId != item.nodeId
                // isChild is passed as needToStr, so the reply prefix appears only when
                // comParentId differs from nodeId. The trailing true becomes the image span's
                // isChildComment flag.
                val contentBuilder =  initContent(item.comContent,item.toNickname,item.toRole, item.comPicUrl,isChild,true)
                // This span covers the whole text and is set after the reply-name, image and URL
                // spans were built, so taps anywhere in the content also reach
                // ItemContentClickSpan.
                contentBuilder.setSpan(ItemContentClickSpan(0,this@CommentDetailAdapter,position,item,holder),0,contentBuilder.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = contentBuilder
                // 最初の回答에 하이라이트
                synchronized(holder.itemView){
                    // The flag is read and cleared inside the lock, so one startFirstItemHighLight
                    // call starts at most one flash from this check.
                    if (position == 0 && needItemHighLight) {
                        needItemHighLight = false
                        startItemHighLight(holder.itemView)
                    }
                }

                movementMethod = LinkMovementClickMethod.getInstance()
                // 선택 될 때 배경을 투명화
                setHighlightColor(ContextCompat.getColor(holder.itemView.context,android.R.color.transparent))

            }
            findViewById<FontSizeTextView>(R.id.tv_com_content).setOnLongClickListenerWithCoordinate(ItemLongClick(holder.itemView,this@CommentDetailAdapter,position,item,holder))

        }
    }


    /**
     * 댓글 내용 스타일 설정
     * needToStr 이면 "回复 toUserName ： " 접두어를 붙입니다
     * 回复 xxx ： [查看图片] content
     */
    private fun initContent(content:String?,toUserName:String?,toRole:Int,imageUrl:String?,needToStr:Boolean = false,isChildComment:Boolean = false):SpannableStringBuilder{
        // Parts are joined in a fixed order: reply prefix, then image link, then content text.
        var toBuilder = SpannableStringBuilder()
        if (needToStr) {
            toBuilder = toBuilder.append("回复 ${toUserName}")
            // The name span starts at index 3, past the two-character reply word and its space.
            // For example, replying to "Ann" gives a 6-character prefix, so the span covers
            // indices 3 to 6 and leaves the word itself uncoloured.
            toBuilder.setSpan(
                ReplyNameSpan(
                    this,
                    toRole,
                    ContextCompat.getColor(
                        mContext,
                        if (toRole == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor
                    )
                ),
                3,
                toBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            toBuilder.append(" ： ")
        }
        // 이미지가 있으면 표시합니다
        var imageBuilder = SpannableStringBuilder("")
        // Null and empty URLs both skip the image link entirely.
        if (imageUrl !=null && imageUrl != "") {
            imageBuilder.append( "  查看图片 " )
            // The image span needs bounds to draw, so they are set to the drawable's intrinsic
            // size; the non-null assertion throws if the resource is missing.
            var drawable = ContextCompat.getDrawable(mContext, R.drawable.circle_detail_comment_tag)!!.apply {
                setBounds(
                    0,
                    0,
                    intrinsicWidth,
                    intrinsicHeight
                )
            }
            // Only the first character is replaced by the centred icon, and the rest of the
            // segment stays as text.
            imageBuilder.setSpan(
                CenterAlignImageSpan(drawable),
                0,
                1,
                0
            )
            // ImageLinkSpan then covers the whole segment, icon included, so tapping either opens
            // the image.
            imageBuilder.setSpan(
                ImageLinkSpan(
                    this,
                    imageUrl,
                    isChildComment,
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorLikeAndComment
                    )
                ),
                0,
                imageBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 링크 변환
        val contentBuilder = SpannableStringBuilder(content.toString()).getLinkByUrlSpan(mContext)
        // 텍스트 구성
        val showContentSb = toBuilder.append(imageBuilder).append(contentBuilder)
        // toBuilder is the returned builder with the image and content appended, so spans set
        // earlier keep their offsets.
        return showContentSb
    }
    /**
     * 최초 회답 하이라이트
     */
    private var needItemHighLight = false

    /**
     * Animates the row root's backgroundColor between the two ARGB values through ArgbEvaluator.
     * With repeatCount 1 in REVERSE mode it goes there over 1000 ms and back over another 1000 ms.
     */
    private fun startItemHighLight(itemView: View) {
        val animator = ObjectAnimator.ofInt(itemView.findViewById<ConstraintLayout>(R.id.cl_root), "backgroundColor",
            0xFFFFFFFF.toInt(), 0xFFFEEAEA.toInt())
        animator.duration = 1000
        animator.setEvaluator(ArgbEvaluator())
        animator.repeatCount = 1
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
    }

    /**
     * 역할 UI 처리
     */
    private fun initRoleView(roleTagView : ImageView,roleNameView:TextView,role:Int) {
        // The name colour follows ROLE.OWNER.code, while the tag icon below is chosen by the
        // literal role values 0 and 2; every other role hides the icon.
        roleNameView.run {
            setTextColor(mContext.resources.getColor(if (role == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor))
        }
        if (role == 0) {
            roleTagView.run {
                visible()
                setImageResource(R.drawable.circle_detail_post_tag_owner)
            }
        } else if (2 == role) {
            roleTagView.run {
                visible()
                setImageResource(R.drawable.circle_detail_post_tag_guest)
            }
        } else {
            roleTagView.run {
                gone()
            }
        }
    }

    /**
     * Raises the flag, then rebinds position 0 so itemViewChange can consume it; if position 0 is
     * never rebound, the flag stays set.
     */
    fun startFirstItemHighLight() {
        needItemHighLight = true
        refreshItem(0)
    }

    /**
     * Row layout for replies; the header, empty and error states each use their own layout below.
     */
    override fun getItemLayoutRes(): Int = R.layout.list_comment_detail

    override fun getHeaderLayoutRes(): Int = R.layout.list_comment_detail_header

    override fun getEmptyLayoutRes(): Int = R.layout.content_list_state_empty_post

    override fun getErrorLayoutRes(): Int = R.layout.content_network_error

}
