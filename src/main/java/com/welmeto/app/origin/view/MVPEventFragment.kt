/*
 * Fragment base that keeps the event-bus subscription for the life of its view, registering in
 * onCreateView and unregistering in onDestroyView.
 */
package com.welmeto.app.origin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvovel.universalib.utils.EventBusPro

abstract class MVPEventFragment<Self: MVPBaseFragment<Self, T>, T : BasePresenter<Self>> : MVPBaseFragment<Self, T>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration happens before the view is built, so each recreated view registers again
        // after the previous onDestroyView unregistered.
        EventBusPro.register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusPro.unregister(this)
    }
}
