/*
 * Shows a user's profile within a circle and lets the owner jump to editing it. The gid and uid
 * extras are resolved in beforeViewAttach, including the -1 shortcut for the signed-in user, and
 * isMine then decides the toolbar title and whether the edit button appears. afterViewAttach
 * fetches the profile and fills the views. An edit that returns OK updates the name and intro in
 * place and passes the same result on to this activity's caller.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelvovel.repository.bean.circle.UserIndexInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_user_detail.*

class UserDetailActivity : BaseViewActivity() {

    // Missing extras leave gid and uid at 0, and those values are sent to the request unchanged.
    private var gid: Int = 0
    private var uid: Int = 0
    private var isMine = false

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", 0)
        uid = intent.getIntExtra("uid", 0)
        // -1 表示查看自己的资料
        if (uid == -1) {
            // The non-null assertion throws if -1 is passed while no user is signed in.
            uid = UserCenter.userInfo!!.uid
            isMine = true
        } else {
            // With no signed-in user the safe call yields null, which never equals uid, so isMine
            // stays false.
            isMine = uid == UserCenter.userInfo?.uid
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_user_detail
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        getUserInfo(gid, uid)
    }

    fun getUserInfo(gid: Int, uid: Int) {
        RepositoryFactory.remote().account().getUserIndexInfo(gid, uid)
            .subscribe(object : OnRequestObserver<UserIndexInfoB>(this) {

                override fun onSucceed(result: UserIndexInfoB?): Boolean {
                    // A null result throws here because of the assertion.
                    initBaseInfo(result!!)
                    return true
                }
            })
    }

    private fun initBaseInfo(data: UserIndexInfoB) {
        tv_nickname.text = data.nickname
        // A null or empty remark shows the fixed placeholder instead, and onActivityResult applies
        // the same rule.
        tv_intro.text = if (data.remark.isNullOrEmpty()) "这个人很懒，什么都没有留下。" else data.remark
        tv_user_id.text = data.uidStr
        tv_avatar.loadUrlByCircle(data.photoUrl)
        // Only the viewer's own profile makes the edit button visible and gives it a click
        // listener.
        if (isMine) {
            tv_edit.visible()
            tv_edit.setOnClickListener {
                UIHelper.gotoModifyNameInCircleActivity(this@UserDetailActivity, gid, uid)
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // The title depends on isMine, so this must run after beforeViewAttach has set that field.
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(
                if (isMine) "我的资料"
                else "TA的资料"
            )
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.INTENT_TO_MODIFY_USER_INFO && resultCode == Activity.RESULT_OK) {
            val nickName = data?.getStringExtra("nickName")
            val intro = data?.getStringExtra("intro")
            // A missing nickName extra sets the name text to null, which clears it.
            tv_nickname.text = nickName
            tv_intro.text = if (intro.isNullOrEmpty()) "这个人很懒，什么都没有留下。" else intro
            // Hands the same result code and data on to whichever activity started this one.
            setResult(resultCode, data)
        }
    }
}
