/*
 * A bottom-up reply dialog that edits a text draft and a strip of attached pictures. Callers first
 * set the text and pictures with transmitDraft or transmitOriginData; onCreateDialog then builds
 * the ViewHolder, which reads draft and picList once. Each picture picked on the device comes back
 * through onActivityResult and is uploaded. Each successful upload joins picList and gets a
 * thumbnail. Sending passes the text and picList's uploaded URLs to onActionSendListener, and
 * every dismissal reports the current draft to onDialogDismissWithDraftListener.
 */
package com.welmeto.app.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.content
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.setSelectionEnd
import com.pelvovel.universalib.ktx.showKeyBoard
import com.pelvovel.universalib.ktx.textStr
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.utils.UploadHelper

class AnswerDialog : BottomUpDialog() {
    override fun getTagName() = "answerDialog"
    private var viewHolder: ViewHolder? = null

    private lateinit var et_comment: EditText
    private lateinit var btn_send: PrimaryButtonView
    private lateinit var iv_picture: ImageView
    private lateinit var ll_image: LinearLayout
    private lateinit var sv_image: HorizontalScrollView

    var onActionSendListener: ((String, ArrayList<String>) -> Unit)? = null
    var onDialogDismissWithDraftListener: ((String) -> Unit)? = null

    /**
     * Kept equal to the text box by the TextWatcher, so onDismiss reports what the user last
     * typed.
     */
    var draft: String = ""
    private val picList: ArrayList<PicBean> = arrayListOf()
    /**
     * Stays -1 until transmitOriginData copies the item's cid.
     */
    private var cid: Int = -1

    /**
     * Only takes effect if called before the dialog is created, because ViewHolder reads draft
     * only once.
     */
    fun transmitDraft(draft: String): AnswerDialog {
        this.draft = draft
        return this
    }

    /**
     * Replaces the draft with the item's reply and appends its pictures, so calling it twice lists
     * the same pictures twice.
     */
    fun transmitOriginData(item: OriginReplyDataB): AnswerDialog {
        cid = item.cid
        draft = item.reply
        val picList = item.picList
        if (!picList.isNullOrEmpty()) {
            this.picList.addAll(picList.map {
                // the picture url is the part before the first "-" after the last "."
                val pointIndex = it.lastIndexOf(".")
                // For "p/x.jpg-s", pointIndex is 3 and dashIndex is 7, so picUrl is "p/x.jpg" and
                // showPicUrl stays the full string.
                val dashIndex = it.indexOf("-", pointIndex, false)
                val picUrl = it.substring(0, dashIndex)
                PicBean(picUrl = picUrl, showPicUrl = it)
            })
        }
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val build = AlertDialog.Builder(activity)
        isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_answer, null)
        viewHolder = ViewHolder(view)
        build.setView(view)

        return build.show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        onDialogDismissWithDraftListener?.invoke(draft)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result with request code 66 is handled, and its "outputList" extra is read as
        // a list of local file paths.
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            val filePathList =
                (data?.getSerializableExtra("outputList") as ArrayList<String>)
                    .map {
                        PicBean(localPic = it)
                    }
            uploadImage(filePathList)
        }
    }

    /**
     * Each picture is added and shown as soon as its own upload succeeds, so thumbnails appear one
     * at a time in order of completion.
     */
    private fun uploadImage(filePathList: List<PicBean>) {
        val helper = UploadHelper(context!!)
        helper.uploadPrivateImage(filePathList.map { it.localPic }, object :
            UploadHelper.UploadListener {
            override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
                // Matches the uploaded file back to its PicBean by local path; both URL fields
                // take the returned url, and localPic stays set.
                filePathList.find { it.localPic == filePath }?.let {
                    it.picUrl = url
                    it.showPicUrl = url
                    picList.add(it)
                    onAddImage(arrayListOf(it))
                }
            }
        })
    }

    inner class ViewHolder(view: View) : BaseRecyclerViewHolder(view) {

        init {
            et_comment = view.findViewById(R.id.et_comment)
            btn_send = view.findViewById(R.id.btn_send)
            iv_picture = view.findViewById(R.id.iv_picture)
            ll_image = view.findViewById(R.id.ll_image)
            sv_image = view.findViewById(R.id.sv_image)

            Handler().postDelayed({ et_comment.showKeyBoard() }, 500)
            // The text is set before the watcher is attached, so restoring the text does not
            // trigger the watcher.
            et_comment.setText(draft)
            et_comment.setSelectionEnd()
            et_comment.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    draft = et_comment.textStr
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    Unit
            })

            btn_send.addGuard(et_comment)
            btn_send.setOnClickListener {
                // The dialog is dismissed before sendComment runs, so it closes even when
                // sendComment refuses empty text.
                dismiss()
                sendComment(view)
            }

            // Pictures restored by transmitOriginData have no localPic, so their thumbnails load
            // from showPicUrl.
            if (picList.isNotEmpty()) onAddImage(picList)

            iv_picture.setOnClickListener {
                val dialog = PickPictureTypeDialog().show(view.context) as PickPictureTypeDialog
                dialog.onImagePickClickListener = object :
                    PickPictureTypeDialog.OnImagePickClickListener {
                    override fun takePhoto() {
                        ImagePicker.getInstance().takePhoto(view.context as Activity)
                    }

                    override fun picImage() {
                        // Limits a gallery pick to the free places left in a 30-picture strip;
                        // taking a photo has no such limit.
                        val maxImageCount = 30 - ll_image.childCount
                        ImagePicker.getInstance().pickImage(view.context as Activity, maxImageCount)
                    }
                }
            }
        }
    }


    internal fun sendComment(view: View) {
        val content = et_comment.content
        // Empty text sends nothing and shows the field's hint as a failure toast.
        if (TextUtils.isEmpty(content)) {
            view.toastFail(view.context, et_comment.hint)
            return
        }

        // Sends the picUrl of every entry in picList, in the order the entries were added.
        onActionSendListener?.invoke(content, picList.map { it.picUrl } as ArrayList<String>)
    }

    /**
     * Each thumbnail keeps its PicBean as its tag, so onDeleteImage can find the entry to remove.
     */
    private fun onAddImage(urlList: ArrayList<PicBean>) {
        if (urlList.isEmpty()) return
        sv_image.visible()

        for (pic in urlList) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_answer_image, ll_image, false)
            view.tag = pic
            view.findViewById<ImageView>(R.id.iv_image).apply {
                // A local file is shown when there is one; otherwise showPicUrl is shown.
                loadUrlByRound(if (pic.localPic.isNotEmpty()) pic.localPic else pic.showPicUrl, 2)
            }
            view.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                onDeleteImage(view)
            }
            ll_image.addView(view)
        }
    }

    internal fun onDeleteImage(view: View) {
        (view.tag as? PicBean)?.let {
            // PicBean is a data class, so remove drops the first entry whose three fields are
            // equal to this one.
            picList.remove(it)
        }
        ll_image.removeView(view)
        // The scroll strip is hidden once its last thumbnail is removed.
        if (ll_image.childCount == 0) sv_image.gone()
    }


    /**
     * localPic is set only for pictures picked on the device, picUrl is the value that is sent,
     * and showPicUrl is displayed when there is no local file.
     */
    data class PicBean(
        var localPic: String = "",
        var picUrl: String = "",
        var showPicUrl: String = ""
    )
}
