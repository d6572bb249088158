/*
 * Presenter for the phone display screen, with no behaviour of its own.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PhoneShowActivity

class PhoneShowPresenter : BasePresenter<PhoneShowActivity>()
