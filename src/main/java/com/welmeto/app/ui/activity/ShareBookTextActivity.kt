/*
 * Builds a screen that turns a passage of book text into a styled image for sharing or saving.
 * Setup runs in a fixed order: the book detail request's success path builds the three style
 * fragments and their buttons, and only then fetches the color list for the swatch row. Clicking
 * theme 1 shows a fragment first, so the swatch that is preselected afterwards has a fragment to
 * color. The shown fragment and the picked color are kept in currentFragment and currentColor.
 * Switching style copies that color onto the new fragment, and each share or save button
 * screenshots the shown fragment's view.
 */
package com.welmeto.app.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.ClassDetailB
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
import com.welmeto.app.ui.fragment.ShareClassTextType1Fragment
import com.welmeto.app.ui.fragment.ShareClassTextType2Fragment
import com.welmeto.app.ui.fragment.ShareClassTextType3Fragment
import com.welmeto.app.ui.fragment.ShareWithImageFragmentCase

/**
 * desc   :  分享书籍文本
 */
class ShareBookTextActivity : BaseViewActivity() {

    /**
     * Holds the request result; it stays null until the detail request succeeds.
     */
    private var classDetail: ClassDetailB? = null

    private var colorTypeList1: ArrayList<PostShareColorItemB>? = null
    private var colorTypeList2: ArrayList<PostShareColorItemB>? = null
    private var colorTypeList3: ArrayList<PostShareColorItemB>? = null

    /**
     * Holds the last picked swatch. It stays null until the first swatch click, and
     * setCurrentFragment reads it so that a newly shown style keeps the same color.
     */
    var currentColor: PostShareColorItemB? = null
    /**
     * Holds the fragment shown in fl_container. It stays null until the first theme click, and
     * every share button returns without acting while it is null.
     */
    private var currentFragment: Fragment? = null

    /**
     * These are assigned only in initView, after the detail loads, and setCurrentFragment reads
     * all three, so reaching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var type1Fragment: ShareClassTextType1Fragment
    private lateinit var type2Fragment: ShareClassTextType2Fragment
    private lateinit var type3Fragment: ShareClassTextType3Fragment

    /**
     * This value is copied into a fragment only when that fragment is shown, so changing it does
     * not update the fragment already on screen.
     */
    var currentShowContent = true //是否显示正文

    /**
     * Sets the three theme thumbnails and the toolbar, then starts the detail request. All later
     * setup waits on that request.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        findViewById<ImageView>(R.id.iv_theme_1_image)
            .setImageResource(R.drawable.ic_book_text_share_type_1)
        findViewById<ImageView>(R.id.iv_theme_2_image)
            .setImageResource(R.drawable.ic_book_text_share_type_2)
        findViewById<ImageView>(R.id.iv_theme_3_image)
            .setImageResource(R.drawable.ic_book_text_share_type_3)
        initToolBar()
        initClassDetail()
    }

    private fun initTypeChoose() {
        // Works as a single choice: it clears the selection on all three theme frames, selects the
        // clicked one and shows the matching fragment.
        val listener = View.OnClickListener {

            findViewById<FrameLayout>(R.id.iv_theme_1).isSelected = false
            findViewById<FrameLayout>(R.id.iv_theme_2).isSelected = false
            findViewById<FrameLayout>(R.id.iv_theme_3).isSelected = false

            it.isSelected = true

            when (it.id) {
                R.id.iv_theme_1 -> {
                    setCurrentFragment(type1Fragment)
                }
                R.id.iv_theme_2 -> {
                    setCurrentFragment(type2Fragment)
                }
                R.id.iv_theme_3 -> {
                    setCurrentFragment(type3Fragment)
                }
            }
        }

        findViewById<FrameLayout>(R.id.iv_theme_1).setOnClickListener(listener)
        findViewById<FrameLayout>(R.id.iv_theme_2).setOnClickListener(listener)
        findViewById<FrameLayout>(R.id.iv_theme_3).setOnClickListener(listener)

        // Shows type 1 at once, so currentFragment is set before initColorView preselects a swatch
        // and casts currentFragment.
        findViewById<FrameLayout>(R.id.iv_theme_1).performClick()
    }

    private fun initClassDetail() {

        val bookId = intent.getStringExtra("bookId").orEmpty()

        RepositoryFactory.remote().discover().getClassDetail(bookId)
            .subscribe(object : OnRequestObserver<ClassDetailB>() {
                // Builds the fragments and buttons, then requests the colors. Returning true is
                // the value the observer expects from a handled success.
                override fun onSucceed(result: ClassDetailB?): Boolean {
                    classDetail = result

                    initView(classDetail!!)
                    getColorList()

                    return true
                }

                // Both failure callbacks hide the progress bar, because on failure getColorList
                // never runs and its onFinish cannot do it.
                override fun onFail(message: String?) {
                    super.onFail(message)
                    hideProgressBar()
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    hideProgressBar()
                    return super.onFailure(message, code)
                }
            })


    }

    private fun initView(classDetail: ClassDetailB) {

        // A missing "text" extra becomes an empty string for all three fragments.
        val text = intent.getStringExtra("text").orEmpty()

        type1Fragment = ShareClassTextType1Fragment.newInstance(classDetail, text)
        type2Fragment = ShareClassTextType2Fragment.newInstance(classDetail, text)
        type3Fragment = ShareClassTextType3Fragment.newInstance(classDetail, text)

        initTypeChoose()

        // Each share button follows the same path: it screenshots only the current fragment's view
        // (the styled card) and passes the bitmap on. It returns quietly when the fragment's view
        // has not been created yet.
        findViewById<TextView>(R.id.tv_share_weixin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (currentFragment == null) {
                    return
                }
                val contentView = currentFragment?.view ?: return
                contentView.screenShot {
                    ShareCenter.shareImage(
                        this@ShareBookTextActivity,
                        it,
                        SHARE_MEDIA.WEIXIN
                    )
                }
            }
        })
        findViewById<TextView>(R.id.tv_share_weixin_circle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (currentFragment == null) {
                    return
                }
                val contentView = currentFragment?.view ?: return
                contentView.screenShot {
                    ShareCenter.shareImage(
                        this@ShareBookTextActivity,
                        it,
                        SHARE_MEDIA.WEIXIN_CIRCLE
                    )
                }
            }
        })
        // The Weibo button is the only one that sends a fixed caption along with the image.
        findViewById<TextView>(R.id.tv_share_weibo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (currentFragment == null) {
                    return
                }
                val contentView = currentFragment?.view ?: return
                contentView.screenShot {
                    ShareCenter.shareImageWithText(
                        this@ShareBookTextActivity,
                        it,
                        SHARE_MEDIA.SINA,
                        "#示例专栏# 为你推荐 @示例App"
                    )
                }
            }
        })
        //保存图片
        findViewById<TextView>(R.id.tv_save_image).setOnClickListener(object : View.OnClickListener {
            // The save button sends the screenshot to savePictures instead of to a share target.
            override fun onClick(v: View?) {
                if (currentFragment == null) {
                    return
                }
                val contentView = currentFragment?.view ?: return
                contentView.screenShot {
                    savePictures(it)
                }
            }
        })
    }

    /**
     * Shows the progress bar, which onFinish hides whether the request succeeds or fails.
     */
    private fun getColorList() {
        showProgressBar()
        RepositoryFactory.remote().post().getPostShareColorList("7")
            .subscribe(object : OnRequestObserver<PostShareColorB>() {
                override fun onFinish() {
                    hideProgressBar()
                }

                override fun onSucceed(result: PostShareColorB?): Boolean {
                    initColorView(result?.list!!)
                    return true
                }
            })
    }


    /**
     * Adds one swatch per color to ll_color: a 56×20 dp frame with a 33 dp right margin and a
     * selector foreground, filled by a full-size view in the color's bgColor1.
     */
    private fun initColorView(colorList: ArrayList<PostShareColorItemB>) {
        for (color in colorList) {
            val item = FrameLayout(getContext()).apply {

                val lp = LinearLayout.LayoutParams(dip2px(56f), dip2px(20f))
                layoutParams = lp
                setMarginRight(dip2px(33f))

                foreground = resources.getDrawable(R.drawable.selector_share_post_type_foreground)
            }

            //内部背景色
            val colorLayout = View(getContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The hex string is parsed as a Long before toInt, because 8-digit ARGB does not
                // fit a signed Int. For example, "FFFF0000" becomes 4294901760, and then -65536,
                // which is opaque red. A 6-digit value has alpha 0, and a leading "#" makes the
                // parse throw NumberFormatException.
                setBackgroundColor(color.getBgColor1().toLong(16).toInt())
            }
            item.addView(colorLayout)
            findViewById<LinearLayout>(R.id.ll_color).addView(item)

            item.setOnClickListener {
                //不是同一个才执行
                if (item.isSelected) {
                    return@setOnClickListener
                }
                //设置单选
                (0 until findViewById<LinearLayout>(R.id.ll_color).childCount).forEach {
                    findViewById<LinearLayout>(R.id.ll_color).getChildAt(it).isSelected = false
                }
                it.isSelected = true

                // This assumes the shown fragment implements ShareWithImageFragmentCase, and
                // setColor applies the color to it right away.
                currentColor = color
                (currentFragment as ShareWithImageFragmentCase).setColor(color)
            }
        }
        // Preselects the first swatch, which sets currentColor and pushes it into the current
        // fragment; this relies on initTypeChoose having already shown a fragment, and is skipped
        // when the list is empty, since getChildAt(0) on an empty row returns null.
        findViewById<LinearLayout>(R.id.ll_color).getChildAt(0)?.performClick()
    }

    /**
     * Hides all three fragments, then shows the chosen one. Each fragment is added only on its
     * first use, tagged with its class name, so later switches reuse the same instance and keep
     * its view.
     */
    private fun setCurrentFragment(fragment: Fragment) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val fragments = ArrayList<Fragment>().apply {
            add(type1Fragment as ShareWithImageFragmentCase)
            add(type2Fragment as ShareWithImageFragmentCase)
            add(type3Fragment as ShareWithImageFragmentCase)
        }

        for (i in 0 until fragments.size) {
            fragmentTransaction.hide(fragments[i])
        }

        // On the first theme click the colors are not loaded yet, so this is skipped. The first
        // swatch's preselect then pushes the color through setColor.
        currentColor?.let {
            (fragment as ShareWithImageFragmentCase).colorInfo = it
        }

        (fragment as ShareWithImageFragmentCase).currentShowContent = currentShowContent
        if (!fragment.isAdded) {
            fragmentTransaction.add(R.id.fl_container, fragment, fragment.javaClass.name)
        }

        fragmentTransaction.show(fragment)
        // commitAllowingStateLoss avoids an exception when committing after the state is saved.
        // The commit runs later, so currentFragment is set before the fragment's view exists,
        // which is why the share handlers check for a null view.
        fragmentTransaction.commitAllowingStateLoss()

        this.currentFragment = fragment
    }

    override fun onRestart() {
        super.onRestart()

        // Clears any progress dialog still showing when the activity returns to the foreground.
        ProgressUtil.hide()
    }

    /**
     * Writes the bitmap to Const.FILE_SHARE_IMAGE under a name built from the book id and the
     * current millis, then also inserts that file into the system image store. For example, bookId
     * "42" at 123 ms gives book-42-123.png.
     */
    internal fun savePictures(viewBitmap: Bitmap) {
        readyToWork {
            //把bitmap保存为本地的图片
            val bookId = intent.getStringExtra("bookId")
            val title = "book-" + bookId + "-" + System.currentTimeMillis() + ".png"
            val picFile = Const.FILE_SHARE_IMAGE + title

            // Deletes an existing file with the same name first, so the new bitmap replaces it
            // instead of colliding with it.
            if (FileUtils.isFileExist(picFile)) {
                FileUtils.deleteFile(picFile)
            }

            FileUtils.saveBitmapFile(viewBitmap, picFile)
            //保存成功 显示
            showToastSuccess(getString(R.string.share_circle_save_success))

            //保存图片
            MediaStore.Images.Media.insertImage(
                contentResolver,
                Const.FILE_SHARE_IMAGE + title,
                title,
                ""
            )
        }
    }

    /**
     * Gives the screen a transparent status bar tinted white and a white toolbar. Its text menu
     * toggles the theme chooser panel.
     */
    private fun initToolBar() {
        StatusBarCenter.transparent(this)
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle(getString(R.string.share_post))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setMenuTextContent("预览")
            .setMenuTextColor(R.color.color999999)
            .setMenuTextClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showOrHideChooseType()
                }
            })

    }

    private fun showOrHideChooseType() {
        // Only GONE counts as hidden: any other state, including INVISIBLE, is switched to gone.
        if (findViewById<LinearLayout>(R.id.ll_choose_type).visibility == View.GONE) {
            findViewById<LinearLayout>(R.id.ll_choose_type).visible()
        } else {
            findViewById<LinearLayout>(R.id.ll_choose_type).gone()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_share_book_text
    }

}
