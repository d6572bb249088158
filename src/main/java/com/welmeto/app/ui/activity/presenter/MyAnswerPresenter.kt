/*
 * Marks every answer message as read through the remote account repository.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.MyAnswerActivity

class MyAnswerPresenter : BasePresenter<MyAnswerActivity>() {
    fun readAllMsg() {
        // The disposable is dropped, so nothing cancels this call.
        RepositoryFactory.remote().account().run { readAllMyAnswerUnanswerMsg() }.subscribe()
    }
}
