/*
 * Builds a share screen that renders one post as an image in one of three styles, lets the user
 * pick a style, a background color and (for circles with a non-zero fee) whether content is shown,
 * then shares or saves a screenshot of that image. The circle and post arrive as intent extras in
 * beforeViewAttach, which must run before any style fragment is created because each lazy fragment
 * reads both. afterViewAttach selects the first style, so currentFragment is set before the
 * show-type and color handlers cast it to ShareWithImageFragmentCase. The color list then arrives
 * from the repository, and each share button screenshots the current fragment's view and hands the
 * bitmap to ShareCenter or to savePictures.
 */
package com.welmeto.app.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.PostShareColorB
import com.pelvovel.repository.bean.post.PostShareColorItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.readyToWork
import com.pelvovel.universalib.ktx.screenShot
import com.pelvovel.universalib.ktx.setMarginRight
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.ProgressUtil
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.fragment.SharePostType1Fragment
import com.welmeto.app.ui.fragment.SharePostType2Fragment
import com.welmeto.app.ui.fragment.SharePostType3Fragment
import com.welmeto.app.ui.fragment.ShareWithImageFragmentCase
import com.welmeto.app.utils.PermissionUtil
import kotlinx.android.synthetic.main.activity_share_post.*

class SharePostActivity : BaseViewActivity() {
    private lateinit var postItem: PostItemB
    private var circleInfo: CircleInfoB? = null

    // Created on first access only, and circleInfo is force-unwrapped, so this must not be touched
    // before beforeViewAttach has read the extras.
    private val type1Fragment: SharePostType1Fragment by lazy {
        SharePostType1Fragment.newInstance(circleInfo!!.gid, postItem, circleInfo!!.name)
    }
    private val type2Fragment: SharePostType2Fragment by lazy {
        SharePostType2Fragment.newInstance(circleInfo!!.gid, postItem, circleInfo!!.name)
    }
    private val type3Fragment: SharePostType3Fragment by lazy {
        SharePostType3Fragment.newInstance(circleInfo!!.gid, postItem, circleInfo!!.name)
    }

    // Remembered so that a style chosen later gets the same color in setCurrentFragment.
    internal var currentColor: PostShareColorItemB? = null
    internal var currentFragment: Fragment? = null

    // Kept here so that the show-all or hide choice carries over when the style is switched.
    var currentShowContent: Boolean = true

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        postItem = intent.getSerializableExtra("postItem") as PostItemB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        // initTypeChoose must come before initShowTypeChoose and getColorList, whose click
        // handlers cast currentFragment and would fail while it is still null.
        initToolBar()
        initTypeChoose()
        initShowTypeChoose()
        getColorList()

        // Each share button does nothing until a fragment with a created view is showing; the
        // screenshot bitmap is passed to the share call only inside the callback.
        tv_share_weixin.setOnClickListener {
            currentFragment?.view?.let {
                it.screenShot {
                    ShareCenter.shareImage(this@SharePostActivity, it, SHARE_MEDIA.WEIXIN)
                }
            }
        }

        tv_share_weixin_circle.setOnClickListener {
            currentFragment?.view?.let {
                it.screenShot {
                    ShareCenter.shareImage(this@SharePostActivity, it, SHARE_MEDIA.WEIXIN_CIRCLE)
                }
            }
        }

        tv_share_weibo.setOnClickListener {
            currentFragment?.view?.let {
                it.screenShot {
                    ShareCenter.shareImageWithText(this@SharePostActivity, it, SHARE_MEDIA.SINA, "#示例圈精华帖分享# 为你推荐 @示例圈App")
                }
            }
        }

        tv_save_image.setOnClickListener {
            PermissionUtil.requestPermission(
                this,
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                "存储权限使用说明",
                "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。",
                "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。") {
                // The screenshot is saved only when the permission callback reports it was
                // granted.
                if (it) {
                    currentFragment?.view?.let {
                        it.screenShot {
                            savePictures(it)
                        }
                    }
                }
            }
        }
    }

    // One listener serves all three style buttons: it clears every selection, marks the tapped one
    // and swaps the fragment.
    private fun initTypeChoose() {
        val listener = View.OnClickListener {
            iv_theme_1.isSelected = false
            iv_theme_2.isSelected = false
            iv_theme_3.isSelected = false
            it.isSelected = true
            when (it.id) {
                R.id.iv_theme_1 -> setCurrentFragment(type1Fragment)
                R.id.iv_theme_2 -> setCurrentFragment(type2Fragment)
                R.id.iv_theme_3 -> setCurrentFragment(type3Fragment)
            }
        }
        iv_theme_1.setOnClickListener(listener)
        iv_theme_2.setOnClickListener(listener)
        iv_theme_3.setOnClickListener(listener)

        // Selects the first style by default, which runs setCurrentFragment(type1Fragment) and
        // sets currentFragment.
        iv_theme_1.performClick()
    }

    private fun initShowTypeChoose() {
        // Elvis binds tighter than ==, so this reads (fee ?: 0.0) == 0.0: a null circleInfo, a
        // null fee or a fee of 0.0 leaves the show-type row hidden and without listeners.
        if (circleInfo?.fee ?: 0.0 == 0.0) {
            return
        }
        ll_show_type.visible()
        ll_show_type.let {
            val listener = View.OnClickListener {
                tv_hide.isSelected = false
                tv_all.isSelected = false
                it.isSelected = true
                // Applies the choice to the current fragment at once and stores it for fragments
                // shown later.
                if (it.id == R.id.tv_all) {
                    (currentFragment as ShareWithImageFragmentCase).setShowType(true)
                    currentShowContent = true
                } else if (it.id == R.id.tv_hide) {
                    (currentFragment as ShareWithImageFragmentCase).setShowType(false)
                    currentShowContent = false
                }
            }
            tv_hide.setOnClickListener(listener)
            tv_all.setOnClickListener(listener)
            tv_all.isSelected = true
        }
    }

    // On success the list is force-unwrapped, so a null result or list throws instead of showing
    // no colors.
    private fun getColorList() {
        RepositoryFactory.remote().post().getPostShareColorList("4").subscribe(object : OnRequestObserver<PostShareColorB>(this) {
            override fun onSucceed(result: PostShareColorB?): Boolean {
                initColorView(result!!.list!!)
                return true
            }
        })
    }

    // Adds one swatch view per color to ll_color, each a fixed-size frame whose foreground
    // drawable shows selection over a child filled with the color.
    private fun initColorView(colorList: ArrayList<PostShareColorItemB>) {
        for (b in colorList) {
            val colorView = FrameLayout(context)
            colorView.layoutParams = LinearLayout.LayoutParams(dip2px(56f), dip2px(20f))
            colorView.setMarginRight(dip2px(33f))
            colorView.foreground = colorView.resources.getDrawable(R.drawable.selector_share_post_type_foreground)
            // The hex string is parsed as a Long and truncated to Int to form an ARGB value, e.g.
            // "FF3366CC" gives 0xFF3366CC, an opaque color with the alpha byte set.
            View(context).let {
                it.layoutParams = FrameLayout.LayoutParams(-1, -1)
                // bgColor1 is a hex color string
                it.setBackgroundColor(b.getBgColor1().toLong(16).toInt())
                colorView.addView(it)
            }
            ll_color.addView(colorView)

            colorView.setOnClickListener {
                // Tapping the already selected swatch returns early, so the fragment is not given
                // the same color again.
                if (it.isSelected) {
                    return@setOnClickListener
                }
                for (i in 0 until ll_color.childCount) {
                    val childAt = ll_color.getChildAt(i)
                    childAt.isSelected = false
                }
                it.isSelected = true
                currentColor = b
                (currentFragment as ShareWithImageFragmentCase).setColor(currentColor!!)
            }
        }
        // Selects the first swatch by default, which stores it in currentColor and pushes it to
        // the showing fragment.
        ll_color.getChildAt(0).performClick()
    }

    // Hides all three style fragments and shows the chosen one, first copying the stored color and
    // show-content flag into it so a style switch keeps the user's choices.
    private fun setCurrentFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Building this array forces creation of all three lazy fragments, not just the chosen
        // one.
        val swifcs = arrayOf(type1Fragment, type2Fragment, type3Fragment)
        for (swifc in swifcs) {
            ft.hide(swifc as Fragment)
        }
        currentColor?.let {
            (fragment as ShareWithImageFragmentCase).colorInfo = it
        }
        (fragment as ShareWithImageFragmentCase).currentShowContent = currentShowContent
        // A fragment is added once, tagged with its class name; later switches only show or hide
        // it, so its view is kept.
        if (!fragment.isAdded) {
            ft.add(R.id.fl_fragment_container, fragment, fragment.javaClass.name)
        }
        ft.show(fragment)
        // Unlike commit, this does not throw if the activity state has already been saved, at the
        // cost of the change possibly being lost on restore.
        ft.commitAllowingStateLoss()
        currentFragment = fragment
    }

    // Runs when the activity comes back from the stopped state, hiding any progress indicator left
    // from ProgressUtil.
    override fun onRestart() {
        super.onRestart()
        ProgressUtil.hide()
    }

    private fun initToolBar() {
        StatusBarCenter.transparent(this)
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView).apply {
            setTitle(getString(R.string.share_post))
            setBackground(R.color.white)
            setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            setMenuTextContent("预览")
            setMenuTextColor(R.color.color999999)
            setMenuTextClick(View.OnClickListener {
                showOrHideChooseType()
            })
        }
    }

    // The toolbar menu text toggles the choose-type panel between visible and gone.
    private fun showOrHideChooseType() {
        if (ll_choose_type.visibility == View.GONE) {
            ll_choose_type.visible()
        } else {
            ll_choose_type.gone()
        }
    }

    // Writes the screenshot to a PNG under Const.FILE_SHARE_IMAGE, shows a success toast, then
    // registers the file with the media store.
    internal fun savePictures(viewBitmap: Bitmap) {
        readyToWork {
            val filePath = Const.FILE_SHARE_IMAGE
            // The name joins circle gid, post cid and the current milliseconds, e.g.
            // post-12-345-1700000000000.png, so each save gets a new name; an existing file of
            // that name is deleted first.
            val fileName = "post-${circleInfo!!.gid}-${postItem.cid}-${System.currentTimeMillis()}.png"
            if (FileUtils.isFileExist(filePath + fileName)) {
                FileUtils.deleteFile(filePath + fileName)
            }
            FileUtils.saveBitmapFile(viewBitmap, filePath + fileName)
            showToastSuccess(getString(R.string.share_circle_save_success))

            // Inserts the saved file into the system image collection, using the file name as
            // title and an empty description.
            MediaStore.Images.Media.insertImage(contentResolver, filePath + fileName, fileName, "")
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_share_post
    }
}
