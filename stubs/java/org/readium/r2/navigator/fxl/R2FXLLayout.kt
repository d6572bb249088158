// Stand-in for the EPUB toolkit's org.readium.r2.navigator.fxl.R2FXLLayout (the toolkit is not served); written from the app's call sites.
package org.readium.r2.navigator.fxl

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Container of a fixed-layout page (its web views are looked up by id). */
class R2FXLLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
