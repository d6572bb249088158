package com.welmeto.app.origin.list

/**
 * What a presenter does to a paged list: the first page replaces the rows (with the pull-down
 * animation), later pages append with a footer, and the state view shows content, empty or error.
 */
interface UniversalListAction<E> {

    /**
     * Replaces the rows; with [scrollToTop] the list also returns to its first row.
     */
    fun loadFirstPage(list: List<E>?, scrollToTop: Boolean = true)

    /**
     * Appends the rows of a later page after the current ones.
     */
    fun loadNextPage(list: List<E>?)

    fun beginRefreshAnimation()

    fun endRefreshAnimation()

    fun showContentView()

    fun showEmptyView()

    /**
     * Empty view of the given height in px, for lists under a fixed header.
     */
    fun showEmptyView(heightPx: Int)

    fun showErrorView()

    /**
     * Error view of the given height in px.
     */
    fun showErrorView(heightPx: Int)

    fun showLoadingFooter()

    /**
     * The idle footer: more pages may follow and scrolling to the end asks for the next one.
     */
    fun showDefaultFooter()

    fun showNotMoreFooter()

    /**
     * The failed page is asked for again only after a tap on this footer.
     */
    fun showErrorFooter()

    /**
     * While the footer is hidden, scrolling to the end asks for nothing.
     */
    fun showHideFooter()

    fun hideHeader()
}
