// Stand-in for the EPUB toolkit's org.readium.r2.navigator.pager.R2WebView (the toolkit is not served); written from the app's call sites.
package org.readium.r2.navigator.pager

import android.content.Context
import android.util.AttributeSet

/** The web view of a reflowable page. */
class R2WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    R2BasicWebView(context, attrs)
