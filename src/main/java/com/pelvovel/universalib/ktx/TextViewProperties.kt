package com.pelvovel.universalib.ktx

import android.widget.EditText
import android.widget.TextView

// Property forms of getTextStr() and getContent(); kept apart from TextView.kt because their JVM
// getters would clash with those functions there.

val TextView.textStr: String
    get() = getTextStr()

/**
 * Trimmed, like getContent().
 */
val EditText.content: String
    get() = getContent()
