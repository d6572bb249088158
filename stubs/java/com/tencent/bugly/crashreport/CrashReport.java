// Stand-in for the Bugly crash reporter: it keeps the app id it was started with; nothing is collected or sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** The app id reports would be filed under; null until initCrashReport. */
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
    }
}
