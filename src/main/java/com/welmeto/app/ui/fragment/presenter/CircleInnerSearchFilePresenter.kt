/*
 * Runs a paged file search inside one group and drives a list UI through listAction according to
 * the outcome. Callers set gid and listAction, then call search once per page, starting at index
 * 1. Each call subscribes an observer whose onStart, onSucceed and onFailure choose between
 * first-page and later-page list states, so the refresh animation, the empty and error views and
 * the footers stay in step with the request.
 */
package com.welmeto.app.ui.fragment.presenter

import com.pelvovel.repository.bean.CircleInnerSearchFileB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.screeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.CircleInnerSearchFileFragment
import io.reactivex.disposables.Disposable

/**
 * 圈子内搜索文件列表
 */
class CircleInnerSearchFilePresenter : BasePresenter<CircleInnerSearchFileFragment>() {
    /**
     * Receives every list state change, and each use is a safe call, so a null value leaves the
     * request running with no list update.
     */
    var listAction: UniversalListAction<CircleInnerSearchFileB>? = null

    /**
     * Group id read when search builds the request, so it must be set before search is called.
     */
    var gid = 0

    fun search(
        index: Int,
        pageSize: Int,
        searchKey: String
    ) {
        // Index 1 selects the refresh path in all three callbacks, and any other index is treated
        // as appending a further page.
        val isFirstPage = index == 1
        RepositoryFactory.remote().post()
            .searchCircleFile(index, pageSize, gid, searchKey)
            .subscribe(object : OnRequestObserver<PageB<CircleInnerSearchFileB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    if (isFirstPage) listAction?.beginRefreshAnimation()
                    else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<CircleInnerSearchFileB>?): Boolean {
                    if (isFirstPage) {
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            listAction?.showEmptyView(mView!!.context.screeContentHeight - mView!!.context.dip2px(251f))
                            listAction?.showHideFooter()
                        } else {
                            listAction?.showContentView()
                            listAction?.loadFirstPage(result.list)
                            // A page shorter than pageSize ends paging: with pageSize 20, a page
                            // of 12 items shows the not-more footer, while exactly 20 keeps the
                            // default footer, and a later empty page then shows not-more.
                            if (result.list!!.size < pageSize) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.showDefaultFooter()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.loadNextPage(result.list)
                            listAction?.showDefaultFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(
                    message: String?,
                    code: String
                ): Boolean {
                    if (index == 1) {
                        listAction?.showErrorView(mView!!.context.screeContentHeight - mView!!.context.dip2px(251f))
                        listAction?.showHideFooter()
                        listAction?.endRefreshAnimation()
                    } else {
                        listAction?.showErrorFooter()
                    }
                    return true
                }
            })
    }
}
