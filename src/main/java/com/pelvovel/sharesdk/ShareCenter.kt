/*
 * Wraps the Umeng SDK so the app can set up analytics and push sharing, and can send a web link or
 * an image to one chosen social platform. preInit and init register the app key, channel and the
 * WeChat and Sina Weibo credentials. Every share method runs the same steps: it builds a media
 * object from the caller's data and passes it to a new ShareAction on the caller's Activity. That
 * ShareAction also gets a new ShareListener, so a failed or cancelled share appears as a toast on
 * that Activity.
 */
package com.pelvovel.sharesdk

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareCenter {
    private const val UMENG_SHARE_QQ_APPKEY = "YOUR_QQ_APPKEY"
    private const val UMENG_SHARE_QQ_SECRECT = "YOUR_QQ_SECRET"
    private const val UMENG_APP_MASTER_SECRECT = "YOUR_UMENG_MASTER_SECRET"

    private var UMENG_APPKEY = "YOUR_UMENG_APPKEY"
    private var UMENG_MESSAGE_SECRECT = "YOUR_UMENG_MESSAGE_SECRET"
    private var UMENG_SHARE_WECHAT_APPKEY = "YOUR_WECHAT_APPID"
    private var UMENG_SHARE_WECHAT_SECRECT = "YOUR_WECHAT_SECRET"
    private var UMENG_SHARE_WEIBO_APPKEY = "YOUR_WEIBO_APPKEY"
    private var UMENG_SHARE_WEIBO_SECRECT = "YOUR_WEIBO_SECRET"
    private var UMENG_SHARE_WEIBO_BACK_URL = "https://api.weibo.com/oauth2/default.html"


    /**
     * Lighter counterpart of init: it passes only the app key and the channel to
     * UMConfigure.preInit, with no device type and no message secret. Both methods use "uMeng" as
     * the channel when none is given.
     */
    fun preInit(context: Context, channel: String = "uMeng") {
        UMConfigure.preInit(context, UMENG_APPKEY, channel)
    }

    fun init(context: Context, channel: String = "uMeng") {
        UMConfigure.setLogEnabled(true)
        // Full SDK setup with the phone device type and the message secret. The UMShareAPI
        // instance fetched next receives the share config built at the end of this method.
        UMConfigure.init(context, UMENG_APPKEY, channel, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRECT)
        val instance = UMShareAPI.get(context)

        //微信
        PlatformConfig.setWeixin(UMENG_SHARE_WECHAT_APPKEY, UMENG_SHARE_WECHAT_SECRECT)
        // FileProvider authority the WeChat SDK uses to share local files. Weibo below is given
        // the same authority, so both platforms go through one provider.
        PlatformConfig.setWXFileProvider("com.welmeto.app.fileprovider");

        // 新浪微博appkey，appsecret和回调页
        PlatformConfig.setSinaWeibo(
            UMENG_SHARE_WEIBO_APPKEY,
            UMENG_SHARE_WEIBO_SECRECT,
            UMENG_SHARE_WEIBO_BACK_URL
        )
        PlatformConfig.setSinaFileProvider("com.welmeto.app.fileprovider")


        // The SDK must authorize before it fetches user info. This config only takes effect once
        // it is installed on the share API instance.
        val instance1 = UMShareConfig()
        instance1.isNeedAuthOnGetUserInfo(true)
        instance.setShareConfig(instance1)

        /**
         * 场景类型设置
         * E_UM_NORMAL：使用普通场景类型
         */
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL)
    }


    /**
     * 分享网页
     * */
    fun shareWeb(
        activity: Activity,
        url: String,
        title: String,
        desc: String,
        iconRes: Int,
        type: SHARE_MEDIA
    ) {
        // The thumbnail comes from a drawable resource id. The overload below takes an image URL
        // instead, and the two are otherwise the same.
        val image = UMImage(activity, iconRes);
        val umWeb = UMWeb(url)
        umWeb.title = title
        umWeb.setThumb(image)
        umWeb.description = desc
        // Builds and starts the share in one chain. Errors and cancels go to a new ShareListener
        // bound to this activity.
        ShareAction(activity)
            .setPlatform(type)
            .withMedia(umWeb)
            .setCallback(ShareListener(activity))
            .share();
    }

    /**
     * 分享网页
     * */
    fun shareWeb(
        activity: Activity,
        url: String,
        title: String,
        desc: String,
        iconUrl: String,
        type: SHARE_MEDIA
    ) {
        // Same web card as the resource-id overload, but the thumbnail is built from a URL string.
        val image = UMImage(activity, iconUrl);
        val umWeb = UMWeb(url)
        umWeb.title = title
        umWeb.setThumb(image)
        umWeb.description = desc
        ShareAction(activity)
            .setPlatform(type)
            .withMedia(umWeb)
            .setCallback(ShareListener(activity))
            .share();
    }

    /**
     * 分享网页和文案
     * */
    fun shareWebWithText(
        activity: Activity,
        url: String,
        title: String,
        desc: String,
        iconUrl: String,
        type: SHARE_MEDIA,
        text: String
    ) {
        val image = UMImage(activity, iconUrl);
        val umWeb = UMWeb(url)
        umWeb.title = title
        umWeb.setThumb(image)
        umWeb.description = desc
        // Same as shareWeb with an icon URL, except withText adds a text caption next to the web
        // card.
        ShareAction(activity)
            .setPlatform(type)
            .withMedia(umWeb)
            .withText(text)
            .setCallback(ShareListener(activity))
            .share();
    }

    /**
     * 分享图片
     * */
    fun shareImage(
        activity: Activity,
        bitmap: Bitmap,
        type: SHARE_MEDIA
    ) {
        val image = UMImage(activity, bitmap);
        // The image is set as its own thumbnail, so the preview shows the same bitmap as the full
        // image.
        image.setThumb(image)
        ShareAction(activity)
            .setPlatform(type)
            .withMedia(image)
            .setCallback(ShareListener(activity))
            .share();
    }

    /**
     * 分享图片和文案
     * */
    fun shareImageWithText(
        activity: Activity,
        bitmap: Bitmap,
        type: SHARE_MEDIA,
        text: String
    ) {
        val image = UMImage(activity, bitmap);
        image.setThumb(image)
        // Same as shareImage with a Bitmap, plus a text caption added through withText.
        ShareAction(activity)
            .setPlatform(type)
            .withMedia(image)
            .withText(text)
            .setCallback(ShareListener(activity))
            .share();
    }

    /**
     * 分享图片
     * @param url 图片url
     * */
    fun shareImage(
        activity: Activity,
        url: String,
        type: SHARE_MEDIA
    ) {
        // The image is built from a URL string instead of an in-memory Bitmap. It still serves as
        // its own thumbnail.
        val image = UMImage(activity, url);
        image.setThumb(image)
        ShareAction(activity)
            .setPlatform(type)
            .withMedia(image)
            .setCallback(ShareListener(activity))
            .share();
    }


}
