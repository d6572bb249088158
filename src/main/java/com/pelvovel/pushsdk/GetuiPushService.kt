/*
 * Subclasses Getui's PushService unchanged, giving the app its own service class.
 */
package com.pelvovel.pushsdk

import com.igexin.sdk.PushService

class GetuiPushService: PushService()
