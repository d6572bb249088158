/*
 * Builds a circle settings screen from a CircleInfoB passed in the launching intent. The info is
 * read in beforeViewAttach so that afterViewAttach can style the toolbar and then show or wire
 * rows based on the user's role and the circle's fee. Taps only navigate to other screens through
 * UIHelper, handing each the same CircleInfoB. Nothing about the circle is changed on this screen
 * itself.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.setRightDrawable
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.CircleSettingOtherPresenter
import com.welmeto.app.utils.UIHelper

class CircleSettingOthersActivity : MVPBaseActivity<CircleSettingOthersActivity, CircleSettingOtherPresenter>() {
    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The intent must carry a CircleInfoB under "circleInfo", and the cast fails if the extra
        // is absent. The lateinit field must be set here before afterViewAttach reads it in
        // initClick.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initClick()
    }

    private fun initClick(){
        // The two checks are independent. A guest role reveals the charge-ask row and the toolbar
        // text, while a non-zero fee makes the join-type row tappable, so both, one or neither can
        // apply.
        if(circleInfo.userRole == ROLE.GUEST.code){
            findViewById<TextView>(R.id.tv_tool_text).visible()
            findViewById<ConstraintLayout>(R.id.cl_charge_ask).visible()
            findViewById<ConstraintLayout>(R.id.cl_charge_ask).setOnClickListener {
                UIHelper.gotoChargeAskSettingActivity(this,circleInfo)
            }
        }

        // This is an exact comparison, so any fee other than 0.0, including a negative one, takes
        // this branch. With a zero fee the join-type row keeps its layout defaults and gets no
        // click listener.
        if(circleInfo.fee != 0.0){
            findViewById<ConstraintLayout>(R.id.cl_join_type).setOnClickListener {
                UIHelper.gotoCircleModifyFeeActivity(this,circleInfo)
            }
            findViewById<TextView>(R.id.tv_join_type).setRightDrawable(R.drawable.circle_detail_comments_arrow)
            findViewById<TextView>(R.id.tv_join_type).text = "付费"
        }

    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.circle_setting))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID() = R.layout.activity_circle_setting_others
}
