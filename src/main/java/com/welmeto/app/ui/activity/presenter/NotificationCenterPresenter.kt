/*
 * Loads the notification centre list page by page and drives the screen's list, footer, empty and
 * error states through listAction. getNotificationList tracks its subscription in
 * combineDisposable under a fixed key, so it can skip a call while that key is still held. Each
 * successful page load then calls readAllNotification. listAction is nullable and has to be set by
 * the caller before results arrive, or the UI updates do nothing.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.LifecycleObserver
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.message.NotificationCenterListB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreeContentHeight
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.NotificationCenterActivity
import io.reactivex.disposables.Disposable

class NotificationCenterPresenter : BasePresenter<NotificationCenterActivity>(), LifecycleObserver {
    private val combineDisposable = CombineDisposable()

    /**
     * Receives every list and footer update. Because each use is a safe call, a null value turns
     * the UI updates into no-ops while the request still runs.
     */
    var listAction: UniversalListAction<NotificationCenterListB>? = null


    fun getNotificationList(index: Int, pageSize: Int, needLoadingAnim: Boolean = true) {
        // The call returns at once when isDisposable reports false for this key. The key has to
        // match the one stored by addDisposable in onStart.
        if (!combineDisposable.isDisposable("getNotificationList")) return

        // Pages are numbered from 1. Only page 1 replaces the list and can show the full-screen
        // empty or error views.
        val isFirstPage = (index == 1)

        RepositoryFactory.remote().account().getNotificationCenterList(index, pageSize)
            .subscribe(object : OnRequestObserver<PageB<NotificationCenterListB>>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getNotificationList", d)

                    // Only the first page shows a start indicator: the refresh animation, or the
                    // loading footer when needLoadingAnim is false.
                    if (isFirstPage) {
                        if (needLoadingAnim)
                            listAction?.beginRefreshAnimation()
                        else
                            listAction?.showLoadingFooter()
                    }
                }

                override fun onSucceed(result: PageB<NotificationCenterListB>?): Boolean {
                    if (isFirstPage) {
                        if (result!!.list != null && result.list!!.isNotEmpty()) {
                            listAction?.showContentView()
                            listAction?.loadFirstPage(result.list)

                            // A short page ends paging. With pageSize 20, a page of 15 items shows
                            // the not-more footer, while 20 items keeps the default footer so
                            // another page can be asked for.
                            if (result.list!!.size < pageSize)
                                listAction?.showNotMoreFooter()
                            else
                                listAction?.showDefaultFooter()
                        } else {
                            // The empty view's height is the content height minus dip2px(222f).
                            // With a content height of 2000 and dip2px returning 666, the view
                            // gets 1334.
                            listAction?.showEmptyView(getMView()!!.getScreeContentHeight() - getMView()!!.dip2px(222f))
                            listAction?.showHideFooter()
                        }
                        // The refresh animation is ended in both branches, whether or not the
                        // first page had items.
                        listAction?.endRefreshAnimation()
                    } else {
                        // An empty later page only switches the footer and leaves the items
                        // already loaded untouched.
                        if (result!!.list != null && result.list!!.isNotEmpty()) {
                            listAction?.loadNextPage(result.list)
                            listAction?.showDefaultFooter()
                        } else
                            listAction?.showNotMoreFooter()
                    }

                    // Runs after every successful load, on any page and even when it is empty.
                    readAllNotification()

                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    if (index == 1) {
                        // The error view uses the same height as the empty view. Later pages keep
                        // their items and show only an error footer.
                        listAction?.showErrorView(getMView()!!.getScreeContentHeight() - getMView()!!.dip2px(222f))
                        listAction?.showHideFooter()
                        listAction?.endRefreshAnimation()
                    } else
                        listAction?.showErrorFooter()

                    return super.onFailure(message, code)
                }
            })
    }

    /**
     * Sends a body built with no fields and ignores the response, because the observer overrides
     * nothing.
     */
    fun readAllNotification() {
        val body = RequestBodyHelper().builder()

        RepositoryFactory.remote().account().readAllNotification(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
            })
    }


}
