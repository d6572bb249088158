/*
 * Presenter bound to AskTypeChooseFragment with no members of its own.
 */
package com.welmeto.app.ui.fragment.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.AskTypeChooseFragment

class AskTypeChoosePresenter : BasePresenter<AskTypeChooseFragment>()
