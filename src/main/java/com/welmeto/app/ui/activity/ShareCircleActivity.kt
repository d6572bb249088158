/*
 * Shows a circle's share cards in a four-page pager and turns the visible card into a bitmap that
 * is either passed to a social share call or saved to storage. beforeViewAttach reads the circle
 * record from the launching intent. afterViewAttach then builds two QR bitmaps from the circle's
 * share link, and only after that creates the pages. Every share and save button goes through
 * screenShot, which crops the screenshot container to the current page's card size. The static QR
 * bitmaps are cleared in onDestroy.
 */
package com.welmeto.app.ui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.pager.BaseFragmentPagerAdapter
import com.pelvovel.universalib.origin.view.ProgressUtil
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.fragment.ShareCircleFragmentCase
import com.welmeto.app.ui.fragment.ShareCircleType1Fragment
import com.welmeto.app.ui.fragment.ShareCircleType2Fragment
import com.welmeto.app.ui.fragment.ShareCircleType3Fragment
import com.welmeto.app.ui.fragment.ShareCircleType4Fragment
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics

class ShareCircleActivity : BaseViewActivity() {

    companion object {

        /**
         * Black QR code for the circle's share link. It is static, is set in afterViewAttach and
         * is set back to null in onDestroy.
         */
        var qrCodeBitmap: Bitmap? = null

        /**
         * Encodes the same link as qrCodeBitmap, drawn in the colour 0xFFCB6445 instead of black.
         */
        var qrCodeBitmap2: Bitmap? = null
    }

    /**
     * The launching intent must carry a CircleInfoB under "circleInfo"; a missing extra makes the
     * non-null cast throw.
     */
    private lateinit var circleInfo: CircleInfoB

    override fun getLayoutResID(): Int {
        return R.layout.activity_share_circle
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()

        val viewPageIndicator = findViewById<FrameLayout>(R.id.view_page_indicator)
        val d = GradientDrawable()
        d.shape = GradientDrawable.RECTANGLE
        d.cornerRadius = dip2px(10f).toFloat()
        // 0x26000000 is black with alpha 0x26, about 15% opacity, behind the indicator.
        d.setColor(0x26000000)
        viewPageIndicator.background = d

        val str = WebStatics.getShareCircle(circleInfo.gid)
        // Both QR bitmaps are assigned before initViewPager runs, so they are already set when the
        // page fragments are created.
        qrCodeBitmap = QRUtils.getInstance().createQRCodeWithColor(str, 0xFF000000.toInt(), 0, 0)
        qrCodeBitmap2 = QRUtils.getInstance().createQRCodeWithColor(str, 0xFFCB6445.toInt(), 0, 0)
        initViewPager()

        findViewById<TextView>(R.id.tv_share_weixin).setOnClickListener {
            // screenShot captures the current card and passes the bitmap to this lambda; if
            // capture fails, the lambda is never called.
            screenShot {
                ShareCenter.shareImage(this@ShareCircleActivity, it, SHARE_MEDIA.WEIXIN)
            }
        }
        findViewById<TextView>(R.id.tv_share_weixin_circle).setOnClickListener {
            screenShot {
                ShareCenter.shareImage(this@ShareCircleActivity, it, SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        }
        findViewById<TextView>(R.id.tv_share_weibo).setOnClickListener {
            screenShot {
                ShareCenter.shareImageWithText(this@ShareCircleActivity, it, SHARE_MEDIA.SINA,
                    "#发现有价值的社群# 为你推荐 @示例应用")
            }
        }

        findViewById<TextView>(R.id.tv_save_image).setOnClickListener {
            // The screenshot is taken only when the callback reports granted; a denial does
            // nothing further.
            PermissionUtil.requestPermission(this@ShareCircleActivity, arrayOf("android.permission.READ_EXTERNAL_STORAGE"),
                "存储权限使用说明", "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，" +
                    "需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。",
                "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。") { granted ->
                if (granted) {
                    screenShot { savePictures(it) }
                }
            }
        }
    }

    private fun initViewPager() {

        val list = ArrayList<Fragment>()
        list.add(ShareCircleType1Fragment.newInstance(circleInfo))
        list.add(ShareCircleType2Fragment.newInstance(circleInfo))
        list.add(ShareCircleType3Fragment.newInstance(circleInfo))
        list.add(ShareCircleType4Fragment.newInstance(circleInfo))

        val adapter = BaseFragmentPagerAdapter(supportFragmentManager, list)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        // With four pages, a limit of 3 keeps every page attached whichever one is shown.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setCount(list.size)

        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Keeps the dot indicator in step with the page the user swipes to.
            override fun onPageSelected(position: Int) {
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(position)
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
        // Runs when the activity returns after being stopped, for example after coming back from a
        // share target.
        ProgressUtil.hide()
    }

    private fun savePictures(viewBitmap: Bitmap) {
        val path = Const.FILE_SHARE_IMAGE
        // For example "圈子_Name_1700000000000.png"; the millisecond timestamp keeps repeated saves
        // of one circle from overwriting each other.
        val fileName = "圈子_" + circleInfo.name + "_" + System.currentTimeMillis() + ".png"
        FileUtils.saveBitmapFile(viewBitmap, path + fileName)
        showToastSuccess(getString(R.string.share_circle_save_success))
        // Also inserts the written file into the media store under the same name.
        MediaStore.Images.Media.insertImage(contentResolver, path + fileName, fileName, "")
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.colorBackground2)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.share_circle))
            .setBackground(R.color.colorBackground2)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    internal fun screenShot(handle: (Bitmap) -> Unit) {
        try {
            // Uses the fragment at the pager's current index; every page must implement
            // ShareCircleFragmentCase, which supplies the card size to capture.
            val currentFragment = (findViewById<ViewPager>(R.id.view_pager).adapter as BaseFragmentPagerAdapter)
                .getItem(findViewById<ViewPager>(R.id.view_pager).currentItem) as ShareCircleFragmentCase

            val viewHeight = currentFragment.getScreenShotHeight()
            val viewWidth = currentFragment.getScreenShotWidth()

            // The integer division floors odd sizes, so a 1081px wide container yields 540.
            val flViewWidth2 = findViewById<FrameLayout>(R.id.fl_screen_shot)!!.width / 2
            val flViewHeight2 = findViewById<FrameLayout>(R.id.fl_screen_shot)!!.height / 2

            // Draw only the centred card area of the container into the bitmap
            val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            // Shifts the canvas so the card centred in the container lands at the bitmap origin.
            // For example, with a 1080x1600 container and a 900x1200 card, the shift is -(540-450)
            // = -90 and -(800-600) = -200. The card's top-left corner at (90,200) is then drawn at
            // (0,0).
            canvas.translate(-(flViewWidth2 - viewWidth / 2f), -(flViewHeight2 - viewHeight / 2f))
            findViewById<FrameLayout>(R.id.fl_screen_shot)!!.draw(canvas)

            handle(bitmap)

        } catch (e: Exception) {
            // A zero card size makes createBitmap throw IllegalArgumentException, which ends up
            // here. The user then sees a retry toast instead of a share.
            System.gc()
            toast(context, "保存错误，请重新点击")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The static bitmaps would otherwise keep the QR images referenced after the activity is
        // gone.
        qrCodeBitmap2 = null
        qrCodeBitmap = null
    }
}
