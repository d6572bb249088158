/*
 * Lets a circle member invite a guest by sharing a link that carries a fresh invite code. The
 * circle comes from the intent, and getInviteTimes loads how many invitations remain into
 * remainingTimes. remainingTimes starts at -1 and stays there until that request succeeds, so taps
 * before then do nothing. A count of 0 shows a failure toast, and any other count starts
 * getInviteCode. getInviteCode's success handler stores inviteCode and calls invite, which shares
 * to the WEIXIN target.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils

import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.InviteTimesB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.dyeAll
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.ProgressUtil
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.WebStatics

import kotlinx.android.synthetic.main.activity_invite_guest.*

class InviteGuestActivity : BaseViewActivity() {
    // Set in beforeViewAttach from the "circleInfo" extra. A missing extra makes the non-null cast
    // throw, so callers must always pass a CircleInfoB.
    private lateinit var circleInfo: CircleInfoB

    /**
     * 剩余嘉宾次数
     */
    private var remainingTimes = -1
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun getLayoutResID() = R.layout.activity_invite_guest

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        // For a circle named "Kotlin" this gives "邀请阁下加入\n「 Kotlin 」", which puts the name on its
        // own line inside the brackets.
        tv_circle_name.text = StringBuilder().append("邀请阁下加入\n「 ").append(circleInfo.name).append(" 」").toString()
        tv_invite.setOnClickListener {
            remainingTimes.let { times ->
                if (times != -1) {
                    if (times == 0) {
                        toastFail(this, "邀请嘉宾次数已用完")
                    } else {
                        getInviteCode()
                    }
                }
            }
        }
        // Requested once per view setup. The count is not reloaded after an invite is shared.
        getInviteTimes()
    }

    override fun onRestart() {
        super.onRestart()
        // Hides any progress indicator still showing when the activity is restarted after being
        // stopped.
        ProgressUtil.hide()
    }

    // Holds the code from the last successful inviteGuest call. It is null until then, and invite
    // skips sharing while it is null or empty.
    private var inviteCode: String? = null
    private fun getInviteCode() {
        val requestBody = RequestBodyHelper()
            .addRaw("gid", circleInfo.gid)
            .builder()
        RepositoryFactory.remote().circle()
            .inviteGuest(requestBody)
            .subscribe(object : OnRequestObserver<String>(this) {
                // invite runs before super, so the base observer's default success handling still
                // runs afterwards and its return value is kept.
                override fun onSucceed(result: String?): Boolean {
                    inviteCode = result
                    invite()
                    return super.onSucceed(result)
                }
            })
    }

    private fun getInviteTimes() {
        val requestBody = RequestBodyHelper()
            .addRaw("gid", circleInfo.gid)
            .builder()
        RepositoryFactory.remote().circle().getInviteTimes(requestBody)
            .subscribe(object : OnRequestObserver<InviteTimesB>(this) {
                override fun onSucceed(result: InviteTimesB?): Boolean {
                    // The remaining count is coloured through dyeAll. A null result or cnt leaves
                    // an empty gap between the two fixed phrases.
                    tv_invite_times.text = SpannableStringBuilder()
                        .append("剩余")
                        .append((result?.cnt ?: "").dyeAll(R.color.colorFA3232))
                        .append("次邀请机会")
                    // A null result or cnt maps to -1, which keeps taps ignored. For example, cnt
                    // "2" gives 2 and enables code requests, while "0" gives 0 and the used-up
                    // toast.
                    remainingTimes = (result?.cnt?:"-1").toInt()
                    return true
                }
            })

    }

    private fun invite() {
        if (!TextUtils.isEmpty(inviteCode)) {
            // The link is built by WebStatics from the circle gid and the code. It is passed along
            // with the fixed title, the circle name and headerUrl.
            ShareCenter.shareWeb(
                this,
                WebStatics.getInviteGuest(circleInfo.gid, inviteCode!!),
                " 邀请您成为特约嘉宾",
                circleInfo.name,
                circleInfo.headerUrl,
                SHARE_MEDIA.WEIXIN
            )
        }
    }

    private fun initToolBar() {
        // The status bar is set to white to match the white toolbar background set below.
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.share_invite_guest))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

}
