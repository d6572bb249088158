/*
 * Empty presenter bound to ClassTocFragment; adds nothing to BasePresenter.
 */
package com.welmeto.app.ui.fragment.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.ClassTocFragment

class ClassTocPresenter:BasePresenter<ClassTocFragment>() {
}
