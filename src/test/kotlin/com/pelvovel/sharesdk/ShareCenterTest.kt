/*
 * Checks that ShareCenter, after preInit and init on a real activity, turns a share to an
 * uninstalled target into a failure toast that names the platform. It covers both a web share and
 * an image share. ShareTestApp supplies the OriginAppData application the library expects, with
 * user id 0.
 */
package com.pelvovel.sharesdk

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import com.pelvovel.universalib.OriginAppData
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

class ShareTestApp : OriginAppData() {
    override fun getCurrentUserId(): Int = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ShareTestApp::class)
class ShareCenterTest {

    @Test
    fun `sharing reports the platform is not installed to the app's listener`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareCenter.preInit(activity)
        ShareCenter.init(activity)

        ShareCenter.shareWeb(activity, "https://example.org/p/1", "标题", "描述", android.R.drawable.ic_menu_share, SHARE_MEDIA.WEIXIN)
        // The failure toast is posted to the main looper, so the looper must be idled before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("分享失败 微信未安装", ShadowToast.getTextOfLatestToast())

        ShareCenter.shareImage(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), SHARE_MEDIA.SINA)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("分享失败 微博未安装", ShadowToast.getTextOfLatestToast())
    }
}
