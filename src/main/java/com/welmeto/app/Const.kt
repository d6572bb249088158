/*
 * Gathers shared constants in one singleton object: string keys, integer request and result codes,
 * storage directory paths, default avatar URLs and a notification channel ID. The directory paths
 * are built once, when the object is first initialized.
 */
package com.welmeto.app

import android.os.Environment

object Const {
    var TARGET_TITLE = "target_title"
    var TARGET_URL = "target_url"
    var NEED_WEB_MENU = "need_web_menu"

    var INTENT_TO_PUBLISH = 1
    var INTENT_TO_ANSWER = 2
    var INTENT_TO_KICKOUT = 3
    var INTENT_TO_REALNAME_AUTH = 4
    var INTENT_TO_RENEW_CIRCLE = 5
    var INTENT_TO_JOIN_CIRCLE = 6
    var INTENT_TO_DISCOVER_DETAIL = 7
    var INTENT_TO_MODIFY_NICKNAME = 7
    var INTENT_TO_MODIFY_USER_INFO = 8
    var INTENT_TO_PROCESS_AUDIT = 9
    var INTENT_TO_BIND_PHONE = 10
    var INTENT_TO_FORGET_PWD = 11
    var INTENT_TO_PREVIEW_IMAGE = 11
    var INTENT_TO_NEW_PLATE = 12
    var INTENT_TO_EDIT_PLATE = 13
    var INTENT_TO_BUY_CLASS = 14
    var INTENT_TO_BIND_BANKCARD = 15
    var INTENT_TO_CHOOSE_TOPIC = 15
    var INTENT_TO_NOTICE_LIST = 16

    var RESULT_DELETE_IMAGE = 1
    var RESULT_PUBLISH_NOTICE = 2

    var REQUEST_PICK_FILE = 1

    /**
     * Built from the shared external storage root, unlike the paths below, which sit in the app's
     * own external files directories obtained through AppData.context.
     */
    val FILE_APP_HOME = Environment.getExternalStorageDirectory().toString() + "/RedRing/"

    /**
     * Kotlin initializes every property of this object on first access to any member, so
     * AppData.context must already be set before Const is touched anywhere.
     */
    val FILE_SHARE_IMAGE = AppData.context.getExternalFilesDir("share").toString() + "/"
    val FILE_IMAGE_PREVIEW = AppData.context.getExternalFilesDir("images").toString() + "/"
    val FILE_DOWNLOADED = AppData.context.getExternalFilesDir("file").toString() + "/"
    val BOOK_DOWNLOADED = AppData.context.getExternalFilesDir("temp").toString() + "/"
    val FONT_DOWNLOADED = AppData.context.getExternalFilesDir("font").toString() + "/"

    /**
     * Both aliases hold the same string as FILE_DOWNLOADED, so PDF and audio files share that
     * directory.
     */
    val FILE_PDF = FILE_DOWNLOADED
    val FILE_AUDIO = FILE_PDF

    val DEFAULT_CIRCLE_AVATAR_LIST = arrayListOf<String>(
        "https://public.avatar-host.example/@2x%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F1.jpg",
        "https://public.avatar-host.example/@2x%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F2.jpg",
        "https://public.avatar-host.example/@2x%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F3.jpg",
        "https://public.avatar-host.example/@2x%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F4.jpg",
        "https://public.avatar-host.example/@2x%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F5.jpg",
        "https://public.avatar-host.example/@2x%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F6.jpg"
    )

    var FORCE_LOG_OUT_VERSION: Int = 14
    var SHOW_INTRO_AGREE_VERSION: Int = 14

    var NOTIFICATION_PRIVATE_MESSAGE_ID = "PrivateMessageNotificationChannelID"
}
