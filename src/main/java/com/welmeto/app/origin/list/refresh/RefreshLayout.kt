/*
 * Contract for a pull-to-refresh view: spinner control plus a header-refresh callback.
 */
package com.welmeto.app.origin.list.refresh

interface RefreshLayout {

    fun beginRefreshAnimation()

    fun endRefreshAnimation()

    var onHeaderRefreshListener: (() -> Unit)?

}
