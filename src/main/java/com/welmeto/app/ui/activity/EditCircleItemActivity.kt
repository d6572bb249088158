/*
 * Lets the user edit one part of a circle (theme color, name, intro or highlight images), picked
 * by the Type passed in the intent along with the CircleInfoB. beforeViewAttach must read both
 * extras before afterViewAttach builds the toolbar and views, because both depend on them, and
 * only the section for that Type is shown. Save either sends the edited circle fields or the
 * highlight image list; on success it posts refresh events with the changed circleInfo and
 * finishes. Highlight images flow from ImagePicker through onActivityResult and UploadHelper into
 * the adapter and two index-aligned lists.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.repository.bean.request.EditCircleHighLightB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.adapter.ImageGridHasFooterAdapter
import com.welmeto.app.ui.dialog.CircleHighLightExampleDialog
import com.welmeto.app.utils.UploadHelper
import com.welmeto.app.view.dialog.PickPictureTypeDialog

import kotlinx.android.synthetic.main.activity_edit_circle_item.*

class EditCircleItemActivity : BaseViewActivity() {

    //图片
    private lateinit var mAdapter: ImageGridHasFooterAdapter

    private lateinit var circleInfo: CircleInfoB
    private lateinit var type: Type

    // Each pair is an opaque color int for drawing a swatch plus its hex text without alpha; list
    // order defines the swatch index used by createColorView, colorSelectTagViewList and
    // selectColor.
    val DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST = arrayListOf(
        Pair(0xFFFFA809.toInt(), "FFA809"),
        Pair(0xFFEF6950.toInt(), "EF6950"),
        Pair(0xFFEA1C2B.toInt(), "EA1C2B"),
        Pair(0xFF56ABE4.toInt(), "56ABE4"),
        Pair(0xFF2394DF.toInt(), "2394DF"),
        Pair(0xFF8BC43F.toInt(), "8BC43F"),
        Pair(0xFF508067.toInt(), "508067"),
        Pair(0xFF424242.toInt(), "424242"),
    )

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Both extras are required: an absent extra makes the non-null cast throw, so callers must
        // always put "circleInfo" and "type".
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        type = intent.getSerializableExtra("type") as Type
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initCircleInfo()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)

        ToolBarManager.with(currentActivity, contentView)
            .setTitle(
                when (type) {
                    Type.COLOR -> "圈子主题"
                    Type.NAME -> "圈子名称"
                    Type.INTRO -> "圈子介绍"
                    Type.HIGH_LIGHT -> "圈子亮点"
                }
            )
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

        // Highlight edits go to a separate request; every other Type saves through editCircleInfo.
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            if (type == Type.HIGH_LIGHT) {
                editHighLight()
            } else {
                editCircleInfo()
            }
        }
    }

    // Sends name, bgColor and intro together whatever the Type. Fields that were not edited still
    // carry their old values, because initCircleInfo prefilled both edit texts from circleInfo.
    private fun editCircleInfo() {
        circleInfo.name = edt_name.text.toString()
        // bgColor is kept with the "FF" alpha prefix, the request sends the plain hex
        if (selectColor.isNotEmpty() || circleInfo.bgColor == null) {
            circleInfo.bgColor = "FF" + selectColor
        }
        circleInfo.intro = edt_intro.text.toString()
        var b =
            RequestBodyHelper().addRaw("gid", circleInfo.gid!!).addRaw("name", circleInfo.name!!)
                .addRaw("bgColor", circleInfo.bgColor.substring(2))
                .addRaw("intro", circleInfo.intro!!).builder()

        // On success, both the circle detail and the circle list are told to refresh before the
        // screen closes.
        RepositoryFactory.remote().circle().editCircle(b).subscribe(object :
            OnRequestObserver<BaseB>(this) {
            override fun onSucceed(result: BaseB?): Boolean {
                EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
                EventBusPro.post(RefreshCircleListEvent())
                finish()
                return true;
            }
        })
    }

    private fun editHighLight() {
        // Only upload URLs and sizes go to the server; display URLs stay in uploadPicShowList.
        var imageList = this.uploadPicList.map {
            EditCircleHighLightB.ImageItemB(it.url, it.width, it.height)
        } as ArrayList<EditCircleHighLightB.ImageItemB>
        var b = EditCircleHighLightB(circleInfo.gid, imageList)
        RepositoryFactory.remote().circle().editCircleHighLight(b)
            .subscribe(object : OnRequestObserver<BaseB>(this) {
                override fun onSucceed(result: BaseB?): Boolean {
                    // Rebuilds the local image list using the display URL at the same index as
                    // each uploaded item, which relies on the two lists staying aligned.
                    circleInfo.groupInfoImgList2 = imageList.mapIndexed { index, item ->

                        JoinCircleInfoB.GroupInfoImgList()
                            .apply {
                                url = uploadPicShowList[index]
                                width = item.width
                                height = item.height
                            }
                    } as ArrayList<JoinCircleInfoB.GroupInfoImgList>
                    EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
                    finish()

                    return true;
                }
            })
    }


    private fun initCircleInfo() {
        // Color views are built first so a stored bgColor can be marked as selected.
        initColorView()

        edt_name.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (s.toString().trim().isEmpty()) {
                    iv_clear_name.gone()
                } else {
                    iv_clear_name.visible()
                }
            }
        })

        iv_clear_name.setOnClickListener {
            edt_name.setText("")
        }
        // Text is set after the watcher is attached so the clear icon already matches the
        // prefilled name.
        edt_name.setText(circleInfo.name)


        edt_intro.addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counter shows current length out of 1000, for example 12 characters gives
                // "12/1000".
                tv_intro_num.text = "${s?.length ?: 0}/1000"

            }
        })
        edt_intro.setText(circleInfo.intro)
        initList()
        // Existing highlight images seed both lists in the same order, and the adapter shows the
        // display URLs.
        if (!circleInfo.groupInfoImgList2.isNullOrEmpty()) {
            uploadPicList.addAll(circleInfo.groupInfoImgList2!!.map {
                UploadImgBean(it.url, it.width, it.height)
            })
            uploadPicShowList.addAll(circleInfo.groupInfoImgList2!!.map {
                (it.url)
            })
            mAdapter.setDataToAdapter(uploadPicShowList)
        }
        // Every section starts hidden in the layout and only the one matching the Type is made
        // visible.
        when (type) {
            Type.COLOR -> ll_circle_color.visible()
            Type.NAME -> ll_name.visible()
            Type.INTRO -> ll_intro.visible()
            Type.HIGH_LIGHT -> {
                ll_highlight.visible()

                tv_high_light_example.setOnClickListener {
                    CircleHighLightExampleDialog().show(this as AppCompatActivity)
                }
                tv_high_light_example.visible()
            }
        }
    }


    private fun initList() {
        mAdapter = ImageGridHasFooterAdapter(context)
        mAdapter.maxImageNumber = 0
        mAdapter.maxImageNumber = 3
        rv_highlight.itemAnimator = DefaultItemAnimator()
        // Three columns with a 13dp gap between cells.
        rv_highlight.layoutManager = GridLayoutManager(context, 3)
        rv_highlight.addItemDecoration(GridSpacingItemDecoration(3, dip2px(context, 13f), false))
        rv_highlight.adapter = mAdapter
        mAdapter.onAddClickListener = {
            addPictureAction()
        }
        // Removing by the same position in the adapter, uploadPicList and uploadPicShowList keeps
        // them aligned.
        mAdapter.onRemoveClickListener = {
            mAdapter.removeItem(it)
            uploadPicList.removeAt(it)
            uploadPicShowList.removeAt(it)
        }
        mAdapter.setOnItemClick { _, _ ->
        }


    }

    //上传图片的高宽url
    private val uploadPicList = ArrayList<UploadImgBean>()
    // Display URLs kept at the same index as uploadPicList, so adds and removals must always touch
    // both.
    private val uploadPicShowList = ArrayList<String>()


    /**
     * 添加图片操作
     */
    private fun addPictureAction() {
        val dialog =
            PickPictureTypeDialog().show(context) as PickPictureTypeDialog
        dialog.onImagePickClickListener = object :
            PickPictureTypeDialog.OnImagePickClickListener {
            override fun takePhoto() {
                ImagePicker.getInstance().takePhoto(this@EditCircleItemActivity)
            }

            override fun picImage() {
                // Limits the gallery pick to the slots left out of three, for example one existing
                // image allows two more.
                ImagePicker.getInstance()
                    .pickImage(this@EditCircleItemActivity, 3 - uploadPicList.size)
            }

        }
    }

    // Holds one check-mark view per swatch, in the same order as
    // DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST.
    private var colorSelectTagViewList = ArrayList<ImageView>()

    private fun initColorView() {
        DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST.forEachIndexed { index, pair ->
            ll_color.addView(createColorView(index, pair.first))
        }
        // Runs in a second pass because selectColor walks colorSelectTagViewList, which is only
        // complete once every swatch exists. A bgColor matching no entry leaves nothing selected.
        DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST.forEachIndexed { index, pair ->
            if ("FF" + pair.second == circleInfo.bgColor) {
                selectColor(index)
            }
        }
    }

    // Builds a 36dp oval swatch with a hidden 16dp centered check mark; tapping it selects this
    // index.
    private fun createColorView(index: Int, color: Int): FrameLayout {
        val frameLayout = FrameLayout(context)
        val params = LinearLayout.LayoutParams(dip2px(this, 36f), dip2px(this, 36f)).apply {
            // Only swatches after the first get a 12dp left gap, so the row starts flush.
            if (index != 0) {
                setMargins(dip2px(this@EditCircleItemActivity, 12f), 0, 0, 0);
            }
        }
        frameLayout.layoutParams = params
        frameLayout.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
        val itemView = ImageView(this)
        itemView.gone()
        itemView.layoutParams = FrameLayout.LayoutParams(
            dip2px(this, 16f),
            dip2px(this, 16f)
        ).apply {
            gravity = Gravity.CENTER
        }
        itemView.setImageResource(R.drawable.ic_create_circle_select_tag)
        colorSelectTagViewList.add(itemView)
        frameLayout.addView(itemView)
        frameLayout.setOnClickListener {
            selectColor(index)
        }
        return frameLayout
    }

    // Hex text of the picked swatch without alpha; stays empty until a swatch is selected.
    private var selectColor = ""
    // Shows the check mark for the given index, hides the rest, and records that swatch's hex
    // text.
    private fun selectColor(index: Int) {
        colorSelectTagViewList.forEachIndexed { i, view ->
            if (index == i) {
                view.visible()
                selectColor =
                    DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST[i].second
            } else {
                view.gone()
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_edit_circle_item
    }

    enum class Type {
        COLOR, NAME, INTRO, HIGH_LIGHT
    }

    // Upload URL and pixel size of one highlight image as sent to the server.
    private class UploadImgBean(val url: String, val width: Int, val height: Int)


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * Only results with request code 66 and RESULT_OK are treated as picked images.
         */
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            val images: ArrayList<String> = data?.getSerializableExtra("outputList") as ArrayList<String>
            uploadImages(images)

        }
    }

    private fun uploadImages(filePaths: List<String>) {

        // Nothing is uploaded when the picker returned an empty list.
        if (filePaths.isNullOrEmpty()) {
            return
        }
        val uploadHelper = UploadHelper(mView = this)
        uploadHelper.uploadPublishImage(
            filePaths as ArrayList<String>,
            object : UploadHelper.UploadListener {
                // Called once per finished file, so images are added one by one as each upload
                // completes.
                override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                    loadUpdateImage(url, filePath, showUrl)
                }

            }
        )
    }

    // Records one uploaded image: its size comes from the local file, the upload URL goes to
    // uploadPicList, the display URL to uploadPicShowList, and the adapter shows the local path.
    fun loadUpdateImage(uploadUrl: String, localUrl: String, downloadUrl: String) {
        val opts = BitmapFactory.Options()
        // Decodes only the image bounds, filling outWidth and outHeight without loading the
        // pixels.
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(localUrl, opts)
        val width = opts.outWidth
        val height = opts.outHeight
        uploadPicList.add(UploadImgBean(uploadUrl, width, height))
        uploadPicShowList.add(downloadUrl)
        mAdapter.addData(localUrl)
    }


}
