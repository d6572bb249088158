/*
 * Runs a paged search for more members of one group and feeds the results to a list through
 * listAction. Callers set gid and listAction, then call search with index 1 to refresh and with
 * higher indexes to load more. onStart shows the refresh animation or a loading footer, onSucceed
 * shows the empty or content view and picks a footer by page size, and onFailure shows an error
 * view or footer. On the first-page path the refresh animation is ended after both success and
 * failure.
 */
package com.welmeto.app.ui.fragment.presenter

import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.screeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.CircleInnerSearchUserFragment
import io.reactivex.disposables.Disposable

/**
 * 圈子内搜索更多成员列表
 */
class CircleInnerSearchUserPresenter : BasePresenter<CircleInnerSearchUserFragment>() {
    var listAction: UniversalListAction<SearchInCircleB.MemeberListBean>? = null

    var gid = 0

    fun search(
        index: Int,
        pageSize: Int,
        searchKey: String
    ) {
        // Captured when the request is built, so each callback branches on the page this call
        // asked for.
        val isFirstPage = index == 1
        RepositoryFactory.remote().circle()
            .searchMoreMember(gid, searchKey, index, pageSize)
            .subscribe(object : OnRequestObserver<PageB<SearchInCircleB.MemeberListBean>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    if (isFirstPage) listAction?.beginRefreshAnimation()
                    else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<SearchInCircleB.MemeberListBean>?): Boolean {
                    if (isFirstPage) {
                        // result is dereferenced with !!, so a successful response must carry a
                        // page object, and a null or empty list on page 1 shows the empty view and
                        // hides the footer.
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            listAction?.showEmptyView(mView!!.context.screeContentHeight - mView!!.context.dip2px(251f))
                            listAction?.showHideFooter()
                        } else {
                            listAction?.showContentView()
                            listAction?.loadFirstPage(result.list)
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
                    // The return value is handed to the base observer after the list has been
                    // updated.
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
