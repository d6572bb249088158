/*
 * Drives the splash screen's network work. getAd fetches splash ad entries and hands them to the
 * view, or moves on through dispatchGo when the request fails. getShareUrl caches share settings
 * in WebStatics and in the local repository, and the two increase methods post an ad id to the
 * show and click counters. The view is reached through mView with ?. on each call, so callbacks
 * that arrive once mView is null do nothing. When the ad request's onFail fires, a background
 * thread pings the API host and reports the output with the user id to analytics.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.umeng.analytics.MobclickAgent
import com.pelvovel.repository.bean.ad.SplashAdB
import com.pelvovel.repository.bean.ShareUrlBean
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.SplashActivity
import com.welmeto.app.utils.WebStatics
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class SplashPresenterImpl : BasePresenter<SplashActivity>(), LifecycleObserver {
    private val combineDisposable = CombineDisposable()

    fun  getAd(){
        // The result may be null or empty and goes to loadAdInfo unchanged, so the view decides
        // what to show in those cases.
        RepositoryFactory.remote().misc().getSplashImage().subscribe(object :OnRequestObserver<List<SplashAdB>>(){
            override fun onSucceed(result: List<SplashAdB>?): Boolean {
                mView?.loadAdInfo(result)
                return true
            }

            // On failure the splash skips the ad and moves on through dispatchGo, then leaves the
            // returned value to the base handling.
            override fun onFailure(message: String?, code: String): Boolean {
                mView?.dispatchGo()
                return super.onFailure(message, code)
            }

            // The base onFail runs first, then the diagnostic ping starts on its own thread.
            override fun onFail(message: String?) {
                super.onFail(message)
                throwRealIP()
            }
        })
    }

    fun  getShareUrl(){
        RepositoryFactory.remote().misc().getShareUrl().subscribe(object :OnRequestObserver<ShareUrlBean>(){
            override fun onSucceed(result: ShareUrlBean?): Boolean {
                // A null result leaves the earlier WebStatics value and the cache as they were;
                // otherwise the in-memory copy and the persisted cache receive the same object.
                if(result != null) {
                    WebStatics.shareUrlBean = result
                    RepositoryFactory.local().localMiscRepository().setShareUrlCache(result)
                }
                return true
            }
        })
    }

    /** Pings the API host and reports the output for logged-in users. */
    private fun  throwRealIP(){
        // A plain thread keeps the blocking exec and waitFor calls off the caller's thread; it is
        // not registered in combineDisposable, so onDestroy does not stop it.
        Thread(object :Runnable{
            override fun run() {

                val runtime = Runtime.getRuntime()
                try {
                    // Without userInfo the uid falls back to -1, which skips the ping entirely;
                    // for example, a logged-out user produces no report.
                    var uid = UserCenter.userInfo?.uid?:-1
                    if (uid != -1){
                        // -c 1 sends one packet and -w 5 caps the run at five seconds, so waitFor
                        // returns within that bound.
                        val process = runtime.exec("ping -c 1 -w 5 api.app.example")
                        val mExitValue = process.waitFor()
                        // Only exit code 0, which ping returns when a reply arrived, leads to a
                        // report; other exit codes are dropped without output.
                        if (mExitValue == 0){
                            val inputStream = process.inputStream
                            val inputStreamReader = InputStreamReader(inputStream)
                            val bufferedReader = BufferedReader(inputStreamReader)
                            val stringBuffer = StringBuffer()
                            val cs = CharArray(1024)
                            // Stdout is read in 1024-char chunks until read returns -1; for
                            // example, 2500 chars arrive as 1024, 1024 and 452.
                            var readIndex = bufferedReader.read(cs)
                            while (readIndex != -1) {
                                stringBuffer.append(cs, 0, readIndex)
                                readIndex = bufferedReader.read(cs)
                            }
                            bufferedReader.close()
                            System.out.print(stringBuffer.toString())
                            // The uid and the full ping output go to Umeng as one error string,
                            // with mView passed as the context argument.
                            MobclickAgent.reportError(mView, "uid: $uid \n $stringBuffer")
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }).start()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    /**
     * The body holds only adId, and the empty observer leaves success and failure to the base
     * handling.
     */
    fun  showAdIncrease(aId : String){
        val body = RequestBodyHelper()
                .addRaw("adId",aId)
                .builder()
        RepositoryFactory.remote().statistics().splashADShowIncrease(body).subscribe(object :OnRequestObserver<BaseB>(){})
    }

    /**
     * Same shape as showAdIncrease, but the request goes to the click counter instead of the show
     * counter.
     */
    fun  clickAdIncrease(aId: String){
        val body = RequestBodyHelper()
                .addRaw("adId",aId)
                .builder()
        RepositoryFactory.remote().statistics().splashADClickIncrease(body).subscribe(object :OnRequestObserver<BaseB>(){})
    }
}
