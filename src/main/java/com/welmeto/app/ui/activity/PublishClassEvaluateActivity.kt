/*
 * Lets the user write a review for a book and submit it. The book's basic info either arrives
 * serialized in the intent or is fetched by bookId. Only once the info is there does initView fill
 * the cover, title and author and wire the real publish action. The publish button is enabled only
 * while the input is non-empty. Submitting posts bookId and the text, then shows a toast and
 * closes on success.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.EditText
import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_publish_class_evaluate.*

/**
评价输入
 */
class PublishClassEvaluateActivity: BaseViewActivity() {

    // Stays empty when the intent carries no bookId, and publishCom sends it as it is.
    private var bookId : String = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        bookId = intent.getStringExtra("bookId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        // When present, the extra must be a BookBasicInfoB for the cast below. Without it, the
        // info is loaded over the network.
        var bookBasicInfo = intent.getSerializableExtra("bookBasicInfo")
        if (bookBasicInfo == null) {
            getBookBasicInfo(intent.getStringExtra("bookId") ?: "")
        } else {
            initView(bookBasicInfo as BookBasicInfoB)
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("阅读评价")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

        // Does nothing until initView replaces it. The button is also disabled here, so nothing
        // can be submitted before the book info is shown.
        tv_publish.setOnClickListener {
        }

        tv_publish.isEnabled = false
    }

    private fun initView(bookBasicInfo: BookBasicInfoB) {
        bookBasicInfo.let {
            iv_cover.loadUrlByRound(it.cover, 4)
            tv_title.text = it.title
            tv_author.text = it.author

            findViewById<EditText>(R.id.edt_content).addTextChangedListener(object : MyTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The enabled state tracks whether the text is empty: 12 characters show
                    // "12/100" and enable the button, and clearing the text to 0 disables it. The
                    // 100 is only displayed here, not enforced.
                    var size = s?.length
                    tv_publish.isEnabled = (size ?: 0) != 0

                    tv_text_limit.text = "$size/100"
                }
            })

            tv_publish.setOnClickListener {
                publishCom()
            }
        }
    }

    private fun publishCom() {
        var requestBody = RequestBodyHelper()
            .addRaw("bookId", bookId)
            .addRaw("content", edt_content.getTextStr())
            .builder()

        RepositoryFactory.remote().discover().publishBookCom(requestBody)
            .subscribe(object : OnRequestObserver<BaseB>(this@PublishClassEvaluateActivity) {
                override fun onSucceed(result: BaseB?): Boolean {
                    // The message says the review awaits approval, and the screen closes right
                    // after it.
                    toastSuccess(this@PublishClassEvaluateActivity, "评价提交成功，请等待审核")
                    finish()
                    return true
                }
            })
    }

    private fun getBookBasicInfo(bookId: String) {
        RepositoryFactory.remote().discover().getClassBasicInfo(bookId)
            .subscribe(object : OnRequestObserver<BookBasicInfoB>(this) {
                override fun onSucceed(result: BookBasicInfoB?): Boolean {
                    // The result is force-unwrapped, so a successful response must carry the book
                    // info.
                    initView(result!!)
                    return true
                }

            })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_publish_class_evaluate
    }
}
