package com.welmeto.app.ktx

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.welmeto.app.R
import com.welmeto.app.type.ROLE
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.LinkMovementClickMethod
import com.welmeto.app.utils.UIHelper

/**
 * Colours a nickname by the user's circle role: the owner in the owner colour, everyone else in
 * the member colour.
 */
fun TextView.dyeByUserRole(role: Int) {
    setTextColor(ContextCompat.getColor(context, if (role == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor))
}

/**
 * A tappable link: in-app links go through AppLinkHelper (which opens other pages in the web
 * view); with [innerOpen] the page always opens in the app's web view.
 */
private class UrlClickSpan(
        private val url: String,
        color: Int,
        private val underline: Boolean,
        private val innerOpen: Boolean
) : BaseClickSpan(color) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }

    override fun onClick(widget: View) {
        val target = if (url.contains("://")) url else "http://$url"
        if (innerOpen) {
            UIHelper.gotoWebViewActivity(widget.context, target, "")
        } else {
            AppLinkHelper.instance.receiveAppLink(widget.context, target)
        }
    }
}

/**
 * Turns html anchors (URLSpan) and bare web addresses of the text into link spans; text already
 * covered by another clickable span is left alone.
 */
private fun SpannableStringBuilder.addUrlSpans(color: Int, underline: Boolean, innerOpen: Boolean): SpannableStringBuilder {
    // Anchors are converted first, so a bare address inside an anchor is found already covered and
    // skipped below.
    getSpans(0, length, URLSpan::class.java).forEach { span ->
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        // The URLSpan is removed, so only one clickable span covers the text and a tap acts once.
        removeSpan(span)
        setSpan(UrlClickSpan(span.url, color, underline, innerOpen), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    val matcher = Patterns.WEB_URL.matcher(this)
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        // Any overlap with an existing clickable span skips the match.
        if (getSpans(start, end, ClickableSpan::class.java).isNotEmpty()) {
            continue
        }
        setSpan(UrlClickSpan(matcher.group(), color, underline, innerOpen), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

/**
 * Shows [text] with its links tappable (see UrlClickSpan); taps elsewhere still reach the view's
 * own click and long-click listeners.
 */
fun TextView.linkByUrlWithSpan(text: CharSequence?, needUnderline: Boolean = true, isInnerOpen: Boolean = false) {
    val builder = SpannableStringBuilder(text ?: "")
            .addUrlSpans(ContextCompat.getColor(context, R.color.color576B95), needUnderline, isInnerOpen)
    this.text = builder
    movementMethod = LinkMovementClickMethod.getInstance()
    // A transparent highlight leaves no coloured box behind a tapped link.
    highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
}

/**
 * The same builder with its web addresses made tappable (comment contents).
 */
fun SpannableStringBuilder.getLinkByUrlSpan(context: Context): SpannableStringBuilder {
    // Here links have no underline and always go through AppLinkHelper.
    return addUrlSpans(ContextCompat.getColor(context, R.color.color576B95), false, false)
}
