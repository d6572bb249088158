package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.KickOutActivity

/**
 * 被踢界面
 */
class KickOutPresenter : BasePresenter<KickOutActivity>()
