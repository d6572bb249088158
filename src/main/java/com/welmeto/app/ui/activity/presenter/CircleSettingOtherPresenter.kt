/*
 * Presenter for the other settings activity; it declares no members beyond BasePresenter.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleSettingOthersActivity

class CircleSettingOtherPresenter : BasePresenter<CircleSettingOthersActivity>()
