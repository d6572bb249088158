/*
 * Binds BasePresenter to NativeWebViewActivity without adding any members.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.NativeWebViewActivity

class NativeWebViewPresenter : BasePresenter<NativeWebViewActivity>()
