// Stand-in for the Umeng share SDK's UMShareAPI. No platform client is installed, so sign-in through
// a platform always ends in onError with a "not installed" message.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(platform, 0, new Throwable(ShareAction.notInstalled(platform))));
    }

    /**
     * Does nothing here; Umeng's passes platform sign-in results back to the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
