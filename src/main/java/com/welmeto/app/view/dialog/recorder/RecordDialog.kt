/*
 * Builds a bottom-up dialog in code and drives one MediaRecorder through a start/finish toggle on
 * the round button. A non-null recorder marks a recording as running. The main-thread ticker
 * counts whole seconds from start, updates the clock and calls finishRecord at MAX_SECONDS.
 * finishRecord, cancel and onDestroy all go through releaseRecorder, which removes the ticker and
 * nulls recorder, so the button starts again on its next tap.
 */
package com.welmeto.app.view.dialog.recorder

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import java.io.File

/**
 * Records a voice answer with the microphone (AAC in an .m4a file). The first tap on the round
 * button starts, the second finishes; recording also finishes by itself after MAX_SECONDS.
 * Finishing reports onStart, then onSuccess with the file, or onError when the recorder failed;
 * a recording under MIN_SECONDS is dropped and may be retried; "取消" drops the recording.
 */
class RecordDialog : BottomUpDialog() {

    interface OnConvertListener {
        fun onStart()
        fun onError()
        fun onSuccess(file: File)
    }

    companion object {
        const val MAX_SECONDS = 60

        /** Recordings shorter than this are taken as a slip of the finger. */
        const val MIN_SECONDS = 1

        fun newInstance(): RecordDialog {
            return RecordDialog()
        }
    }

    private var onConvertListener: OnConvertListener? = null
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    /**
     * Counts whole seconds since start, raised only by ticker and reset on each start or too-short
     * finish.
     */
    private var seconds = 0
    private val handler = Handler(Looper.getMainLooper())
    private var tvTime: TextView? = null
    private var tvAction: TextView? = null

    /**
     * ticker first runs one second after start, so seconds reads 1 at one second in. At 60 it
     * finishes instead of posting itself again.
     */
    private val ticker = object : Runnable {
        override fun run() {
            seconds++
            showTime()
            if (seconds >= MAX_SECONDS) {
                finishRecord()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun setOnConvertListener(listener: OnConvertListener) {
        onConvertListener = listener
    }

    override fun getTagName() = "RecordDialog"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Back presses and outside taps do not close it, so the dialog ends through 取消, finishing,
        // a failed start or destruction.
        isCancelable = false
        builder.setView(buildContentView())
        return builder.show()
    }

    private fun buildContentView(): ViewGroup {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, context.dip2px(24f), 0, context.dip2px(16f))
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        tvTime = TextView(context).apply {
            textSize = 28f
            setTextColor(0xFF2C2D31.toInt())
        }
        root.addView(tvTime)
        val hint = TextView(context).apply {
            textSize = 13f
            setTextColor(0xFF999999.toInt())
            text = "最长可录制${MAX_SECONDS}秒"
            setPadding(0, context.dip2px(6f), 0, context.dip2px(20f))
        }
        root.addView(hint)
        val size = context.dip2px(80f)
        tvAction = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            gravity = Gravity.CENTER
            textSize = 15f
            setTextColor(0xFFFFFFFF.toInt())
            text = "开始"
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xFFFA3232.toInt())
            }
            setOnClickListener {
                // recorder is null before start and after every release, so this one button both
                // starts and finishes.
                if (recorder == null) startRecord() else finishRecord()
            }
        }
        root.addView(tvAction)
        val cancel = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip2px(50f)).apply {
                topMargin = context.dip2px(16f)
            }
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(0xFF2C2D31.toInt())
            text = "取消"
            setOnClickListener {
                releaseRecorder()
                // Removes the file of a recording in progress, if one was started.
                outputFile?.delete()
                dismiss()
            }
        }
        root.addView(cancel)
        showTime()
        return root
    }

    private fun showTime() {
        // For example, 75 seconds shows 01:15.
        tvTime?.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    private fun startRecord() {
        // Falls back to the internal cache when externalCacheDir is null.
        val dir = requireContext().externalCacheDir ?: requireContext().cacheDir
        // A time-stamped name gives each recording its own file.
        val file = File(dir, "record_${System.currentTimeMillis()}.m4a")
        try {
            // MediaRecorder needs this order: source, format, encoder and settings, output, then
            // prepare and start. A throw at any step lands in the catch.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(64000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure outputFile stays unset, and the listener gets onError without onStart.
            releaseRecorder()
            onConvertListener?.onError()
            dismiss()
            return
        }
        outputFile = file
        seconds = 0
        showTime()
        tvAction?.text = "完成"
        handler.postDelayed(ticker, 1000)
    }

    private fun finishRecord() {
        // ticker is removed first so it cannot call finishRecord again during this run.
        handler.removeCallbacks(ticker)
        val stopped = try {
            recorder?.stop()
            true
        } catch (e: Exception) {
            // stop() throws when no audio was captured.
            false
        }
        releaseRecorder()
        val file = outputFile
        // A failed stop skips this branch and ends as an error. For example, a tap at 0.8 s leaves
        // seconds at 0, below MIN_SECONDS 1, so the file is removed and the button reads 开始 again.
        if (stopped && seconds < MIN_SECONDS) {
            // Too short to keep: the dialog stays for another try.
            file?.delete()
            outputFile = null
            seconds = 0
            showTime()
            tvAction?.text = "开始"
            toast(requireContext(), "录音时间太短")
            return
        }
        // onStart is sent before either onSuccess or onError.
        onConvertListener?.onStart()
        // onSuccess needs a clean stop and a file that exists on disk. Otherwise any file is
        // removed and onError follows.
        if (stopped && file != null && file.exists()) {
            onConvertListener?.onSuccess(file)
        } else {
            file?.delete()
            onConvertListener?.onError()
        }
        dismiss()
    }

    private fun releaseRecorder() {
        // Repeated calls only remove the ticker again, since recorder is then null. Errors from
        // release are swallowed.
        handler.removeCallbacks(ticker)
        try {
            recorder?.release()
        } catch (e: Exception) {
        }
        recorder = null
    }

    override fun onDestroy() {
        // Frees the microphone when the dialog goes away by any path. The output file is left in
        // place.
        releaseRecorder()
        super.onDestroy()
    }
}
