/*
 * Shows the detail and more-options screen for one circle, built around a single CircleInfoB taken
 * from the launching intent. beforeViewAttach stores that object in circleInfo. afterViewAttach
 * then sets up the toolbar, click handlers, header views and role-dependent rows, and requests the
 * remaining invite count. Exit and disband requests go through the remote circle repository and
 * report their results over EventBusPro. RefreshCircleInfoEventB events for the same gid replace
 * circleInfo and redraw the header.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.InviteTimesB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.setRightDrawable
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.AppData
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.dialog.DeleteCircleHintDialog
import com.welmeto.app.ui.dialog.ExitCircleHintDialog
import com.welmeto.app.utils.UIHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleMoreActivity : BaseEventActivity(), View.OnClickListener {
    /**
     * Set in beforeViewAttach and read by every later step, so any access before that throws
     * UninitializedPropertyAccessException. onRefreshCircleInfo and the disband and nickname paths
     * replace or change it.
     */
    lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The launching intent must carry a serializable CircleInfoB under "circleInfo", or this
        // cast fails before any view is set up.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB

    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // initClick runs before initRole, so initRole can hide cl_crew and cl_invite after their
        // listeners are attached. initCircleInfo sets cl_crew's listener a second time, to the
        // same handler.
        initToolBar()
        initClick()
        initCircleInfo()
        initRole()
        //邀请次数
        getInviteTimes()
    }

    /**
     * Sends the circle's gid and writes the returned cnt into tv_invite_times. If the result is
     * null, string concatenation puts the text null between the two labels.
     */
    private fun getInviteTimes() {
        val bodyHelper = RequestBodyHelper()
            .addRaw("gid",circleInfo.gid)
            .builder()
        RepositoryFactory
            .remote()
            .circle()
            .getInviteTimes(bodyHelper)
            .subscribe(object  : OnRequestObserver<InviteTimesB>(this){
                override fun onSucceed(result: InviteTimesB?): Boolean {
                    findViewById<TextView>(R.id.tv_invite_times).text =  "剩余" +  result?.cnt + "次"
                    return true
                }
            })
    }


    /**
     * Only role 0 changes the exit button, and only when the current user's uid equals
     * groupAdminUid. Role 1 leaves the layout as it is. Any other code, for example 2, hides both
     * the member and invite rows. The !! throws if UserCenter has no userInfo.
     */
    private fun initRole() {
        val role = circleInfo.userRole
        when (role) {
            0 -> {
                if (circleInfo.groupAdminUid == UserCenter.userInfo!!.uid) {
                    // A disbandGroupStatus of 1 lets the admin apply to disband. Any other value
                    // shows the pending state with a disabled button, which matches what
                    // applyDeleteCircle sets after a successful request.
                    if (circleInfo.disbandGroupStatus == 1) {
                        //有解散权限
                        var exitCircle = findViewById<TextView>(R.id.tv_exit_circle)
                        exitCircle.text = "申请解散圈子"
                    }else{
                        // The literal is an opaque gray ARGB value typed as Long, so toInt() is
                        // needed for setTextColor.
                        findViewById<TextView>(R.id.tv_exit_circle).setTextColor(0xff999999.toInt())
                        var exitCircle = findViewById<TextView>(R.id.tv_exit_circle)
                        exitCircle.text = "申请审核中"
                        findViewById<TextView>(R.id.tv_exit_circle).isEnabled = false
                    }
                }
            }
            1 -> {

            }
            else -> {
                val clCrew = findViewById<LinearLayout>(R.id.cl_crew)
                clCrew.gone()
                val clInvite = findViewById<LinearLayout>(R.id.cl_invite)
                clInvite.gone()

            }
        }
    }


    /**
     * Also re-run by onRefreshCircleInfo, so every assignment here overwrites the earlier state.
     * Nothing here hides cl_renew, so once shown it stays visible across refreshes.
     */
    private fun initCircleInfo() {
        //圈子头像
        val ivAvatar = findViewById<ImageView>(R.id.iv_avatar)
        val name = circleInfo.name
        //头像
        ivAvatar.loadUrlByRound(circleInfo.headerUrl, 10)
        //圈子名称
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text = name
        val tvMembers = findViewById<TextView>(R.id.tv_members)
        tvMembers.text = circleInfo.memberNum.toString() + " 名成员"
        // This is the same tv_members view, looked up again to attach the arrow drawable beside
        // the member count.
        val ivArrow = findViewById<TextView>(R.id.tv_members)
        ivArrow.setRightDrawable(R.drawable.ic_circle_more_arrow_gray)

        val clCrew = findViewById<LinearLayout>(R.id.cl_crew)
        clCrew.setOnClickListener(this)
        //类型为1且不是圈主，显示续费
        if (circleInfo.type == 1) {
            if (circleInfo.userRole != ROLE.OWNER.code) {
                findViewById<FrameLayout>(R.id.cl_renew).visible()
                var tvRenew = findViewById<TextView>(R.id.tv_renew)
                // An expireTime of 0L shows the permanent label. Otherwise the label shows
                // expireDay; for example, expireTime 1700000000 with expireDay 12 shows "12".
                val text = if (circleInfo.expireTime == 0L) "永久" else circleInfo.expireDay.toString()
                tvRenew.text = text
                findViewById<FrameLayout>(R.id.cl_renew).setOnClickListener {
                    UIHelper.gotoCircleRenewalNowActivity(this@CircleMoreActivity,circleInfo)
                }
            }
        }
        //过期提醒
        when (circleInfo.isPromptExpire) {
            0 -> {
            }
            1 -> {
            }
            else -> {
                //续费
                findViewById<FrameLayout>(R.id.cl_renew).visible()
                var tvRenew = findViewById<TextView>(R.id.tv_renew)
                tvRenew.text = circleInfo.expireDay.toString()
                findViewById<FrameLayout>(R.id.cl_renew).setOnClickListener {
                    circleInfo.toastFail(this@CircleMoreActivity,"续费后才能参与圈内互动")

                }
            }
        }

    }

    private fun initClick() {
        findViewById<TextView>(R.id.cl_set).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.cl_crew).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_post).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.cl_invite).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_report).setOnClickListener(this)
        //点击编辑圈子
        findViewById<ConstraintLayout>(R.id.card_one).setOnClickListener {
            if (ROLE.isAdmin(circleInfo.userRole)) {
                UIHelper.gotoEditCircleDetailActivity(getContext(),circleInfo.gid)
            }else{
                UIHelper.gotoJoinCircleActivity(this@CircleMoreActivity,circleInfo.gid,true)
            }
        }
        val tvDesc = findViewById<TextView>(R.id.tv_desc)
        tvDesc.text = if (ROLE.isAdmin(circleInfo.userRole)) "点击编辑圈子资料" else "点击查看圈子资料"
        findViewById<TextView>(R.id.tv_exit_circle).setOnClickListener {
            //不是创建者
            if (circleInfo.groupAdminUid != UserCenter.userInfo!!.uid) {
                //退出圈子
                ExitCircleHintDialog
                    .newInstance(circleInfo)
                    .apply {
                        onPositiveListener = {
                            exitCircleRequest()
                            dismiss()
                        }
                    }
                    .show(getContext())

            } else { //是创建者
                DeleteCircleHintDialog
                    .newInstance(circleInfo)
                    .apply {
                        onPositiveListener = {
                            //申请解散圈子
                            applyDeleteCircle()
                            dismiss()
                        }
                    }
                    .show(getContext())
            }

        }
        // The statistics row is only made visible for admins. Otherwise it keeps the visibility
        // set in the layout.
        if (ROLE.isAdmin(circleInfo.userRole)){
            //入圈发布数据统计
            findViewById<TextView>(R.id.cl_statistics).apply {
                visible()
                setOnClickListener {
                    UIHelper.gotoCircleStatisticsActivity(this@CircleMoreActivity,circleInfo.gid,circleInfo)
                }
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setTitle("圈子详情")
    }


    /**
     * This request sends the circle id under the key "id", while the other requests here use
     * "gid". On success it closes every screen except the main one and asks circle lists to
     * refresh.
     */
    internal fun exitCircleRequest() {
        val bodyHelper = RequestBodyHelper()
            .addRaw("id", circleInfo.gid)
            .builder()
        RepositoryFactory
            .remote()
            .circle()
            .exitCircle(bodyHelper)
            .subscribe(object : OnRequestObserver<BaseB>(this) {
                override fun onSucceed(result: BaseB?): Boolean {
                    //关闭除主页外的界面，刷新圈子列表
                    AppData.closeActivityExceptMain()
                    EventBusPro.post(RefreshCircleListEvent())
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 申请解散圈子
     */
    internal fun applyDeleteCircle() {
        // On success this mirrors the pending-review state from initRole. It then broadcasts the
        // changed circleInfo so other screens holding the same gid can update.
        val bodyHelper = RequestBodyHelper()
            .addRaw("gid", circleInfo.gid)
            .builder()
        RepositoryFactory
            .remote()
            .circle()
            .applyDeleteCircle(bodyHelper)
            .subscribe(object : OnRequestObserver<String>(this) {
                override fun onSucceed(result: String?): Boolean {
                    findViewById<TextView>(R.id.tv_exit_circle).setTextColor(0xff999999.toInt())
                    var exitCircle = findViewById<TextView>(R.id.tv_exit_circle)
                    exitCircle.text = "申请审核中"
                    findViewById<TextView>(R.id.tv_exit_circle).isEnabled = false
                    //通知主页刷新
                    circleInfo.disbandGroupStatus = 0
                    EventBusPro.post(RefreshCircleInfoEventB(circleInfo))

                    return super.onSucceed(result)
                }
            })
    }

    override fun onClick(v: View?) {
        // The !! relies on the framework always passing the clicked view. Each registered id
        // routes to one screen, and settings split by admin role.
        when (v!!.id) {
            R.id.cl_set -> {
                //圈子设置
                if (ROLE.isAdmin(circleInfo.userRole)) UIHelper.gotoCircleSettingActivity(getContext(),circleInfo) else UIHelper.gotoCircleSettingOthersActivity(getContext(),circleInfo)

            }
            R.id.cl_crew -> {
                //圈内成员
                UIHelper.gotoCircleMemberActivity(getContext(),circleInfo)
            }
            R.id.cl_invite -> {
                //入圈邀请卡
                UIHelper.gotoInviteGuestActivity(getContext(),circleInfo)
            }
            R.id.cl_post -> {
                //我的发布
                UIHelper.gotoPublishListOthersActivity(getContext(),circleInfo.gid,UserCenter.userInfo!!.uid)
            }
            R.id.tv_report -> {
                //举报
                UIHelper.gotoReportActivity(this,circleInfo.gid)
            }

        }
    }

    /**
     * Events are delivered on the main thread, and those for other gids are ignored. Only the
     * header is redrawn, so labels set by initClick and initRole keep the earlier values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        if (event.circleInfo.gid == circleInfo.gid) {
            circleInfo = event.circleInfo
            initCircleInfo()
        }
    }

    override fun getLayoutResID() = R.layout.activity_circle_more

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the nickname edit screen with a non-null nickName extra
        // updates myNickname. That change is then broadcast as a circle refresh.
        if (requestCode == Const.INTENT_TO_MODIFY_USER_INFO && resultCode == RESULT_OK) {
            val name = data?.getStringExtra("nickName")

            if (name != null) {
                circleInfo.myNickname = name
                EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
            }
        }


    }
}
