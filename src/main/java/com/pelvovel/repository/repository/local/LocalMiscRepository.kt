/*
 * Declares local persistence for assorted app state that outlives a session: settings, cached
 * share links, notice and red-dot markers, search histories, drafts, audio playback position and
 * per-circle choices. Many members take a gid so that one value is kept per circle. Most come as
 * get/save pairs, where a caller saves a value and later reads it back through the matching
 * getter. The interface holds no storage itself; an implementation decides where values live and
 * what getters return before anything was saved.
 */
package com.pelvovel.repository.repository.local

import com.pelvovel.repository.bean.AppSettingB
import com.pelvovel.repository.bean.LocalAudioPlayB
import com.pelvovel.repository.bean.LocalAudioPlayDataB
import com.pelvovel.repository.bean.ShareUrlBean
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.LocalSavePublishB

import java.util.ArrayList

interface LocalMiscRepository {
    fun getAppSetting(): AppSettingB?
    fun saveAppSetting(appSettingB: AppSettingB)

    fun getShareUrlCache(): ShareUrlBean?
    fun setShareUrlCache(shareUrlBean: ShareUrlBean)

    fun getCommentSortType(): Int
    fun saveCommentSortType(sortType: Int)

    /**
     * This check and the two save methods below take the same noticeId, so a caller can test a
     * notice before showing it and mark it afterwards.
     */
    fun checkIndexNoticeHasShow(noticeId: Int): Boolean
    fun saveIndexNoticeHasShow(noticeId: Int): Boolean
    fun saveTextNoticeHasShow(noticeId: Int): Boolean

    fun saveSelectPlate(gid: Int, plate: PlateB)
    fun getSelectPlate(gid: Int): Int

    fun getIntroAgreementIsShow(): Boolean
    fun saveIntroAgreementIsShow(isShow: Boolean)

    fun saveNewestNoticeTime(gid: Int, time: Long)
    fun getNewestNoticeTime(gid: Int): Long

    /**
     * Tests and records an ad id in one call, unlike the separate check and save pairs elsewhere
     * in this interface.
     */
    fun checkAndSaveNewestDialogAdId(adId: Int): Boolean

    fun getCurrentVersionCode(): Int
    fun saveCurrentVersionCode(versionCode: Int)

    fun saveIntroVersion(versionCode: Int)
    fun getIntroVersion(): Int

    fun getCircleRedDotVersion(gid: Int): Int
    fun saveCircleRedDotVersion(gid: Int, versionCode: Int)

    fun getCircleMoreRedDotVersion(gid: Int): Int
    fun saveCircleMoreRedDotVersion(gid: Int, versionCode: Int)

    fun saveCircleSettingNewTagVersion(gid: Int, isShowed: Boolean)
    fun getCircleSettingNewTagVersion(gid: Int): Boolean

    // 小组内搜索
    fun getCircleInnerSearchHistory(gid: Int): ArrayList<String>
    fun clearCircleInnerSearchHistory(gid: Int)
    fun addCircleInnerSearchHistory(gid: Int, keyWord: String)
    fun deleteCircleInnerSearchHistory(gid: Int, keyWord: String)

    // 搜索
    fun getCircleSearchHistory(): ArrayList<String>
    fun clearCircleSearchHistory()
    fun addCircleSearchHistory(keyWord: String)
    fun deleteCircleSearchHistory(keyWord: String)

    fun isFirstRequestLoginPermission(): Boolean
    fun saveFirstRequestLoginPermission(isFirst: Boolean)

    fun getLocalSavePublishContent(): LocalSavePublishB?

    fun localSavePublishContent(cachePublishB: LocalSavePublishB)

    fun getLocalSaveArticleContent(): LocalSavePublishB?

    fun localSaveArticleContent(cachePublishB: LocalSavePublishB)

    fun getRefreshHintStatus(): Boolean

    fun saveRefreshHintStatus()

    fun saveCircleWarningCloseState(uid: Int, gid: Int, noticeId: Int)

    fun checkCircleWarningCloseState(uid: Int, gid: Int, noticeId: Int): Boolean

    fun saveNotificationHintTime(time: Long)

    fun getNotificationHintTime(): Long

    // 语音播放数据存储
    fun saveAudioPlayData(audioPlayData: LocalAudioPlayDataB)
    fun getAudioPlayData(): LocalAudioPlayDataB?
    fun saveAudioPlayList(audioPlayData: ArrayList<LocalAudioPlayB>)
    fun getAudioPlayList(): ArrayList<LocalAudioPlayB>?
    fun saveAudioPlayTime(playTime: Long)
    fun getAudioPlayTime(): Long
    fun saveAudioPlayId(audioId: Long)
    fun getAudioPlayId(): Long

    // 圈子信息中心折叠状态存储
    fun saveCircleCouponFoldState(gid: Int, type: Int, couponId: String)
    /**
     * Takes couponId before type, the reverse of saveCircleCouponFoldState's order, so positional
     * arguments must be swapped between the two calls.
     */
    fun getCircleCouponFoldState(gid: Int, couponId: String, type: Int): Int

    /**
     * The caller supplies defaultType, which gives the getter a value to use for a gid that has no
     * saved sort type.
     */
    fun getCircleSortType(gid: Int, defaultType: Int): Int

    fun saveCircleSortType(gid: Int, type: Int)
}
