/*
 * Binds BasePresenter to FileDownloadActivity without adding any behaviour of its own.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.FileDownloadActivity

class FileDownloadPresenter : BasePresenter<FileDownloadActivity>() {

}
