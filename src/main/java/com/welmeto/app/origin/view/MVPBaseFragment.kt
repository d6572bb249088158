/*
 * Fragment counterpart of the reflective presenter creation, which sets the fragment as the view
 * when the presenter is first used.
 */
package com.welmeto.app.origin.view

import android.os.Bundle
import com.pelvovel.universalib.view.base.BaseViewFragment
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
abstract class MVPBaseFragment<Self : MVPBaseFragment<Self, T>, T : BasePresenter<Self>>  : BaseViewFragment() {
    val mPresenter: T by lazy {
        newInstance().let {
            it.setView(this as Self)
            it
        }
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // Touching mPresenter here forces its creation. The lazy block has already set the view,
        // so this call sets the same fragment again.
        mPresenter.setView(this as Self)

    }

    // 通过反射创建第二个泛型参数对应的Presenter
    private fun newInstance(): T {
        val type: Type? = javaClass.genericSuperclass
        // The same rule applies: the direct superclass needs a concrete second type argument with
        // a no-argument constructor.
        val clazz = (type as ParameterizedType).actualTypeArguments[1] as Class<T>
        return clazz.newInstance()
    }
}
