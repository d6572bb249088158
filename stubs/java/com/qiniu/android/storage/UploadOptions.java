// Stand-in for the Qiniu upload SDK's UploadOptions: keeps the progress handler and the cancellation signal that
// UploadManager's puts report to and poll.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    /**
     * params, mimeType and checkCrc are dropped here, while Qiniu sends them with the upload.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
