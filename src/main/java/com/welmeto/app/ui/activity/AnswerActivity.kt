/*
 * Shows one question that was put to the user and lets them answer it with text, answer it with a
 * recorded voice clip, or ignore it. In beforeViewAttach it reads cid and gid from the intent and
 * registers the presenter and the downloader as lifecycle observers. afterViewAttach then sets up
 * the views and asks the presenter for the post. The presenter answers through loadPostInfo, which
 * fills every view and only then wires the click handlers. The presenter's results come back
 * through answerSuccess, ignoreSuccess or jumpToJoinPage, which all leave the screen.
 */
package com.welmeto.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DefaultItemAnimator

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadAutoUrl
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.screenWidth
import com.pelvovel.universalib.ktx.setViewLayoutParams
import com.pelvovel.universalib.ktx.setWidth
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import com.welmeto.app.ktx.dyeByUserRole
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.origin.vml.ImaegGridDecoration
import com.welmeto.app.ui.activity.presenter.AnswerPresenterImpl
import com.welmeto.app.ui.adapter.PostFileListAdapter
import com.welmeto.app.ui.adapter.PostImageGridV2Adapter
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.AnswerDialog
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.recorder.RecordDialog
import com.welmeto.app.view.widget.layout.GridLayoutManager

import kotlinx.android.synthetic.main.activity_answer.*

import java.io.File

class AnswerActivity : MVPBaseActivity<AnswerActivity, AnswerPresenterImpl>() {
    /**
     * Defaults to 0 when the intent has no "gid" extra. It is passed to every presenter call and
     * every navigation on this screen.
     */
    private var gid = 0
    private var cid = 0
    private val imageAdapterV2 = PostImageGridV2Adapter()
    /**
     * Assigned in beforeViewAttach, before anything can read it, and registered there so it
     * follows this activity's lifecycle.
     */
    private lateinit var downloader: DownLoadFileAction
    private var answerDialog: AnswerDialog? = null
    /**
     * Holds the text of the last dismissed answer dialog. It is handed back to each new dialog, so
     * reopening the dialog keeps what the user had typed.
     */
    private var textAnswerDraft = ""
    /**
     * Lazy so that getContext() is only called once the activity exists.
     */
    val pdfAdapter: PostFileListAdapter by lazy {
        PostFileListAdapter(getContext())
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_answer
    }

    /**
     * Runs before afterViewAttach, so cid and gid are set before the post request reads them.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        cid = intent.getIntExtra("cid", 0)
        gid = intent.getIntExtra("gid", 0)
        this.downloader = DownLoadDelegate(this)
        lifecycle.addObserver(mPresenter)
        lifecycle.addObserver(this.downloader as LifecycleObserver)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        initGridList()
        initPDFs()
        // Requested last, because loadPostInfo writes into the views that the init calls above
        // configure.
        mPresenter.getPostInfo(cid, gid)
    }

    private fun initPDFs() {
        recyclerView_pdf.apply {
            itemAnimator = DefaultItemAnimator()
            layoutManager = WrapContentLinearLayoutManger(getContext())
            adapter = pdfAdapter
        }
    }

    /**
     * Called at the end of loadPostInfo. setOnClickListener replaces any earlier listener, so a
     * repeated load does not stack handlers.
     */
    private fun initClick(postItemB: PostItemB) {
        rela_answer.setOnClickListener {
            // A new dialog is created on each tap and seeded with the saved draft. The cast relies
            // on show returning the dialog itself.
            answerDialog = AnswerDialog().transmitDraft(textAnswerDraft).show(this) as AnswerDialog
            answerDialog?.onDialogDismissWithDraftListener = {
                this.textAnswerDraft = it ?: ""
            }
            // A text answer is sent with an empty string and true for the presenter's remaining
            // parameters, plus the dialog's file paths.
            answerDialog?.onActionSendListener = { postContent, filePaths ->
                mPresenter.answer(cid, gid, postContent, "", true, filePaths)
            }
        }
        rela_voice.setOnClickListener {
            // The callback receives whether the permissions were granted; when it is false nothing
            // happens.
            PermissionUtil.requestPermission(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), "权限使用说明",
                "当您在我们产品中使用语音回答功能时我们需要访问你的麦克风与存储读写相关权限。不授权该权限不影响App其他功能使用。",
                "我们需要授权麦克风与存储权限来录制与存储声音，请在「系统设置」中允许「麦克风」与「存储空间」权限。"
            ) {
                if (it) {
                    RecordDialog.newInstance().apply {

                        setOnConvertListener(object : RecordDialog.OnConvertListener {
                            // The progress bar is shown when recording starts and hidden here only
                            // on error. onSuccess hands the file to the presenter without hiding
                            // it.
                            override fun onStart() {
                                this@AnswerActivity.showProgressBar()
                            }

                            override fun onError() {
                                this@AnswerActivity.hideProgressBar()
                                toast("录音组件异常")
                            }

                            override fun onSuccess(file: File) {
                                mPresenter.uploadVoice(cid, gid, file, true)
                            }
                        })
                        show(this@AnswerActivity)
                    }
                }
            }
        }

        rela_ignore.setOnClickListener {
            showIgnoreHint(postItemB)
        }
    }

    /**
     * An isPaid of 0 gives the plain message. Any other value adds the note that the fee returns
     * to the asker.
     */
    private fun showIgnoreHint(postItemB: PostItemB) {
        val noticeDialog = NormalHintDialog()
        if (postItemB.isPaid == 0) {
            noticeDialog.transmitMessage("忽略后，该问题将在列表中移除")
        } else {
            noticeDialog.transmitMessage("忽略后，该问题将在列表中移除，酬金将返回给提问人")
        }
        noticeDialog.positiveBtn("忽略")
        // The colours are ARGB literals converted to Int, with a full-alpha FF prefix.
        noticeDialog.positiveBtnTextColor = 0xFFFA3232.toInt()
        noticeDialog.negativeBtn("取消")
        noticeDialog.negativeBtnTextColor = 0xFF007AFF.toInt()
        noticeDialog.setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            // Only asks the presenter to ignore the question by cid. The negative button, by
            // contrast, dismisses the dialog explicitly.
            override fun onPositive(baseDialog: BaseDialog) {
                mPresenter.ignoreAsk(cid)
            }

            override fun onNegative(baseDialog: BaseDialog) {
                noticeDialog.dismiss()
            }
        })
        noticeDialog.show(this)
    }

    private fun initGridList() {
        // The starting grid has three columns and 6dp gaps. showGrid may swap this for a
        // two-column layout.
        vml_picure.layoutManager = GridLayoutManager(3)
        vml_picure.itemDecoration = ImaegGridDecoration(3, getContext().dip2px(6f), false)
        vml_picure.adapter = imageAdapterV2
    }

    private fun initToolbar() {
        // 沉浸
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager
            .with(getCurrentActivity(), getContentView())
            .setBackground(R.color.white)
            .setTitle(getString(R.string.answer))
            .setMenuTextContent("进入圈子")
            .setMenuTextColor(R.color.colorAccentText)
            .setMenuTextClick(View.OnClickListener {
                UIHelper.gotoCircleDetailActivity(getContext(), gid, CircleDetailActivity.IntoType.NORMAL)
            })
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * A deleted post opens the error page and finishes. The return keeps the views from being
     * filled after finish().
     */
    fun loadPostInfo(postItemB: PostItemB) {
        if (postItemB.isDel == 1) {
            UIHelper.gotoErrorActivity(this, "提问已删除", R.drawable.ic_default_list_empty, "详情")
            finish()
            return
        }

        // Only an isPaid of 1 rewrites the tip. For other values tv_ask_tip keeps its existing
        // text.
        if (postItemB.isPaid == 1) {
            tv_ask_tip.text =
                Html.fromHtml(
                    "付费<font color=\"#576B95\"> ￥${postItemB.fee} </font>向你提问，成功回答后，提问金额将自动转入你的账户，赶快回答提问吧~"
                )
        }

        // Anonymous posts get the fixed avatar and no click listener, so they cannot open the
        // poster's list.
        if (postItemB.isAnonymous == 1) {
            iv_avatar.setImageResource(R.drawable.avatar_anonymity)
        } else {
            iv_avatar.loadUrlByCircle(postItemB.photoUrl)
            iv_avatar.setOnClickListener {
                UIHelper.gotoPublishListOthersActivity(this, gid, postItemB.uid)
            }
        }

        // The colour call runs only in the non-anonymous branch. The block's last value, nickname,
        // becomes the text.
        tv_name.text = if (postItemB.isAnonymous == 1) "匿名用户" else {
            tv_name.dyeByUserRole(postItemB.role)
            postItemB.nickname
        }

        tv_time.text = postItemB.postTimeStr

        showContent(postItemB)

        showGrid(postItemB)

        showRoleTag(postItemB)

        showPDFs(postItemB)

        initClick(postItemB)
    }

    fun jumpToJoinPage() {
        UIHelper.gotoPostDetailToShareActivity(getContext(), gid, cid)
        onBackPressed()
    }

    private fun showContent(postItemB: PostItemB) {
        val content = postItemB.content
        // TextUtils.isEmpty is true for both null and "".
        if (!TextUtils.isEmpty(content)) {
            tv_content.visible()
            val span = content.fromHtmlPro()
            tv_content.linkByUrlWithSpan(span)
        } else {
            tv_content.gone()
            // Clears the text so a hidden view keeps no stale content.
            tv_content.text = ""
        }
    }

    private fun showGrid(item: PostItemB) {
        // There are three cases: no pictures hides the container, exactly one uses the single
        // ImageView, and two or more use the grid.
        if (item.smallPicInfoList.size > 0) {
            if (item.smallPicInfoList.size == 1) {
                cl_picture.visible()
                // Clears the previous drawable so an old image is not shown while the new one
                // loads.
                iv_picture.setImageDrawable(null)
                vml_picure.gone()
                iv_picture.visible()
                tv_tag_long_image.gone()
                val info = item.smallPicInfoList[0]
                val imgWidth = info.width
                val imgHeight = info.height
                iv_picture.loadAutoUrl(info.url,imgWidth,imgHeight){
                    // The long-image tag appears when the load callback passes true or when
                    // info.isLongPic is 1.
                    if (it || info.isLongPic == 1) {
                        tv_tag_long_image.visible()
                    }
                }

                // The preview gets the full picList and the list of small URLs, and always starts
                // at index 0.
                iv_picture.setOnClickListener {
                    val smallUrl = arrayListOf<String>()
                    for (itemB in item.smallPicInfoList) {
                        smallUrl.add(itemB.url)
                    }
                    UIHelper.gotoImagePreviewActivityWithSmall(this, item.picList, smallUrl, 0)
                }
            } else {
                cl_picture.visible()
                iv_picture.gone()
                vml_picure.visible()
                // Four pictures use a two-column grid narrowed to (screenWidth − 42dp) × 2 / 3 +
                // 6dp, with integer division. For example, at 1080px wide and density 3: (1080 −
                // 126) × 2 / 3 = 636, plus 18 gives 654px.
                if (item.smallPicInfoList.size == 4) {
                    vml_picure.setWidth((getContext().screenWidth - getContext().dip2px(42f)) * 2 / 3 + getContext().dip2px(6f))
                    vml_picure.itemDecoration = ImaegGridDecoration(2, getContext().dip2px(6f), false)
                    vml_picure.layoutManager = GridLayoutManager(2)
                } else {
                    // -1 is the value of MATCH_PARENT, which undoes the narrowed width that the
                    // four-picture case may have set.
                    vml_picure.setViewLayoutParams(-1, -1)
                    vml_picure.itemDecoration = ImaegGridDecoration(3, getContext().dip2px(6f), false)
                    vml_picure.layoutManager = GridLayoutManager(3)
                }
                imageAdapterV2.setDataToAdapter(item.smallPicInfoList)
                // The tapped position becomes the preview's starting index.
                imageAdapterV2.onCLickListener = { view, position ->
                    val smallUrl = arrayListOf<String>()
                    for (itemB in item.smallPicInfoList) {
                        smallUrl.add(itemB.url)
                    }
                    UIHelper.gotoImagePreviewActivityWithSmall(this, item.picList, smallUrl, position)
                }
            }
        } else {
            cl_picture.gone()
        }
    }

    private fun showPDFs(item: PostItemB) {
        // Only an attachStatus of 1 shows the attachment list. The adapter also receives the
        // post's photoUrl, groupName, gid and cid.
        if (item.attachStatus == 1) {
            recyclerView_pdf.visible()
            pdfAdapter.setPostData(item.photoUrl, item.groupName, item.gid, item.cid)
            pdfAdapter.setDataToAdapter(item.attachInfoList)
        } else {
            recyclerView_pdf.gone()
        }
    }

    private fun showRoleTag(item: PostItemB) {
        // When type is 1 or replyStatus is 0, the Int role decides the tag. Otherwise the String
        // replyRole decides it. In both cases 0 gives the owner tag, 1 gives the guest tag, and
        // anything else hides the tag.
        if (item.type == 1 || item.replyStatus == 0) {
            if (0 == item.role) {
                iv_role_tag.visible()
                iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_owner)
            } else if (1 == item.role) {
                iv_role_tag.visible()
                iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_guest)
            } else {
                iv_role_tag.gone()
            }
        } else {
            if ("0" == item.replyRole) {
                iv_role_tag.visible()
                iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_owner)
            } else if ("1" == item.replyRole) {
                iv_role_tag.visible()
                iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_guest)
            } else {
                iv_role_tag.gone()
            }
        }
    }

    /**
     * Opens the post detail and sets RESULT_OK so the caller can tell that the question was
     * handled, then leaves.
     */
    fun answerSuccess() {
        UIHelper.gotoPostDetailActivity(getContext(), gid, cid)
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    fun ignoreSuccess() {
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    /**
     * Forwards every result to the answer dialog, if one has been created. The reference is kept
     * after the dialog is dismissed, so the last dialog still receives results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        answerDialog?.onActivityResult(requestCode, resultCode, data)
    }
}
