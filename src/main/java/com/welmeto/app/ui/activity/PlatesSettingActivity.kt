/*
 * Screen that lists the plates for one gid, lets the user switch each plate's home-page
 * visibility, and opens the add and edit screens. The gid is read from the launching intent before
 * the views attach, and every presenter and navigation call uses it. The presenter loads the list
 * and later changes, and setCustomPlateList rebuilds the rows from whatever list it is given. That
 * list is also kept in plateList for the edit screen. Lists posted as RefreshPlateSettingEventB
 * re-render through the same method.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshPlateSettingEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.PlatesSettingPresenter
import com.welmeto.app.ui.dialog.PlatePostTypeSelectDialog
import com.welmeto.app.utils.UIHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlatesSettingActivity : MVPEventActivity<PlatesSettingActivity, PlatesSettingPresenter>() {

    private var gid: Int = 0
    /**
     * Stays null until a list arrives, and the edit button's click does nothing while it is null.
     */
    private var plateList: ArrayList<PlateSettingB>? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_plates_setting
    }

    /**
     * This runs before afterViewAttach, so the fetch there already sees the intent's gid, or 0 if
     * the extra is absent.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = getIntent().getIntExtra("gid", 0)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
        findViewById<PrimaryButtonView>(R.id.tv_edit).apply {
            isEnabled = false
        }
        // The edit button stays disabled until setCustomPlateList sets its state from a list.
        getMPresenter().getCustomPlateList(gid)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity() as Activity, R.color.white)
        ToolBarManager
                .with(getCurrentActivity(), getContentView())
                .setTitle("话题管理")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        findViewById<PrimaryButtonView>(R.id.tv_edit).apply {
            isEnabled = false
        }
        findViewById<PrimaryButtonView>(R.id.tv_edit).apply {
            setOnClickListener {
                if (plateList != null) {
                    UIHelper.gotoEditPlatesActivity(this@PlatesSettingActivity, gid, plateList!!)
                }
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_add_plates).apply {
            setOnClickListener {
                UIHelper.gotoNewPlateActivity(this@PlatesSettingActivity, gid)
            }
        }
    }

    fun setCustomPlateList(result: ArrayList<PlateSettingB>?, needEvent: Boolean = false) {
        findViewById<LinearLayout>(R.id.ll_plate_list).apply {
            // The rows are cleared first, so repeated calls replace the rows instead of appending
            // duplicates.
            removeAllViews()
        }
        findViewById<PrimaryButtonView>(R.id.tv_edit).apply {
            // An empty list disables editing. A null list or one with any items enables it.
            isEnabled = result == null || result.size != 0
        }
        plateList = result
        result?.forEach { b: PlateSettingB ->
            val view : View = LayoutInflater.from(this).inflate(R.layout.view_plate_setting_item, null)
            view.findViewById<TextView>(R.id.tv_title).apply {
                text = b.name
            }
            view.findViewById<TextView>(R.id.tv_post_type).apply {
                text = if (b.isShow == 1) "主页可见" else "主页不可见"
            }
            // Each row's listener captures its own status view and bean, so a visibility change
            // updates only that row.
            view.setOnClickListener {
                val tv = view.findViewById<TextView>(R.id.tv_post_type)
                showPostTypeDialog(tv, b)
            }
            findViewById<LinearLayout>(R.id.ll_plate_list).apply {
                addView(view)
            }
        }
        // When set, the list is broadcast so other subscribers can refresh.
        if (needEvent) {
            EventBusPro.post(RefreshPlateSettingEventB(plateList))
        }
    }

    internal fun showPostTypeDialog(textView: TextView, item: PlateSettingB) {
        val dialog = PlatePostTypeSelectDialog().show(getContext()) as PlatePostTypeSelectDialog
        // Type 1 means visible. A choice equal to the current isShow sends nothing. Otherwise, for
        // example isShow 0 and type 1, changePlateVisible(gid, plateId, true) is called, and the
        // label and isShow are updated only inside its callback.
        dialog.onCirclePermissionListener = { type: Int ->
            if (type != item.isShow) {
                getMPresenter().changePlateVisible(gid, item.plateId, type == 1) {
                    textView.text = if (type == 1) "主页可见" else "主页不可见"
                    item.isShow = type
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the new-plate screen triggers a refetch, and it passes true as
        // the second argument.
        if (resultCode == Activity.RESULT_OK && requestCode == Const.INTENT_TO_NEW_PLATE) {
            getMPresenter().getCustomPlateList(gid, true)
        }
    }

    /**
     * Delivered on the main thread because the handler rebuilds views. needEvent stays false, so
     * handling an event never posts another one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshPlateListInfo(event: RefreshPlateSettingEventB) {
        setCustomPlateList(event.data)
    }
}
