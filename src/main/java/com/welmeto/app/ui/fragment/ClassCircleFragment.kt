/*
 * Shows a list of class group entries that the caller passes in. newInstance serializes the list
 * into the fragment's arguments under "circleList", and afterViewAttach reads it back, loads it
 * into a ClassCircleAdapter and attaches that adapter to mRecyclerView.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.ClassCircleAdapter
import com.welmeto.app.ui.fragment.presenter.ClassCirclePresenter
import kotlinx.android.synthetic.main.fragment_class_circle.*

class ClassCircleFragment : MVPBaseFragment<ClassCircleFragment, ClassCirclePresenter>() {

    private var adapter: ClassCircleAdapter? = null

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)

        // The arguments must come from newInstance. The cast expects the same list type that
        // newInstance stores under this key.
        val circleList: ArrayList<ClassDetailB.GroupListBean> = arguments!!.getSerializable("circleList") as ArrayList<ClassDetailB.GroupListBean>
        adapter = ClassCircleAdapter(context)
        adapter!!.setDataToAdapter(circleList)
        mRecyclerView.adapter = adapter
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_class_circle
    }

    companion object {
        /**
         * Storing the list in the arguments Bundle keeps it with the fragment, so the fragment can
         * be recreated from those arguments.
         */
        fun newInstance(data: java.util.ArrayList<ClassDetailB.GroupListBean>): ClassCircleFragment {
            return ClassCircleFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("circleList", data)
                arguments = bundle
            }
        }
    }
}
