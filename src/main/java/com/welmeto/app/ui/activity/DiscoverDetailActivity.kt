/*
 * Shows one circle post in detail. The screen reads gid, cid and position from the Intent and asks
 * mPresenter.getDetailInfo for the post. The public loadDetailInfo then fills the screen from a
 * DiscoverDetailB, choosing one of four forms: a deleted-post placeholder, a long-text article
 * drawn in a web page, a normal post, or a question post. Taps that need membership go through
 * showJoinDialog to joinCircle, which opens the join, circle-detail or renew screen according to
 * isExpire. After a join or renew succeeds, onActivityResult hands position back to the caller and
 * closes this screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pelvovel.repository.bean.discover.DiscoverDetailB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.getScreenWidth
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.loadAutoUrl
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.ktx.setViewLayoutParams
import com.pelvovel.universalib.ktx.setWidth
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.ktx.destroyWebView
import com.welmeto.app.ktx.getCurrentFontSize
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.origin.vml.ImaegGridDecoration
import com.welmeto.app.ui.activity.presenter.DiscoverDetailPresenterImpl
import com.welmeto.app.ui.adapter.PostFileListAdapter
import com.welmeto.app.ui.adapter.PostImageGridV2Adapter
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.ArticleDisplayActionHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.TwoBtnDialog
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_discover_detail.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 帖子详情页
 */
class DiscoverDetailActivity : MVPBaseActivity<DiscoverDetailActivity, DiscoverDetailPresenterImpl>() {

    /**
     * Grid adapter for posts with two or more images; showImages also gives it the list and the
     * click handler when there is a single image.
     */
    private val imageAdapterV2 by lazy {
        PostImageGridV2Adapter()
    }

    /**
     * Attachment list adapter; showFiles supplies its data and item click handler.
     */
    private val fileAdapter by lazy {
        PostFileListAdapter(mContext = this)
    }

    /**
     * Declared as DownLoadFileAction but cast to LifecycleObserver in beforeViewAttach, so
     * DownLoadDelegate must implement both or that cast throws ClassCastException.
     */
    private val downloader: DownLoadFileAction by lazy {
        DownLoadDelegate(this)
    }


    /**
     * Group id from the "gid" extra, 0 when absent; it is sent with cid to the presenter.
     */
    private var gid = 0
    private var cid = 0
    /**
     * Row position of the caller's item; -1 means none was passed, and onActivityResult then
     * returns no result.
     */
    private var position = -1

    /**
     * Created in articlePost right after the render page starts loading; onPageFinished uses a
     * safe call, so nothing is rendered while this is null.
     */
    private var displayActionHelper: ArticleDisplayActionHelper? = null

    override fun getLayoutResID(): Int = R.layout.activity_discover_detail

    /**
     * Extras are read before the view is attached, so afterViewAttach already has gid and cid; the
     * presenter and downloader follow this activity's lifecycle.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = this.intent.getIntExtra("gid", 0)
        cid = this.intent.getIntExtra("cid", 0)
        position = this.intent.getIntExtra("position", -1)
        this.lifecycle.addObserver(mPresenter)
        this.lifecycle.addObserver(downloader as LifecycleObserver)
    }


    /**
     * Toolbar and both lists are set up before the detail request is issued.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        initAdapters()
        mPresenter.getDetailInfo(gid, cid)
    }

    /**
     * The grid starts with three columns and 6dp gaps; showImages changes it to two columns when a
     * post has exactly four images.
     */
    private fun initAdapters() {
        vml_picure.run {
            setLayoutManager(com.welmeto.app.view.widget.layout.GridLayoutManager(3))
            setItemDecoration(ImaegGridDecoration(3, dip2px(context, 6f), false))
            adapter = imageAdapterV2
        }

        recyclerView_pdf.run {
            itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
            layoutManager = WrapContentLinearLayoutManger(context)
            adapter = fileAdapter
        }
    }


    /**
     * isDel == 1 shows the empty state with a deleted message and hides the author row. Otherwise
     * isLongText == 1 goes to articlePost, type 1 to normalPost and type 2 to answerPost; any
     * other type leaves the body unfilled. The shader check and the circle card run in both
     * branches.
     */
    fun loadDetailInfo(result: DiscoverDetailB) {

        if (result.isDel == 1) {
            mMultiStateView.viewState = MultiplyStateView.VIEW_STATE_EMPTY

            // The empty view's second text opens the join dialog with the post's isExpire and gid.
            val emptyView = mMultiStateView.getView(MultiplyStateView.VIEW_STATE_EMPTY)
            emptyView?.run {
                findViewById<TextView>(R.id.discover_empty_tv_status).text = context.getString(R.string.discover_post_deleted)
                findViewById<TextView>(R.id.discover_empty_tv_check_more).setOnClickListener {
                    showJoinDialog(result.isExpire, result.gid)
                }
            }

            hideAllViews(this, iv_avatar, tv_time, tv_name)
            tv_open_tip.gone()
        } else {

            // The long-text check comes before type, so a long-text question post is shown as an
            // article.
            if (result.isLongText == 1) {
                //长文模式
                articlePost(result)
            } else {
                when (result.type) {
                    1 -> {
                        //1是普通帖子
                        normalPost(result)
                    }

                    2 -> {
                        //2是提问帖子
                        answerPost(result)
                    }
                }
            }

            initTopicTag(result)

            //加入按钮入口
            var isDoing = false
            // isDoing ignores further taps on the join button until a 600 ms RxJava timer clears
            // it, so a fast double tap triggers joinCircle only once.
            tv_join.setOnClickListener {
                if (isDoing) return@setOnClickListener
                joinCircle(result.isExpire, result.gid)
                isDoing = true
                Observable.timer(600L, TimeUnit.MILLISECONDS).subscribe {
                    isDoing = false
                }
            }
        }

        // A post with isOpen == 0 gets the shader overlay over its content.
        if (result.isOpen == 0) {
            view_shader.visible()
        }

        // The circle card is filled even for deleted posts.
        showCircleInfo(result)
    }

    private fun initTopicTag(result: DiscoverDetailB) {
        if (result.topicInfo == null) {
            tv_topic.gone()
        } else {
            // Shown as "#" followed by the topic name, e.g. "#Travel".
            tv_topic.text = "#${result.topicInfo!!.name}"
            tv_topic.visible()
        }
    }

    private fun showCircleInfo(result: DiscoverDetailB) {
        // Tapping the card goes straight to joinCircle, without the confirm dialog.
        cl_circle_info.setOnClickListener {
            joinCircle(result.isExpire, result.gid)
        }
        iv_circle_cover.loadUrlByCircle(result.headerUrl)
        iv_circle_name.text = result.groupName
        // Reads like "Alice · 12成员": creator name, then member count.
        tv_circle_info.text = "${result.groupCreateUserName} · ${result.memberCnt}成员"
    }


    /**
     * Normal post: the author comes from photoUrl and nickname; when readCnt is present the time
     * line has the read count appended, e.g. "<formatted time> · 35已读".
     */
    private fun normalPost(result: DiscoverDetailB) {
        iv_avatar.loadUrlByCircle(result.photoUrl, R.drawable.me_bg_avatar)
        tv_name.text = result.nickname
        tv_time.text = if (result.readCnt != null) {
            "${result.time.second2AllFormat()} · ${result.readCnt}已读"
        } else {
            "${result.time.second2AllFormat()}"
        }

        // Views used only by question posts are hidden.
        tv_ask_tip.gone()
        cl_answer_area.gone()

        // Visibility follows whether the content is empty, but the text is still set from the
        // HTML-parsed content.
        if (result.content.isEmpty()) {
            tv_content.gone()
        } else {
            tv_content.visible()
        }
        tv_content.linkByUrlWithSpan(result.content.fromHtmlPro())
        showImages(result)
        showFiles(result)
        tv_like.text = result.likeCnt.toString()
        tv_comment.text = result.replyCnt.toString()
    }


    /**
     * Question post: the header shows the person being asked (replyPhotoUrl, replyNickname), not
     * the asker.
     */
    private fun answerPost(result: DiscoverDetailB) {
        iv_avatar.loadUrlByCircle(result.replyPhotoUrl, R.drawable.me_bg_avatar)
        tv_name.text = result.replyNickname
        tv_time.text = if (result.readCnt != null) {
            "${result.time.second2AllFormat()} · ${result.readCnt}已读"
        } else {
            "${result.time.second2AllFormat()}"
        }
        // replyStatus 0 shows the "asker 向 answerer 提问" tip; any other value shows the answer area
        // with the asker's question.
        if (result.replyStatus == 0) {
            /**
             *      2.当replyStatus == 0 时
             *         显示 "ask_tip" + "发帖人 向 被提问人 提问"  tv_ask_tip
             */
            tv_ask_tip.visible()
            tv_ask_tip.text = "${result.nickname} 向 ${result.replyNickname} 提问"
        } else {
            /**
             *      1.replyStatus=1 被提问者已经回复
             *        显示 "ask_tip" + "[标签] 提问人昵称：提问内容"， tv_ask_content
             *        显示被提问者回复，tv_content
             */
            cl_answer_area.visible()
            // The asker's name is joined to the question text, then parsed as HTML and linkified
            // together.
            val askHint = "${result.nickname} 提问：${result.content}"
            tv_ask_content.linkByUrlWithSpan(askHint.fromHtmlPro())
        }

        tv_content.visible()
        // The body here is the reply, not the question; when the reply is empty the body is
        // hidden.
        if (result.replyContent.isEmpty()) {
            tv_content.gone()
        } else {
            tv_content.visible()
        }
        tv_content.linkByUrlWithSpan(result.replyContent.fromHtmlPro())
        showImages(result)
        showFiles(result)
        tv_like.text = result.likeCnt.toString()
        tv_comment.text = result.replyCnt.toString()
    }

    /**
     * Article post: the title is always shown. An open post (isOpen == 1) renders its content in
     * the web view; otherwise the raw content goes into tv_content as plain text.
     */
    private fun articlePost(result: DiscoverDetailB) {
        iv_avatar.loadUrlByCircle(result.photoUrl, R.drawable.me_bg_avatar)
        tv_name.text = result.nickname
        tv_time.text = if (result.readCnt != null) {
            "${result.time.second2AllFormat()} · ${result.readCnt}已读"
        } else {
            "${result.time.second2AllFormat()}"
        }

        tv_title.visible()
        tv_title.text = result.title

        if (result.isOpen == 1) {
            //有内容
            tv_content.gone()
            webview.visible()
            webview.initWebView()
            // The page only renders once it has finished loading, so the content and font size are
            // pushed in onPageFinished rather than passed with loadUrl.
            webview.setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    displayActionHelper?.apply {
                        // The three sizes are passed to getCurrentFontSize, which picks the size
                        // used for rendering.
                        renderHtml(result.content, getCurrentFontSize(20f, 18f, 16f))
                    }
                }

                // Every navigation inside the page is handed to AppLinkHelper; returning true
                // stops the web view from leaving the render page.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    AppLinkHelper.instance.receiveAppLink(this@DiscoverDetailActivity, url)
                    return true
                }
            })
            // Page scripts reach AndroidNativeProxy under the name "RRJSBridge"; its only method
            // is previewImage.
            webview.addJavascriptInterface(AndroidNativeProxy(), "RRJSBridge")
            webview.loadUrl("https://m.render-host.example/hybrid/render.html")
            displayActionHelper = ArticleDisplayActionHelper(webview)
        } else {
            //无内容，自己组装
            tv_content.text = result.content
        }

    }

    /**
     * 显示图片
     */
    private fun showImages(item: DiscoverDetailB) {

        // One image uses the single ImageView; two or more use the grid.
        if (item.smallPicInfoList.size > 0) {
            cl_picture.visible()
            when (item.smallPicInfoList.size) {
                1 -> {
                    iv_picture.setImageDrawable(null)
                    vml_picure.gone()
                    iv_picture.visible()
                    tv_tag_long_image.gone()
                    // A closed post covers the image with an overlay and a lock icon.
                    if (item.isOpen == 1) {
                        view_image_cover.gone()
                        iv_lock.gone()
                    } else {
                        view_image_cover.visible()
                        iv_lock.visible()
                    }

                    // The first element must be a PostItemB.ImageUrl, or this cast throws
                    // ClassCastException.
                    val picInfo = item.smallPicInfoList.get(0) as PostItemB.ImageUrl

                    // The load callback reports whether the image proved to be long; the
                    // long-image tag is shown if so, or if the server flag isLongPic == 1.
                    iv_picture.loadAutoUrl(picInfo.url, picInfo.width, picInfo.height) { isLongImage ->
                        // 长图 或者设置标记为长图
                        if (isLongImage || picInfo.isLongPic == 1) {
                            tv_tag_long_image.visible()
                        }
                    }
                    // An open post previews the big images starting at index 0; a closed one asks
                    // the user to join.
                    iv_picture.setOnClickListener {
                        if (item.isOpen == 1) {
                            UIHelper.gotoImagePreviewActivityWithSmall(
                                this,
                                item.bigPicList,
                                item.smallPicList!!,
                                0
                            )
                        } else {
                            showJoinDialog(item.isExpire, item.gid)
                        }
                    }

                }
                else -> {
                    iv_picture.gone()
                    vml_picure.visible()

                    // Grid items are locked exactly when the post is closed.
                    imageAdapterV2.shouldLockImage = item.isOpen == 0

                    if (item.smallPicInfoList.size == 4) {
                        // The width covers two of three columns plus one gap. With a 1080 px
                        // screen at density 3: (1080 − 126) * 2 / 3 + 18 = 636 + 18 = 654 px.
                        vml_picure.setWidth((getScreenWidth(context) - dip2px(context, 42f)) * 2 / 3 + dip2px(context, 6f))
                        vml_picure.setItemDecoration(ImaegGridDecoration(2, dip2px(context, 6f), false))
                        vml_picure.setLayoutManager(com.welmeto.app.view.widget.layout.GridLayoutManager(2))
                    } else {
                        // Other counts use the full width and three columns.
                        vml_picure.setViewLayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        vml_picure.setItemDecoration(ImaegGridDecoration(3, dip2px(context, 6f), false))
                        vml_picure.setLayoutManager(com.welmeto.app.view.widget.layout.GridLayoutManager(3))
                    }

                }
            }
        } else {
            cl_picture.gone()
        }

        // Data and click handler are set for every count, including zero; the lambda's index i
        // becomes the preview's start position.
        imageAdapterV2.setDataToAdapter(item.smallPicInfoList)
        imageAdapterV2.onCLickListener = { view, i ->
            Logger.e("测试点击2")
            if (item.isOpen == 1) {
                UIHelper.gotoImagePreviewActivityWithSmall(
                    this,
                    item.bigPicList,
                    item.smallPicList!!,
                    i
                )
            } else {
                showJoinDialog(item.isExpire, item.gid)
            }
        }
    }


    /**
     * 显示文件
     */
    private fun showFiles(item: DiscoverDetailB) {

        // Attachments show only when attachStatus is 1; tapping any file opens the join dialog.
        if (item.attachStatus == 1) {
            recyclerView_pdf.visible()
            fileAdapter.setPostData(item.photoUrl, item.groupName, item.gid, item.cid)
            fileAdapter.setDataToAdapter(item.attachInfoList)
            fileAdapter.setOnItemClick { _, _ ->
                showJoinDialog(item.isExpire, item.gid)
            }
        } else {
            recyclerView_pdf.gone()
        }
    }


    /**
     * Only the positive button acts, by calling joinCircle; cancel just closes the dialog.
     */
    private fun showJoinDialog(isExpire: Int, gid: Int) {
        val tipDialog = TwoBtnDialog()
        tipDialog.transmit("提示", "圈子成员可以查看全部内容和参与互动")
        tipDialog.negativeBtn("取消")
        tipDialog.positiveBtn("确定")
        tipDialog.setOnDialogButtonListener(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                joinCircle(isExpire, gid)
            }
        })
        tipDialog.show(context)
    }


    /**
     * 加入圈子入口
     */
    fun joinCircle(isExpire: Int, gid: Int) {
        // 3 opens the join screen for a result, 0 and 1 open the circle detail, and 2 opens
        // renewal for a result; any other value does nothing.
        when (isExpire) {
            3 -> {
                //没加入
                UIHelper.gotoJoinCircleActivityForResult(this, gid)
            }
            // context!! throws if context is null.
            1, 0 -> {
                //已加入，点击进入
                UIHelper.gotoCircleDetailActivity(context!!, gid)
            }
            2 -> {
                //已过期
                UIHelper.gotoRenewCircleActivity(this, gid)
            }

        }
    }

    /**
     * Only a successful join or renew result ends this screen. The caller gets back its position
     * so it can update that row; with position -1 the screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == Const.INTENT_TO_JOIN_CIRCLE
                        || requestCode == Const.INTENT_TO_RENEW_CIRCLE)
                && resultCode == Activity.RESULT_OK) {
            if (position != -1) {
                val date = Intent()
                date.putExtra("position", position)
                setResult(Activity.RESULT_OK, date)
                finish()
            }
        }
    }


    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setBackground(R.color.white)
                .setTitle("详情")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
                .setOnDoubleClickListener {
                    // Double-tapping the toolbar scrolls the content back to the top.
                    scrollView.smoothScrollTo(0, 0)
                }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is released after super.onDestroy; the safe call allows it to be null.
        webview?.destroyWebView()
    }

    inner class AndroidNativeProxy {

        @JavascriptInterface
        fun previewImage(imageJson: String) {
            val jp = JsonParser() // 初始化解析json格式的对象
            val je = jp.parse(imageJson)
            val jsonObj = je.asJsonObject
            val index = jsonObj["index"].asInt
            val urlArray = jsonObj.getAsJsonArray("urls")

            // The JSON strings are copied into a java.util.ArrayList before being passed to the
            // preview screen.
            val urls = ArrayList<String>(urlArray.map { it.asString })

            UIHelper.gotoImagePreviewActivity(this@DiscoverDetailActivity, urls, index)
        }


    }

}
