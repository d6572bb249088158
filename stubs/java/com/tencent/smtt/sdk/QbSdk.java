// Stand-in for the X5 (Tencent browsing service) QbSdk: there is no X5 core, so initialisation
// reports at once that the core is ready and the X5 view was not loaded (the system WebView is used).
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /**
     * Does nothing here, unlike QbSdk, which resets the X5 core.
     */
    public static void reset(Context context) {
    }
}
