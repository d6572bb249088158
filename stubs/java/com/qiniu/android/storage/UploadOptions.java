// Stand-in for the Qiniu upload SDK's UploadOptions.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
    }
}
