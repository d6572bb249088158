/*
 * Adds app-specific actions to the R2EpubActivity reader: sharing selected text, opening the
 * book's circle, showing the share dialog, buying the book and writing an evaluation, mostly by
 * navigating through UIHelper. Book details come from the bookBasicData intent extra, which each
 * method reads again when it needs them. When the buy screen returns RESULT_OK, the reader closes.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent

import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.toast
import com.welmeto.app.Const
import com.welmeto.app.ui.dialog.BookShareDialog
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics

import com.umeng.socialize.bean.SHARE_MEDIA

import org.readium.r2.testapp.R2EpubActivity

class ReaderEpubActivity : R2EpubActivity() {
    override fun shareText(text: String) {
        UIHelper.gotoShareBookTextActivity(this, text,bookId)
    }

    override fun goToCircle() {
        // Uses the bookId string extra, falling back to an empty string when it is missing.
        UIHelper.gotoClassCircleListActivity(this, intent.getStringExtra("bookId")?:"")
    }

    override fun showShareBookDialog() {
        // The share link, title, cover and intro are computed once here and captured by the
        // listener; a missing cover or intro becomes an empty string.
        val b = intent.getSerializableExtra("bookBasicData") as BookBasicInfoB
        val bookSharePage = WebStatics.getBookSharePage(b.bookId.toString())
        val title = "小红圈专栏 | ${b.title}"
        val image = b.cover ?: ""
        val desc = b.intro ?: ""
        val dialog = BookShareDialog.newInstance(b)
        // Each action uses the dialog's own context; the copy toast is shown from the callback
        // passed to copyContent.
        dialog.onShareActionListener = object : BookShareDialog.OnShareActionListener{
            override fun copyLink() {
                dialog.context?.copyContent(bookSharePage) {
                    toast(dialog.context, "已复制至剪贴板")
                }
            }

            override fun shareWx() {
                // Sharing to WeChat and to WeChat moments differs only in the SHARE_MEDIA target
                // passed to ShareCenter.
                ShareCenter.shareWeb(dialog.context as Activity, bookSharePage, title, desc, image, SHARE_MEDIA.WEIXIN)
            }

            override fun shareWxCircle() {
                ShareCenter.shareWeb(dialog.context as Activity, bookSharePage, title, desc, image, SHARE_MEDIA.WEIXIN_CIRCLE)
            }

            override fun evaluate() {
                // Evaluation from the dialog uses the same navigation as goToPublishEvaluate.
                goToPublishEvaluate()
            }

        }
        dialog.show(this)
    }

    override fun buyBook() {
        val b = intent.getSerializableExtra("bookBasicData") as BookBasicInfoB
        UIHelper.gotoBuyClassActivity(this, b.bookId)
    }

    override fun goToPublishEvaluate() {
        val b = intent.getSerializableExtra("bookBasicData") as BookBasicInfoB
        UIHelper.gotoPublishClassEvaluateActivity(this, b.bookId, b)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the buy screen, matched by Const.INTENT_TO_BUY_CLASS,
        // closes the reader.
        if(requestCode == Const.INTENT_TO_BUY_CLASS && resultCode == Activity.RESULT_OK) {
            //已购买
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

}
