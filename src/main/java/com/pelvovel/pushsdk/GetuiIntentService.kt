/*
 * Getui callback service whose only effect is storing the client id in PushCenter.cid, using an
 * empty string for null; passthrough messages are ignored.
 */
package com.pelvovel.pushsdk

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage

class GetuiIntentService: GTIntentService() {
    override fun onReceiveMessageData(context: Context?, message: GTTransmitMessage?) {
        // 透传消息不做处理
    }

    override fun onReceiveClientId(context: Context?, cid: String?) {
        super.onReceiveClientId(context, cid)

        PushCenter.cid = cid ?:""
    }
}
