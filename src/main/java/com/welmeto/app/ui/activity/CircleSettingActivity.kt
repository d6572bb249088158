/*
 * Shows the settings of one circle, taken from the CircleInfoB passed in the intent, and sends
 * each switch change or dialog choice to the presenter along with the circle's gid. The presenter
 * reports back through the public enable and refresh methods. These write the accepted value into
 * circleInfo and post a RefreshCircleInfoEventB carrying that same object. The activity also
 * listens for that event and takes in a newer CircleInfoB for the same gid, so values changed on
 * the screens it opens reach its later clicks. beforeViewAttach must run first, because every init
 * step reads circleInfo.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.view.View

import com.suke.widget.SwitchButton
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.setRightDrawable
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.CircleSettingPresenterImpl
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.CirclePermissionDialog

import kotlinx.android.synthetic.main.activity_circle_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 圈子功能设置页面
 */
class CircleSettingActivity : MVPEventActivity<CircleSettingActivity, CircleSettingPresenterImpl>() {
    /**
     * Assigned once in beforeViewAttach and replaced only by onRefreshCircleInfo. The listeners
     * read this property when they fire rather than capturing it, so a swapped object changes what
     * later clicks send. The cast fails if the "circleInfo" extra is absent or of another type.
     */
    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // Registers the presenter as a lifecycle observer of this activity before any view work
        // starts.
        lifecycle.addObserver(mPresenter)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_setting
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initClick()
        initView()
    }

    private fun initView(){
        // The fee is compared exactly with 0.0, so any other value, even a negative one, reveals
        // the pay-for-read row. Otherwise the row keeps the visibility set in the layout.
        if(circleInfo.fee!=0.0){
            cl_pay_for_read.visible()
        }
    }

    private fun initClick() {
        // Only type 1 shows the paid label; 0 or any other value shows free.
        tv_join_type.text = if (circleInfo.type == 1) "付费" else "免费"
        // Only the owner, or any viewer of a circle whose fee is not 0.0, gets the arrow and the
        // tap that opens the fee screen. Everyone else sees a plain label.
        if (circleInfo.userRole == ROLE.OWNER.code || circleInfo.fee!=0.0) {
            tv_join_type.setRightDrawable(R.drawable.circle_detail_comments_arrow)
            cl_join_type.setOnClickListenerPro {
                UIHelper.gotoCircleModifyFeeActivity(context, circleInfo)
            }
        }

        // 是否允许搜索
        switchbtn_search.isChecked = circleInfo.canSearch == 1
        // Each switch is seeded from circleInfo before its listener is attached, so the initial
        // state sends no request. Every later toggle sends the gid and 1 for on or 0 for off.
        switchbtn_search.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                mPresenter.setCanSearch(circleInfo.gid, if (isChecked) 1 else 0)
            }
        })

        // 是否对圈友开放
        switchbtn_crew.isChecked = circleInfo.memberCanView == 1
        switchbtn_crew.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                mPresenter.setShowCrew(circleInfo.gid, if (isChecked) 1 else 0)
            }

        })

        // 列表内容预览
        switchbtn_preview.isChecked = circleInfo.contentCanPreview == 1
        switchbtn_preview.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // This call passes a Boolean instead of 1 or 0. The accepted value comes back
                // through refreshCanPreview, which stores it as 1 or 0 to match the == 1 checks
                // used for seeding.
                mPresenter.setPostCanPreview(circleInfo.gid, isChecked)
            }
        })

        // 付费阅读
        switchbtn_pay_for_read.isChecked = circleInfo.payCheck == 1
        switchbtn_pay_for_read.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // The result returns through refreshPayForRead as an Int.
                mPresenter.payForRead(circleInfo.gid, if (isChecked) 1 else 0)
            }

        })

        // 进圈审核
        switchbtn_enter_circle_audit.isChecked = circleInfo.joinVerify == 1
        switchbtn_enter_circle_audit.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // The result returns through refreshEnterCircleAudit, which may also update the
                // stored menu data.
                mPresenter.openAudit(circleInfo.gid, if (isChecked) 1 else 0)
            }
        })

        // 圈内允许私聊
        switchbtn_allow_chat.isChecked = circleInfo.imStatus == 1
        switchbtn_allow_chat.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                mPresenter.setCanChatInCircle(circleInfo.gid, isChecked)
            }
        })

        // 编辑文章隐藏阅读量
        switchbtn_edit_hide_read_num.isChecked = circleInfo.contentReadnumHide == 1
        switchbtn_edit_hide_read_num.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                mPresenter.setEditHideReadCnt(circleInfo.gid, isChecked)
            }
        })

        // 编辑文章更新时间
        switchbtn_edit_repost.isChecked = circleInfo.updateReportTime == 1
        switchbtn_edit_repost.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                mPresenter.setEditRepost(circleInfo.gid, isChecked)
            }
        })

        // 发布权限
        showPermission(circleInfo.reportAuthStatus)
        cl_permission.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                var circlePermissionDialog =
                    CirclePermissionDialog().show(context) as CirclePermissionDialog
                // Picking the status the circle already has sends nothing. A different choice goes
                // to the presenter, and the label changes only when refreshPermissionStatus is
                // called back.
                circlePermissionDialog.onCirclePermissionListener = { reportAuthStatus ->
                    if (circleInfo.reportAuthStatus != reportAuthStatus)
                        mPresenter.setPermission(circleInfo.gid, reportAuthStatus)
                }
            }
        })

        // 评论权限
        showCommentPermission(circleInfo.commentAuthStatus)
        cl_comment_permission.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                var circlePermissionDialog =
                    CirclePermissionDialog().show(context) as CirclePermissionDialog
                // Here the lambda parameter named reportAuthStatus holds the chosen comment
                // status, which is compared with commentAuthStatus.
                circlePermissionDialog.onCirclePermissionListener = { reportAuthStatus ->
                    if (circleInfo.commentAuthStatus != reportAuthStatus)
                        mPresenter.setCommentPermission(circleInfo.gid, reportAuthStatus)
                }
            }
        })

        //菜单管理
        cl_menu_manage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // The menu and channel screens receive only the gid. The charge-ask and
                // content-protect screens receive the whole circleInfo object.
                UIHelper.gotoMenuManageActivity(this@CircleSettingActivity, circleInfo.gid)
            }
        })

        //收费问设置
        cl_charge_ask.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                UIHelper.gotoChargeAskSettingActivity(this@CircleSettingActivity, circleInfo)
            }
        })
        //频道设置
        cl_plates_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                UIHelper.gotoPlatesSettingActivity(this@CircleSettingActivity, circleInfo.gid)
            }
        })
        //内容保护设置
        cl_content_protect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                UIHelper.gotoContentProtectSettingActivity(this@CircleSettingActivity, circleInfo)
            }
        })

    }

    // 是否允许被搜索
    fun enableSwitchSearch(isSuccess: Boolean, status: Int) {
        // Only a successful result stores status and broadcasts it. A failed one leaves circleInfo
        // unchanged.
        if (isSuccess) {
            circleInfo.canSearch = status
            // The event carries this same object, so any subscriber that keeps it sees the mutated
            // field.
            EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        }
    }

    // 对圈友开放
    fun enableSwitchCrew(isSuccess: Boolean, status: Int) {
        if (isSuccess) {
            circleInfo.memberCanView = status
            EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        }
    }

    //  刷新权限
    fun refreshPermissionStatus(reportStatus: Int) {
        // Takes no success flag, so the label and the model are both overwritten with whatever
        // status arrives.
        showPermission(reportStatus)
        circleInfo.reportAuthStatus = reportStatus
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    //  刷新评论权限状态
    fun refreshCommentPermissionStatus(status: Int) {
        showCommentPermission(status)
        circleInfo.commentAuthStatus = status
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    // 文章是否可预览
    fun refreshCanPreview(canPreview: Boolean) {
        // The Boolean is stored as 1 or 0, for example false becomes 0, so the next seeding with
        // == 1 reads it correctly.
        circleInfo.contentCanPreview = if (canPreview) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    // 进入圈子内是否可聊
    fun refreshCanChat(canChat: Boolean) {
        // Stored the same way as refreshCanPreview.
        circleInfo.imStatus = if (canChat) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    fun refreshPayForRead(isOpen: Int) {
        // Stored as given, so a value other than 1 would seed the switch as off.
        circleInfo.payCheck = isOpen
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    /**
     * The isOpen value is stored as given and broadcast.
     */
    fun refreshEnterCircleAudit(isOpen: Int) {
        circleInfo.joinVerify = isOpen
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        // 同步更新【审核内容】菜单权限数据
        if (isOpen == 1) {
            // Only turning audit on sets verifyMenu to 1 through UserCenter.saveVariable. Turning
            // it off, with 0, leaves the stored value as it was.
            UserCenter.saveVariable { apply { verifyMenu = 1 } }
        }
    }

    fun refreshEditHideReadCnt(editHideReadCnt: Boolean) {
        circleInfo.contentReadnumHide = if (editHideReadCnt) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    /**
     * The Boolean is stored as 1 or 0 in updateReportTime.
     */
    fun refreshEditRepost(editRepost: Boolean) {
        circleInfo.updateReportTime = if (editRepost) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    private fun showPermission(reportStatus: Int) {
        // 0, 1 and 2 select the three permission strings. Any other value, such as 3, leaves the
        // label empty.
        tv_permission.text = when (reportStatus) {
            0 -> getString(R.string.circle_setting_item_permission_all)
            1 -> getString(R.string.circle_setting_item_permission_owner)
            2 -> getString(R.string.circle_setting_item_permission_owner_mgt_guest)
            else -> ""
        }
    }

    private fun showCommentPermission(reportStatus: Int) {
        // Uses the same three strings and the same mapping as showPermission, applied to the
        // comment label.
        tv_comment_permission.text = when (reportStatus) {
            0 -> getString(R.string.circle_setting_item_permission_all)
            1 -> getString(R.string.circle_setting_item_permission_owner)
            2 -> getString(R.string.circle_setting_item_permission_owner_mgt_guest)
            else -> ""
        }
    }

    private fun initToolBar() {
        // The status bar and the toolbar background are both set to white, and a black back arrow
        // keeps navigation visible on the light background.
        StatusBarCenter.setColor(this, R.color.white)
        with(ToolBarManager.with(currentActivity, contentView)) {
            setTitle(getString(R.string.circle_setting))
            setBackground(R.color.white)
            setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        }
    }

    /**
     * Runs on the main thread, the same thread the click listeners use to read circleInfo. Events
     * for another gid are ignored. A swap only changes which object later clicks and refresh calls
     * use; it does not re-seed the switches or labels already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        val gid = event.circleInfo.gid
        if (gid == circleInfo.gid) {
            circleInfo = event.circleInfo
        }
    }

}
