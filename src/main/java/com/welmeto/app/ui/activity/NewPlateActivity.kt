/*
 * Creates a new topic in a circle. The circle's gid arrives in the intent and the user types a
 * name. The submit text button sends name, gid and isShow "1" to addPlate. Submit starts disabled,
 * and a text watcher on the name field enables it and shows a clear icon while text is present. On
 * success the activity returns RESULT_OK to its caller and finishes.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.textStr
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_new_plate.*

/**
 * 新建话题
 */
class NewPlateActivity : BaseViewActivity() {

    // Stays 0 if the intent carries no "gid".
    private var gid = 0

    override fun getLayoutResID(): Int = R.layout.activity_new_plate

    // Read before the views attach, so gid is set before any submit can happen.
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
    }
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("新建话题")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        //添加点击事件
        tv_submit.isEnabled = false
        // Submit stays disabled until the name field gets text.
        tv_submit.setOnClickListener {
            addNewPlate()
        }
    }

    private fun addNewPlate() {
        // The name is sent exactly as typed. The button is handed to the request observer along
        // with the request.
        val requestBody = RequestBodyHelper()
            .addRaw("name", edt_name.textStr)
            .addRaw("gid", gid)
            .addRaw("isShow", "1")
            .builder()
        RepositoryFactory.remote().circle()
            .addPlate(requestBody)
            .subscribe(object: OnRequestObserver<String>(tv_submit){
                override fun onSucceed(result: String?): Boolean {
                    toast("添加话题成功")
                    // RESULT_OK tells a caller that started this screen for a result that a topic
                    // was added.
                    setResult(Activity.RESULT_OK)
                    finish()
                    return true
                }
            })
    }

    private fun initView() {
        edt_name.addTextChangedListener(object: MyTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field disables submit and hides the clear icon. Tapping the clear icon
                // empties the field, which re-enters this branch.
                if (s!=null && s.isEmpty()) {
                    tv_submit.isEnabled = false
                    iv_clear.gone()
                }
                else {
                    tv_submit.isEnabled = true
                    iv_clear.visible()
                    iv_clear.setOnClickListener {
                        edt_name.setText("")
                    }
                }
            }
        })
    }

}
