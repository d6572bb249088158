/*
 * Binds BasePresenter to FontSizeSettingActivity and adds no members or behaviour of its own.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.FontSizeSettingActivity

class FontSizeSettingPresenter : BasePresenter<FontSizeSettingActivity>() {
}
