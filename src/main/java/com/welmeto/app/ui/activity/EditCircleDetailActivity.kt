/*
 * Shows a circle's profile and lets the user change its avatar, opening item editors for the
 * colour, name, intro and highlight. The gid from the intent drives the remote fetch, which fills
 * the views and binds the click handlers. Avatar changes return through onActivityResult. Request
 * 1 carries a ready URL, while request 66 carries local file paths that are uploaded first. Both
 * paths end in editCircle, which sends gid and headerUrl and then posts refresh events.
 * onRefreshCircleInfo receives RefreshCircleInfoEventB, re-renders the screen and sets isEdit.
 * circleInfo must be loaded before onActivityResult or editCircle runs, because both dereference
 * it with !!.
 */
package com.welmeto.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle

import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.ui.dialog.CreateCircleAvatarChooseDialog
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.UploadHelper

import kotlinx.android.synthetic.main.activity_edit_circle_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditCircleDetailActivity : BaseEventActivity() {

    /**
     * Stays 0 when the intent has no "gid" extra; the fetch, preview and edit request all use this
     * value.
     */
    private var gid = 0
    private var circleInfo : CircleInfoB? = null
    /**
     * Set to true only in onRefreshCircleInfo and handed to the preview screen.
     */
    private var isEdit = false //是否编辑过圈子资料

    override fun getLayoutResID(): Int {
        return R.layout.activity_edit_circle_detail
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        getCircleInfo(gid)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("圈子资料")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        tv_preview.setOnClickListener {
            UIHelper.gotoJoinCircleActivity(this, gid, true, isEdit)
        }
    }

    /**
     * On success the result is stored in circleInfo and rendered; the return value is whatever the
     * base observer returns.
     */
    fun getCircleInfo(gid: Int) {
        RepositoryFactory.remote().circle()
            .getCircleInfo(gid)
            .subscribe(object : OnRequestObserver<CircleInfoB>() {

                override fun onSucceed(result: CircleInfoB?): Boolean {
                    circleInfo = result
                    initCircleInfo(circleInfo)
                    return super.onSucceed(result)
                }
            })
    }

    private fun initCircleInfo(result: CircleInfoB?) {
        // A null result leaves the views and click handlers untouched.
        result ?: return
        // Seeds avatarUrl with the server value, so the default-background chooser and a later
        // editCircle start from the current avatar.
        avatarUrl = result.headerUrl
        //设置头像
        iv_circle_avatar.loadUrlByRound(result.headerUrl, 6)
        //设置形象色
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        // bgColor is parsed as hex through a Long so that 8-digit ARGB fits: "FF3366CC" gives
        // 4281558732, and toInt wraps it to -13408564, the same bits as the colour int. A 6-digit
        // string yields alpha 0, and a non-hex string throws.
        drawable.setColor(result.bgColor.toLong(16).toInt())
        view_circle_color.background = drawable
        //设置名称
        tv_circle_name.text = result.name
        //设置介绍
        if (result.intro.isEmpty()) {
            tv_circle_desc.gone()
            tv_circle_desc_empty.visible()
        } else {
            tv_circle_desc.text = result.intro
            tv_circle_desc.visible()
            tv_circle_desc_empty.gone()
        }
        //设置头像点击事件
        ll_circle_avatar.setOnClickListener {
            CreateCircleAvatarChooseDialog.newInstance().apply {
                onChooseDefaultListener = {
                    UIHelper.gotoCircleDefaultBackgroundActivity(this@EditCircleDetailActivity, avatarUrl)
                }
                onChooseFromAlbumListener = {
                    PermissionUtil.requestPermission(
                        this@EditCircleDetailActivity, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ),
                        "权限使用说明",
                        "我们需要授权存储权限来读取图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                        "我们需要访问你的存储设备来选择图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                        {
                            // Uses request code 1; onActivityResult handles code 1 and code 66.
                            ImagePicker.getInstance().pickImage(this@EditCircleDetailActivity, 1)
                        }
                    )
                }
            }.show(this)
        }
        //设置形象色点击
        ll_circle_color.setOnClickListener {
            // The colour, name, intro and highlight handlers differ only in the Type passed along
            // with the whole circleInfo.
            UIHelper.gotoEditCircleItemActivity(
                this,
                circleInfo!!,
                EditCircleItemActivity.Type.COLOR
            )
        }
        //设置名称点击事件
        ll_circle_name.setOnClickListener {
            UIHelper.gotoEditCircleItemActivity(
                this,
                circleInfo!!,
                EditCircleItemActivity.Type.NAME
            )
        }
        //设置介绍
        ll_circle_desc.setOnClickListener {
            UIHelper.gotoEditCircleItemActivity(
                this,
                circleInfo!!,
                EditCircleItemActivity.Type.INTRO
            )
        }
        //设置高光
        ll_highlight.setOnClickListener {
            UIHelper.gotoEditCircleItemActivity(
                this,
                circleInfo!!,
                EditCircleItemActivity.Type.HIGH_LIGHT
            )
        }
    }

    //头像url
    var avatarUrl = ""

    /**
     * The request body holds only gid and headerUrl, so other fields are not sent from here. On
     * success it posts RefreshCircleInfoEventB, which onRefreshCircleInfo in this class also
     * handles.
     */
    private fun editCircle() {
        circleInfo!!.headerUrl = avatarUrl
        val requestBody = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("headerUrl", circleInfo!!.headerUrl)
            .builder()
        RepositoryFactory.remote().circle()
            .editCircle(requestBody)
            .subscribe(object : OnRequestObserver<BaseB>(this) {

                override fun onSucceed(result: BaseB?): Boolean {
                    //上传圈子信息修改成功，刷新圈子信息
                    EventBusPro.post(RefreshCircleInfoEventB(circleInfo!!))
                    //刷新我的圈子列表
                    EventBusPro.post(RefreshCircleListEvent())
                    // Returns true instead of the base observer's result.
                    return true
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //设置圈子头像
            iv_circle_avatar.loadUrlByRound(data!!.getStringExtra("selectUrl"), 10)
            // orEmpty turns a missing extra into an empty string before it is stored.
            avatarUrl = data.getStringExtra("selectUrl").orEmpty()
            circleInfo!!.headerUrl = avatarUrl
            editCircle()
        } else if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            // Request 66 carries a serialized list of local file paths that must be uploaded
            // before they can be saved.
            val filePaths = data?.getSerializableExtra("outputList") as ArrayList<String>
            uploadImages(filePaths)
        }
    }

    private fun uploadImages(filePaths: List<String>) {
        // An empty list skips the upload and the edit request.
        if (filePaths.isEmpty())
            return
        UploadHelper(mView = this).run {
            uploadPublishImage(filePaths as ArrayList<String>, object : UploadHelper.UploadListener {
                // Each success updates the avatar and calls editCircle, so with several paths the
                // last one to finish is kept.
                override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                    updateAvatarUrl(url, showUrl)
                }
            })
        }
    }

    /**
     * Only url is stored and sent to the server; showUrl is used just for display.
     */
    private fun updateAvatarUrl(url: String, showUrl: String) {
        avatarUrl = url
        //设置圈子头像
        iv_circle_avatar.loadUrlByRound(showUrl, 10)
        editCircle()
    }

    /**
     * Replaces circleInfo with the event's copy and re-renders, which rebinds every click handler.
     * It then marks the circle as edited for the preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        circleInfo = event.circleInfo
        initCircleInfo(circleInfo)
        this.isEdit = true
    }
}
