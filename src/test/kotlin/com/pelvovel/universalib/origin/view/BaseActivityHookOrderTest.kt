/*
 * Checks when BaseActivity.onCreate calls its overridable hooks relative to setting the layout.
 * HookOrderActivity records each call, together with whether contentView was already set at that
 * moment. Building it through Robolectric runs onCreate. The test compares the record with the
 * expected order and checks that contentView is the root of the layout that getLayoutResID
 * returned.
 */
package com.pelvovel.universalib.origin.view

import android.app.Application
import android.os.Bundle
import com.pelvovel.universalib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A screen reads its intent before the layout is set and finds its views after it: onCreate runs
 * the hooks in a fixed order around setContentView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityHookOrderTest {

    class HookOrderActivity : BaseActivity() {
        /**
         * The hook calls in the order they happened; the before and after hooks also record
         * whether contentView existed yet.
         */
        val calls = ArrayList<String>()

        override fun getLayoutResID(): Int {
            calls.add("getLayoutResID")
            // A library layout whose root and child ids are known, so the test can check what
            // contentView became.
            return R.layout.layout_toolbar
        }

        override fun beforeViewAttachBaseViewAction(savedInstanceState: Bundle?) {
            calls.add("beforeViewAttachBaseViewAction content=${contentView != null}")
        }

        override fun beforeViewAttach(savedInstanceState: Bundle?) {
            calls.add("beforeViewAttach content=${contentView != null}")
        }

        override fun afterViewAttachBaseViewAction(savedInstanceState: Bundle?) {
            calls.add("afterViewAttachBaseViewAction content=${contentView != null}")
        }

        override fun afterViewAttach(savedInstanceState: Bundle?) {
            calls.add("afterViewAttach content=${contentView != null}")
        }
    }

    @Test
    fun `onCreate runs the before hooks, sets the layout, then runs the after hooks`() {
        // setup() runs the create, start and resume steps, so every hook has fired before the
        // record is read.
        val activity = Robolectric.buildActivity(HookOrderActivity::class.java).setup().get()

        assertEquals(
            listOf(
                "beforeViewAttachBaseViewAction content=false",
                "beforeViewAttach content=false",
                "getLayoutResID",
                "afterViewAttachBaseViewAction content=true",
                "afterViewAttach content=true"
            ),
            activity.calls
        )
        // contentView is the root of the layout that was set
        assertEquals(R.id.toolbar_container, activity.contentView.id)
        // Finding a child of the root proves the whole layout was inflated, not only an empty
        // root.
        assertNotNull(activity.contentView.findViewById(R.id.toolbar_title))
    }
}
