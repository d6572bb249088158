/*
 * Runs paged circle searches and drives the list UI through a UniversalListAction set by
 * transmitListAction. It also reads and edits the local search history. search checks
 * combineDisposable under the "search" key and registers its subscription under that key in
 * onStart. Index 1 is handled as a refresh that replaces the list, and any other index appends a
 * page. A failure with code "1001" shows the maintenance view in place of list error states. If
 * search runs before transmitListAction, every list call is skipped by the safe calls.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CircleSearchItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleSearchActivity
import io.reactivex.disposables.Disposable

class CircleSearchPresenterImpl : BasePresenter<CircleSearchActivity>(), LifecycleObserver {
  private val combineDisposable = CombineDisposable()
  private var listAction: UniversalListAction<CircleSearchItemB>? = null

  fun transmitListAction(listAction: UniversalListAction<CircleSearchItemB>) {
    this.listAction = listAction
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy(owner: LifecycleOwner) {
    combineDisposable.dispose()
  }

  fun search(keyWord: String, index: Int, pageSize: Int) {
    // Skips the request when isDisposable reports false for the key that onStart below registers.
    if (!combineDisposable.isDisposable("search")) {
      return
    }

    // Pages are 1-based: only index 1 triggers the refresh animation and replaces the list
    // contents.
    val isFirstPage = index == 1
    RepositoryFactory.remote()
      .circle()
      .searchCircle(keyWord, index, pageSize)
      .subscribe(object : OnRequestObserver<PageB<CircleSearchItemB>?>() {
        override fun onStart(d: Disposable) {
          super.onStart(d)
          combineDisposable.addDisposable("search", d)

          listAction?.showContentView()
          if (isFirstPage) {
            listAction?.beginRefreshAnimation()
          } else {
            listAction?.showLoadingFooter()
          }

        }


        override fun onSucceed(result: PageB<CircleSearchItemB>?): Boolean {
          if (isFirstPage) {
            // result!! throws if a first-page response has no body.
            if (!result!!.list.isNullOrEmpty()) {
              listAction?.apply {
                loadFirstPage(result.list!!)
                // A short page ends paging. With pageSize 20, 12 items show the not-more footer,
                // while 20 items show the default footer.
                if (result.list!!.size < pageSize) {
                  showNotMoreFooter()
                } else {
                  showDefaultFooter()
                }
              }
            } else {
              listAction?.run {
                showHideFooter()
                showEmptyView()
              }
            }
            listAction?.endRefreshAnimation()
          } else {
            // A later page shows the not-more footer only when it comes back empty, even if a
            // non-empty page is shorter than pageSize.
            if (!result!!.list.isNullOrEmpty()) {
              listAction?.loadNextPage(result.list!!)
              listAction?.showDefaultFooter()
            } else {
              listAction?.showNotMoreFooter()
            }
          }
          return super.onSucceed(result)
        }

        override fun onFailure(message: String?, code: String): Boolean {
          if (code == "1001") {
            getMView()?.showSystemMaintenanceView()
          } else if (isFirstPage) {
            // A first-page failure swaps the content for the error view and stops the refresh
            // animation. A later-page failure only changes the footer.
            listAction?.showErrorView()
            listAction?.showHideFooter()
            listAction?.endRefreshAnimation()
          } else {
            listAction?.showErrorFooter()
          }
          return super.onFailure(message, code)
        }
      })
  }

  /**
   * Returns whatever the local misc repository provides for circle search history.
   */
  fun getSearchHistory() = RepositoryFactory.local().localMiscRepository().getCircleSearchHistory()

  fun addSearchHistory(keyWord: String) {
    RepositoryFactory.local()
      .localMiscRepository()
      .addCircleSearchHistory(keyWord)
  }

  fun deleteSearchHistory(keyWord: String) {
    RepositoryFactory.local()
      .localMiscRepository()
      .deleteCircleSearchHistory(keyWord)
  }

  fun clearSearchHistory() {
    RepositoryFactory.local()
      .localMiscRepository()
      .clearCircleSearchHistory()
  }


}
