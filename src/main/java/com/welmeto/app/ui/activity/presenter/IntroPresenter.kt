/*
 * Ties IntroActivity to BasePresenter and adds no behaviour of its own.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.IntroActivity

class IntroPresenter : BasePresenter<IntroActivity>()
