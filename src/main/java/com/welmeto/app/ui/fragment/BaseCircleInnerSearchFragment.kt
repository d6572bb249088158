/*
 * Abstract MVP fragment base whose subclasses must implement list reset, first-page loading and
 * next-page loading.
 */
package com.welmeto.app.ui.fragment

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.origin.view.MVPBaseFragment

abstract class BaseCircleInnerSearchFragment<Self : MVPBaseFragment<Self, T>, T : BasePresenter<Self>> : MVPBaseFragment<Self, T>(){
    abstract fun resetList()
    abstract fun requestFirstPage()
    abstract fun requestNextPage()
}
