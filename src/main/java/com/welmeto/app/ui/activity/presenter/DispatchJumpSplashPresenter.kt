/*
 * Backs the splash screen: it fetches splash ads and the share URL from the remote repository, and
 * reports ad views and clicks as statistics. Each request is subscribed through an
 * OnRequestObserver whose callbacks push results to the view held in mView. A failed ad request
 * sends the view straight on via dispatchGo, and the onFail path also starts a background ping
 * whose output is reported to the analytics service together with the user's uid. The share URL is
 * kept in two places: the static WebStatics field and the local repository cache.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.umeng.analytics.MobclickAgent
import com.pelvovel.repository.bean.ShareUrlBean
import com.pelvovel.repository.bean.ad.SplashAdB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.DispatchJumpSplashActivity
import com.welmeto.app.utils.WebStatics
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class DispatchJumpSplashPresenter : BasePresenter<DispatchJumpSplashActivity>(), LifecycleObserver {

    private val combineDisposable =
        CombineDisposable()

    /**
     * The ad list may be null or empty, and it is passed to loadAdInfo unchanged, so the view
     * decides what to show in that case.
     */
    fun getAd() {
        RepositoryFactory.remote().misc().getSplashImage()
            .subscribe(object : OnRequestObserver<List<SplashAdB>?>() {
                override fun onSucceed(result: List<SplashAdB>?): Boolean {
                    mView?.loadAdInfo(result)
                    return true
                }

                // When the request fails the splash must not stall, so the view is told to move on
                // before the base failure handling runs.
                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.dispatchGo()
                    return super.onFailure(message, code)
                }

                override fun onFail(message: String?) {
                    super.onFail(message)
                    // Only this callback starts the ping report; onFailure does not call
                    // throwRealIP.
                    throwRealIP()
                }
            })
    }

    fun getShareUrl() {
        RepositoryFactory.remote().misc().getShareUrl().subscribe(object :
            OnRequestObserver<ShareUrlBean>() {
            override fun onSucceed(result: ShareUrlBean?): Boolean {
                // The in-memory WebStatics value and the local cache are both updated only on a
                // non-null result, so a null reply leaves any earlier value in place.
                if (result != null) {
                    WebStatics.shareUrlBean = result
                    RepositoryFactory.local().localMiscRepository().setShareUrlCache(result)
                }
                return true
            }
        })
    }

    /**
     * 将ping结果连同uid上报到统计平台，仅在请求失败时调用
     */
    private fun throwRealIP() {
        // Runs on its own thread because exec and waitFor block, for up to the five-second ping
        // deadline. A user with no uid yields -1, and the thread then ends at once with nothing
        // sent.
        Thread(Runnable {
            val runTime = Runtime.getRuntime()
            try {
                val uid = UserCenter.getUserInfo()?.uid ?: -1
                if (uid == -1) return@Runnable
                val ipProcess: Process? = runTime.exec("ping -c 1 -w 5 api.app-backend.example")
                val exitValue: Int? = ipProcess?.waitFor()
                // Output is read only when ping exits with 0, and any other exit code sends
                // nothing. The output is copied in 1024-char chunks until read returns -1, then
                // reported in one message together with the uid.
                if (exitValue == 0) {
                    val stringBuilder = StringBuffer()
                    val inputStream: InputStream? = ipProcess?.getInputStream()
                    val bufferedReader: BufferedReader? =
                        BufferedReader(InputStreamReader(inputStream))
                    var line = CharArray(1024)
                    var read = bufferedReader?.read(line)
                    try {
                        while (read != -1) {
                            stringBuilder.append(line, 0, read!!)
                            read = bufferedReader?.read(line)
                        }
                        bufferedReader?.close()
                        System.out.print(stringBuilder.toString())
                        MobclickAgent.reportError(
                            mView,
                            "uid: $uid \n ${stringBuilder}"
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: IOException) {
                // An IOException from starting the process is caught here and only printed, so the
                // thread ends without reporting.
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Runs on the owner's ON_DESTROY once this presenter is observing that lifecycle.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    /**
     * 闪屏展示，启动数增量
     */
    public fun showAdIncrease(aId : String){
        // The anonymous observer overrides nothing, so the reply is left to OnRequestObserver's
        // default handling; the ad id goes in the body under adId.
        RepositoryFactory.remote().statistics()
            .splashADShowIncrease(RequestBodyHelper().addRaw("adId",aId).builder())
            .subscribe(object : OnRequestObserver<BaseB>() {})
    }

    /**
     * 闪屏点击，点击数增量
     */
    public fun clickAdIncrease(aId: String){
        // Same request shape as showAdIncrease, but aimed at the click counter instead of the show
        // counter.
        RepositoryFactory.remote().statistics()
            .splashADClickIncrease(RequestBodyHelper().addRaw("adId",aId).builder())
            .subscribe(object : OnRequestObserver<BaseB>(){})
    }
}
