// Stand-in for the Qiniu upload SDK's UploadManager. There is no Qiniu server here (the backend
// answers upload-token type 1, so the app uploads to it instead); a Qiniu upload fails at once.
package com.qiniu.android.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;

public class UploadManager {
    public UploadManager(Configuration configuration) {
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        fail(key, handler);
    }

    public void put(Uri uri, ContentResolver resolver, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        fail(key, handler);
    }

    private static void fail(final String key, final UpCompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(() ->
                handler.complete(key, new ResponseInfo("qiniu upload is not available"), null));
    }
}
