/*
 * Declares a presenter for PublishListActivity that adds no members of its own beyond
 * BasePresenter.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.LifecycleObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PublishListActivity

class PublishListPresenterImpl : BasePresenter<PublishListActivity>(), LifecycleObserver
