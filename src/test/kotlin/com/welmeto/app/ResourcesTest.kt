/*
 * Checks, with a plain Application so that the app's own startup does not run, that resources the
 * code relies on load in the form it expects. These are bitmaps that can be decoded, drawables
 * with an intrinsic size, selectors that change with state, styleable indexes, animations, a menu
 * from the reader module and FileProvider paths. Each test reads the resources straight from the
 * context.
 */
package com.welmeto.app

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.animation.AnimationUtils
import java.io.File
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun `drawables the code decodes as bitmaps are bitmaps`() {
        // BitmapFactory returns null for resources it can't decode as a bitmap, such as XML
        // drawables, so each of these must stay a bitmap image.
        assertNotNull(BitmapFactory.decodeResource(context.resources, R.drawable.ic_transpond_default))
        assertNotNull(BitmapFactory.decodeResource(context.resources, R.drawable.base_loading_circle))
        assertNotNull(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
    }

    @Test
    fun `drawables drawn with intrinsic bounds have a size`() {
        // Two ids come from the player module's R; a shape with no size reports -1, which would
        // fail the check.
        for (id in intArrayOf(
            com.jh.qiniuplayer.R.drawable.ic_notification_play, com.jh.qiniuplayer.R.drawable.ic_notification_pause,
            R.drawable.circle_detail_comment_tag, R.drawable.ic_pay_icon_red, R.drawable.ic_sort_tag,
            R.drawable.ic_change_topic_tag_select, R.drawable.ic_change_topic_tag_normal
        )) {
            val d = ContextCompat.getDrawable(context, id)!!
            assertTrue(d.intrinsicWidth > 0 && d.intrinsicHeight > 0)
        }
    }

    @Test
    fun `reader colour frame is a shape and selectors change with selection`() {
        assertTrue(context.resources.getDrawable(org.readium.r2.navigator.R.drawable.shape_color_type_selector) is GradientDrawable)
        for (id in intArrayOf(R.drawable.selector_publish_article_reward, R.drawable.selector_share_post_type_foreground)) {
            val d = context.resources.getDrawable(id) as StateListDrawable
            // Reading current once with the selected state and once with an empty state proves the
            // selector has a separate item for selection.
            d.state = intArrayOf(android.R.attr.state_selected)
            val selected = d.current
            d.state = intArrayOf()
            assertNotSame(selected, d.current)
        }
    }

    @Test
    fun `font size attrs sit at the indexes FontSizeTextView reads`() {
        // The test pins fontSizeL, fontSizeM and fontSizeS to indexes 0, 1 and 2.
        assertEquals(0, R.styleable.FontSizeTextView_fontSizeL)
        assertEquals(1, R.styleable.FontSizeTextView_fontSizeM)
        assertEquals(2, R.styleable.FontSizeTextView_fontSizeS)
    }

    @Test
    fun `transitions and menu load`() {
        for (id in intArrayOf(R.anim.fade_in, R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom, R.anim.noting, R.anim.stand)) {
            assertNotNull(AnimationUtils.loadAnimation(context, id))
        }
        // PopupMenu needs an activity context and an anchor view, so a bare Activity is built and
        // set up.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val menu = android.widget.PopupMenu(activity, android.view.View(activity))
        menu.menuInflater.inflate(org.readium.r2.testapp.R.menu.menu_bookmark, menu.menu)
        assertNotNull(menu.menu.findItem(org.readium.r2.testapp.R.id.delete))
        // The delete item of the reader's bookmark menu must carry the title "删除".
        assertEquals("删除", menu.menu.findItem(org.readium.r2.testapp.R.id.delete).title)
    }

    @Test
    fun `file provider serves share images, downloads and cache files`() {
        for (file in listOf(
            File(context.getExternalFilesDir("share"), "post.jpg"),
            File(context.getExternalFilesDir("file"), "a.pdf"),
            File(File(context.cacheDir, "update"), "2.0.apk")
        )) {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // paths, so each folder kind must be covered under this authority.
            val uri = FileProvider.getUriForFile(context, "com.welmeto.app.fileprovider", file)
            assertEquals("content", uri.scheme)
        }
    }
}
