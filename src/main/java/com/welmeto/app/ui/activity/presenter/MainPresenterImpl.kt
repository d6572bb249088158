/*
 * Runs the main screen's four-tab host and a chain of startup popups. The chain goes from the
 * index notice to text notices, then the version check, then the dialog ad or notification prompt.
 * Each step calls the next only when it has nothing to show. fragments and bomImages are parallel
 * lists indexed by tab position, with currentIndex as the shared pointer, so initViews must run
 * before the tab methods. The notice and message-count requests store their subscription in
 * combineDisposable under a fixed key and return early when isDisposable reports false for that
 * key.
 */
package com.welmeto.app.ui.activity.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pelvovel.repository.bean.CheckVersionB
import com.pelvovel.repository.bean.ad.DialogAdB
import com.pelvovel.repository.bean.ad.IndexNoticeB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.ktx.doubleClick
import com.pelvovel.universalib.origin.view.BaseFragment
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.interfaces.OnTabReSelectedListener
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.activity.MainActivity
import com.welmeto.app.ui.fragment.DiscoverRecommendFragment
import com.welmeto.app.ui.fragment.HomeFragment
import com.welmeto.app.ui.fragment.MeFragment
import com.welmeto.app.ui.fragment.MsgCommentListFragment
import com.welmeto.app.utils.MiscUtil
import io.reactivex.disposables.Disposable

class MainPresenterImpl : BasePresenter<MainActivity>() {

    /**
     * Initial tab and the fallback when a saved bundle lacks "currentIndex"; tab 0 is the home
     * fragment.
     */
    private var DEFAULT_TAB_INDEX = 0
    /**
     * Order is fixed by initFragmentAndBottom: 0 home, 1 discover, 2 messages, 3 me. It must match
     * bomImages index for index.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val bomImages: ArrayList<View> = ArrayList()
    /**
     * Saved under the "currentIndex" bundle key, which is the same key onNewIntent reads from
     * intents.
     */
    private var currentIndex = DEFAULT_TAB_INDEX
    private val combineDisposable = CombineDisposable()


    /**
     * 获取主页公告
     */
    fun getIndexNotice() {
        // Skips the request when combineDisposable reports false for this key.
        if (!combineDisposable.isDisposable("getIndexNotice")) return
        RepositoryFactory.remote().misc().getIndexNotice()
            .subscribe(object : OnRequestObserver<IndexNoticeB>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    // Registers the subscription under the same key that the guard above checks.
                    combineDisposable.addDisposable("getIndexNotice", d)
                }

                override fun onSucceed(result: IndexNoticeB?): Boolean {
                    // The dialog needs a title, content and an id the local repository has not
                    // recorded as shown. In every other case the chain moves on to text notices.
                    if (result!!.title != null &&
                        result.content != null &&
                        !RepositoryFactory.local().localMiscRepository().checkIndexNoticeHasShow(result.id)
                    ) {
                        mView?.showIndexNoticeDialog(result)
                    } else {
                        //显示文字公告
                        getTextNotice()
                    }
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * 显示公告
     */
    fun getTextNotice() {
        if (!combineDisposable.isDisposable("getTextNotice")) return
        RepositoryFactory.remote().misc().getTextNotice()
            .subscribe(object : OnRequestObserver<ArrayList<IndexNoticeB>>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getTextNotice", d)
                }

                override fun onSucceed(result: ArrayList<IndexNoticeB>?): Boolean {
                    // Holds only the notices that pass the local repository check below. The
                    // server list itself is never shown directly.
                    val showNotice = ArrayList<IndexNoticeB>()
                    for (indexNotice in result!!) {
                        // The local repository decides whether each notice is still unshown. Only
                        // the filtered list is checked for emptiness and passed on to the
                        // dialog.
                        if (RepositoryFactory.local().localMiscRepository().saveTextNoticeHasShow(indexNotice.id)) {
                            showNotice.add(indexNotice)
                        }
                    }
                    // With nothing left to show, the chain continues to the version check.
                    if (showNotice.isNotEmpty()) mView?.showTextNoticeDialog(showNotice)
                    else checkUpdate()
                    return super.onSucceed(result)
                }
            })

    }

    /**
     * 检测版本更新
     */
    fun checkUpdate() {
        // Unlike the notice requests, this has no combineDisposable key, so each call sends a new
        // request.
        RepositoryFactory.remote().misc().checkVersion()
            .subscribe(object : OnRequestObserver<CheckVersionB>() {
                override fun onSucceed(result: CheckVersionB?): Boolean {
                    // result?.version is passed even when null. Only when no update is needed does
                    // the chain go on to the dialog ad.
                    if (MiscUtil.checkNeedUpdate(result?.version)) {
                        //显示升级对话框
                        mView?.update(result!!)
                    } else {
                        getDialogAd()
                    }
                    return super.onSucceed(result)
                }
            })
    }


    /**
     * 获取主页浮窗广告
     */
    fun getDialogAd() {
        RepositoryFactory.remote().misc().getDialogAd()
            .subscribe(object : OnRequestObserver<DialogAdB>() {

                override fun onSucceed(result: DialogAdB?): Boolean {
                    // A missing ad or ad id is sent as -1. A true answer shows the ad dialog;
                    // false shows the notification prompt instead.
                    val shouldOpenNotification =
                        RepositoryFactory.local()
                            .localMiscRepository()
                            .checkAndSaveNewestDialogAdId(result?.adInfo?.id ?: -1)
                    if (shouldOpenNotification) {
                        mView?.showDialogAd(result!!.adInfo!!)
                    } else {
                        //判断是否开启通知，没开启要通知开启
                        mView?.showOpenNotificationDialog()
                    }
                    return super.onSucceed(result)
                }
            })
    }

    fun refreshUserInfo() {
        RepositoryFactory.remote().account()
            .getUserInfo()
            .subscribe(object : OnRequestObserver<UserInfoB>() {

                override fun onSucceed(result: UserInfoB?): Boolean {
                    // A null result only shows a toast. This observer returns true directly
                    // instead of deferring to super like the others.
                    if (result != null) UserCenter.setUserInfo(result)
                    else mView?.showToastFail("获取用户信息失败")
                    return true
                }
            })
    }


    fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            // -1 means the intent carried no tab. Asking for the tab already shown does nothing.
            val jumpIndex = intent.getIntExtra("currentIndex", -1)
            if (jumpIndex != -1 && jumpIndex != currentIndex) {
                setCurrentFragment(jumpIndex)
            }
        }
    }

    fun saveStatus(outState: Bundle?) {
        // Read back by initViews after the activity is recreated.
        outState?.putInt("currentIndex", currentIndex)
    }

    fun initViews(savedInstanceState: Bundle?) {
        // mView must be attached and its context must be a BaseViewActivity, or this cast throws.
        val activity = mView?.context as BaseViewActivity
        if (savedInstanceState != null) {
            // The index is restored before the tabs are built, so setCurrentFragment below reopens
            // the last tab.
            currentIndex = savedInstanceState.getInt("currentIndex", DEFAULT_TAB_INDEX)
        }
        initFragmentAndBottom(activity)
        setCurrentFragment(currentIndex)
    }


    private fun initFragmentAndBottom(activity: BaseViewActivity) {
        // Clearing first keeps a repeated initViews from appending a second set of tabs.
        fragments.clear()
        val fragmentManager = activity.supportFragmentManager
        // A fragment the manager already holds under its class-name tag is reused, and a new one
        // is made only otherwise. setCurrentFragment adds fragments under that same tag, so
        // recreation does not stack duplicates.
        fragments.add(
            0,
            fragmentManager.findFragmentByTag(HomeFragment::class.java.name)
                ?: HomeFragment.newInstance()
        )
        fragments.add(
            1,
            fragmentManager.findFragmentByTag(DiscoverRecommendFragment::class.java.name)
                ?: DiscoverRecommendFragment.newInstance()
        )

        fragments.add(
            2,
            fragmentManager.findFragmentByTag(MsgCommentListFragment::class.java.name)
                ?: MsgCommentListFragment.newInstance()
        )

        fragments.add(
            3,
            fragmentManager.findFragmentByTag(MeFragment::class.java.name)
                ?: MeFragment.newInstance()
        )
        // The bottom views follow the same order as fragments, so one index selects both.
        bomImages.clear()
        bomImages.add(activity.findViewById<View>(R.id.tvCircle))
        bomImages.add(activity.findViewById<View>(R.id.tvDiscover))
        bomImages.add(activity.findViewById<View>(R.id.tvMessage))
        bomImages.add(activity.findViewById<View>(R.id.tvMe))
    }

    /**
     * 选择fragment，双击当前fragment时调用其onTabReSelected方法
     */
    fun selectFragment(chooseIndex: Int) {
        // In both blocks, choosing a different tab switches to it. Only the second block acts on
        // the tab already current, calling onTabReSelected when that fragment implements
        // OnTabReSelectedListener.
        doubleClick({
            if (chooseIndex != currentIndex) {
                setCurrentFragment(chooseIndex)
            }

        }, {
            if (chooseIndex == currentIndex) {
                //双击
                val fragment = fragments[currentIndex]
                if (fragment is OnTabReSelectedListener) {
                    (fragment as OnTabReSelectedListener)
                        .onTabReSelected()
                }
            } else {
                setCurrentFragment(chooseIndex)
            }
        })
    }

    /**
     * 设置当前fragment
     */
    private fun setCurrentFragment(index: Int) {
        // Valid indexes are 0 to fragments.size - 1, so 0 to 3 after init. An index of 4 or -1
        // throws here.
        if (index < 0 || index >= fragments.size) {
            throw IllegalArgumentException("index must more than 0 and less than " + fragments.size)
        }
        val activity = mView?.context as BaseViewActivity
        // Throws when initFragmentAndBottom has not filled the bottom views yet.
        if (bomImages.size == 0) throw IllegalStateException("need add bottom views to list")
        currentIndex = index
        // All bottom views are reset and then one is activated. For index 2, only tvMessage ends
        // up activated.
        for (i in 0 until bomImages.size) {
            bomImages[i].isActivated = false
        }
        bomImages[index].isActivated = true
        val ts = activity.supportFragmentManager.beginTransaction()
        ts.setCustomAnimations(R.anim.abc_popup_enter, R.anim.abc_popup_exit)
        // Every tab is hidden in the same transaction that shows the target, so only one fragment
        // stays visible.
        for (fragment in fragments) {
            ts.hide(fragment)
        }
        val fragment = fragments[index]
        if (fragment.isAdded) {
            ts.show(fragment)
        } else {
            // Added under its class name, which is the tag initFragmentAndBottom looks up.
            ts.add(R.id.fragmentContainer, fragment, fragment.javaClass.name)
            ts.show(fragment)
        }
        // Commits even after the activity state is saved, so the tab change may be missing from a
        // later restore.
        ts.commitAllowingStateLoss()

    }

    /**
     * 获取消息、回复数量
     */
    fun getMessageCnt() {
        if (!combineDisposable.isDisposable("getMessageCnt")) return
        // The locally stored last notice time is sent along with the count request.
        val lastNoticeTime = RepositoryFactory.local().accountRepository().getLastNoticeTime()
        RepositoryFactory.remote().account()
            .getMessageCnt(lastNoticeTime)
            .subscribe(object : OnRequestObserver<MessageCnt>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getMessageCnt", d)
                }

                override fun onSucceed(result: MessageCnt?): Boolean {
                    // The counts go out through EventBusPro. The presenter itself keeps no copy.
                    EventBusPro.post(result!!)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * Only the visible tab's fragment gets onShow. The cast throws if that fragment is not a
     * BaseFragment.
     */
    fun onResume() {
        (fragments[currentIndex] as BaseFragment).onShow()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The same result reaches every tab, whichever fragment made the request.
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }


}
