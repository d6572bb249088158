/*
 * Presenter for the topic detail screen; it adds nothing to BasePresenter.
 */
package com.welmeto.app.ui.activity.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.TopicDetailActivity

class TopicDetailPresenter : BasePresenter<TopicDetailActivity>(){
}
