/*
 * Lets a user edit their nickname and intro inside one circle. The circle id and user id come from
 * the intent, and a uid of -1 stands for the logged-in user. afterViewAttach first sets up the
 * toolbar and the submit button, then requests the user's profile for that circle; on success,
 * initBaseInfo fills both fields and attaches the clear button and the length counter. submit
 * sends the circle id, intro and nickname; on success it posts list-refresh events, returns
 * RESULT_OK with the new values to the caller and finishes.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.circle.UserIndexInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.event.RefreshPostListEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity

class ModifyNameInCircleActivity : BaseViewActivity(), BaseView {

    /**
     * Falls back to 0 when the caller leaves out the "gid" extra.
     */
    private var gid = 0
    private var uid = 0
    /**
     * Set only in the else branch of beforeViewAttach, so it stays false when uid arrives as -1.
     */
    private var isMine = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_name_in_circle
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", 0)
        uid = intent.getIntExtra("uid", 0)
        // -1 is replaced by the logged-in user's uid before getUserInfo uses it.
        if (uid == -1) {
            uid = UserCenter.getUserInfo()!!.uid

        } else {
            val userInfo = UserCenter.getUserInfo()
            isMine = userInfo != null && uid == userInfo.uid
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The toolbar and submit button are wired before the profile request, and the fields are
        // filled only later, when the response arrives.
        initToolBar()
        getUserInfo(gid, uid)
    }

    /**
     * 初始化基本信息
     */
    private fun initBaseInfo(data: UserIndexInfoB) {
        // The text is set before the watchers below are attached, so these calls don't update the
        // clear icon or the counter.
        findViewById<EditText>(R.id.edt_nickname).setText(data.nickname)
        findViewById<EditText>(R.id.edt_intro).setText(data.remark)
        //清除昵称内容
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.edt_nickname).setText("")
        }
        findViewById<EditText>(R.id.edt_nickname).addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The icon is hidden only for non-null empty text; a null CharSequence leaves it
                // visible.
                if (s != null && s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear).gone()
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visible()
                }
            }
        })
        findViewById<EditText>(R.id.edt_intro).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only shows the current length against 100: 12 characters display "12/100".
                findViewById<TextView>(R.id.tv_intro_limit).text = "${s?.length}/100"
            }
        })
        // The watcher above is attached after the intro was set, so the starting count has to be
        // written here by hand.
        findViewById<TextView>(R.id.tv_intro_limit).text =
            "${findViewById<EditText>(R.id.edt_intro).text.length}/100"
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setTitle("编辑资料")
        findViewById<PrimaryButtonView>(R.id.tv_submit).setOnClickListener {
            submit()
        }
        findViewById<PrimaryButtonView>(R.id.tv_submit).addGuard(findViewById<EditText>(R.id.edt_nickname))
    }

    fun getUserInfo(gid: Int, uid: Int) {
        RepositoryFactory.remote().account().getUserIndexInfo(gid, uid)
            .subscribe(object : OnRequestObserver<UserIndexInfoB>(this) {
                override fun onSucceed(result: UserIndexInfoB?): Boolean {
                    initBaseInfo(result!!)
                    return true
                }
            })
    }

    private fun submit() {
        val nickname = findViewById<EditText>(R.id.edt_nickname).getTextStr()
        val intro = findViewById<EditText>(R.id.edt_intro).getTextStr()
        // The body carries only the circle id, remark and nickname; uid is not sent.
        val body = RequestBodyHelper().addRaw("gid", gid)
            .addRaw("remark", intro)
            .addRaw("nickname", nickname).builder()
        RepositoryFactory.remote().circle().modifyUserInfoInCircle(body)
            .subscribe(object : OnRequestObserver<BaseB>(this@ModifyNameInCircleActivity) {
                override fun onSucceed(result: BaseB?): Boolean {
                    // Refresh events go out before finish so that circle and post lists elsewhere
                    // reload the new name.
                    EventBusPro.post(RefreshCircleListEvent())
                    EventBusPro.post(RefreshPostListEventB())
                    // The caller reads the new values from its activity result under the keys
                    // "nickName" and "intro".
                    val intent = Intent().apply {
                        putExtra("nickName", nickname)
                        putExtra("intro", intro)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return super.onSucceed(result)
                }
            })
    }
}
