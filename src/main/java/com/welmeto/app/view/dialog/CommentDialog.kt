/*
 * A bottom-up dialog where the user writes a comment or reply, optionally attaches one uploaded
 * image, and posts it. Callers configure it through constructRequest and transmitDraft before it
 * is shown, because the ViewHolder init reads the draft when the view is created. A text watcher
 * keeps draft.content in step with the input, and the picture flow fills both commentRequest and
 * draft. A successful send stores the returned id in comId, clears the draft and dismisses, and
 * every dismissal hands the draft back with cid and comId.
 */
package com.welmeto.app.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.library.ImagePicker
import com.pelvovel.repository.bean.request.CommentRequestB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.content
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideKeyBoard
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.setSelectionEnd
import com.pelvovel.universalib.ktx.showKeyBoard
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.bean.CommentDraftB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ui.dialog.CommentSupportDialog
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.UploadHelper
import io.reactivex.disposables.Disposable

class CommentDialog : BottomUpDialog() {

  override fun getTagName(): String {
    return "comment"
  }

  private lateinit var viewHolder: ViewHolder
  private val commentRequest = CommentRequestB()
  private var comUser: String? = null
  /**
   * Stays -1 unless constructRequest sets it; it is only passed back unchanged to
   * onCommentFinishListener.
   */
  private var position = -1

  var onCommentFinishListener: ((Int, CommentRequestB) -> Unit)? = null
  /**
   * Receives cid, comId and the current draft on every dismissal, whether or not a comment was
   * sent.
   */
  var onDialogDismissWithDraftListener: ((Int, Int, CommentDraftB) -> Unit)? = null

  /**
   * 将要发送给的info传递进来
   */
  fun constructRequest(gid: Int, cid: Int, position: Int, comId: Int = 0, comUser: String?)
      : CommentDialog {
    // Returns this so calls can be chained; comId defaults to 0 when not replying to an existing
    // comment.
    this.position = position
    this.commentRequest.gid = gid
    this.commentRequest.cid = cid
    this.commentRequest.comId = comId
    this.comUser = comUser
    return this
  }

  /**
   * The ViewHolder init writes typed text into this object, so the instance given to transmitDraft
   * is the same one returned on dismiss.
   */
  internal var draft = CommentDraftB()

  fun transmitDraft(draft: CommentDraftB): CommentDialog {
    this.draft = draft
    return this
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.dialog_comment, container)
    viewHolder = ViewHolder(view)
    return view
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): CommentSupportDialog {
    // The non-null assertion throws if the fragment is not attached to an activity.
    return CommentSupportDialog(activity!!, theme)
  }

  override fun dismiss() {
    // The keyboard is hidden while the dialog's EditText still exists, before super.dismiss tears
    // the dialog down.
    dialog?.findViewById<EditText>(R.id.et_comment)?.hideKeyBoard()
    super.dismiss()
  }

  /**
   * cid must have been set by constructRequest, or the non-null assertion below throws.
   */
  override fun onDismiss(dialog: DialogInterface) {
    // 将当前Dialog的草稿内容返回
    onDialogDismissWithDraftListener?.invoke(commentRequest.cid!!, commentRequest.comId, draft)
    super.onDismiss(dialog)
  }

  private val combineDisposable = CombineDisposable()

  internal fun sendComment(view: View, primaryBtn: PrimaryButtonView) {
    val content = view.findViewById<EditText>(R.id.et_comment).content
    if (TextUtils.isEmpty(content)) {
      view.toastFail(view.context, getString(R.string.dialog_comment_cannot_be_empty))
      return
    }
    // onStart registers the request under the same "sendComment" key, so a tap while that request
    // is tracked returns here without sending again.
    if (combineDisposable.isDisposable("sendComment").not()) {
      return
    }

    commentRequest.content = content
    // The JSON includes picUrl and localPicUrl, which are set either by a finished upload or by
    // the draft restore in the ViewHolder.
    val body = RequestBodyHelper().builder(commentRequest.toJson())
    RepositoryFactory.remote().post().comment(body)
        .subscribe(object : OnRequestObserver<String>(primaryBtn) {
          override fun onStart(d: Disposable) {
            combineDisposable.addDisposable("sendComment", d)
          }

          override fun onSucceed(result: String?): Boolean {
            // The server result is parsed as the new comment id, so the listener here and
            // onDismiss later both see that id instead of the original comId.
            commentRequest.comId = result!!.toInt()
            // With requestPicUrl emptied, the image-restore branch in the ViewHolder is skipped
            // when this draft is shown again.
            draft.content = ""
            draft.requestPicUrl = ""
            onCommentFinishListener?.invoke(position, commentRequest)

            toastSuccess(view.context, getString(R.string.dialog_comment_success))
            dismiss()
            return super.onSucceed(result)
          }

          override fun onFailure(message: String?, code: String): Boolean {
            // The localized failure text is prefixed to the server message before the base
            // observer handles it.
            return super.onFailure(getString(R.string.dialog_comment_fail) + " " + message, code)
          }
        })
  }

  /**
   * Device path of the picked image, used for the thumbnail and the preview; the server URLs live
   * in commentRequest.
   */
  private var localPic = ""

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only an OK result with request code 66 counts as a picked image, and only the first path in
    // outputList is used.
    if (resultCode == Activity.RESULT_OK && requestCode == 66) {
      val outputList = data?.getSerializableExtra("outputList") as ArrayList<String>
      localPic = outputList[0]
      uploadImage(localPic)
    } else if (resultCode == Const.RESULT_DELETE_IMAGE
        && requestCode == Const.INTENT_TO_PREVIEW_IMAGE) {
      // Reached when the preview screen reports that the user deleted the image.
      deleteImage()
    }
  }

  private fun deleteImage() {
    commentRequest.picUrl = ""
    commentRequest.localPicUrl = ""

    val view = viewHolder.itemView.findViewById<ImageView>(R.id.iv_comment)
    view.gone()
  }

  /**
   * Does nothing when the fragment has no context; only the success callback is handled, and the
   * thumbnail loads from the local path rather than the returned URL.
   */
  fun uploadImage(filePath: String) {
    context?.let {
      UploadHelper(it).uploadPrivateImage(
          arrayListOf(filePath), object : UploadHelper.UploadListener {
        override fun singleUploadSuccess(url: String, showUrl: String, filePath: String) {
          commentRequest.picUrl = url
          commentRequest.localPicUrl = showUrl

          val view = viewHolder.itemView.findViewById<ImageView>(R.id.iv_comment)
          view.visible()
          view.loadUrl(localPic)

          draft.localPicPath = localPic
          draft.requestLocalPicUrl = showUrl
          draft.requestPicUrl = url
        }
      })
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposes any still-tracked send request so its callbacks do not reach a destroyed dialog.
    combineDisposable.dispose()
  }

  /**
   * Runs once per onCreateView, after constructRequest and transmitDraft, wiring the input,
   * picture, preview and send views.
   */
  inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    init {
      // 显示剩余可输入的文字个数
      val showNumbers: (String) -> Unit = {
        val maxNumbers = 500
        if (it.length > maxNumbers) {
          // Example: pasting 510 characters truncates to 500 and sets the text, which fires the
          // watcher again with 500 characters; the else branch then sets the counter to 500 minus
          // 500, which is 0.
          draft.content = it.substring(0, maxNumbers)
          itemView.findViewById<EditText>(R.id.et_comment).setText(draft.content)
          itemView.findViewById<TextView>(R.id.tv_numbers).text = 0.toString()
          // 游标回到最后输入的位置
          itemView.findViewById<EditText>(R.id.et_comment).setSelectionEnd()
        } else {
          draft.content = it
          // Example: 120 characters leave a counter of 380.
          itemView.findViewById<TextView>(R.id.tv_numbers).text = (maxNumbers - it.length).toString()
        }
      }

      Handler().postDelayed({
        // Opens the keyboard 500 ms after the view holder is built.
        itemView.findViewById<EditText>(R.id.et_comment).showKeyBoard()
      }, 500L)

      // 尝试获取之前保存的草稿
      showNumbers(draft.content)
      // The watcher is added only further down, so this setText does not call showNumbers a second
      // time.
      itemView.findViewById<EditText>(R.id.et_comment).setText(draft.content)
      itemView.findViewById<EditText>(R.id.et_comment).setSelectionEnd()

      // An image is restored only when the draft holds an uploaded URL; a local path alone is
      // ignored.
      if (draft.requestPicUrl != "") {
        localPic = draft.localPicPath
        commentRequest.picUrl = draft.requestPicUrl
        commentRequest.localPicUrl = draft.requestLocalPicUrl

        val view = itemView.findViewById<ImageView>(R.id.iv_comment)
        view.visible()
        view.loadUrl(localPic)
      }

      itemView.findViewById<EditText>(R.id.et_comment)
          .addTextChangedListener(object : MyTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
              showNumbers(s.toString())
            }
          })

      itemView.findViewById<ImageView>(R.id.iv_picture).setOnClickListener {
        (PickPictureTypeDialog().show(
            mActivity!!
        ) as PickPictureTypeDialog).onImagePickClickListener = object : PickPictureTypeDialog.OnImagePickClickListener {
          override fun takePhoto() {
            // Both options go through ImagePicker with the host activity, and picImage limits the
            // selection to 1 image.
            ImagePicker.getInstance().takePhoto(mActivity!!)
          }

          override fun picImage() {
            ImagePicker.getInstance().pickImage(mActivity!!, 1)
          }
        }
      }
      if (comUser != null) {
        // For a reply, the hint shows a reply prefix followed by the replied-to user's name.
        itemView.findViewById<EditText>(R.id.et_comment).hint = "回复${comUser}："
      }

      itemView.findViewById<PrimaryButtonView>(R.id.btn_send).setOnClickListener {
        sendComment(
            itemView,
            itemView.findViewById(R.id.btn_send)
        )
      }

      itemView.findViewById<PrimaryButtonView>(R.id.btn_send)
          .addGuard(itemView.findViewById(R.id.et_comment))
      // The button starts disabled after the guard is attached to the EditText.
      itemView.findViewById<PrimaryButtonView>(R.id.btn_send).setEnabled(false)

      // 点击图片去预览
      itemView.findViewById<ImageView>(R.id.iv_comment).setOnClickListener {
        // The preview offers deletion, which returns RESULT_DELETE_IMAGE to onActivityResult and
        // clears the image.
        UIHelper.gotoImagePreviewActivityWithDelete(mActivity!!, arrayListOf(localPic))
      }
      if (draft.content.isNotEmpty()) {
        // A restored, non-empty draft can be sent without the user typing anything first.
        itemView.findViewById<PrimaryButtonView>(R.id.btn_send).setEnabled(true)
      }
    }
  }
}
