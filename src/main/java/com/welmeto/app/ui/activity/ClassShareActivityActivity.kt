/*
 * Shows one assist campaign, identified by the assistId intent extra, and lets the user act on it.
 * The screen is filled only after a remote detail request succeeds. Control runs from
 * beforeViewAttach to afterViewAttach, then getShareActivityDetailData, then initView. initView
 * fills the book section and the member slots through initMemberView, then configures the action
 * button in initButton. Depending on the server's button code, a tap either claims the book
 * through getBook, which refreshes listeners and closes the screen, or opens a share dialog.
 * assistId is the only field; it feeds the detail request, the claim body and the share link.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.BookDownloadB
import com.pelvovel.repository.bean.discover.ClassShareActivityDetailB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.loadUrlWithBlur
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshClassDetailEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.dialog.SimpleShareDialog
import com.welmeto.app.utils.WebStatics

/**
 * 分享专栏活动
 */
class ClassShareActivityActivity : BaseViewActivity() {

    /**
     * Defaults to 0 when the launching intent carries no "assistId" extra.
     */
    private var assistId: Int = 0
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        assistId = intent.getIntExtra("assistId", 0)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()

        getShareActivityDetailData()
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle("分享免费阅读")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Loads the campaign detail for assistId; the screen content appears only after this succeeds,
     * and the success path assumes a non-null result.
     */
    private fun getShareActivityDetailData() {
        RepositoryFactory.remote()
            .discover()
            .getShareActivityDetail(assistId)
            .subscribe(object :
                OnRequestObserver<ClassShareActivityDetailB>(this) {
                override fun onSucceed(result: ClassShareActivityDetailB?): Boolean {
                    initView(result!!)
                    return true
                }
            })
    }

    private fun initView(data: ClassShareActivityDetailB) {

        findViewById<ImageView>(R.id.iv_cover_shade) // 封面阴影
            .loadUrlWithBlur(data.bookInfo!!.cover)
        findViewById<ImageView>(R.id.iv_cover).loadUrlByRound(data.bookInfo!!.cover, 2)
        findViewById<TextView>(R.id.tv_title).text = data.bookInfo!!.title
        findViewById<TextView>(R.id.tv_author).text = data.bookInfo!!.author
        findViewById<TextView>(R.id.tv_reader_cnt).text =
            data.bookInfo!!.readUserCnt.toString() + "人已阅读"
        // The remaining count is 3 minus the number of helpers, with a null list counting as 0.
        // For example, one helper in userList gives 3 - 1 = 2, so the text reads "还差2个好友助力即可解锁专栏".
        findViewById<TextView>(R.id.tv_share_text).text =
            UserCenter.getUserInfo()?.nickname + " 还差" + (3 - (data.assistInfo?.userList?.size
                ?: 0)) + "个好友助力即可解锁专栏"

        // Slot 1 always shows the promoter, so assistInfo and its promoter must be present in the
        // response.
        initMemberView(
            findViewById(R.id.iv_avatar_1),
            findViewById(R.id.tv_username_1),
            data.assistInfo!!.promoter!!.photo,
            data.assistInfo!!.promoter!!.nickname
        )

        // Helpers fill slots 2 to 4 in list order: index 0 goes to slot 2, 1 to slot 3 and 2 to
        // slot 4. Entries past index 2 are not shown, and unused slots keep whatever the layout
        // defines.
        if (data.assistInfo!!.userList != null) {
            data.assistInfo!!.userList!!.forEachIndexed { index, bean ->
                when (index) {
                    0 -> {
                        initMemberView(
                            findViewById(R.id.iv_avatar_2),
                            findViewById(R.id.tv_username_2),
                            bean.photo,
                            bean.nickname
                        )
                    }
                    1 -> {
                        initMemberView(
                            findViewById(R.id.iv_avatar_3),
                            findViewById(R.id.tv_username_3),
                            bean.photo,
                            bean.nickname
                        )
                    }
                    2 -> {
                        initMemberView(
                            findViewById(R.id.iv_avatar_4),
                            findViewById(R.id.tv_username_4),
                            bean.photo,
                            bean.nickname
                        )
                    }
                }
            }
        }

        initButton(data)
    }

    /**
     * Maps the server's button code to a label, a fill colour and an optional click action. Only
     * codes 2 and 3 get a click listener. A code outside 1 to 11 leaves the layout's label and
     * applies the initial colour value.
     */
    private fun initButton(data: ClassShareActivityDetailB) {
        var buttonColor = 0xFFFFFFFF.toInt()
        when (data.assistInfo!!.button) {
            1 -> {
                findViewById<TextView>(R.id.tv_button).text = "已领取"
                buttonColor = 0xFFB1B7BC.toInt()
            }
            2 -> {
                findViewById<TextView>(R.id.tv_button).text = "立即领取"
                buttonColor = 0xFFCFA866.toInt()
                findViewById<TextView>(R.id.tv_button).setOnClickListener {
                    getBook(data)
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_button).text = "邀请好友助力"
                buttonColor = 0xFFCFA866.toInt()
                findViewById<TextView>(R.id.tv_button).setOnClickListener {
                    showShareDialog(data)
                }
            }
            4 -> {
                findViewById<TextView>(R.id.tv_button).text = "已结束"
                buttonColor = 0xFFB1B7BC.toInt()
            }
            5 -> {
                findViewById<TextView>(R.id.tv_button).text = "帮TA助力"
                buttonColor = 0xFFCFA866.toInt()
            }
            6 -> {
                findViewById<TextView>(R.id.tv_button).text = "已满员"
                buttonColor = 0xFFB1B7BC.toInt()
            }
            // Codes 7 and 8 show the same label and colour and attach no listener.
            7, 8 -> {
                findViewById<TextView>(R.id.tv_button).text = "发起助力"
                buttonColor = 0xFFCFA866.toInt()
            }
            // Codes 9, 10 and 11 share one label and the same colour as codes 1, 4 and 6.
            9, 10, 11 -> {
                findViewById<TextView>(R.id.tv_button).text = "已助力"
                buttonColor = 0xFFB1B7BC.toInt()
            }
        }

        val tv = findViewById<TextView>(R.id.tv_button)
        // The cast requires the layout to give tv_button a GradientDrawable background. Only its
        // fill colour changes, so the drawable's shape and corners are kept, and the drawable is
        // then set back on the view.
        val tvBackground = tv.background as GradientDrawable
        tvBackground.setColor(buttonColor)
        tv.background = tvBackground
    }

    /**
     * Claims the book for this assist campaign with a raw request body built from the book's id,
     * trialRead 0, assistId and from 1.
     */
    private fun getBook(data: ClassShareActivityDetailB) {
        val body = RequestBodyHelper()
            .addRaw("bookId", data.bookInfo!!.bookId)
            .addRaw("trialRead", 0)
            .addRaw("assistId", assistId)
            .addRaw("from", 1)
            .builder()
        RepositoryFactory.remote()
            .discover()
            .getBookDownloadDetail(body)
            .subscribe(object : OnRequestObserver<BookDownloadB>(this) {
                override fun onSucceed(result: BookDownloadB?): Boolean {
                    // Posts the refresh event before finishing so that subscribers can reload
                    // class details once this screen closes.
                    EventBusPro.post(RefreshClassDetailEventB())
                    toastSuccess(this@ClassShareActivityActivity, "领取成功")
                    finish()
                    return true
                }
            })
    }

    /**
     * Builds the share content once and reuses it for every share action. The link comes from
     * assistId and the title embeds the current user's nickname. A missing intro or cover falls
     * back to an empty string.
     */
    private fun showShareDialog(data: ClassShareActivityDetailB) {
        val dialog = SimpleShareDialog.getNewInstance(false)
        val shareLink = WebStatics.getBookHelpActivityPage(assistId.toString())
        val shareTitle = "${UserCenter.getUserInfo()?.nickname}邀你助力，免费解锁小红圈专栏"
        val shareDesc = data.bookIntro ?: ""
        val shareImage = data.bookInfo?.cover ?: ""
        dialog.onShareActionListener = object : SimpleShareDialog.OnShareActionListener {
            override fun shareWx() {
                // The dialog's own context, cast to Activity, is the host for the share call; the
                // WeChat session target differs from shareWxCircle only in the SHARE_MEDIA value.
                ShareCenter.shareWeb(
                    dialog.context as Activity,
                    shareLink,
                    shareTitle,
                    shareDesc,
                    shareImage,
                    SHARE_MEDIA.WEIXIN
                )
            }

            override fun shareWxCircle() {
                ShareCenter.shareWeb(
                    dialog.context as Activity,
                    shareLink,
                    shareTitle,
                    shareDesc,
                    shareImage,
                    SHARE_MEDIA.WEIXIN_CIRCLE
                )
            }

            override fun toImage() {

            }

            override fun copyLink() {
                // Copies only when the dialog still has a context, and shows the confirmation
                // toast in copyContent's completion callback.
                dialog.context?.let {
                    it.copyContent(shareLink) {
                        toast(dialog.context, "已复制至剪贴板")
                    }
                }
            }

        }

        dialog.show(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_class_share_activity
    }

    /**
     * Loads the avatar cropped to a circle and sets the name; null values from the response are
     * passed through unchanged.
     */
    private fun initMemberView(ivAvatar: ImageView, tvName: TextView, avatar: String?, name: String?) {
        ivAvatar.loadUrlByCircle(avatar)
        tvName.text = name
    }
}
