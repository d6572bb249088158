package com.pelvovel.universalib.interfaces

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.pelvovel.universalib.type.FILE

import java.io.File

/**
 * Downloads attachments for a screen and opens them; it observes the screen's lifecycle (the
 * implementation marks onStop with @OnLifecycleEvent).
 */
interface DownLoadFileAction : LifecycleObserver {

    /**
     * Downloads [url] as [name] into [downloadPath] (the app's download folder when null); the
     * file type is taken from the url.
     */
    fun downloadFile(url: String, name: String, downloadPath: String? = null)

    /**
     * Same as the other downloadFile, but the file type is given instead of taken from the url.
     */
    fun downloadFile(url: String, name: String, file: FILE, downloadPath: String? = null)

    fun openFile(file: File, type: FILE)

    fun pauseDownload()

    /**
     * Empty by default, so implementations with nothing to release need not override it.
     */
    fun onStop(owner: LifecycleOwner) {
    }
}
