/*
 * Hosts one compose screen for four jobs, chosen from intent extras: a new post, a question to the
 * user in `toUid`, a forward of `transpondPostData`, or an edit of the post in `postData`, whose
 * full data the presenter fetches and hands back through `setOriginPostData`. Pictures live in
 * three index-aligned collections: `uploadPicList` (sent in requests), `uploadPicShowList`
 * (display URLs) and the adapter's data. Attachments live in `uploadAttachList` and in the rows of
 * `ll_file`. For new posts a draft is saved through the local repository on a self-reposting 5 s
 * handler and offered for restore on open. Publishing goes through a confirm dialog, or through a
 * price list and `showAskChooseDialog` for questions, and then to the presenter's `publish`,
 * `publish4Pay` or `edit`. Success ends in `jumpBack` or in a `PayEventB` received on the main
 * thread.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.orhanobut.logger.Logger
import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.repository.bean.post.EditPostOringinB
import com.pelvovel.repository.bean.post.LocalSavePublishB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.request.EditPostRequestB
import com.pelvovel.repository.bean.request.PublishRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.showKeyBoard
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.type.FILE
import com.pelvovel.universalib.utils.AndroidBug5497Workaround
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshPostItemEvent
import com.welmeto.app.ktx.findUrlSuffix
import com.welmeto.app.ktx.findFileSuffix
import com.welmeto.app.origin.center.SharePreferenceCenter
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.ui.activity.presenter.PublishPresenterImpl
import com.welmeto.app.ui.adapter.ImageGridHasFooterAdapter
import com.welmeto.app.ui.dialog.AskTypeChooseDialog
import com.welmeto.app.ui.dialog.UploadFileDialog
import com.welmeto.app.ui.popupwindow.AnonymityHintPopupWindow
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.PickPictureTypeDialog
import com.welmeto.app.view.dialog.TwoBtnDialog
import kotlinx.android.synthetic.main.activity_publish.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class PublishActivity : MVPEventActivity<PublishActivity, PublishPresenterImpl>() {

    /**
     * Runs before the views exist, so it only reads extras and builds objects that later setup
     * needs. A missing `circleInfo` extra, or one of the wrong type, lands in the catch, which
     * toasts and calls finish.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        try {
            circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        } catch (e: Exception) {
            showToastFail("无效圈子信息")
            finish()
        }
        // -1 is the "not a question" value. Every mode check in this class compares against it.
        toUid = intent.getIntExtra("toUid", -1)
        // The non-null cast would throw on a missing extra, so the extra is read only when
        // present.
        if (intent.getSerializableExtra("transpondPostData") != null) {
            transpondPostData = intent.getSerializableExtra("transpondPostData") as PostItemB
        }
        lifecycle.addObserver(mPresenter)
        // Created here because `initDiffrentType` and `initList`, both run in `afterViewAttach`,
        // set properties on the adapter.
        mAdapter = ImageGridHasFooterAdapter(context)
        downloader = DownLoadDelegate(this)
        // The cast throws `ClassCastException` if the delegate does not implement
        // `LifecycleObserver`.
        lifecycle.addObserver(downloader as LifecycleObserver)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // The toolbar must exist before the mode-specific title is set, and `maxImageNumber` is
        // fixed before `initList` attaches the adapter.
        initDiffrentType(initToolBar())
        initListener()
        initList()
        // The delay lets the layout settle before the keyboard is requested for the input.
        Handler().postDelayed({
            etContent.showKeyBoard()
        }, 500)
        AndroidBug5497Workaround.assistActivity1(this, true)
        // Uses a nullable cast, so a missing `postData` extra yields null instead of throwing.
        originPostData = intent.getSerializableExtra("postData") as PostItemB?
        originPostData?.let {
            // Edit mode: the form stays empty until the presenter returns the original post to
            // `setOriginPostData`.
            mPresenter.getOriginPost(circleInfo.gid, it.cid)
        } ?: run {
            // Only plain new posts (not a question, not a forward) restore drafts. The same call
            // also starts the autosave cycle.
            if (toUid == -1 && transpondPostData == null) {
                checkLastCacheContent()
            }
        }
        // Starts disabled. `resetPublishBtnState` enables it once text, a picture or an attachment
        // appears, including text set by a restore or an edit.
        tv_publish.isEnabled = false
        // A topic preselected by the caller is shown right away through `addTopic`.
        if (intent.getSerializableExtra("plateB") != null) {
            addTopic(intent.getSerializableExtra("plateB") as PlateSettingB)
        }
    }

    /**
     * Question mode gets an anonymity toggle but no topic or file buttons. Forward mode allows one
     * picture and topics. Plain and edit modes allow 30 pictures, files and topics.
     */
    private fun initDiffrentType(toolbar: ToolBarManager) {
        if (toUid != -1) {
            toolbar.setTitle("编辑提问")
            // Private questions (`isPrivacyAsk` true) get their own hint string.
            etContent.hint = if (intent.getBooleanExtra("isPrivacyAsk", false)) {
                getString(R.string.publish_ask_edit_input_hint_private)
            } else {
                getString(R.string.publish_ask_edit_input_hint)
            }
            ll_anonymity.visible()
            // The toggle state is kept in `isSelected`, and `publish` reads it as `isAnonymous`.
            ll_anonymity.setOnClickListener {
                ll_anonymity.isSelected = !ll_anonymity.isSelected
            }
            checkIsFirstToAskPage()
        } else if (transpondPostData != null) {
            toolbar.setTitle("转发编辑")
            etContent.hint = getString(R.string.publish_edit_input_hint)
            initTranspondView(transpondPostData!!)
            // Combined with the clearing in `loadUpdateImage`, each new upload replaces the single
            // picture in forward mode.
            mAdapter.maxImageNumber = 1
            showTopicBtn()
        } else {
            mAdapter.maxImageNumber = 30
            toolbar.setTitle("编辑内容")
            etContent.hint = getString(R.string.publish_edit_input_hint)
            iv_add_file.visible()
            iv_add_file.setOnClickListener {
                startPickFile()
            }
            showTopicBtn()
        }
    }

    private fun showTopicBtn() {
        iv_add_topic.visible()
        iv_add_topic.setOnClickListener {
            // Passes whether no topic is chosen yet (1 is the no-topic id here). The choice comes
            // back in `onActivityResult` under `INTENT_TO_CHOOSE_TOPIC`.
            UIHelper.gotoChooseTopicActivity(this, this.circleInfo.gid, selectTopicId == 1)
        }
    }


    /**
     * Builds the forward preview. A type 2 post credits `replyNickname` and prefixes its content.
     * Other posts credit `nickname` and show `title` for long text, else `content`. For example,
     * type 1 with `isLongText` 0 and content "hi" shows "hi".
     */
    private fun initTranspondView(postItem: PostItemB) {
        view_transpond.visible()
        val forwardContent = "来自 ${if (postItem.type == 2) {
            postItem.replyNickname
        } else {
            postItem.nickname
        }}"
        val title = if (postItem.type == 2) {
            "提问 ：${postItem.content}"
        } else {
            if (postItem.isLongText == 1) {
                postItem.title
            } else {
                postItem.content
            }
        }
        // Only posts with `picStatus` 1 show an image, namely the first small picture. Any other
        // value passes an empty URL.
        val imageUrl = if (postItem.picStatus == 1) {
            (postItem.smallPicInfoList[0] as PostItemB.ImageUrl).url
        } else {
            ""
        }
        view_transpond.setTranspondData(forwardContent, title, imageUrl)
    }


    private fun initListener() {
        //添加图片
        iv_add_picture.setOnClickListener {
            addPictureAction()
        }
        //输入框改监听
        etContent.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                resetPublishBtnState()
            }
        })
        //发布按钮
        tv_publish.setOnClickListener {
            // New posts and edits confirm first. Questions first fetch prices for this group and
            // user, which lead on to `showAskChooseDialog`.
            if (toUid == -1) {
                showConfirmDialog()
            } else {
                mPresenter.getPriceList(circleInfo.gid, toUid)
            }
        }
    }

    /**
     * Any one of text, a picture URL or an attachment is enough to allow publishing.
     */
    private fun resetPublishBtnState() {
        tv_publish.isEnabled =
            (etContent.getTextStr().isNotEmpty() || uploadPicList.isNotEmpty() || uploadAttachList.isNotEmpty())
    }

    /**
     * Created on first use on the main thread, so it posts to the main looper.
     */
    private val cacheContentHandler by lazy {
        Handler()
    }
    /**
     * `saveCacheContent` reposts this runnable, so once started it fires every 5 s until
     * `onPause`, `onDestroy` or `jumpBack` removes it.
     */
    private val cacheContentCallBack = Runnable {
        saveCacheContent()
    }

    private fun checkLastCacheContent() {
        // The `!!` throws if the repository returns no draft object. An empty draft is expected
        // instead, as `jumpBack` stores one.
        val localSavePublishB = RepositoryFactory.local().localMiscRepository().getLocalSavePublishContent()!!
        // The autosave cycle starts whether or not the user restores the old draft.
        cacheContentHandler.postDelayed(cacheContentCallBack, 5000)
        // Only text or images trigger the offer. A draft holding only attachments or a topic is
        // not offered.
        if (!localSavePublishB.content.isNullOrEmpty() || !localSavePublishB.imageUrlList.isNullOrEmpty()) {
            val dialog = TwoBtnDialog()
            dialog.transmit("提示", "是否恢复上次编辑的内容")
            dialog.negativeBtn("取消")
            dialog.positiveBtn("确认")
            dialog.setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    setCacheContent(localSavePublishB)
                }
            })
            dialog.show(this)
        }
    }

    /**
     * Saves the current text, the three lists and the topic, then schedules the next save 5 s
     * later.
     */
    private fun saveCacheContent() {
        RepositoryFactory.local().localMiscRepository().localSavePublishContent(LocalSavePublishB().also {
            it.content = etContent.getTextStr()
            it.imageUrlList = uploadPicList
            it.imageShowUrlList = uploadPicShowList
            it.uploadAttachList = uploadAttachList
            it.topicId = selectTopicId
            it.topicName = selectTopicName
        })
        cacheContentHandler.postDelayed(cacheContentCallBack, 5000)
    }

    /**
     * Rebuilds the form from a draft. For each stored upload URL, the show URL at the same index
     * feeds both the adapter and `uploadPicShowList`, so `imageShowUrlList` must be at least as
     * long as `imageUrlList`.
     */
    private fun setCacheContent(localSavePublishB: LocalSavePublishB) {
        etContent.setText(localSavePublishB.content)
        localSavePublishB.imageUrlList?.forEachIndexed { index, s ->
            mAdapter.addImageWithThumbnail(localSavePublishB.imageShowUrlList!![index], localSavePublishB.imageShowUrlList!![index])
            uploadPicShowList.add(localSavePublishB.imageShowUrlList!![index])
            uploadPicList.add(s)
        }
        localSavePublishB.uploadAttachList?.let {
            uploadAttachList.addAll(it)
        }
        // A topic id of 1 means no topic, so nothing is shown for it.
        if (localSavePublishB.topicId != 1) {
            addTopic(PlateSettingB().also {
                it.name = localSavePublishB.topicName
                it.plateId = localSavePublishB.topicId
            })
        }
        resetPublishBtnState()
    }

    /***********************************************Diffrent Type Param****************************************************/

    private lateinit var downloader: DownLoadFileAction
    private lateinit var mAdapter: ImageGridHasFooterAdapter

    /**
     * Set from the intent in `beforeViewAttach`. `gid` from it goes into every presenter request.
     */
    private lateinit var circleInfo: CircleInfoB
    private var transpondPostData: PostItemB? = null

    /**
     * 提问：传toUid，否则为-1
     */
    private var toUid = -1

    /**
     * 动态：待编辑的原帖
     */
    private var originPostData: PostItemB? = null
    /**
     * The original fetched for editing. `editPost` does nothing while it is null.
     */
    private var oringinB: EditPostOringinB? = null


    /***********************************************通用****************************************************/
    private val uploadPicList = arrayListOf<String>()
    private val uploadPicShowList = arrayListOf<String>()
    /**
     * Attachment URLs sent as `attachList`. Restored edit URLs have their query string cut at "?",
     * matching the cut in `deleteFile`.
     */
    private val uploadAttachList = arrayListOf<String>()

    /**
     * Fills the form from a fetched original. Entries containing "weigui.png" are first removed in
     * place from both picture lists, after which big and small pictures are paired by index.
     */
    fun setOriginPostData(data: EditPostOringinB) {
        oringinB = data
        selectTopicId = data.plateId
        data.topic?.let {
            addTopic(PlateSettingB().also {
                it.name = data.topic
                it.plateId = data.plateId
            })
        }
        var bigImageList = data.bigPicList
        bigImageList?.removeAll {
            it.contains("weigui.png")
        }

        var smallImageList = data.smallPicList
        smallImageList?.removeAll {
            it.url.contains("weigui.png")
        }
        etContent.setText(data.content)
        //图片等内容
        bigImageList?.let {
            it.forEachIndexed { index, s ->
                mAdapter.addImageWithThumbnail(s, data.smallPicList!![index].url)
                // The upload URL is the part before the first "-" after the last ".". For example,
                // "a/b.jpg-thumb" has its last "." at 3 and "-" at 7, giving "a/b.jpg". With no
                // "-" after that ".", `substring` throws and the catch swallows it.
                if (s.contains("-")) {
                    try {
                        //两个index点的index坐标，用于截取正确的url
                        val pointLastIndex = s.lastIndexOf(".")
                        val secondPointIndex = s.indexOf("-", pointLastIndex)
                        val showUrl = s.substring(0, secondPointIndex)
                        uploadPicList.add(showUrl)
                        uploadPicShowList.add(s)
                    } catch (e: IndexOutOfBoundsException) {
                    }
                }
            }
        }
        if (data.attachStatus == 1) {
            ll_file.visible()
            data.attachInfoList?.forEach {
                ll_file.addView(buildFileView(it))

                // The `!!` requires every listed attachment to have a URL.
                uploadAttachList.add(it.url!!.split("?")[0])
            }
        }

        data.forwardContentInfo?.let {
            view_transpond.setTranspondData(it)
            view_transpond.visible()
        }
        resetPublishBtnState()
    }

    /**
     * 1 is the no-topic value, restored by `addTopic(null)` and skipped when a draft is restored.
     */
    private var selectTopicId = 1
    private var selectTopicName = ""

    /**
     * Appends one uploaded picture to all three aligned collections. In forward mode it first
     * empties them, so at most one picture remains.
     */
    fun loadUpdateImage(uploadUrl: String, localUrl: String, downloadUrl: String) {
        if (transpondPostData != null) {
            uploadPicList.clear()
            uploadPicShowList.clear()
            mAdapter.dataList.clear()
        }
        uploadPicList.add(uploadUrl)
        uploadPicShowList.add(downloadUrl)
        mAdapter.addData(localUrl)
        resetPublishBtnState()
    }

    fun showConfirmDialog() {
        // A positive answer publishes at price 0, which means free.
        NormalHintDialog().transmitMessage("确定要发布?").show(context).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                publish()
            }
        })
    }

    /**
     * Cancel and back both ask first. On confirm the activity finishes, and drafts are saved for
     * every non-edit, non-question post, forwards included. The 5 s callback this reposts is
     * removed in `onDestroy`.
     */
    override fun onBackPressed() {
        NormalHintDialog().transmitMessage("退出此次编辑?").show(context).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                finish()
                if (originPostData == null && toUid == -1) {
                    saveCacheContent()
                }
            }
        })
    }

    fun finishActivity() {
        finish()
    }

    /***********************************************公共方法****************************************************/

    private fun initToolBar(): ToolBarManager {
        // The left menu calls `onBackPressed`, so tapping cancel gets the same confirm and draft
        // save as pressing back.
        StatusBarCenter.setColor(this, R.color.white)
        return ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setLeftMenuTextContent(getString(R.string.publish_edit_cancel))
            .setLeftMenuTextClick {
                onBackPressed()
            }
    }


    /**
     * Shows the anonymity hint once per install. The flag is cleared at once, and the popup
     * appears 1 s later unless the activity was destroyed by then.
     */
    private fun checkIsFirstToAskPage() {
        if (SharePreferenceCenter.getAppShare().isFirstToAskPage) {
            Handler().postDelayed({
                if (isDestroyed) {
                    return@postDelayed
                }
                val window = AnonymityHintPopupWindow(this).show(contentView)
                window.onClickListener = {
                    window.dismiss()
                }
            }, 1000)
            SharePreferenceCenter.saveShareStuff {
                it.isFirstToAskPage = false
            }
        }
    }

    fun showAskChooseDialog(priceList: java.util.ArrayList<String>, canFreeAsk: Boolean, freeCnt: Int) {
        // The chosen price is passed on as `publish(price)`. A price of 0 sends the free request.
        AskTypeChooseDialog.newInstance(priceList, canFreeAsk, freeCnt).run {
            setPriceChooseListener {
                publish(it)
            }
            show(this@PublishActivity)
        }
    }

    /**
     * 发布
     */
    private fun publish(price: Int = 0) {
        // Edit mode (an original post, not a question) sends an edit request instead of a new
        // post.
        if (toUid == -1 && originPostData != null) {
            editPost()
            return
        }
        val publishRequestB = PublishRequestB()
        publishRequestB.gid = circleInfo.gid.toString()
        // Empty text is replaced by a fixed placeholder chosen in this order: forward, pictures,
        // files. With none of these it stays "".
        publishRequestB.content = if (etContent.getContent() != "") {
            etContent.getContent()
        } else {
            if (transpondPostData != null) {
                "转发主题"
            } else if (uploadPicList.isNotEmpty()) {
                "分享图片"
            } else if (uploadAttachList.isNotEmpty()) {
                "分享文件"
            } else {
                ""
            }
        }
        //选传
        publishRequestB.plateId = selectTopicId
        publishRequestB.openReward = 1
        publishRequestB.isNotice = if (intent.getBooleanExtra("isNotice", false)) 1 else 0
        // Type 1 is a plain post. Type 2 is a question carrying `toUid` and the privacy flag from
        // the intent.
        if (toUid == -1) {
            publishRequestB.type = 1
            publishRequestB.isLongText = 0
        } else {
            publishRequestB.type = 2
            publishRequestB.toUid = toUid
            publishRequestB.isPersonal = if (intent.getBooleanExtra("isPrivacyAsk", false)) 1 else 0
        }
        publishRequestB.picList = uploadPicList
        // For example, price 5 gives `isPaid` 1 and `fee` 5 and goes to `publish4Pay`. Price 0
        // gives `isPaid` 0 and goes to `publish`.
        publishRequestB.isPaid = if (price == 0) {
            0
        } else {
            1
        }
        publishRequestB.fee = price
        publishRequestB.isAnonymous = if (ll_anonymity.isSelected) 1 else 0
        publishRequestB.attachList = uploadAttachList
        // Null unless forwarding, in which case it is the forwarded post's `cid`.
        publishRequestB.forwardId = transpondPostData?.cid
        Logger.json(publishRequestB.toJson())
        if (price == 0) {
            mPresenter.publish(publishRequestB)
        } else {
            mPresenter.publish4Pay(publishRequestB)
        }
    }

    /**
     * 编辑
     */
    private fun editPost() {
        // Without a loaded original there is no `cid` to send, so the tap does nothing.
        if (oringinB == null)
            return
        val editPostRequestB = EditPostRequestB()
        editPostRequestB.attachList = uploadAttachList
        // Unlike `publish`, empty text is sent as it is, with no placeholder.
        editPostRequestB.content = etContent.getContent()
        editPostRequestB.cid = oringinB!!.cid.toString()
        editPostRequestB.gid = circleInfo.gid.toString()
        editPostRequestB.picList = uploadPicList
        editPostRequestB.openReward = 1
        editPostRequestB.plateId = selectTopicId
        mPresenter.edit(editPostRequestB)
    }


    /**
     * 初始化列表
     */
    private fun initList() {
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        // Three columns with 13 dp spacing, including the edges.
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(3, context.dip2px(13f), true))
        mRecyclerView.adapter = mAdapter
        mAdapter.onAddClickListener = {
            addPictureAction()
        }
        // Tapping remove on a tile deletes it from the adapter and from both picture lists at the
        // same position.
        mAdapter.onRemoveClickListener = { position ->
            mAdapter.removeItem(position)
            // The picture lists are indexed the same as the adapter and are trimmed together.
            uploadPicList.removeAt(position)
            uploadPicShowList.removeAt(position)
            resetPublishBtnState()
        }
        // The preview opens on the adapter's data, which holds local paths and show URLs, not
        // upload URLs.
        mAdapter.setOnItemClick { _, position ->
            UIHelper.gotoImagePreviewActivity(this, mAdapter.dataList, position)
        }
    }

    private fun addPictureAction() {
        (PickPictureTypeDialog().show(context) as PickPictureTypeDialog).onImagePickClickListener = object : PickPictureTypeDialog.OnImagePickClickListener {
            override fun takePhoto() {
                //暂时不做拍照的额外处理
                ImagePicker.getInstance().takePhoto(this@PublishActivity)
            }

            override fun picImage() {
                // Forward mode allows picking one image. Other modes pass the adapter's
                // `getSelectNum()`.
                var maxChooseNumber = if (transpondPostData == null) {
                    mAdapter.getSelectNum()
                } else {
                    1
                }

                ImagePicker.getInstance().pickImage(this@PublishActivity, maxChooseNumber)
            }

        }
    }

    private fun startPickFile() {
        // Opens the system picker for any MIME type only after storage permission is granted. A
        // denial does nothing further.
        PermissionUtil.requestPermission(
            this,
            arrayOf("android.permission.READ_EXTERNAL_STORAGE"),
            "存储权限使用说明",
            "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。",
            "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。"
        ) { granted ->
            if (granted) {
                val intent = Intent("android.intent.action.GET_CONTENT")
                intent.type = "*/*"
                intent.addCategory("android.intent.category.OPENABLE")
                startActivityForResult(intent, Const.REQUEST_PICK_FILE)
            }
        }
    }

    /***********************************************回调处理****************************************************/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 66 carries an `outputList` of image paths, which go to the presenter for
        // upload.
        if (resultCode == RESULT_OK && requestCode == 66) {
            val list: ArrayList<String> = data?.getSerializableExtra("outputList") as ArrayList<String>
            mPresenter.uploadImages(list)
        } else if (requestCode == Const.REQUEST_PICK_FILE) {
            // A cancelled picker returns no data, so nothing happens.
            if (data?.data != null) {
                showUploadFileDialog(data.data)
            }
        } else if (requestCode == Const.INTENT_TO_CHOOSE_TOPIC) {
            // OK sets the returned topic, while cancel clears it. `as?` turns a missing or
            // wrong-typed extra into null, which also clears it.
            if (resultCode == RESULT_OK) {
                addTopic(data?.getSerializableExtra("topic") as? PlateSettingB)
            } else if (resultCode == RESULT_CANCELED) {
                addTopic(null)
            }
        }
    }

    /**
     * Null resets to the no-topic id 1 and hides the label. Otherwise the topic is stored and
     * shown as "#name", and its name must be non-null.
     */
    private fun addTopic(plateSetting: PlateSettingB?) {
        if (plateSetting == null) {
            tv_topic.gone()
            selectTopicId = 1
            tv_topic.gone()
        } else {
            selectTopicId = plateSetting.plateId
            selectTopicName = plateSetting.name!!
            tv_topic.text = "#${plateSetting.name}"
            tv_topic.visible()
        }
    }

    /**
     * Success handler. A question with an original post goes to the main screen. Every other case
     * stops autosave and overwrites the draft with an empty one, then refreshes the edited post
     * via EventBus or returns `plateId` (default -1) to the caller.
     */
    fun jumpBack(gid: String, plateId: Int = -1) {
        toastSuccess(this, "发表成功")
        if (originPostData != null && toUid != -1) {
            UIHelper.gotoMainActivity(this)
        } else {
            cacheContentHandler.removeCallbacks(cacheContentCallBack)
            RepositoryFactory.local().localMiscRepository().localSavePublishContent(LocalSavePublishB())
            if (originPostData != null) {
                EventBusPro.post(RefreshPostItemEvent(originPostData!!.gid, originPostData!!.cid, true))
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("plateId", plateId))
            }
            finish()
        }
    }

    /**
     * Rejects a null path, an extension with no `FILE` constant (`valueOf` throws, leaving
     * `UNKNOW`), and files over 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    private fun checkFile(filePath: String?): Boolean {
        if (filePath == null) {
            toast(this, "文件选择错误")
            return false
        }
        var fileTag = FILE.UNKNOW
        try {
            fileTag = FILE.valueOf(filePath.findFileSuffix()!!.toUpperCase())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (fileTag == FILE.UNKNOW) {
            toast(this, "文件格式暂不支持")
            return false
        }
        val file = File(filePath)
        if (file.length() > 100 /* M */ * 1024/* kb */ * 1024/* b */) {
            toast(this, "上传文件过大")
            return false
        }
        return true
    }

    private fun showUploadFileDialog(uri: Uri?) {
        if (uri == null) {
            toast(this, "选择文件出现异常")
            return
        }
        // When the upload completes, the row is built from `showUrl` and `fileSize`, while
        // `absUrl` is what goes into the request list.
        val uploadFileDialog = UploadFileDialog.newInstance(uri)
        uploadFileDialog.onUploadCompleteListener = { showUrl, absUrl, netUrl, fileSize ->
            Log.i("upload success!!", "url: $absUrl, filename: ${netUrl}, filesize: ${fileSize}")
            ll_file.visible()
            ll_file.addView(buildFileView(AttachInfoB().also {
                it.size = fileSize
                it.url = showUrl
            }))
            uploadAttachList.add(absUrl)
            resetPublishBtnState()
        }
        uploadFileDialog.show(this)
    }

    /**
     * Builds one attachment row. An unknown suffix falls back to `UNKNOW`. A type whose `imageSrc`
     * is -1 shows its `shortName` as text instead of an icon.
     */
    private fun buildFileView(attachInfo: AttachInfoB): View {
        val inflater = LayoutInflater.from(this)
        val listItem = inflater.inflate(R.layout.list_pdf_item_edit, null)
        val fileTypeStr = attachInfo.url?.findUrlSuffix()
        var fileType = FILE.UNKNOW
        try {
            fileType = FILE.valueOf(fileTypeStr!!.toUpperCase())
        } catch (e: Exception) {

        }
        listItem.hideAllViews(listItem.findViewById<TextView>(R.id.tv_file_type), listItem.findViewById<ImageView>(R.id.iv_file_type))
        if (fileType.imageSrc != -1) {
            listItem.findViewById<ImageView>(R.id.iv_file_type).visible()
            listItem.findViewById<ImageView>(R.id.iv_file_type).setImageDrawable(listItem.resources.getDrawable(fileType.imageSrc))
        } else {
            listItem.findViewById<TextView>(R.id.tv_file_type).visible()
            listItem.findViewById<TextView>(R.id.tv_file_type).text = fileType.shortName
        }

        // Takes the text between the last "/" and the ".suffix" and re-appends the suffix, e.g.
        // "x/y/report.pdf?t=1" with suffix "pdf" gives "report.pdf". A URL without
        // a suffix gives its last path segment.
        val fileName = if (fileTypeStr.isNullOrEmpty()) attachInfo.url!!.substringAfterLast("/") else (attachInfo.url?.substring(0, attachInfo.url!!.indexOf(".${fileTypeStr}"))!!.substring(attachInfo.url!!.substring(0, attachInfo.url!!.indexOf(".${fileTypeStr}"))!!.lastIndexOf("/") + 1, attachInfo.url!!.substring(0, attachInfo.url!!.indexOf(".${fileTypeStr}"))!!.length)) + "." + fileTypeStr
        listItem.findViewById<TextView>(R.id.tv_name).text = fileName
        listItem.setOnClickListener {
            // Tapping the row downloads the full URL under the derived file name.
            downloader.downloadFile(attachInfo.url!!, fileName, fileType)
        }
        listItem.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Deleting removes both this row and its list entry.
            deleteFile(listItem, attachInfo.url!!)
        }
        return listItem
    }

    /**
     * Removes the URL with its query string cut off and the row. The container is hidden once
     * empty.
     */
    fun deleteFile(itemView: View, filePath: String) {
        uploadAttachList.remove(filePath.split("?")[0])
        ll_file.removeView(itemView)
        if (ll_file.childCount == 0) {
            ll_file.gone()
        }
    }


    /**
     * True until the first `onResume`, which lets that resume skip saving.
     */
    private var isCreate = true

    override fun onResume() {
        super.onResume()
        // Skips the first resume after creation; later resumes of a new post save at once and
        // restart the 5 s cycle that onPause cancels.
        if (!isCreate) {
            // Unlike `onBackPressed`, forwards are excluded here.
            if (originPostData == null && toUid == -1 && transpondPostData == null) {
                saveCacheContent()
            }
        } else {
            isCreate = false
        }
    }

    override fun onPause() {
        // No autosave runs while the screen is paused, and `onResume` restarts it.
        cacheContentHandler.removeCallbacks(cacheContentCallBack)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // `onBackPressed` saves after finish, which reposts the callback, so it is removed here
        // too.
        cacheContentHandler.removeCallbacks(cacheContentCallBack)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(payEventB: PayEventB) {
        // Codes 0 and 9000 are both treated as paid and published. -1 and -2 only toast, and any
        // other code is ignored.
        when (payEventB.errorCode) {
            0, 9000 -> {
                toastSuccess(this, "发表成功")
                setResult(Activity.RESULT_OK)
                this.finish()
            }
            -1 -> {
                showToastFail("付费失败")
            }
            -2 -> {
                showToastFail("付费取消")
            }
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_publish
}
