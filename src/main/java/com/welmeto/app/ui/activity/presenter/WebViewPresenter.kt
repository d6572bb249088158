/*
 * Declares a presenter typed to WebViewActivity that adds no members of its own.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.WebViewActivity

class WebViewPresenter : BasePresenter<WebViewActivity>()
