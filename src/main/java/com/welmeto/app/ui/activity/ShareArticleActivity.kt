/*
 * Builds a post's share image inside a WebView, then shares it to WeChat, WeChat Moments or Weibo,
 * or saves it to the gallery. The intent supplies the circle and post, and afterViewAttach wires
 * up the toolbar, theme, display-mode and share controls before requesting the color list. Only
 * when that request succeeds are the color swatches built and the WebView loaded. When the page
 * finishes, updateLayoutAndColorType(true) asks ArticleShareActionHelper to generate the image,
 * and later theme or color clicks call it with false to restyle it.
 */
package com.welmeto.app.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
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
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.destroyWebView
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.ArticleShareActionHelper
import kotlinx.android.synthetic.main.activity_share_article.*

class ShareArticleActivity : BaseViewActivity() {

    // Set from the intent in beforeViewAttach and read with !! in updateLayoutAndColorType and
    // savePictures.
    private var circleInfo: CircleInfoB? = null

    private lateinit var postItem: PostItemB

    private var shareActionHelper: ArticleShareActionHelper? = null

    // Theme index 0..2, set by the theme buttons and mapped to a layout name in
    // updateLayoutAndColorType.
    private var currentLayoutIndex = 0

    // Position of the selected swatch in the fetched color list; only 0, 1 and 2 map to named
    // colors, any other index falls back to "white".
    var currentColorIndex = 0

    private val userInfo by lazy { UserCenter.getUserInfo() }

    override fun getLayoutResID() = R.layout.activity_share_article

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The non-null cast throws if the extra is absent or of another type.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        postItem = intent.getSerializableExtra("postItem") as PostItemB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initTypeChoose()
        initShowTypeChoose()
        getColorList()

        // Each share button captures the WebView with screenShot and hands the resulting bitmap to
        // the callback.
        tv_share_weixin.setOnClickListener {
            webview?.let {
                screenShot(it) {
                    ShareCenter.shareImage(this@ShareArticleActivity, it, SHARE_MEDIA.WEIXIN)
                }
            }
        }
        tv_share_weixin_circle.setOnClickListener {
            webview.let{
                screenShot(it) {
                    ShareCenter.shareImage(this@ShareArticleActivity, it, SHARE_MEDIA.WEIXIN_CIRCLE)
                }
            }
        }

        tv_share_weibo.setOnClickListener {
            webview.let {
                screenShot(it) {
                    // Weibo gets a fixed hashtag caption along with the image.
                    ShareCenter.shareImageWithText(
                        this@ShareArticleActivity,
                        it,
                        SHARE_MEDIA.SINA,
                        "#示例社区精华帖分享# 为你推荐 @示例社区App"
                    )
                }
            }
        }

        tv_save_image.setOnClickListener {
            webview.let {
                screenShot(it) {
                    savePictures(it)
                }
            }
        }
    }

    private fun initTypeChoose() {
        // Deselects all three themes, selects the tapped one, maps its id to currentLayoutIndex
        // and restyles the existing image.
        val clickListener = View.OnClickListener { v ->
            iv_theme_1.isSelected = false
            iv_theme_2.isSelected = false
            iv_theme_3.isSelected = false
            v.isSelected = true
            when (v.id) {
                R.id.iv_theme_1 -> {
                    currentLayoutIndex = 0
                }
                R.id.iv_theme_2 -> {
                    currentLayoutIndex = 1
                }
                R.id.iv_theme_3 -> {
                    currentLayoutIndex = 2
                }
            }
            updateLayoutAndColorType(false)
        }
        gone(ll_share_type)
        gone(view_share_type_divider)
        iv_theme_1.setOnClickListener(clickListener)
        iv_theme_2.setOnClickListener(clickListener)
        iv_theme_3.setOnClickListener(clickListener)

        // Runs before initWebview has created shareActionHelper, so this first click only stores
        // index 0; the null-safe call does nothing.
        iv_theme_1.performClick()
    }

    private fun initToolBar() {
        StatusBarCenter.transparent(this)
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.share_post))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setMenuTextContent("预览")
            .setMenuTextClick(View.OnClickListener {
                // The "预览" menu item toggles the choose panel.
                showOrHideChooseType()
            })

    }

    private fun showOrHideChooseType() {
        if (ll_choose_type.visibility == View.GONE) {
            visible(ll_choose_type)
        } else {
            gone(ll_choose_type)
            // Asks for a new layout pass once the panel is gone, so the WebView is measured again.
            webview.requestLayout()
        }
    }

    private fun getColorList() {
        RepositoryFactory.remote().post()
            .getPostShareColorList("1")
            .subscribe(object : OnRequestObserver<PostShareColorB>(this) {
                override fun onSucceed(result: PostShareColorB?): Boolean {
                    // Swatches are built before initWebview, so the default swatch click inside
                    // initColorView only sets currentColorIndex while the helper is still null.
                    initColorView(result!!.list!!)
                    initWebview()
                    return true
                }
            })
    }

    private fun initColorView(colorList: ArrayList<PostShareColorItemB>) {
        colorList.forEachIndexed { index, post ->
            val parent = FrameLayout(context)
            // Each swatch is 56 by 20 dp, with a 33 dp gap to its right.
            parent.layoutParams = LinearLayout.LayoutParams(dip2px(56f), dip2px(20f))
            setMarginRight(parent, dip2px(33f))
            parent.foreground =
                parent.resources.getDrawable(R.drawable.selector_share_post_type_foreground)
            // Fills the frame with the swatch color; for example "FF336699" parses to 4281558681
            // as a Long and narrows to the opaque ARGB int for 0x336699.
            val view = View(context)
            view.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // parsed as Long so that values with the alpha byte set still fit
            view.setBackgroundColor(post.getBgColor1().toLong(16).toInt())
            parent.addView(view)
            ll_color.addView(parent)

            // A tap on the already selected swatch is ignored; otherwise every child is deselected
            // first, so exactly one swatch stays selected.
            parent.setOnClickListener {
                if (!it.isSelected) {
                    for (i in 0 until ll_color.childCount) {
                        ll_color.getChildAt(i).isSelected = false
                    }
                    it.isSelected = true
                    currentColorIndex = index
                    updateLayoutAndColorType(false)
                }
            }
        }
        // Selects the first swatch by default.
        ll_color.getChildAt(0).performClick()
    }

    private fun initShowTypeChoose() {
        // These listeners only switch selection between the two options; nothing else in this
        // activity reads them.
        val clickListener = View.OnClickListener { v ->
            tv_hide.isSelected = false
            tv_all.isSelected = false
            v.isSelected = true
        }

        tv_hide.setOnClickListener(clickListener)
        tv_all.setOnClickListener(clickListener)
        tv_hide.performClick()
    }

    // With isNew true, the helper renders the post with its layout, color and optional user data;
    // with false, it only changes layout and color. Example: color index 1 and layout index 2 give
    // "wood" and "plain".
    fun updateLayoutAndColorType(isNew: Boolean) {
        val currentColor = when(currentColorIndex) {
            0 -> "white"
            1 -> "wood"
            2 -> "dark"
            else -> "white"
        }
        val currentLayoutType = when(currentLayoutIndex) {
            0 -> "frame"
            1 -> "ring"
            2 -> "plain"
            else -> "frame"
        }
        // User identity is passed only when the circle has openInviteCashBack equal to 1;
        // otherwise userData is null.
        val userData = if(circleInfo!!.openInviteCashBack == 1) {
            mapOf(
                "uid" to userInfo!!.uid.toString(),
                "photoUrl" to userInfo!!.photoUrl,
                "nickname" to userInfo!!.nickname
            )
        }else {
            null
        }
        if(isNew) {
            shareActionHelper?.generateImage(postItem, currentLayoutType, currentColor, userData)
        }else {
            shareActionHelper?.updateColorAndLayoutType(currentLayoutType, currentColor)
        }
    }

    private fun initWebview() {
        initWebView(webview)
        webview.webViewClient = object : WebViewClient() {
            // Every navigation goes to AppLinkHelper, and returning true keeps the WebView from
            // loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                AppLinkHelper.getInstance().receiveAppLink(this@ShareArticleActivity, url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The first full render waits until the share page has loaded, so the page can
                // receive the helper's calls.
                updateLayoutAndColorType(true)
            }
        }
        webview.loadUrl("https://m.app-host.example/hybrid/share-image.html")
        // The helper is created right after loadUrl starts, which is before onPageFinished can
        // fire.
        shareActionHelper = ArticleShareActionHelper(webview)
    }


    fun savePictures(viewBitmap: Bitmap) {
        readyToWork {
            val path = Const.FILE_SHARE_IMAGE
            // The name combines the circle gid, post cid and current milliseconds, for example
            // post-12-345-<millis>.png.
            val fileName =
                "post-${circleInfo!!.gid}-${postItem.cid}-${System.currentTimeMillis()}.png"
            val filePath = path + fileName
            // Any file already at that path is deleted before the bitmap is written.
            if (FileUtils.isFileExist(filePath)) {
                FileUtils.deleteFile(filePath)
            }
            FileUtils.saveBitmapFile(viewBitmap, filePath)
            showToastSuccess(getString(R.string.share_circle_save_success))
            // After the toast, the saved file is also inserted into MediaStore with fileName as
            // its title.
            MediaStore.Images.Media.insertImage(contentResolver, path + fileName, fileName, "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView when the activity is destroyed.
        webview?.let { destroyWebView(it) }
    }
}
