/*
 * Drives the circle-creation form. It takes a CircleCreationRequestB from the launching intent and
 * keeps that one object in step with the screen as the user edits. Cover taps cycle through
 * coverArray, and text watchers copy the name and description into the request. A picked photo
 * goes to the presenter tagged with upLoadImageType, which is set when the picker dialog opens and
 * read again in onActivityResult. The next-step button checks only the name before handing the
 * request to the presenter.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.orhanobut.logger.Logger
import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.content
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.CircleCreationEditPresenterImpl
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.PickPictureTypeDialog
import kotlinx.android.synthetic.main.activity_circle_creation_edit.*

/**
 * @notes 创建圈编辑
 */
class CircleCreationEditActivity : MVPBaseActivity<CircleCreationEditActivity, CircleCreationEditPresenterImpl>() {
    // This one request object is filled in by every setter on this screen. It must be assigned in
    // beforeViewAttach because afterViewAttach at once writes into it through showCoverImage and
    // changeCircleAvatar.
    private lateinit var request: CircleCreationRequestB
    // 背景数组索引
    var coverIndex = 0

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        try {
            // The extra is read under the key "request"; a missing or wrongly typed extra lands in
            // the catch.
            request = intent.getSerializableExtra("request") as CircleCreationRequestB
        } catch (e: Exception) {
            showToastFail("无效请求")
            onBackPressed()
        }
        // Registers the presenter as a lifecycle observer so it receives this activity's lifecycle
        // callbacks.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        iniToolBar()
        // 获取头像
        changeCircleAvatar(UserCenter.getUserInfo()?.photoUrl?.split("?")?.let { it[0] } ?: "")
        iniCircleCover()
        // 初始化数据填写状态
        initInputStatus()
        // 初始化点击事件
        initClick()
    }

    // 初始化圈子背景选择器
    private fun iniCircleCover() {
        // Shows the first default cover at start, which also sets request.color, so a circle
        // created without any tap still carries a cover.
        showCoverImage(coverArray[coverIndex])
        // 切换圈子背景
        ivCircleCover.setOnClickListener {
            // Wraps around: with four covers, index 3 becomes 4, which is reset to 0.
            coverIndex++
            if (coverIndex >= coverArray.size) coverIndex = 0
            showCoverImage(coverArray[coverIndex])
        }
    }

    private fun showCoverImage(url: String) {
        ivCircleCover.loadUrl(url)
        request.color = url
        // Default covers hide the shade; any other URL, such as one passed through
        // changeCircleCover, shows it.
        if (coverArray.contains(url)) iv_cover_shade.gone()
        else iv_cover_shade.visible()
    }

    // 初始化输入状态
    private fun initInputStatus() {
        et_circle_name.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val content = et_circle_name.content
                // The request always mirrors the field, so clearing the name also clears
                // request.name.
                request.name = content
            }
        })
        et_circle_desc.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val content = et_circle_desc.content
                // Empty text is skipped, so clearing the description keeps the last non-empty
                // intro in the request.
                if (!TextUtils.isEmpty(content)) request.intro = content
            }
        })
    }

    // 初始化点击事件
    private fun initClick() {
        // 点击修改圈子头像
        iv_avatar.setOnClickListenerPro {
            showPickPictureTypeDialog(this, 0)
        }
        // 点击修改圈子背景
        tvCircleBg.setOnClickListenerPro {
            showPickPictureTypeDialog(this, 1)
        }
        // 点击下一步按钮
        btn_next_step.setOnClickListener {
            // Only the name is required; intro may still be unset when the request is sent.
            if (request.name.isNullOrEmpty()) {
                showToastFail("请输入圈子名称")
                return@setOnClickListener
            }

            Logger.json(request.toJson())
            mPresenter.createCircle(request, btn_next_step)
        }
    }

    /**
     * 显示选择图片的对话框
     * @parm [upLoadImageType]  要上传哪类照片：0 - 头像  1 - 背景
     */
    private fun showPickPictureTypeDialog(activity: Activity, upLoadImageType: Int) {
        // Stored before the dialog opens because the picked image arrives later in
        // onActivityResult, which has no other way to tell avatar from cover.
        this.upLoadImageType = upLoadImageType
        val pickPictureTypeDialog: PickPictureTypeDialog =
            PickPictureTypeDialog().show(activity) as PickPictureTypeDialog
        pickPictureTypeDialog.onImagePickClickListener = object : PickPictureTypeDialog.OnImagePickClickListener {
            override fun takePhoto() = ImagePicker.getInstance().takePhoto(activity)
            override fun picImage() = ImagePicker.getInstance().pickImage(activity, 1)
        }
    }

    // 上传图片的类型：0 - 头像  1 - 背景
    private var upLoadImageType: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only successful results with request code 66 are handled. The first path in the
            // "outputList" extra is uploaded as the kind chosen in showPickPictureTypeDialog.
            resultCode == Activity.RESULT_OK && requestCode == 66 ->
                (data?.getSerializableExtra("outputList") as ArrayList<String>).let {
                    mPresenter.uploadImage(it[0], upLoadImageType)
                }
        }
    }

    //=============================================toolBar等方法=========================================================
    private fun iniToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.circle_creation))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
    //============================================其他业务方法===========================================================
    // 跳转至圈详情页
    fun jumpToCircleDetailPage(gid: Int) {
        // Clears the activity stack down to the main screen before opening the new circle's detail
        // page, then posts an event so listeners reload the circle list.
        AppData.closeActivityExceptMain()
        UIHelper.gotoCircleDetailActivity(context, gid, CircleDetailActivity.IntoType.CREATED)
        EventBusPro.post(RefreshCircleListEvent())
    }

    // 更换头像
    fun changeCircleAvatar(avatar: String) {
        iv_avatar.loadUrl(avatar)
        // Keeps the request in step with the avatar on screen.
        request.headerUrl = avatar
    }

    // 更换背景
    fun changeCircleCover(cover: String) {
        showCoverImage(cover)
    }

    override fun getLayoutResID() = R.layout.activity_circle_creation_edit

    companion object {
        /**
         * Default cover URLs that the cover tap cycles through; showCoverImage also uses
         * membership in this list to decide the shade.
         */
        var coverArray = arrayListOf(
            "https://rpc.circles.example/group-background/1.png",
            "https://rpc.circles.example/group-background/2.png",
            "https://rpc.circles.example/group-background/3.png",
            "https://rpc.circles.example/group-background/4.png"
        )
    }
}
