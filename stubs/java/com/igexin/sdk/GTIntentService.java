// Stand-in for the Getui push SDK's GTIntentService, the service apps subclass for push callbacks.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public class GTIntentService extends Service {
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
    }

    public void onReceiveClientId(Context context, String clientId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
