package com.pelvovel.universalib.ktx

import android.content.Context

// Property forms of the screen helpers; kept apart from Context.kt because their JVM getters
// would clash with getScreenWidth(Context) and getScreeContentHeight(Context) there.

val Context.screenWidth: Int
    get() = getScreenWidth()

/**
 * Screen height minus the status bar, the same as getScreeContentHeight().
 */
val Context.screeContentHeight: Int
    get() = getScreeContentHeight()
