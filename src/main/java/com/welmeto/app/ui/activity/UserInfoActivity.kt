/*
 * Shows the signed-in user's profile from UserCenter and lets the user change the avatar, open the
 * nickname editor and start real-name auth. Tapping the avatar starts PickImageUtil, whose result
 * (request 1001) opens ImageCropActivity for request 69. The cropped file is uploaded through
 * UploadHelper, and modifyAvatar sends the resulting URL to the account API, then redraws the
 * avatar and stores the URL in UserCenter. Nickname and real-name changes happen in other screens,
 * and onActivityResult re-reads UserCenter when they return OK.
 */
package com.welmeto.app.ui.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelvovel.library.ImagePicker
import com.pelvovel.library.view.ImageCropActivity
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.PickImageUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.UploadHelper

import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initBaseInfo()
    }

    private fun initBaseInfo(){
        // Expects a stored user. Every field is rebuilt from UserCenter on each call, so calling
        // this again after auth refreshes all rows and sets the click listeners again.
        val userInfoB = UserCenter.getUserInfo()!!
        iv_avatar.loadUrlByCircle(userInfoB.photoUrl)
        tv_nickname.text = userInfoB.nickname
        cl_avatar.setOnClickListenerPro {
            PickImageUtil.pickImage(this@UserInfoActivity)
        }

        cl_nickname.setOnClickListener {
            UIHelper.gotoModifyNickNameActivity(this)
        }

        tv_user_id.text = userInfoB.uidStr


        // Only authStatus 9 shows the real-name, card type and card number rows. Every other value
        // hides them and shows the prompt that opens real-name auth.
        if (userInfoB.authStatus != 9) {
            cl_unauth.visible()
            ll_realname.gone()
            ll_card_type.gone()
            ll_card_num.gone()
            tv_to_auth.setOnClickListenerPro {
                UIHelper.gotoRealNameAuthActivity(this@UserInfoActivity)
            }
        } else {
            cl_unauth.gone()
            ll_realname.visible()
            ll_card_type.visible()
            ll_card_num.visible()
            tv_realname.text = userInfoB.realname
            tv_card_num.text = userInfoB.cardId
            // cardType 0 gets the first label, and any other value gets the second.
            tv_card_type.text = if (userInfoB.cardType == 0) "身份证" else "护照"
        }

    }

    private fun checkPermission(){
        PermissionUtil.requestPermission(this,
                arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA),
                "权限使用说明",
                "我们需要授权存储权限来读取图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                "我们需要访问你的存储设备来选择图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。"
        ) {
            if (it) {
                ImagePicker.getInstance().pickAvatar(this, false)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 66: image picker result
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            // Request 66 returns a list of paths under outputList, and only the first path is
            // uploaded.
            val path = data?.getSerializableExtra("outputList") as ArrayList<String>
            uploadImage(path[0])
        } else if (resultCode == Activity.RESULT_OK && requestCode == Const.INTENT_TO_MODIFY_NICKNAME) {
            // The new nickname is read back from UserCenter rather than from the result Intent.
            tv_nickname.text = UserCenter.getUserInfo()?.nickname
        } else if (resultCode == Activity.RESULT_OK && requestCode == Const.INTENT_TO_REALNAME_AUTH) {
            initBaseInfo()
        }
        else if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            // Request 1001 comes from PickImageUtil.pickImage. The picked path is sent to the crop
            // screen, which answers as request 69 below. A null pick result does nothing.
            PickImageUtil.onPickResult(this, data)?.run {
                startActivityForResult(ImageCropActivity.newIntent(this@UserInfoActivity, path), 69)
            }
        }
        // 69: crop result
        else if (requestCode == 69){
            // This branch does not check resultCode, so an upload happens only when the Intent
            // carries outputPath.
            data?.getStringExtra("outputPath")?.run {
                uploadImage(this)
            }
        }
    }

    private fun openImageClip(path: String){
        startActivityForResult(ImageCropActivity.newIntent(this, path), 69)
    }

    // Uploads a single file. Only singleUploadSuccess is handled, and it passes url, not showUrl,
    // on to modifyAvatar.
    fun uploadImage(filePath: String){
        val uploadHelper = UploadHelper(mView = this)
        uploadHelper.uploadPublishImage(arrayListOf(filePath), object : UploadHelper.UploadListener{
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                modifyAvatar(url)
            }
        })
    }


    fun modifyAvatar(avatar: String){
        RepositoryFactory
            .remote()
            .account()
            .modifyAvatar(RequestBodyHelper().addRaw("photoUrl", avatar).builder())
            .subscribe(object : OnRequestObserver<String>(){
                // The server's result is used as the new photo URL. A null result becomes an empty
                // string both on screen and in UserCenter, so later reads of the user info see the
                // same value.
                override fun onSucceed(result: String?): Boolean {
                    iv_avatar.loadUrlByCircle(result?:"")
                    UserCenter.saveVariable {
                        photoUrl = result?:""
                    }
                    return super.onSucceed(result)
                }
            })
    }

    private fun initToolBar(){
        // Sets a white status bar to match the white toolbar background set below.
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, getContentView())
            .setTitle(getString(R.string.userinfo))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_user_info
    }
}
