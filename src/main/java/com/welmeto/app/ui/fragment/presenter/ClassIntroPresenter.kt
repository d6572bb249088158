/*
 * Empty presenter bound to ClassIntroFragment; adds nothing to BasePresenter.
 */
package com.welmeto.app.ui.fragment.presenter

import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.ClassIntroFragment

class ClassIntroPresenter:BasePresenter<ClassIntroFragment>() {
}
