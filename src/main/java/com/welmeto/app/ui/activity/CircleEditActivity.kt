/*
 * Lets the user edit a circle's name, intro, avatar and cover, starting from the CircleInfoB
 * passed in the intent under "circleInfo". Text watchers keep the save button enabled only while
 * both text fields are non-empty, and show the intro's length out of 500. A picture pick records
 * which image it targets, and the image result is passed with that type to the presenter's
 * uploadImage. The image-change callbacks and the save button all write into the same circleInfo
 * object, and editSuccess broadcasts refresh events and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.content
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.setSelectionEnd
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.CircleEditPresenterImpl
import com.welmeto.app.view.dialog.PickPictureTypeDialog

import kotlinx.android.synthetic.main.activity_circle_edit.*

class CircleEditActivity : MVPBaseActivity<CircleEditActivity, CircleEditPresenterImpl>() {

    // 0 = avatar, 1 = cover
    private var upLoadImageType = 0
    // Set in beforeViewAttach, before afterViewAttach reads it; image changes are stored here too,
    // so they go out with the next editCircle call.
    private lateinit var circleInfo: CircleInfoB

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // If the extra is missing or of another type, this cast throws.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        // Registered as a lifecycle observer so the presenter follows this activity's lifecycle.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        iniToolBar()
        // The input watchers are attached before initCircleInfo fills the fields, so the setText
        // calls run checkInput and enable the button when the loaded name and intro are both
        // non-empty.
        initInputStatus()
        initCircleInfo()
        initClick()

        et_circle_desc.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tv_text_limit.text = "${s?.length}/500"
            }
        })
        // The watcher only reacts to later changes, so the count for the preloaded intro is set
        // here; a 12-character intro shows "12/500".
        tv_text_limit.text = "${et_circle_desc.text.length}/500"
    }

    private fun initCircleInfo() {
        iv_avatar.loadUrl(circleInfo.headerUrl)
        // The cover URL is kept in the color field of CircleInfoB.
        ivCircleCover.loadUrl(circleInfo.color)
        et_circle_name.setText(circleInfo.name)
        et_circle_name.setSelectionEnd()
        et_circle_desc.setText(circleInfo.intro)
        et_circle_desc.setSelectionEnd()
    }

    private fun initClick() {
        iv_avatar.setOnClickListenerPro { showPickPictureTypeDialog(this, 0) }
        tvCircleBg.setOnClickListenerPro { showPickPictureTypeDialog(this, 1) }

        btn_next_step.setOnClickListener {
            val circleName = et_circle_name.content
            val circleDesc = et_circle_desc.content

            // The edited text overwrites the shared object, which already holds any avatar or
            // cover URL applied since the screen opened.
            circleInfo.name = circleName
            circleInfo.intro = circleDesc

            mPresenter.editCircle(circleInfo, btn_next_step)
        }

    }

    private fun initInputStatus() {
        et_circle_name.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInput()
            }
        })
        et_circle_desc.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInput()
            }
        })
    }

    private fun checkInput() {
        val circleName = et_circle_name.content
        val circleDesc = et_circle_desc.content
        // Both fields must be non-empty: name "abc" with an empty intro leaves the button inactive
        // and disabled.
        btn_next_step.isActivated = !TextUtils.isEmpty(circleName) && !TextUtils.isEmpty(circleDesc)
        btn_next_step.isEnabled = !TextUtils.isEmpty(circleName) && !TextUtils.isEmpty(circleDesc)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_edit
    }

    private fun iniToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.circle_edit))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun showPickPictureTypeDialog(activity: Activity, upLoadImageType: Int) {
        // Kept in a field because the chosen image comes back later through onActivityResult;
        // opening the avatar picker and then the cover picker leaves the type at 1.
        this.upLoadImageType = upLoadImageType
        (PickPictureTypeDialog()
            .show(activity) as PickPictureTypeDialog)
            .onImagePickClickListener = object : PickPictureTypeDialog.OnImagePickClickListener {
                override fun takePhoto() {
                    ImagePicker.getInstance().takePhoto(activity)
                }

                override fun picImage() {
                    ImagePicker.getInstance().pickImage(activity, 1)
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) return
        // Only request code 66 is handled, and only the first path in "outputList" is uploaded,
        // using the type stored when the picker opened.
        if (requestCode == 66) {
            val pics = data?.getSerializableExtra("outputList") as ArrayList<String>
            mPresenter.uploadImage(pics[0], upLoadImageType)
        }
    }

    fun editSuccess(circleInfo: CircleInfoB) {
        // Posts the updated circle and a list refresh, then leaves the screen.
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
        EventBusPro.post(RefreshCircleListEvent())
        onBackPressed()
    }

    fun changeCircleAvatar(avatar: String) {
        iv_avatar.loadUrl(avatar)
        // The view and the model are updated together, so the next save sends the new avatar URL.
        circleInfo.headerUrl = avatar
    }

    fun changeCircleCover(cover: String) {
        ivCircleCover.loadUrl(cover)
        circleInfo.color = cover
        ivCircleCover.setOnClickListener { }
    }

}
