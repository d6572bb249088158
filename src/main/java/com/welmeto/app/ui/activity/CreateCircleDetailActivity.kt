/*
 * Collects a circle's name, intro, avatar and background colour on one screen, and works in two
 * modes depending on whether a CircleInfoB arrives in the intent. With no CircleInfoB (create
 * mode), it fills the CircleCreationRequestB passed in and hands it to the next page. With one
 * (edit mode), it writes the changes back onto that object, sends an edit request, then posts
 * refresh events and closes. The avatar comes from a random default, a returned "selectUrl", or
 * uploaded album images. The colour is chosen from a fixed swatch row, and afterViewAttach must
 * build the swatches before any colour is selected.
 */
package com.welmeto.app.ui.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.CreateCircleSuccessEventB
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.ui.dialog.CreateCircleAvatarChooseDialog
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.UploadHelper
import kotlin.random.Random
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateCircleDetailActivity : BaseEventActivity() {
    /**
     * Null means create mode; non-null means edit mode, and this same object is mutated and sent
     * in editCircle.
     */
    private var circleInfoB: CircleInfoB? = null
    /**
     * The URL sent to the server, which may differ from the URL shown in iv_avatar (see
     * updateAvatarUrl).
     */
    var avatarUrl = ""
    private val colorSelectTagViewList =
        ArrayList<ImageView>() //每个颜色的选择标志，初始化所有的颜色view，再来统一显示隐藏达到切换的目的

    /**
     * Holds a six-digit hex string with no alpha prefix, e.g. "2394DF". It stays "" until
     * selectColor matches a swatch index.
     */
    private var selectColor: String = "" //选中的颜色

    /**
     * Each pair holds an ARGB int used to paint the swatch and the same colour as six hex digits
     * used in requests; list order defines the swatch index.
     */
    val DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST = arrayListOf(
        Pair(0xFFFFA809.toInt(), "FFA809"), Pair(0xFFEF6950.toInt(), "EF6950"),
        Pair(0xFFEA1C2B.toInt(), "EA1C2B"), Pair(0xFF56ABE4.toInt(), "56ABE4"),
        Pair(0xFF2394DF.toInt(), "2394DF"), Pair(0xFF8BC43F.toInt(), "8BC43F"),
        Pair(0xFF508067.toInt(), "508067"), Pair(0xFF424242.toInt(), "424242")
    )

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfoB = intent.getSerializableExtra("circleInfo") as CircleInfoB?
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
        // The edit-mode fill runs after initView so that its avatar and swatch choice override the
        // random default avatar and the built swatches.
        if (circleInfoB != null) {
            initCircleInfo()
        } else {
            selectColor(0)
        }
    }

    private fun initCircleInfo() {
        updateAvatarUrl(circleInfoB!!.headerUrl, circleInfoB!!.headerUrl)
        findViewById<EditText>(R.id.edt_name).setText(circleInfoB!!.name)
        findViewById<EditText>(R.id.edt_intro).setText(circleInfoB!!.intro)

        // Stored colours carry an "FF" alpha prefix, so "FF2394DF" matches index 4. If nothing
        // matches, no tag is shown and selectColor stays "".
        for ((index,pair) in DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST.withIndex()) {
            val colorStr = "FF" + pair.second
            if (colorStr == circleInfoB!!.bgColor) {
                selectColor(index)
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            val chooseAvatarDialog = CreateCircleAvatarChooseDialog.newInstance()
            chooseAvatarDialog.onChooseDefaultListener = {
                UIHelper.gotoCircleDefaultBackgroundActivity(this, avatarUrl)
            }

            chooseAvatarDialog.onChooseFromAlbumListener = {
                PermissionUtil.requestPermission(
                    this,
                    arrayOf(
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.CAMERA
                    ),
                    "权限使用说明",
                    "我们需要授权存储权限来读取图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                    "我们需要访问你的存储设备来选择图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。"
                ) {
                    // Request code 1 is also the code whose result onActivityResult reads as
                    // "selectUrl".
                    ImagePicker.getInstance().pickImage(this, 1)
                }
            }
            chooseAvatarDialog.show(this)
        }

        findViewById<ImageView>(R.id.iv_photo_tag).setOnClickListener {
            val chooseAvatarDialog = CreateCircleAvatarChooseDialog.newInstance()
            chooseAvatarDialog.onChooseDefaultListener = {
                UIHelper.gotoCircleDefaultBackgroundActivity(this, avatarUrl)
            }

            chooseAvatarDialog.onChooseFromAlbumListener = {
                PermissionUtil.requestPermission(
                    this,
                    arrayOf(
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.CAMERA
                    ),
                    "权限使用说明",
                    "我们需要授权存储权限来读取图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                    "我们需要访问你的存储设备来选择图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。"
                ) {
                    ImagePicker.getInstance().pickImage(this, 1)
                }
            }
            chooseAvatarDialog.show(this)
        }

        findViewById<EditText>(R.id.edt_name).addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only for names of two or more characters. setText in
                // initCircleInfo also fires this, so edit mode starts enabled for an existing name
                // of that length.
                findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled = (s?.length ?: 0) >= 2
            }
        })

        findViewById<EditText>(R.id.edt_intro).addTextChangedListener(object : MyTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the live character count against a displayed limit of 500, e.g. "37/500".
                findViewById<TextView>(R.id.tv_intro_cnt).text = "${s?.length ?: 0}/500"
            }
        })

        //随机默认头像
        val defaultIndex = Random.nextInt(6)
        val defaultAvatarUrl = Const.DEFAULT_CIRCLE_AVATAR_LIST[defaultIndex]
        // The same URL is both stored and shown for a default avatar.
        updateAvatarUrl(defaultAvatarUrl, Const.DEFAULT_CIRCLE_AVATAR_LIST[defaultIndex])

        //初始化颜色选择
        initColorView()
    }

    private fun initColorView() {
        // Swatches and their tag views are added in list order, so a tag's index in
        // colorSelectTagViewList equals its colour's index.
        for ((index, pair) in DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST.withIndex()) {
            val colorView = createColorView(index,pair.first)
            findViewById<LinearLayout>(R.id.ll_color).addView(colorView)
        }
    }

    private fun createColorView(
        index: Int,
        item: Int
    ): FrameLayout {
        val frameLayout = FrameLayout(getContext())
        val params = LinearLayout.LayoutParams(
            this.dip2px(36f), this.dip2px(36f)
        )
        // Every swatch after the first gets a 12dp left gap; all are 36dp circles.
        if (index != 0) {
            params.setMargins(this.dip2px(12f), 0, 0, 0)
        }
        frameLayout.layoutParams = params
        frameLayout.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item)
        }

        val imageView = ImageView(this)
        // Tags start hidden; selectColor shows exactly the one for the chosen index.
        imageView.gone()
        imageView.layoutParams = FrameLayout.LayoutParams(
            this.dip2px(16f), this.dip2px(16f)
        ).apply {
            gravity = Gravity.CENTER
        }
        imageView.setImageResource(R.drawable.ic_create_circle_select_tag)
        colorSelectTagViewList.add(imageView)
        frameLayout.addView(imageView)

        frameLayout.setOnClickListener {
            selectColor(index)
        }
        return frameLayout
    }

    private fun selectColor(index: Int) {
        // If this runs before initColorView, the tag list is empty, so nothing is shown and
        // selectColor is not set.
        for ((i,view) in colorSelectTagViewList.withIndex()) {
            if (index == i) {
                view.visible()
                selectColor = DEFAULT_CIRCLE_BACKGROUND_COLOR_LIST[i].second
            }else {
                view.gone()
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), contentView)
            .setTitle(if (circleInfoB == null) "圈子资料" else "编辑圈子")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

        findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListener {
            if (circleInfoB == null) {
                gotoNextPage()
            } else {
                editCircle(findViewById(R.id.tv_next))
            }
        }

        findViewById<PrimaryButtonView>(R.id.tv_next).text = if (circleInfoB == null) "继续" else "完成"
        // The button starts disabled until the name watcher sees at least two characters.
        findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled = false
    }

    fun editCircle(btnNextStep: PrimaryButtonView) {
        // This is the same object held in circleInfoB, so the refresh event on success carries the
        // edited values.
        val editRequestB = circleInfoB!!
        editRequestB.name = findViewById<EditText>(R.id.edt_name).getTextStr()
        editRequestB.headerUrl = avatarUrl
        //圈子信息中的颜色带透明度前缀
        editRequestB.bgColor = "FF" + selectColor
        editRequestB.intro = findViewById<EditText>(R.id.edt_intro).getTextStr()

        val body = RequestBodyHelper()
            .addRaw("gid", editRequestB.gid)
            .addRaw("name", editRequestB.name)
            .addRaw("headerUrl", editRequestB.headerUrl)
            .addRaw("bgColor", editRequestB.bgColor!!.substring(2))
            .also {
                // The intro is sent only when non-empty.
                if (!TextUtils.isEmpty(editRequestB.intro)) {
                    it.addRaw("intro", editRequestB.intro)
                }
            }
            .builder()

        RepositoryFactory.remote().circle()
            .editCircle(body)
            .subscribe(object : OnRequestObserver<BaseB>(btnNextStep){
                override fun onSucceed(result: BaseB?): Boolean {
                    // Posts the edited circle for detail views, then a list refresh, then closes
                    // this screen.
                    EventBusPro.post(RefreshCircleInfoEventB(circleInfoB!!))
                    EventBusPro.post(RefreshCircleListEvent())
                    finish()
                    return super.onSucceed(result)
                }
            })
    }

    private fun gotoNextPage() {
        // Create mode expects a CircleCreationRequestB under "request"; the cast fails if it is
        // absent.
        val requestB = intent.getSerializableExtra("request") as CircleCreationRequestB
        requestB.intro = findViewById<EditText>(R.id.edt_intro).getTextStr()
        requestB.name = findViewById<EditText>(R.id.edt_name).getTextStr()
        requestB.headerUrl = avatarUrl
        // Unlike edit mode, the colour here has no "FF" prefix.
        requestB.bgColor = selectColor

        UIHelper.gotoPaidTypeChooseActivity(this, requestB)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 1 returns a ready URL that is both shown and stored. Code 66 returns local file
        // paths in "outputList", which are uploaded first.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            findViewById<ImageView>(R.id.iv_avatar).loadUrlByRound(data!!.getStringExtra("selectUrl"), 10)
            avatarUrl = data.getStringExtra("selectUrl") ?: ""
        }else if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            val images = data?.getSerializableExtra("outputList") as ArrayList<String>
            uploadImages(images)
        }
    }

    fun uploadImages(filePaths: List<String>) {
        // An empty path list returns without starting an upload.
        if (filePaths.isEmpty()) return

        UploadHelper(mView = this).uploadPublishImage(
            filePaths as ArrayList<String>,
            object : UploadHelper.UploadListener{
                // Each finished upload replaces the avatar, so with several images the last one to
                // succeed wins.
                override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                    updateAvatarUrl(url, showUrl)
                }

            })
    }

    /**
     * `url` is what gets sent in requests, and `showUrl` is what gets displayed, rounded with
     * value 10.
     */
    private fun updateAvatarUrl(url: String, showUrl: String) {
        avatarUrl = url
        findViewById<ImageView>(R.id.iv_avatar).loadUrlByRound(showUrl, 10)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCircleCreateSuccess(event: CreateCircleSuccessEventB) {
        finish()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_create_circle_detail
    }
}
