/*
 * Lets an implementer report the height and width to use for a screenshot.
 */
package com.welmeto.app.ui.fragment

interface ShareCircleFragmentCase{
    fun getScreenShotHeight(): Int

    fun getScreenShotWidth(): Int
}
