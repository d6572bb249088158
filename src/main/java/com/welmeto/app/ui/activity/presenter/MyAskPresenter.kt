/*
 * Marks every ask-answer message as read through the remote account repository; the returned
 * disposable is not kept.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.MyAskActivity

class MyAskPresenter : BasePresenter<MyAskActivity>() {
    fun readAllMsg() {
        RepositoryFactory.remote().account().run { readAllMyAskAnswerMsg() }.subscribe()
    }
}
