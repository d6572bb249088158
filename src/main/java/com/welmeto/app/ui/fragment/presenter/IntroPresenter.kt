/*
 * Presenter bound to IntroFragment, adding nothing beyond BasePresenter.
 */
package com.welmeto.app.ui.fragment.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.IntroFragment

class IntroPresenter : BasePresenter<IntroFragment>() {
}
