package com.welmeto.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.welmeto.app.ui.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric (its host here) as Android would: AppData, the launcher SplashActivity, the first-run
 * agreement, the login screen, a phone-and-password login with a seeded account, then MainActivity; prints the visible
 * screen's texts and writes target/screenshots/MainActivity.png. Run: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val login = AppDriver.toLogin()
        println("== ${login.javaClass.simpleName}: ${AppDriver.texts(login)}")
        // The login values come from the system properties start.phone and start.password. Without
        // them, the seeded account is used.
        val main = AppDriver.next(AppDriver.logIn(login, System.getProperty("start.phone", "13800000000"),
            System.getProperty("start.password", "secret1")))
        assertTrue(main is MainActivity)
        // The main screen's texts can still be empty right after it starts, so this waits before
        // printing.
        AppDriver.waitFor { AppDriver.texts(main).isNotEmpty() }
        println("== ${main.javaClass.simpleName}: ${AppDriver.texts(main)}")
        val root = main.window.decorView
        // createBitmap throws on a zero size, so before layout each side is raised to at least 1.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The path is relative to the working directory, and its folder is created on the first
        // run.
        val png = File("target/screenshots/MainActivity.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")
    }
}
