/*
 * Shows a two-level, collapsible table of contents. initTocData turns the serialized menu entries
 * into a tree of TocItemB nodes: chapters at depth 0 and their sub-entries at depth 1, linked to
 * their parent. refreshTocItemList flattens the tree into tocList and puts a chapter's children
 * right after it only when that chapter is expanded. The adapter calls expandListener after a
 * toggle, which flattens the tree again and redraws the list.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.ClassTocAdapter
import com.welmeto.app.ui.fragment.presenter.ClassTocPresenter
import kotlinx.android.synthetic.main.fragment_class_toc.*

class ClassTocFragment : MVPBaseFragment<ClassTocFragment, ClassTocPresenter>() {

    private var adapter: ClassTocAdapter? = null
    // allTocItemList holds only the top-level chapters, and their children hang off childItemList.
    // tocList is the flattened sequence that is currently visible.
    private val allTocItemList = ArrayList<TocItemB>()
    private val tocList = mutableListOf<TocItemB>()

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)

        // This runs before the adapter exists, so the adapter?. calls inside refreshTocItemList
        // are skipped here. The adapter receives the filled tocList on the next line instead.
        initTocData()
        adapter = ClassTocAdapter(context, arguments!!.getBoolean("isTrial", false))
        adapter!!.setDataToAdapter(tocList)
        // The count of rows with no parent is the number of chapters. For example, 3 chapters with
        // 2 sub-entries each give 9 rows in tocList and a count of 3.
        adapter!!.setHeaderDataToAdapter(tocList.filter { it.parent == null }.size)
        adapter!!.expandListener = { refreshTocItemList() }
        mRecyclerView.adapter = adapter
    }

    private fun initTocData() {
        allTocItemList.addAll(
                (arguments!!.getSerializable("tocList") as ArrayList<ClassDetailB.BookMenuBean>).map {
                    // A trialRead value of 1 marks the chapter as trial-readable. The tocItem
                    // label lets each child set its parent to this chapter.
                    TocItemB(it.chapterName, 0, it.trialRead == 1).apply tocItem@{
                        it.subMenu.forEach { subMenu ->
                            //子目录沿用所属章节的试读状态
                            childItemList.add(TocItemB(subMenu.chapterName, 1, it.trialRead == 1).apply {
                                parent = this@tocItem
                            })
                        }
                    }
                }
        )

        refreshTocItemList()
    }

    /**
     * 刷新目录数据
     */
    private fun refreshTocItemList() {
        // The list is rebuilt from scratch every time, so children of collapsed chapters drop out.
        // For example, with chapters A(a1, a2) and B(b1) and A collapsed, the result is A, B, b1.
        this.tocList.clear()
        allTocItemList.forEach {
            this.tocList.add(it)

            if (it.isExpand) {
                this.tocList.addAll(it.childItemList)
            }
        }
        // The adapter's own dataList is replaced with the contents of tocList, then the whole list
        // is redrawn.
        adapter?.dataList?.clear()
        adapter?.dataList?.addAll(this.tocList)
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_class_toc
    }

    /**
     * 目录实体类
     *
     * @param title 标题
     * @param depth 深度 0为一级目录
     */
    inner class TocItemB(val title: String, var depth: Int, var isTrialRead: Boolean) {
        /**
         * This stays null for chapters and is set only for sub-entries. The header count in
         * afterViewAttach relies on that.
         */
        var parent: TocItemB? = null
        //是否展开
        var isExpand = true
        //子目录列表
        var childItemList: MutableList<TocItemB> = mutableListOf()
    }

    companion object {

        fun newInstance(data: java.util.ArrayList<ClassDetailB.BookMenuBean>, isTrial: Boolean): ClassTocFragment {
            return ClassTocFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("tocList", data)
                // isTrial is handed to ClassTocAdapter's constructor in afterViewAttach. A missing
                // key reads as false.
                bundle.putBoolean("isTrial", isTrial)
                arguments = bundle
            }
        }
    }
}
