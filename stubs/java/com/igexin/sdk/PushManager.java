// Stand-in for the Getui push SDK's PushManager: there is no push server, so no client id is ever
// assigned and no message arrives.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    public void initialize(Context context) {
        if (logger != null) logger.log("push stand-in: no push service, no client id");
    }
}
