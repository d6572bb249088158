/*
 * Screen opened by a push notification that does its work in onCreate. It reads the JSON string in
 * the extra intent extra and parses it into a string map. From the needlogin and url keys it
 * builds a PushAppLinkB, passes it to PushCenter.onPushMsgListener, then closes itself.
 */
package com.pelvovel.pushsdk

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovel.pushsdk.bean.PushAppLinkB

class ExtraPushActivity: AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        onMessage(intent)
    }

    fun onMessage(intent: Intent) {
        var pushMsg = intent.getStringExtra("extra") ?:""
        Log.d("pushMsg",pushMsg)
        // Gson returns null for an empty string, so a missing extra dispatches nothing.
        convertJsonToMap(pushMsg)?.let { map ->
            PushAppLinkB(map["needlogin"]!!,map["url"]!!).let {
                PushCenter.onPushMsgListener?.invoke(this,it)
            }
        }
        // Runs even when no listener is set.
        this.finish()
    }

    fun convertJsonToMap(json: String): Map<String, String>? {
        val gson = Gson()
        val type = object : TypeToken<Map<String, String>>() {}.type
        return gson.fromJson<Map<String, String>>(json, type)
    }
}
