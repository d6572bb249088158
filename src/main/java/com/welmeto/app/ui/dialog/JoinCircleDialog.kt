/*
 * A bottom-up dialog for joining a circle. It reads the circle info, the fee tips and an apply
 * flag from its arguments, then fills in the header image, the name, the price, the join button
 * label and a rich-text hint. When an application is required, it also shows an audit section with
 * a text box and an image slot. Tapping join passes the button, the typed reason, the uploaded
 * image URL and the fee text to joinCircleListener; if no listener is set, nothing happens. A
 * picked image returns through onActivityResult, is stored in localPic and uploaded, and the
 * upload callback fills remotePic.
 */
package com.welmeto.app.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.FeeTipsB
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.UploadHelper
import com.welmeto.app.view.dialog.PickPictureTypeDialog

class JoinCircleDialog : BottomUpDialog() {

    companion object {
        /**
         * The three values go into the arguments bundle under "needApply", "circleInfo" and
         * "tips". initContentView and submitJoin read them back by the same keys, so a key renamed
         * here must be renamed there too.
         */
        fun newInstance(circleInfo: JoinCircleInfoB, tips: FeeTipsB, needApply: Boolean): JoinCircleDialog {
            val dialog = JoinCircleDialog()
            val bundle = Bundle()
            bundle.putBoolean("needApply", needApply)
            bundle.putSerializable("circleInfo", circleInfo)
            bundle.putSerializable("tips", tips)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getTagName() = "joinCircleDialog"


    /**
     * The arguments are the join button, the application text, the remote image URL and
     * getFeeText(false). The middle two are null when no application is needed. remotePic is still
     * empty if no upload has succeeded yet.
     */
    var joinCircleListener: ((PrimaryButtonView, String?, String?, String?) -> Unit)? = null

    /**
     * The content view is inflated and wired before the builder shows it, so the dialog returned
     * from build.show() is already displayed with all of its listeners in place.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val build = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_join_circle, null)
        initContentView(contentView)
        build.setView(contentView)
        return build.show()
    }

    private var picImageView: ImageView? = null
    /**
     * This is the path of the chosen file. Empty means nothing has been picked yet, and the image
     * click handler uses that to choose between picking and previewing.
     */
    internal var localPic = ""
    /**
     * This is set only by a successful upload and stays empty until then; submitJoin passes it on
     * as it is.
     */
    private var remotePic = ""

    private fun initContentView(contentView: View) {

        picImageView = contentView.findViewById(R.id.iv_image)
        val bundle = arguments!!
        val join: JoinCircleInfoB = bundle.getSerializable("circleInfo") as JoinCircleInfoB
        contentView.findViewById<ImageView>(R.id.iv_circle_image)
            .loadUrlByRound(join.headerUrl, 10)
        val feeText = join.getFeeText()
        contentView.findViewById<TextView>(R.id.tv_circle_name).text = join.name

        // The price text depends on fee.toInt(). A fee of zero shows the free label with no icon.
        // Any other fee shows the red pay icon on the left and getFeeText(false).
        if (join.fee.toInt() == 0) {
            contentView.findViewById<TextView>(R.id.tv_circle_price).text = "免费"
        } else {
            val picture = contentView.resources.getDrawable(R.drawable.ic_pay_icon_red)
            contentView.findViewById<TextView>(R.id.tv_circle_price)
                .setCompoundDrawablesWithIntrinsicBounds(picture, null, null, null)
            contentView.findViewById<TextView>(R.id.tv_circle_price).text =
                "${join.getFeeText(false)}"
        }
        // This test uses the default getFeeText() result rather than the fee number above. Only
        // when that result equals the free label are the button's drawables cleared and its text
        // set from needApply; otherwise the label from the layout is kept.
        if (feeText == "免费") {
            contentView.findViewById<PrimaryButtonView>(R.id.tv_join).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            contentView.findViewById<PrimaryButtonView>(R.id.tv_join).text =
                if (bundle.getBoolean("needApply", false)) "申请加入" else "加入圈子"
        }

        if (bundle.getBoolean("needApply")) {
            initAuditView(contentView)
        }
        val tips: FeeTipsB = bundle.getSerializable("tips") as FeeTipsB
        changeFeeTips(contentView, tips)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<PrimaryButtonView>(R.id.tv_join).setOnClickListener {
            submitJoin(contentView)
        }


    }

    private fun submitJoin(contentView: View) {
        val bundle: Bundle = arguments!!
        val join: JoinCircleInfoB = bundle.getSerializable("circleInfo") as JoinCircleInfoB
        val feeText = join.getFeeText(false)
        // With needApply set, an empty reason shows a toast and returns without calling the
        // listener, so the application text is never passed on empty.
        if (bundle.getBoolean("needApply")) {
            val tx = contentView.findViewById<EditText>(R.id.edt_join_circle_audit).text.toString()
            if (tx.isEmpty()) {
                toast(contentView.context, "请填写入圈申请")
                return
            }
            this.joinCircleListener?.invoke(contentView.findViewById<PrimaryButtonView>(R.id.tv_join),tx,
                remotePic,feeText)
        } else {
            this.joinCircleListener?.invoke(contentView.findViewById<PrimaryButtonView>(R.id.tv_join),null,null,feeText)
        }
    }

    private fun initAuditView(contentView: View) {
        contentView.showAllViews(
            contentView.findViewById<TextView>(R.id.tv_join_circle_audit),
            contentView.findViewById<ConstraintLayout>(R.id.cl_join_circle_audit)
        )
        contentView.findViewById<EditText>(R.id.edt_join_circle_audit)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // The counter shows 40 minus the current length; for example, 12 typed
                    // characters show 28.
                    contentView.findViewById<TextView>(R.id.tv_text_limit).text =
                        (40 - contentView.findViewById<EditText>(R.id.edt_join_circle_audit).text.length).toString()
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

            })
        contentView.findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            // With no picture chosen, a PickPictureTypeDialog offers the camera or the gallery
            // through ImagePicker. With a picture chosen, the tap opens a preview of localPic
            // instead. Both paths cast the context to Activity, so the dialog's context must be an
            // Activity.
            if (localPic.isEmpty()) {
                (PickPictureTypeDialog().show(contentView.context) as PickPictureTypeDialog).onImagePickClickListener = object :
                    PickPictureTypeDialog.OnImagePickClickListener {
                    override fun takePhoto() {
                        ImagePicker.getInstance().takePhoto(contentView.context as Activity)
                    }

                    override fun picImage() {
                        ImagePicker.getInstance().pickImage(contentView.context as Activity, 1)
                    }

                }
            } else {
                UIHelper.gotoImagePreviewActivity(contentView.context as Activity, arrayListOf(localPic))
            }
        }
    }

    /**
     * Each string in tips.list becomes one line, with newlines between lines and none after the
     * last; for example, ["a","b"] gives "a\nb". Within a line, only the first occurrence of each
     * color phrase is painted red, and only the first occurrence of each link content becomes a
     * click span. A null list leaves the hint empty.
     */
    fun changeFeeTips(view: View, tips: FeeTipsB) {
        val ss = SpannableStringBuilder()
        tips.list?.forEachIndexed { index, s ->
            val sp = SpannableStringBuilder(s)
            tips.color?.forEach {
                val i = s.indexOf(it)
                if (i != -1) {
                    sp.setSpan(
                        ForegroundColorSpan(0xFFFA3232.toInt()),
                        i,
                        i + it.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            tips.link?.forEach {
                // A link entry with null content throws here, because of the !! on it.
                val i = s.indexOf(it.content!!)
                if (i != -1) {
                    val clickSpan = object :
                        BaseClickSpan(ContextCompat.getColor(context!!, R.color.color576B95)) {
                        override fun onClick(widget: View) {
                            // The click opens the web view with the link's address and its
                            // content, falling back to empty strings when either is null.
                            UIHelper.gotoWebViewActivity(context!!, it.link ?: "", it.content ?: "")
                        }
                    }
                    sp.setSpan(clickSpan, i, i + it.content!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

            }
            ss.append(sp)
            if (index != tips.list!!.size - 1) ss.append("\n")
        }
        view.findViewById<TextView>(R.id.tv_hint).text = ss
        // LinkMovementMethod is needed for the click spans to receive taps. The transparent
        // highlight keeps a colored block from appearing behind the link while it is pressed.
        view.findViewById<TextView>(R.id.tv_hint).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.tv_hint).highlightColor =
            ContextCompat.getColor(context!!, android.R.color.transparent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 66 is handled here. The first entry of "outputList"
        // becomes localPic and is uploaded at once. If the extra is missing, the cast to a
        // non-null list throws.
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            val list = data?.getSerializableExtra("outputList") as ArrayList<String>
            localPic = list[0]
            uploadImage(localPic)
        }
    }

    fun uploadImage(filePath: String) {
        // The single path is uploaded as a private image, and only the success callback is
        // overridden. On success, remotePic takes the returned url, and the image view loads the
        // local file rather than that url.
        UploadHelper(context!!).uploadPrivateImage(
            arrayListOf(filePath),
            object : UploadHelper.UploadListener {
                override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                    remotePic = url
                    picImageView?.loadUrl(localPic)
                }

            })

    }


}
