/*
 * Checks MultiplyStateView, a container that shows only the view of its current state and hides
 * the others. The test adds a content child and a child tagged "empty", and gets the error and
 * loading views through getView. It checks that each state shows exactly its own view, and that
 * the error and empty click listeners each fire only for their own view.
 */
package com.pelvovel.universalib.view.widget

import android.app.Application
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A list screen shows its list, or the empty view, or the error view whose click loads again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiplyStateViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val content = TextView(context)
    private val ownEmpty = TextView(context).apply { tag = "empty" }
    /**
     * Both children are added before any state change, so the view can tell them apart from the
     * start.
     */
    private val stateView = MultiplyStateView(context).apply {
        addView(content)
        addView(ownEmpty)
    }

    @Test
    fun `shows exactly the view of the state it is switched to`() {
        // A fresh view starts in the content state.
        assertEquals(MultiplyStateView.VIEW_STATE_CONTENT, stateView.viewState)
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(View.GONE, ownEmpty.visibility)

        stateView.viewState = MultiplyStateView.VIEW_STATE_EMPTY
        // the child tagged "empty" is the empty view
        assertSame(ownEmpty, stateView.getView(MultiplyStateView.VIEW_STATE_EMPTY))
        assertSame(ownEmpty, stateView.mEmptyView)
        assertEquals(View.GONE, content.visibility)
        assertEquals(View.VISIBLE, ownEmpty.visibility)
        // getView returns an error view even though the test added none. It is hidden while the
        // empty state shows.
        assertEquals(View.GONE, stateView.getView(MultiplyStateView.VIEW_STATE_ERROR)!!.visibility)

        // The setter and the viewState property are both used, and they switch the state the same
        // way.
        stateView.setViewState(MultiplyStateView.VIEW_STATE_ERROR)
        assertEquals(View.VISIBLE, stateView.getView(MultiplyStateView.VIEW_STATE_ERROR)!!.visibility)
        assertEquals(View.GONE, ownEmpty.visibility)
        assertEquals(View.GONE, content.visibility)

        stateView.viewState = MultiplyStateView.VIEW_STATE_LOADING
        assertEquals(View.VISIBLE, stateView.getView(MultiplyStateView.VIEW_STATE_LOADING)!!.visibility)
        assertEquals(View.GONE, stateView.getView(MultiplyStateView.VIEW_STATE_ERROR)!!.visibility)

        stateView.viewState = MultiplyStateView.VIEW_STATE_CONTENT
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(View.GONE, stateView.getView(MultiplyStateView.VIEW_STATE_LOADING)!!.visibility)
    }

    @Test
    fun `a click on the error view retries, a click on the empty view reports too`() {
        var retries = 0
        var emptyClicks = 0
        stateView.setOnErrorClickListener { retries++ }
        stateView.setOnEmptyClickListener { emptyClicks++ }
        // The error state must be showing when its view is clicked.
        stateView.viewState = MultiplyStateView.VIEW_STATE_ERROR

        stateView.getView(MultiplyStateView.VIEW_STATE_ERROR)!!.performClick()
        assertEquals(1, retries)

        stateView.viewState = MultiplyStateView.VIEW_STATE_EMPTY
        ownEmpty.performClick()
        assertEquals(1, emptyClicks)
        // A click on the empty view leaves the retry count unchanged, so the two listeners are
        // kept apart.
        assertEquals(1, retries)
    }
}
