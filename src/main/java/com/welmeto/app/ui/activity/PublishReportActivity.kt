/*
 * Lets the user report a circle or a topic. Identifiers from the launching intent choose the
 * toolbar title and are later passed unchanged to the presenter's submit. Typing in the input
 * field enables the confirm button and updates a character counter. A three-column image grid adds
 * pictures through ImagePicker and removes them by index. Picked paths come back through
 * onActivityResult and go to the presenter for upload, loadUpdateImage appends an uploaded image,
 * and submitSuccess closes the screen with RESULT_OK.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.library.ImagePicker
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.textStr
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.PublishReportPresenter
import com.welmeto.app.ui.adapter.ImageGridHasFooterAdapter

class PublishReportActivity : MVPBaseActivity<PublishReportActivity, PublishReportPresenter>() {
    /**
     * Identifiers read from the intent, where -1 means the extra was absent; cid == -1 selects the
     * first toolbar title instead of the second.
     */
    private var cid = -1
    private var gid = -1
    private var type = -1

    private lateinit var mAdapter : ImageGridHasFooterAdapter

    /**
     * Uploaded URLs sent with the report, kept index-aligned with the adapter's local paths so
     * that one index removes the same image from both.
     */
    private val uploadPicList = arrayListOf<String>()

    override fun getLayoutResID(): Int
            = R.layout.activity_publish_report

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid",-1)
        cid = intent.getIntExtra("cid",-1)
        type = intent.getIntExtra("type",-1)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initView()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(if(cid == -1) "举报圈子" else "举报主题")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    fun initView(){
        val tv_confirm = findViewById<PrimaryButtonView>(R.id.tv_confirm)
        // Starts disabled because the input is empty; the watcher below re-enables it as soon as
        // any text is typed.
        tv_confirm.isEnabled = false
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.length
                // Enabled exactly when the current text is non-empty, so clearing the field
                // disables submitting again.
                findViewById<PrimaryButtonView>(R.id.tv_confirm).isEnabled = (length ?: 0) != 0
                val tv_input_limit = findViewById<TextView>(R.id.tv_input_limit)
                // Counter shows the current length against 200, e.g. 37 characters gives 37/200.
                tv_input_limit.text = "$length/200"
            }
        })

        mAdapter = ImageGridHasFooterAdapter(context)
        findViewById<RecyclerView>(R.id.mRecyclerView).let{
            it.itemAnimator = DefaultItemAnimator()
            it.layoutManager = GridLayoutManager(context, 3)
            // Three columns, with 13dp of spacing converted to pixels for the current screen
            // density.
            it.addItemDecoration(GridSpacingItemDecoration(3, context.dip2px(13f), true))
            it.adapter = mAdapter
            // Passes the adapter's getSelectNum to ImagePicker as the pick count for this request.
            mAdapter.onAddClickListener = {
                val selectNum = mAdapter.getSelectNum()
                ImagePicker.getInstance()
                        .pickImage(this@PublishReportActivity, selectNum)
            }
            // Removes the same index from both the adapter and uploadPicList to keep them aligned,
            // then refreshes the count label and redraws the whole grid.
            mAdapter.onRemoveClickListener = {index ->
                mAdapter.removeItem(index)
                uploadPicList.removeAt(index)
                resetPickImageNum()
                mAdapter.notifyDataSetChanged()
            }
        }

        findViewById<PrimaryButtonView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Sends the intent identifiers, the current text and the uploaded URLs; the
                // confirm button view is also handed to the presenter.
                mPresenter.submit(gid, cid, type, findViewById<EditText>(R.id.et_input).textStr, uploadPicList, findViewById<PrimaryButtonView>(R.id.tv_confirm))
            }
        })
    }

    /**
     * Appends the upload URL and the local path in the same step, so their positions in the two
     * lists match.
     */
    fun loadUpdateImage(uploadUrl: String, localUrl: String, downloadUrl: String){
        uploadPicList.add(uploadUrl)
        mAdapter.addData(localUrl)
        resetPickImageNum()
    }

    fun resetPickImageNum() {
        // Shows the grid's image count out of 9, e.g. three pictures give (3/9).
        findViewById<TextView>(R.id.tv_image_limit).text = "(${mAdapter.dataList.size}/9)"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 66 is handled; the picked paths are read from
        // the outputList extra and handed to the presenter for upload.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 66) {
                val pathList = data?.getSerializableExtra("outputList") as ArrayList<String>
                (mPresenter as PublishReportPresenter).uploadImages(pathList)
            }
        }
    }

    /**
     * Shows a success toast, returns RESULT_OK to the caller and closes the screen.
     */
    fun submitSuccess(){
        toastSuccess(this, "举报已成功提交")
        setResult(Activity.RESULT_OK)
        finish()
    }

}
