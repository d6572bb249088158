/*
 * Shows a non-cancelable dialog that uploads the file behind a Uri and displays its name, size,
 * type icon and progress. The Uri comes from the fragment arguments set by newInstance. onStart
 * starts the first upload, and the restart button starts later ones. Each upload builds a fresh
 * UploadHelper whose listener moves the progress bar, switches the view to its failure state, or
 * reports success through onUploadCompleteListener and closes the dialog. The cancel button stops
 * the current helper before dismissing.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.type.FILE
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.R
import com.welmeto.app.ktx.findFileSuffix
import com.welmeto.app.utils.UploadHelper

class UploadFileDialog : BaseDialog() {

    /**
     * Called once per successful upload, just before the dialog dismisses itself; a null listener
     * only skips the report.
     */
    var onUploadCompleteListener:((contentId:String, contentUrl:String, managerUrl:String, size:String) -> Unit)? = null

    /**
     * Stays null until the first startUpload, so onStart uses it as the "upload already started"
     * flag; each later upload replaces it with a new instance.
     */
    private var uploadHelper: UploadHelper? = null

    companion object {
        /**
         * Stores the Uri under the "uri" key, which initView and startUpload read with non-null
         * assertions, so the dialog has to be built through this factory.
         */
        fun newInstance(uri : Uri) : UploadFileDialog{
            val dialogFragment = UploadFileDialog()

            val bundle = Bundle()
            bundle.putParcelable("uri", uri)
            dialogFragment.arguments = bundle

            return dialogFragment
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        // With cancelling disabled, back presses and outside taps do nothing, and the cancel
        // button is the only way to close the dialog.
        isCancelable = false

        val inflater = LayoutInflater.from(context)

        val dialogView = inflater.inflate(R.layout.dialog_upload_file, null) as ViewGroup

        initView(dialogView)

        builder.setView(dialogView)


        // show() creates the dialog and displays it, returning the same Dialog instance.
        return builder.show()
    }

    private fun initView(contentView : ViewGroup){
        val uri = arguments!!.getParcelable<Uri>("uri")!!

        val name = FileUtils.getFileName(requireContext(),uri)
        contentView.findViewById<TextView>(R.id.tv_file_name).text = name
        contentView.findViewById<TextView>(R.id.tv_file_size).text = FileUtils.getFileFormatSize(requireContext(),uri)


        contentView.findViewById<TextView>(R.id.tv_restart).setOnClickListener {
            startUpload(contentView)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            uploadHelper?.cancelUpload()
            dismiss()
        }

        // Matches the scaling in uploadProgressUpdate, which multiplies the reported fraction by
        // 100.
        contentView.findViewById<ProgressBar>(R.id.view_download_progress).max = 100


        // The non-null assertion requires FileUtils to resolve a name for the Uri.
        this.initTagView(contentView, name!!)

    }

    private fun initTagView(contentView: ViewGroup,fileName : String){
        // The suffix is upper-cased and looked up as a FILE constant, so "report.pdf" becomes
        // "PDF". A missing suffix or a suffix with no matching constant throws and falls back to
        // UNKNOW.
        val fileType = try {
            FILE.valueOf(fileName.findFileSuffix()!!.toUpperCase())
        }catch (e:Exception){
            e.printStackTrace()
            FILE.UNKNOW
        }
        // An imageSrc of -1 means the type has no drawable, so its short name is shown as text
        // instead.
        if (fileType.imageSrc != -1) {
            contentView.findViewById<ImageView>(R.id.iv_file_type).setImageDrawable(resources.getDrawable(fileType.imageSrc))
        } else {
            contentView.findViewById<TextView>(R.id.tv_file_type).text = fileType.shortName
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val rootView = dialog!!.findViewById<LinearLayout>(R.id.ll_root)

            // onStart runs again after the dialog comes back to the foreground; only the first
            // run starts an upload.
            if (uploadHelper == null) startUpload(rootView as ViewGroup)

        }
    }


    /**
     * The formatted size is read once here and passed to the success callback together with the
     * file name, which is resolved again at that point.
     */
    private fun startUpload(contentView: ViewGroup){
        initStartUploadView(contentView)
        val uri = arguments!!.getParcelable<Uri>("uri")!!
        val fileSize = FileUtils.getFileFormatSize(requireContext(),uri)
        uploadHelper = UploadHelper(context!!)
        uploadHelper!!.uploadFile(uri,object : UploadHelper.UploadListener {
            override fun singleUploadSuccess(remoteUrl: String, managerUrl: String, filePath: String) {
                onUploadCompleteListener?.apply {
                    val fileName = FileUtils.getFileName(requireContext(),uri)
                    // Arguments go in the order manager URL, remote URL, file name, formatted
                    // size.
                    this(managerUrl, remoteUrl, fileName ?: "", fileSize)
                }
                toast(context, "文件上传成功")
                dismiss()
            }

            override fun uploadFail(context: Context, msg: String?) {
                initUploadFailView(contentView)
            }

            override fun uploadProgressUpdate(percent: Double) {
                // The percent is treated as a fraction, so 0.425 becomes 42 because toInt
                // truncates.
                contentView.findViewById<ProgressBar>(R.id.view_download_progress).progress = (percent * 100).toInt()
            }
        })
    }


    /**
     * Hides the divider and restart button so that no second upload can start while this one runs,
     * and shows the grey in-progress hint.
     */
    private fun  initStartUploadView(contentView: ViewGroup){
        contentView.findViewById<View>(R.id.view_line).gone()
        contentView.findViewById<TextView>(R.id.tv_restart).gone()
        contentView.findViewById<TextView>(R.id.tv_download_hint).text="文件上传中，请耐心等待"
        contentView.findViewById<TextView>(R.id.tv_download_hint).setTextColor(0xff999999.toInt())

    }

    private fun initUploadFailView(contentView: ViewGroup){
        // Posting to the main looper keeps these view changes on the UI thread, whichever thread
        // delivers the failure.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            contentView.findViewById<View>(R.id.view_line).visible()

            contentView.findViewById<TextView>(R.id.tv_restart).visible()

            contentView.findViewById<TextView>(R.id.tv_download_hint).text = "文件上传失败，请重试"

            contentView.findViewById<TextView>(R.id.tv_download_hint).setTextColor(0xfffa3232.toInt())

        }
    }

    override fun getTagName(): String =  "upload_file_dialog"

}
