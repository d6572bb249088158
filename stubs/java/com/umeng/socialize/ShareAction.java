// Stand-in for the Umeng share SDK's ShareAction. No platform client is installed, so share()
// reports onStart and then onError(platform, "... not installed") to the callback; nothing is sent.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener l = callback;
        final SHARE_MEDIA p = platform;
        if (l == null) return;
        l.onStart(p);
        new Handler(Looper.getMainLooper()).post(() -> l.onError(p, new Throwable(notInstalled(p))));
    }

    static String notInstalled(SHARE_MEDIA platform) {
        return (platform == SHARE_MEDIA.SINA ? "微博" : "微信") + "未安装";
    }
}
