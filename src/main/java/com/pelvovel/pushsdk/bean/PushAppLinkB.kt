/*
 * Push link payload passed to listeners, holding a needlogin flag string and a target url.
 */
package com.pelvovel.pushsdk.bean

import com.pelvovel.universalib.standard.BaseB

class PushAppLinkB(var needlogin:String,var url:String):BaseB(){

}
