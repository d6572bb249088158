/*
 * Keeps small pieces of app and per-circle state in Android SharedPreferences so they survive
 * restarts, pairing a save method with a read method for each item. Single-valued items share the
 * APP_MISC preferences file under fixed keys. Per-circle items each get their own preferences
 * file, with the circle gid as a string for the key. Objects and lists are stored as JSON strings
 * and rebuilt with Gson, falling back to "{}" or "[]" when nothing was saved. Every write goes
 * through apply(), so the in-memory copy changes at once and the disk write happens in the
 * background.
 */
package com.pelvovel.repository.repository.local.impl

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovel.repository.bean.AppSettingB
import com.pelvovel.repository.bean.LocalAudioPlayB
import com.pelvovel.repository.bean.LocalAudioPlayDataB
import com.pelvovel.repository.bean.ShareUrlBean
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.LocalSavePublishB
import com.pelvovel.repository.repository.local.LocalMiscRepository
import com.pelvovel.universalib.OriginAppData
import com.pelvovel.universalib.ktx.toJson

/**
 * Holds no state of its own; every call reopens the preferences through OriginAppData.context, so
 * separate instances read and write the same stored data.
 */
class LocalMiscRepositoryImpl : LocalMiscRepository {
    /**
     * Name of the preferences file that holds every single-valued item below; constants passed to
     * getSharedPreferences instead of this one name files that keep one entry per circle.
     */
    private val APP_MISC = "app_misc"
    private val NOTIFICATION_HINT_TIME = "notification_hint_time"
    /**
     * Used as a file name, not as a key: each gid gets its own Int entry inside it.
     */
    private val CIRCLE_SORT_TYPE = "circle_sort_type"
    private val CIRCLE_COUPON_FOLD_STATE = "circle_coupon_fold_state"
    private val APP_SETTING = "app_setting"
    private val INTRO_VERSION = "intro_version"
    private val COMMENT_SORT = "comment_sort"
    private val REFRESH_HINT = "refresh_hint"
    private val PUBLISH_CACHE = "publish_cache"
    private val ARTICLE_CACHE = "article_cache"
    private val CIRCLE_PLATE = "circle_plate"
    private val CIRCLE_RED_DOT = "circle_red_dot"
    private val CIRCLE_MORE_RED_DOT = "circle_more_red_dot"
    private val CIRCLE_SETTING_NEW_TAG = "circle_setting_new_tag"
    private val CIRCLE_INNER_SEARCH_HISTORY = "circle_inner_search_history"
    private val CIRCLE_SEARCH_HISTORY = "circle_search_history"
    private val INDEX_NOTICE = "index_notice"
    private val TEXT_NOTICE = "text_notice"
    private val CIRCLE_WARNING_CLOSE_STATE = "circle_warning_close_state"
    private val SHARE_URL_CACHE = "circle_warning_close_state"
    private val NEWEST_DIALOG_AD_ID = "newest_dialog_ad_id"
    private val CIRCLE_NEWEST_NOTICE_TIME = "circle_newest_notice_time"
    private val INTRO_AGGREMENT_IS_SHOW = "intro_agreement_is_show"
    private val CURRENT_VERSION_CODE = "current_version_code"
    private val FIRST_REQUEST_LOGIN_PERMISSION = "first_request_login_permission"
    private val AUDIO_PLAY_DATA = "audio_play_data"
    private val AUDIO_PLAY_LIST = "audio_play_list"
    private val AUDIO_PLAY_ID = "audio_play_id"
    private val AUDIO_PLAY_TIME = "audio_play_time"

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first access from any thread creates the
         * one shared object.
         */
        val instance: LocalMiscRepositoryImpl by lazy { LocalMiscRepositoryImpl() }
    }

    /**
     * Returns 0 until a time has been saved.
     */
    override fun getNotificationHintTime(): Long {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getLong(NOTIFICATION_HINT_TIME, 0L)
    }

    override fun saveNotificationHintTime(time: Long) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putLong(NOTIFICATION_HINT_TIME, time)
            .apply()
    }

    /**
     * The key is the gid as a string, e.g. gid 42 is stored under "42"; a later call for the same
     * gid overwrites it.
     */
    override fun saveCircleSortType(gid: Int, type: Int) {
        OriginAppData.context.getSharedPreferences(CIRCLE_SORT_TYPE, Context.MODE_PRIVATE).edit()
            .putInt("$gid", type)
            .apply()
    }

    override fun getCircleSortType(gid: Int, defaultValue: Int): Int {
        return OriginAppData.context.getSharedPreferences(CIRCLE_SORT_TYPE, Context.MODE_PRIVATE)
            .getInt("$gid", defaultValue)
    }

    /**
     * Only one coupon per gid is remembered, so saving for a new couponId replaces the previous
     * one. Example: gid 3, couponId "88" and type 1 store "88_1" under "3".
     */
    override fun saveCircleCouponFoldState(gid: Int, type: Int, couponId: String) {
        OriginAppData.context.getSharedPreferences(
            CIRCLE_COUPON_FOLD_STATE,
            Context.MODE_PRIVATE
        ).edit()
            .putString("$gid", "${couponId}_$type")
            .apply()
    }

    override fun getCircleCouponFoldState(gid: Int, couponId: String, defaultValue: Int): Int {
        val value = OriginAppData.context.getSharedPreferences(
            CIRCLE_COUPON_FOLD_STATE,
            Context.MODE_PRIVATE
        ).getString("$gid", null)
        // stored as "couponId_type"; only valid for the same coupon
        value?.let {
            val list = value.split("_")
            // Tracing "88_1": split gives ["88", "1"]; a request for coupon "88" parses and
            // returns 1, while any other couponId gets defaultValue.
            return if (list[0] == couponId) Integer.parseInt(list[1]) else defaultValue
        } ?: return defaultValue
    }

    /**
     * With nothing stored, "{}" makes Gson build an AppSettingB from an empty JSON object rather
     * than returning null.
     */
    override fun getAppSetting(): AppSettingB {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(APP_SETTING, "{}"),
            AppSettingB::class.java
        )
    }

    override fun saveAppSetting(appSettingB: AppSettingB) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putString(APP_SETTING, Gson().toJson(appSettingB))
            .apply()
    }

    /**
     * Publish content and article content (below) share the type but use separate keys, so saving
     * one never overwrites the other.
     */
    override fun localSavePublishContent(cachePublishB: LocalSavePublishB) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putString(PUBLISH_CACHE, Gson().toJson(cachePublishB))
            .apply()
    }

    override fun getLocalSavePublishContent(): LocalSavePublishB {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(PUBLISH_CACHE, "{}"),
            LocalSavePublishB::class.java
        )
    }

    override fun localSaveArticleContent(cachePublishB: LocalSavePublishB) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putString(ARTICLE_CACHE, Gson().toJson(cachePublishB))
            .apply()
    }

    override fun getLocalSaveArticleContent(): LocalSavePublishB {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(ARTICLE_CACHE, "{}"),
            LocalSavePublishB::class.java
        )
    }

    /**
     * Only plate.plateId is kept, so the reader gets back an Int, not the PlateB.
     */
    override fun saveSelectPlate(gid: Int, plate: PlateB) {
        OriginAppData.context.getSharedPreferences(CIRCLE_PLATE, Context.MODE_PRIVATE).edit()
            .putInt(gid.toString(), plate.plateId)
            .apply()
    }

    override fun getSelectPlate(gid: Int): Int {
        // If a value of another type sits under this gid key, getInt throws ClassCastException and
        // the method returns 1, the same as when nothing is stored.
        try {
            return OriginAppData.context.getSharedPreferences(CIRCLE_PLATE, Context.MODE_PRIVATE)
                .getInt(gid.toString(), 1)
        } catch (e: ClassCastException) {
            return 1
        }

    }

    /**
     * Stores an Int per gid; reading a gid that was never saved returns 0.
     */
    override fun saveCircleRedDotVersion(gid: Int, versionCode: Int) {
        OriginAppData.context.getSharedPreferences(CIRCLE_RED_DOT, Context.MODE_PRIVATE).edit()
            .putInt(gid.toString(), versionCode)
            .apply()
    }

    override fun getCircleRedDotVersion(gid: Int): Int {
        return OriginAppData.context.getSharedPreferences(CIRCLE_RED_DOT, Context.MODE_PRIVATE)
            .getInt(gid.toString(), 0)
    }

    /**
     * Single Int in APP_MISC; getIntroVersion returns 0 until it is saved.
     */
    override fun saveIntroVersion(versionCode: Int) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putInt(INTRO_VERSION, versionCode)
            .apply()
    }

    override fun getIntroVersion(): Int {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getInt(INTRO_VERSION, 0)
    }

    /**
     * Kept in its own file, apart from the CIRCLE_RED_DOT values, so the two versions for one gid
     * are tracked separately.
     */
    override fun saveCircleMoreRedDotVersion(gid: Int, versionCode: Int) {
        OriginAppData.context.getSharedPreferences(CIRCLE_MORE_RED_DOT, Context.MODE_PRIVATE).edit()
            .putInt(gid.toString(), versionCode)
            .apply()
    }

    override fun getCircleMoreRedDotVersion(gid: Int): Int {
        return OriginAppData.context.getSharedPreferences(CIRCLE_MORE_RED_DOT, Context.MODE_PRIVATE)
            .getInt(gid.toString(), 0)
    }

    /**
     * Stores a Boolean per gid; reads return false for a gid never saved.
     */
    override fun saveCircleSettingNewTagVersion(gid: Int, isShowed: Boolean) {
        OriginAppData.context.getSharedPreferences(CIRCLE_SETTING_NEW_TAG, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(gid.toString(), isShowed)
            .apply()
    }

    override fun getCircleSettingNewTagVersion(gid: Int): Boolean {
        return OriginAppData.context.getSharedPreferences(
            CIRCLE_SETTING_NEW_TAG,
            Context.MODE_PRIVATE
        ).getBoolean(gid.toString(), false)
    }

    /**
     * Moves keyWord to the front of this circle's history and caps the list at six entries,
     * rewriting the whole list each call.
     */
    override fun addCircleInnerSearchHistory(gid: Int, keyWord: String) {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(
                CIRCLE_INNER_SEARCH_HISTORY,
                Context.MODE_PRIVATE
            )
        // Gson with the raw ArrayList class turns a JSON array of strings into a list of String,
        // which the unchecked cast relies on; a missing key parses "[]" into an empty list.
        val list = Gson().fromJson(
            sharedPreferences.getString(gid.toString(), "[]"),
            ArrayList::class.java
        ) as ArrayList<String>
        // Removes only the first match and then stops, since the index loop must not keep running
        // over a list it has just shortened; entries written by this method are unique, so one
        // match is enough.
        for (i in 0 until list.size) {
            if (list[i] == keyWord) {
                list.remove(list[i])
                break
            }
        }
        list.add(0, keyWord)
        // Example: [a,b,c,d,e,f] plus g becomes [g,a,b,c,d,e,f], seven items, so index 6 (f, the
        // oldest) is dropped; re-adding c instead gives [c,a,b,d,e,f] with no trim.
        if (list.size > 6) {
            list.removeAt(6)
        }
        // The list is saved as one JSON string under the gid key.
        sharedPreferences.edit().putString(gid.toString(), Gson().toJson(list)).apply()
    }

    /**
     * Deleting a keyword that is not in the list still writes the unchanged list back.
     */
    override fun deleteCircleInnerSearchHistory(gid: Int, keyWord: String) {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(
                CIRCLE_INNER_SEARCH_HISTORY,
                Context.MODE_PRIVATE
            )
        val list = Gson().fromJson(
            sharedPreferences.getString(gid.toString(), "[]"),
            ArrayList::class.java
        ) as ArrayList<String>
        for (i in 0 until list.size) {
            if (list[i] == keyWord) {
                list.remove(list[i])
                break
            }
        }
        sharedPreferences.edit().putString(gid.toString(), Gson().toJson(list)).apply()
    }

    /**
     * On Android, putting a null String removes the key, so the next read falls back to "[]" and
     * returns an empty list.
     */
    override fun clearCircleInnerSearchHistory(gid: Int) {
        OriginAppData.context.getSharedPreferences(CIRCLE_INNER_SEARCH_HISTORY, Context.MODE_PRIVATE)
            .edit()
            .putString(gid.toString(), null)
            .apply()
    }

    /**
     * Each call parses a new list; changes made to it are not saved unless they go through the add
     * or delete methods.
     */
    override fun getCircleInnerSearchHistory(gid: Int): ArrayList<String> {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(
                CIRCLE_INNER_SEARCH_HISTORY,
                Context.MODE_PRIVATE
            )
        return Gson().fromJson(
            sharedPreferences.getString(gid.toString(), "[]"),
            ArrayList::class.java
        ) as ArrayList<String>
    }

    /**
     * Uses the same most-recent-first, six-entry scheme as the per-circle history, but keeps one
     * list for the whole app under a single key in APP_MISC.
     */
    override fun addCircleSearchHistory(keyWord: String) {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        val list = Gson().fromJson(
            sharedPreferences.getString(CIRCLE_SEARCH_HISTORY, "[]"),
            ArrayList::class.java
        ) as ArrayList<String>
        for (i in 0 until list.size) {
            if (list[i] == keyWord) {
                list.remove(list[i])
                break
            }
        }
        list.add(0, keyWord)
        if (list.size > 6) {
            list.removeAt(6)
        }
        sharedPreferences.edit().putString(CIRCLE_SEARCH_HISTORY, Gson().toJson(list)).apply()
    }

    override fun deleteCircleSearchHistory(keyWord: String) {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        val list = Gson().fromJson(
            sharedPreferences.getString(CIRCLE_SEARCH_HISTORY, "[]"),
            ArrayList::class.java
        ) as ArrayList<String>
        for (i in 0 until list.size) {
            if (list[i] == keyWord) {
                list.remove(list[i])
                break
            }
        }
        sharedPreferences.edit().putString(CIRCLE_SEARCH_HISTORY, Gson().toJson(list)).apply()
    }

    /**
     * Null removes the key, so getCircleSearchHistory then returns an empty list.
     */
    override fun clearCircleSearchHistory() {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .edit()
            .putString(CIRCLE_SEARCH_HISTORY, null)
            .apply()
    }

    override fun getCircleSearchHistory(): ArrayList<String> {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(CIRCLE_SEARCH_HISTORY, "[]"),
            ArrayList::class.java
        ) as ArrayList<String>
    }

    /**
     * A missing set is replaced by an empty one, so an id is reported unseen until
     * saveIndexNoticeHasShow records it.
     */
    override fun checkIndexNoticeHasShow(noticeId: Int): Boolean {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getStringSet(INDEX_NOTICE, HashSet<String>())?.contains(noticeId.toString()) ?: false
    }

    override fun saveIndexNoticeHasShow(noticeId: Int): Boolean {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified in place, so it is copied first;
        // writing back the copy is what makes the new id persist.
        val noticeSet = HashSet<String>(sharedPreferences.getStringSet(INDEX_NOTICE, HashSet<String>())!!)
        // add returns false for an id that is already present; then the write is skipped and false
        // is returned, so true means this id was recorded for the first time.
        val result = noticeSet.add(noticeId.toString())
        if (result) {
            sharedPreferences
                .edit()
                .putStringSet(INDEX_NOTICE, noticeSet)
                .apply()
        }
        return result
    }

    /**
     * Uses the same record-once logic as the index notices, with its own set under TEXT_NOTICE.
     */
    override fun saveTextNoticeHasShow(noticeId: Int): Boolean {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        val noticeSet = HashSet<String>(sharedPreferences.getStringSet(TEXT_NOTICE, HashSet<String>())!!)
        val result = noticeSet.add(noticeId.toString())
        if (result) {
            sharedPreferences
                .edit()
                .putStringSet(TEXT_NOTICE, noticeSet)
                .apply()
        }
        return result
    }

    /**
     * Keeps one flag per user, circle and notice, e.g. uid 5, gid 9 and notice 2 use the key
     * "5-9-2"; the flag reads false until saveCircleWarningCloseState sets it.
     */
    override fun checkCircleWarningCloseState(uid: Int, gid: Int, noticeId: Int): Boolean {
        return OriginAppData.context.getSharedPreferences(
            CIRCLE_WARNING_CLOSE_STATE,
            Context.MODE_PRIVATE
        ).getBoolean("$uid-$gid-$noticeId", false)
    }

    /**
     * Only ever writes true; none of these methods sets a flag back to false.
     */
    override fun saveCircleWarningCloseState(uid: Int, gid: Int, noticeId: Int) {
        OriginAppData.context.getSharedPreferences(CIRCLE_WARNING_CLOSE_STATE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("$uid-$gid-$noticeId", true)
            .apply()
    }

    override fun saveCommentSortType(sortType: Int) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putInt(COMMENT_SORT, sortType)
            .apply()
    }

    /**
     * Returns 1 when no sort type has been saved.
     */
    override fun getCommentSortType(): Int {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getInt(COMMENT_SORT, 1)
    }

    /**
     * One-way flag: it is set to true, and getRefreshHintStatus returns false until then.
     */
    override fun saveRefreshHintStatus() {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putBoolean(REFRESH_HINT, true)
            .apply()
    }

    override fun getRefreshHintStatus(): Boolean {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getBoolean(REFRESH_HINT, false)
    }

    /**
     * The "{}" fallback gives a ShareUrlBean built from an empty JSON object when nothing is
     * cached.
     */
    override fun getShareUrlCache(): ShareUrlBean {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(SHARE_URL_CACHE, "{}"),
            ShareUrlBean::class.java
        )
    }

    override fun setShareUrlCache(shareUrlBean: ShareUrlBean) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putString(SHARE_URL_CACHE, Gson().toJson(shareUrlBean))
            .apply()
    }

    /**
     * Returns true when this ad is new for today and records it as shown; returns false if the
     * same adId was already recorded on the same day.
     */
    override fun checkAndSaveNewestDialogAdId(adId: Int): Boolean {
        // An adId of -1 returns false without reading or writing storage.
        if (adId == -1) return false
        val currentTime = System.currentTimeMillis()
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        // stored as "adId_showTimeMillis"
        val value = sharedPreferences.getString(NEWEST_DIALOG_AD_ID, "0_0")!!
        val list = value.split("_")
        val lastAdId = Integer.parseInt(list[0])
        val lastShowTime = java.lang.Long.parseLong(list[1])
        // A day is 86,400,000 ms; dividing epoch milliseconds by it counts whole UTC days, so the
        // day changes at UTC midnight, not at local midnight. With the "0_0" default, the last ad
        // counts as id 0 on day 0.
        val day = 24 * 60 * 60 * 1000
        val today = currentTime / day
        val lastDay = lastShowTime / day
        // Example: a stored "7_172800000" gives lastDay 2, and a currentTime of 200000000 also
        // gives today 2, so adId 7 returns false with no write, while adId 8, or the same ad on
        // day 3, returns true and stores the new pair.
        val result = (lastAdId == adId && lastDay == today)
        if (!result) {
            sharedPreferences.edit().putString(NEWEST_DIALOG_AD_ID, "${adId}_${currentTime}").apply()
        }
        return !result
    }

    /**
     * Stored in the CIRCLE_WARNING_CLOSE_STATE file under the bare gid key, which cannot equal the
     * "uid-gid-noticeId" keys kept there.
     */
    override fun saveNewestNoticeTime(gid: Int, time: Long) {
        OriginAppData.context.getSharedPreferences(CIRCLE_WARNING_CLOSE_STATE, Context.MODE_PRIVATE)
            .edit()
            .putLong(gid.toString(), time)
            .apply()
    }

    /**
     * Returns 0 until a time has been saved for this gid.
     */
    override fun getNewestNoticeTime(gid: Int): Long {
        return OriginAppData.context.getSharedPreferences(
            CIRCLE_WARNING_CLOSE_STATE,
            Context.MODE_PRIVATE
        )
            .getLong(gid.toString(), 0)
    }

    override fun saveIntroAgreementIsShow(isShow: Boolean) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(INTRO_AGGREMENT_IS_SHOW, isShow)
            .apply()
    }

    override fun getIntroAgreementIsShow(): Boolean {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getBoolean(INTRO_AGGREMENT_IS_SHOW, false)
    }

    override fun saveCurrentVersionCode(versionCode: Int) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putInt(CURRENT_VERSION_CODE, versionCode)
            .apply()
    }

    /**
     * Defaults to -1 when nothing has been saved.
     */
    override fun getCurrentVersionCode(): Int {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getInt(CURRENT_VERSION_CODE, -1)
    }

    override fun saveFirstRequestLoginPermission(isFirst: Boolean) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putBoolean(FIRST_REQUEST_LOGIN_PERMISSION, isFirst)
            .apply()
    }

    /**
     * Defaults to true, so it reads as the first request until
     * saveFirstRequestLoginPermission(false) is called.
     */
    override fun isFirstRequestLoginPermission(): Boolean {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getBoolean(FIRST_REQUEST_LOGIN_PERMISSION, true)
    }

    /**
     * Written with the universalib toJson extension but read back with Gson, so the two must
     * produce and expect the same field names.
     */
    override fun saveAudioPlayData(audioPlayData: LocalAudioPlayDataB) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putString(AUDIO_PLAY_DATA, audioPlayData.toJson())
            .apply()
    }

    override fun getAudioPlayData(): LocalAudioPlayDataB {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(AUDIO_PLAY_DATA, "{}"),
            LocalAudioPlayDataB::class.java
        )
    }

    override fun saveAudioPlayList(audioPlayData: ArrayList<LocalAudioPlayB>) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putString(AUDIO_PLAY_LIST, audioPlayData.toJson())
            .apply()
    }

    /**
     * The TypeToken carries the element type, so Gson builds LocalAudioPlayB items instead of
     * generic maps; a missing key gives an empty list.
     */
    override fun getAudioPlayList(): ArrayList<LocalAudioPlayB> {
        val sharedPreferences =
            OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
        return Gson().fromJson(
            sharedPreferences.getString(AUDIO_PLAY_LIST, "[]"),
            object : TypeToken<ArrayList<LocalAudioPlayB>>() {}.type
        )
    }

    /**
     * The id, the time and the list are saved under separate keys; getAudioPlayId returns 0 until
     * an id is saved.
     */
    override fun saveAudioPlayId(audioId: Long) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putLong(AUDIO_PLAY_ID, audioId)
            .apply()
    }

    override fun getAudioPlayId(): Long {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getLong(AUDIO_PLAY_ID, 0L)
    }

    override fun saveAudioPlayTime(playTime: Long) {
        OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE).edit()
            .putLong(AUDIO_PLAY_TIME, playTime)
            .apply()
    }

    /**
     * Returns 0 until a play time has been saved.
     */
    override fun getAudioPlayTime(): Long {
        return OriginAppData.context.getSharedPreferences(APP_MISC, Context.MODE_PRIVATE)
            .getLong(AUDIO_PLAY_TIME, 0L)
    }

}
