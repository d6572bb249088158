/*
 * Screen that gathers an introduction text and related images, then hands both to the next
 * circle-creation page. Tapping the grid's add item asks for storage and camera permissions and
 * opens the image picker. Picked paths come back in onActivityResult and go to the presenter,
 * while the public loadUpdateImage appends each upload result to both the grid and uploadPicList.
 * The two lists are kept aligned by index, and the screen closes itself when a creation-success
 * event is posted.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.CreateCircleExampleB
import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.welmeto.app.R
import com.welmeto.app.backend.event.CreateCircleSuccessEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.CreateCircleAuthPresenter
import com.welmeto.app.ui.adapter.ImageGridHasFooterAdapter
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_create_circle_auth.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateCircleAuthActivity : MVPEventActivity<CreateCircleAuthActivity, CreateCircleAuthPresenter>() {

    /**
     * Upload URLs in the same order as the adapter's items, so a grid position also indexes this
     * list; this list, not the adapter's local paths, is what toNextPage sends on.
     */
    private val uploadPicList: ArrayList<String> = arrayListOf()

    private lateinit var mAdapter: ImageGridHasFooterAdapter

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
    }

    private fun initView() {
        mAdapter = ImageGridHasFooterAdapter(context)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(3, dip2px(context, 13f), false))
        mRecyclerView.adapter = mAdapter
        mAdapter.onAddClickListener = {
            // 请求存储与相机权限后选择图片
            PermissionUtil.requestPermission(
                this@CreateCircleAuthActivity,
                arrayOf(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"
                ),
                "权限使用说明",
                "我们需要授权存储权限来读取图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                "我们需要访问你的存储设备来选择图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。"
            ) {
                // The adapter's getSelectNum value is passed to the picker along with this
                // activity, which receives the picker's result in onActivityResult.
                val selectNum = mAdapter.getSelectNum()
                ImagePicker.getInstance().pickImage(this@CreateCircleAuthActivity, selectNum)
            }
        }
        // Removes the same index from the adapter and from uploadPicList so they stay aligned,
        // then refreshes the count label and redraws the whole grid.
        mAdapter.onRemoveClickListener = { position ->
            mAdapter.removeItem(position)
            uploadPicList.removeAt(position)
            resetPickImageNum()
            mAdapter.notifyDataSetChanged()
        }
        edt_intro.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInput()
            }
        })
        tv_example.setOnClickListener {
            //示例
            getExampleImageUrl()
        }
    }

    fun resetPickImageNum() {
        // Counts the adapter's items, so two images give "(2/9)".
        tv_image_cnt.text = "相关图片(${mAdapter.dataList.size}/9)"
    }

    private fun checkInput() {
        // Only the introduction gates the Next button; having no images does not disable it.
        tv_next.isEnabled = getTextStr(edt_intro).isNotEmpty()
    }

    private fun getExampleImageUrl() {
        RepositoryFactory.remote().misc().getCreateCircleExample().subscribe(object : OnRequestObserver<CreateCircleExampleB>() {
            override fun onSucceed(result: CreateCircleExampleB?): Boolean {
                // result!! throws if the success callback is given null; otherwise the single
                // example URL opens in the image preview.
                UIHelper.gotoImagePreviewActivity(this@CreateCircleAuthActivity, arrayListOf(result!!.url))
                return super.onSucceed(result)
            }
        })
    }

    /**
     * Appends to both lists in one call, which keeps the index pairing that the remove handler
     * relies on.
     */
    fun loadUpdateImage(uploadUrl: String, localUrl: String, downloadUrl: String) {
        uploadPicList.add(uploadUrl)
        mAdapter.addData(localUrl)
        resetPickImageNum()
    }


    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView).setTitle("运营资质认证")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        tv_next.setOnClickListener {
            toNextPage()
        }
        // Starts disabled because checkInput runs only when the introduction text changes.
        tv_next.isEnabled = false;
    }

    private fun toNextPage() {
        UIHelper.gotoCreateCircleDetailActivity(this, CircleCreationRequestB().apply {
            // Assumes the new request's picList is already non-null; a null list would throw here.
            this.picList!!.addAll(uploadPicList)
            this.remark = getTextStr(edt_intro)
        })
    }

    override fun getLayoutResID(): Int = R.layout.activity_create_circle_auth

    //选择图片结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles results that have RESULT_OK and request code 66; the picked paths are read
        // from the "outputList" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            val list = data?.getSerializableExtra("outputList") as ArrayList<String>
            mPresenter.uploadImages(list)
        }
    }

    // 监听Finish当前界面的命令
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCircleCreateSuccess(event: CreateCircleSuccessEventB) {
        // Runs on the main thread when a CreateCircleSuccessEventB is posted, removing this screen
        // after the creation flow succeeds.
        finish()
    }
}
