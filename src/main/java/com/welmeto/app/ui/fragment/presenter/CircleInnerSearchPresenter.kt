/*
 * Runs a paged post search inside one group, filtered by a fragment Type, and reports each result
 * to a list through listAction. search only forwards to searchPostByType, which maps the Type to a
 * number for the request and subscribes an observer. That observer checks whether index is 1 to
 * choose between refreshing the list with empty, error or content views and appending a page with
 * footer updates. gid and listAction must be set before search is called.
 */
package com.welmeto.app.ui.fragment.presenter

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.screeContentHeight
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.CircleInnerSearchFragment
import io.reactivex.disposables.Disposable

/**
 * 圈子内搜索帖子列表
 */
class CircleInnerSearchPresenter : BasePresenter<CircleInnerSearchFragment>() {
    /**
     * Target of all list updates, reached only through safe calls, so with no action set the
     * request still runs but nothing on screen changes.
     */
    var listAction: UniversalListAction<PostItemB>? = null

    var gid = 0

    fun search(
        index: Int,
        pageSize: Int,
        type: CircleInnerSearchFragment.Type,
        searchKey: String
    ) {
        searchPostByType(index, pageSize, type, searchKey)
    }


    private fun searchPostByType(index: Int, pageSize: Int,
                             type: CircleInnerSearchFragment.Type,
                             searchKey: String) {

        // The request takes a numeric type: CIRCLE_MASTER gives 1, GOOD gives 2, ASK gives 3, and
        // any other Type falls to 0.
        val searchType = when (type) {
            CircleInnerSearchFragment.Type.CIRCLE_MASTER -> 1
            CircleInnerSearchFragment.Type.GOOD -> 2
            CircleInnerSearchFragment.Type.ASK -> 3
            else -> 0
        }

        val isFirstPage = index == 1
        RepositoryFactory.remote().circle()
            .searchInnerCircle(gid, searchKey, index, pageSize, searchType)
            .subscribe(object : OnRequestObserver<PageB<PostItemB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    if (isFirstPage) listAction?.beginRefreshAnimation()
                    else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<PostItemB>?): Boolean {

                    if (isFirstPage) {
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            // The empty view height is the screen content height minus 251 dp in
                            // pixels, and mView is read with !!, so the view must still be
                            // attached.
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
                        // Later pages treat a null or empty list as the end of the results and
                        // leave the loaded items unchanged.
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
                    // A failed first page replaces the list with the error view and stops the
                    // refresh animation, while a failed later page keeps the loaded items and
                    // shows only the error footer.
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
