/*
 * Shows a preview of a shared post. It reads gid and cid from the launching intent, asks the
 * presenter for the detail, and fills the author header and the circle card from the returned
 * Post2ShareB. A deleted or share-banned post switches the multi-state view to its empty page and
 * hides the author header. Otherwise the header comes from the post's own fields or from its reply
 * fields. Every tap target that leads onward goes through joinCircle, which picks the next screen
 * from isPromptExpire.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.pelvovel.repository.bean.post.Post2ShareB
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.ktx.setOnClickListenerProV2
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.PostDetailToSharePresenterImpl
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.TwoBtnDialog
import kotlinx.android.synthetic.main.activity_post_detail_to_share.*

class PostDetailToShareActivity : MVPBaseActivity<PostDetailToShareActivity, PostDetailToSharePresenterImpl>() {
    private var gid: Int = 0
    private var cid: Int = 0

    // Reads gid and cid (0 when missing) and registers the presenter as a lifecycle observer.
    // afterViewAttach passes both ids to the presenter's request.
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
        cid = intent.getIntExtra("cid", 0)
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        mPresenter.getDetailInfo(gid, cid)
    }

    // Deletion is checked before the share ban, so a post with isDel = 1 and banShare = 1 shows
    // the deleted message, while a post that is only share-banned shows an empty message. A long
    // text post takes the article header whatever its type. Otherwise type 1 uses the author and
    // type 2 the reply author, and any other type leaves the header unset.
    fun loadDetailInfo(result: Post2ShareB) {
        if (result.isDel == 1) {
            showEmptyView(result, "该帖子已被删除")
        } else if (result.banShare == 1){
            showEmptyView(result,"")
        } else {
            if (result.isLongText == 1) {
                articlePost(result)
            } else { //非文章
                when (result.type) {
                    1 -> {//普通帖子
                        normalPost(result)
                    }
                    2 -> {//回答帖子
                        answerPost(result)
                    }
                }
            }
            // The join buttons are wired only when content is shown. The empty page offers the
            // join dialog instead.
            tv_join_btn.setOnClickListenerProV2 {
                joinCircle(result.isPromptExpire,result.gid)
            }
            tv_join.setOnClickListenerProV2 {
                joinCircle(result.isPromptExpire,result.gid)
            }

        }
        // Runs for every result, so the circle card is filled even on the empty page.
        showCircleInfo(result)
    }

    private fun normalPost(result: Post2ShareB) {
        iv_avatar.loadUrlByCircle(result.photoUrl, R.drawable.me_bg_avatar)
        tv_name.text = result.nickname
        tv_time.text = second2AllFormat(result.time)
    }

    // Shows the reply author's avatar and name, but the time still comes from the post's own time
    // field.
    private fun answerPost(result: Post2ShareB) {
        iv_avatar.loadUrlByCircle(result.replyPhotoUrl, R.drawable.me_bg_avatar)
        tv_name.text = result.replyNickname
        tv_time.text = second2AllFormat(result.time)
    }

    private fun articlePost(result: Post2ShareB) {
        iv_avatar.loadUrlByCircle(result.photoUrl, R.drawable.me_bg_avatar)
        tv_name.text = result.nickname
        tv_time.text = second2AllFormat(result.time)
    }

    // getView may return null, and then only the state change and the hiding below take effect.
    private fun showEmptyView(result: Post2ShareB, msg : String) {
        mMultiStateView.viewState = MultiplyStateView.VIEW_STATE_EMPTY
        mMultiStateView.getView(MultiplyStateView.VIEW_STATE_EMPTY)?.apply {
            findViewById<TextView>(R.id.discover_empty_tv_status).text = msg
            findViewById<TextView>(R.id.discover_empty_tv_check_more).setOnClickListener {
                showJoinDialog(result.isPromptExpire, result.gid)
            }
        }
        hideAllViews(iv_avatar, tv_time, tv_name)
    }

    private fun showCircleInfo(result: Post2ShareB) {
        cl_circle_info.setOnClickListener {
            joinCircle(result.isPromptExpire, result.gid)
        }
        // The cover is rounded with radius 10. The info line is the creator name, a middle dot,
        // then the member count, so memberCnt 25 gives "… · 25成员".
        iv_circle_cover.loadUrlByRound(result.headerUrl, 10)
        iv_circle_name.text = result.groupName
        tv_circle_info.text = "${result.groupCreateUserName} · ${result.memberCnt}成员"
    }

    // Only the positive button has a handler here, so choosing cancel triggers no navigation.
    private fun showJoinDialog(isPromptExpire: Int, gid: Int) {
        val dialog = TwoBtnDialog()
        dialog.transmit("提示", "圈子成员可以查看全部内容和参与互动")
        dialog.negativeBtn("取消")
        dialog.positiveBtn("确定")
        dialog.setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                joinCircle(isPromptExpire, gid)
            }
        })
        dialog.show(getContext())
    }

    // Values 0 and 1 both open circle detail, 2 opens renewal and 3 opens joining. Any other value
    // does nothing.
    internal fun joinCircle(isPromptExpire: Int, gid: Int) {
        when (isPromptExpire) {
            0 -> {
                UIHelper.gotoCircleDetailActivity(context, gid)
            }
            1 -> {
                UIHelper.gotoCircleDetailActivity(context, gid)
            }
            2 -> {
                UIHelper.gotoRenewCircleActivity(context, gid)
            }
            3 -> {
                UIHelper.gotoJoinCircleActivity(context, gid)
            }
        }
    }


    // Sets a white status bar and a white toolbar with an empty title and a black back arrow.
    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setBackground(R.color.white)
                .setTitle("")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_post_detail_to_share
    }
}
