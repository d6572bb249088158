/*
 * Base activity that creates its presenter by reflection on the subclass's type arguments and sets
 * itself as the presenter's view before attaching the view.
 */
package com.welmeto.app.origin.view

import android.os.Bundle
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
abstract class MVPBaseActivity<Self : MVPBaseActivity<Self, T>, T : BasePresenter<Self>>  : BaseViewActivity(){


    @get:JvmName("mPresenter")
    val mPresenter: T by lazy {
        newInstance().let {
            it.setView(this as Self)
            it
        }
    }

    fun getMPresenter(): T = mPresenter

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        mPresenter.setView(this as Self)
        super.beforeViewAttach(savedInstanceState)
    }


    // 通过反射创建第二个泛型参数对应的Presenter
    private fun newInstance(): T {
        val type: Type? = javaClass.genericSuperclass
        // The direct superclass must be parameterized with a concrete class as the second
        // argument, as in X : MVPBaseActivity<X, P>, and P needs a public no-argument constructor.
        val clazz = (type as ParameterizedType).actualTypeArguments[1] as Class<T>
        return clazz.newInstance()
    }
}
