package com.welmeto.app

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pelvovel.universalib.origin.view.ProgressUtil
import com.pelvovel.repository.net.RetrofitClient
import okhttp3.OkHttpClient
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.liulishuo.filedownloader.util.FileDownloadHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendStub

/** Drives the app as a user and the launcher would, against the backend stand-in on this machine. */
object AppDriver {

    /** Idles the main looper until [cond] holds: Rx io threads do real HTTP meanwhile. */
    fun waitFor(timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < deadline) { "timed out after $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts the backend stand-in, then the manifest's launcher activity. */
    fun launch(): Activity {
        // the app's one loading dialog is static: drop one left showing by an earlier test's (dead) activities
        runCatching { ProgressUtil.hide() }
        BackendStub.start()
        closeAll() // earlier tests' screens would still lay out and answer events
        val app = RuntimeEnvironment.getApplication()
        // Requests of an earlier test still under way would answer here (a reset server logs them out): let them end.
        waitFor { clients.all { it.dispatcher().runningCallsCount() == 0 } }
        // An ended call's answer may still be on its way from an io thread to the main looper (seen under load): handle
        // what arrives until the looper has stayed empty a while.
        var quiet = 0
        while (quiet < 3) { Thread.sleep(30); quiet = if (shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0; shadowOf(Looper.getMainLooper()).idle() }
        // Their answers ("9" from the reset server) log the app out, and logging out closes the screens 300 ms later on an Rx
        // timer, that is this test's screens: drop the Rx work earlier tests left pending, as a new process would.
        io.reactivex.schedulers.Schedulers.shutdown(); io.reactivex.schedulers.Schedulers.start()
        shadowOf(app).clearNextStartedActivities()
        AppData.activityList.clear() // the app's stack is static: forget the screens of earlier tests
        bindDownloadService(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(launch)
    }

    private val clients get() = listOf(RetrofitClient.default, RetrofitClient.product).map { it.callFactory() as OkHttpClient }

    /** Idles until none of the app's requests is under way (an answer handled on the main looper may start the next). */
    fun settle() = waitFor { shadowOf(Looper.getMainLooper()).idle(); clients.all { it.dispatcher().runningCallsCount() == 0 } }

    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * The host's part of bindService for the file download library's service: Robolectric binds no service by itself,
     * and each test has a new Application, so the library forgets the last test's service and database first.
     * Service and app share one process here, so the service's messages go straight to the app's side.
     * The library hands its callbacks to the main thread in packages every 10 ms and counts itself busy (statically)
     * until that delayed message runs; a test's looper that idles without its clock running, or is cleared at the
     * test's end, left it busy for good, and no later test's download reported again. Here they are handed at once.
     */
    private fun bindDownloadService(app: Application) {
        FileDownloader.disableAvoidDropFrame()
        if (FileDownloadHelper.getAppContext() != null) FileDownloader.getImpl().unBindService()
        FileDownloader.setupOnApplicationOnCreate(app)
        val cls = FileDownloadService.SeparateProcessService::class.java
        val binder = Robolectric.buildService(cls).create().get().onBind(Intent(app, cls))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), binder)
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).also { started += it }.setup().visible().get()
    }

    /** The host's part of a rotation: [activity] saves its state and is made anew from it, dialogs and all. */
    fun recreate(activity: Activity): Activity = started.first { it.get() === activity }.recreate().get()

    /** Destroys the activities started so far, so the app's static activity list and event bus forget them. */
    fun closeAll() {
        started.asReversed().forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
        started.clear()
    }

    /** Waits for the activity that [from] starts next and starts it. */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        waitFor { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return start(intent!!)
    }

    /** Hands [child]'s result back to [parent], which started it for a result, as Android does when it finishes. */
    fun giveBack(child: Activity, parent: Activity) {
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** The dialog shown under [tag] by the activity or by one of its fragments. */
    fun dialog(activity: Activity, tag: String): View {
        fun inManager(fm: FragmentManager): DialogFragment? =
            fm.findFragmentByTag(tag) as DialogFragment? ?: fm.fragments.firstNotNullOfOrNull { f -> if (f.isAdded) inManager(f.childFragmentManager) else null }
        var d: DialogFragment? = null
        waitFor { inManager((activity as FragmentActivity).supportFragmentManager)?.also { d = it }?.dialog != null }
        return d!!.dialog!!.window!!.decorView
    }

    /** First run: agree to the terms, skip the guide pages, arrive on the login screen. */
    fun toLogin(): Activity {
        val splash = launch()
        dialog(splash, "AgreementNoticeDialog").findViewById<TextView>(R.id.tv_agree).performClick()
        val intro = next(splash)
        intro.findViewById<View>(R.id.tv_skip).performClick()
        return next(intro)
    }

    /** From the login screen: tick the terms, phone login, type phone and password, submit. */
    fun logIn(login: Activity, phone: String, password: String): Activity {
        login.findViewById<View>(R.id.iv_tips).performClick()
        login.findViewById<View>(R.id.iv_login_phone).performClick()
        val byAccount = next(login)
        byAccount.findViewById<TextView>(R.id.et_phone).text = phone
        byAccount.findViewById<TextView>(R.id.et_pwd).text = password
        byAccount.findViewById<View>(R.id.btn_submit).performClick()
        return byAccount
    }

    /** First run, agreement, login by phone and password through the app's screens: returns MainActivity. */
    fun loggedIn(phone: String = "13800000000", password: String = "secret1"): Activity = next(logIn(toLogin(), phone, password))

    /** The texts that the visible screen shows. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
