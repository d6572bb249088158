/*
 * Shows a share poster for one shop item whose ShopShareB arrives in the intent, and turns that
 * poster into an image to share or save. beforeViewAttach stores the data, then afterViewAttach
 * fills the avatar, texts, cover and a QR code of the share link, so the read must come first.
 * Each of the three buttons screenshots the same fl_content container and hands the bitmap either
 * to ShareCenter with a WEIXIN or WEIXIN_CIRCLE target or to savePictures.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.provider.MediaStore
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.ShopShareB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.readyToWork
import com.pelvovel.universalib.ktx.screenShot
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.QRUtils
import com.welmeto.app.utils.WebStatics
import kotlinx.android.synthetic.main.activity_share_shop_image.*

class ShareShopImageActivity : BaseViewActivity() {

    private var shopShareData : ShopShareB? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The non-null cast throws if the extra is missing or of another type, so afterwards the
        // field is never null, which the later !! reads rely on.
        shopShareData = intent.getSerializableExtra("shopShareData") as ShopShareB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()

        iv_avatar.loadUrlByCircle(shopShareData!!.photoUrl)
        tv_name.text = shopShareData!!.nickname
        tv_content.text = shopShareData!!.name
        iv_image.loadUrl(shopShareData!!.coverUrl)
        tv_price.text = shopShareData!!.price
        tv_origin_price.text = "￥${shopShareData!!.displayPrice}"
        // Assigning the flags replaces any others the paint had, leaving only strike-through and
        // anti-aliasing on the original price.
        tv_origin_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        val qrCodeUrl = WebStatics.getShopShareImage(shopShareData!!.pid, shopShareData!!.agentCode)
        // The QR bitmap is 80dp square, converted to pixels before it is generated.
        iv_qrcode.setImageBitmap(QRUtils.getInstance().createQRCode(qrCodeUrl, dip2px(80f), dip2px(80f)))

        tv_share_weixin.setOnClickListener {
            // Capturing fl_content rather than the whole window keeps the toolbar out of the
            // shared image.
            fl_content.screenShot {
                ShareCenter.shareImage(this, it, SHARE_MEDIA.WEIXIN)
            }
        }

        tv_share_weixin_circle.setOnClickListener {
            fl_content.screenShot {
                ShareCenter.shareImage(this, it, SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        }

        tv_save_image.setOnClickListener {
            fl_content.screenShot {
                savePictures(it)
            }
        }
    }

    private fun savePictures(view: Bitmap) {
        readyToWork({
            val image_dir = Const.FILE_SHARE_IMAGE
            val fileName = "shop-${System.currentTimeMillis()}.png"
            // Directory and name are joined with no separator added, so the directory constant has
            // to end with its own.
            val file = image_dir + fileName
            if (FileUtils.isFileExist(file)) FileUtils.deleteFile(file)

            FileUtils.saveBitmapFile(view, file)
            showToastSuccess(getString(R.string.share_circle_save_success))
            // Registers the saved PNG in the system image store under its file name with an empty
            // description, after the success toast has already been shown.
            MediaStore.Images.Media.insertImage(contentResolver, image_dir + fileName, fileName, "");
        })
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle("生成海报")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int = R.layout.activity_share_shop_image


}
