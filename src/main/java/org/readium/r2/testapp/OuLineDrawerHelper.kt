/*
 * Runs a reader's side drawer that shows either the book's table of contents or its saved
 * bookmarks in one shared RecyclerView, switched by two tab labels. init must be called first: it
 * stores the book id and publication, builds a two-level TOC tree, loads and sorts the bookmarks,
 * creates both adapters and opens the TOC tab. A tap on either list becomes an Intent with a
 * "locator" extra, handed to R2EpubActivity through onTocSelect or onBookMarkSelect.
 * allTocItemList holds the tree and tocList its flattened visible rows, rebuilt whenever expansion
 * or the current chapter changes. All colors come from ColorTypeCenter's current type, and
 * changeColor reapplies them after a theme change.
 */
package org.readium.r2.testapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.standard.BaseB

import kotlin.comparisons.compareBy

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.readium.r2.navigator.ColorTypeCenter
import org.readium.r2.navigator.Const
import org.readium.r2.shared.Link
import org.readium.r2.shared.Locations
import org.readium.r2.shared.Locator
import org.readium.r2.shared.Publication

/**
 * <目录书签辅助>
 */
class OuLineDrawerHelper(
    val mContext: R2EpubActivity,
    val drawerView: ViewGroup
) {

    /**
     * Assigned in init, so reading it before init throws.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Replaced by a new BookmarksDatabase on every initBookMarkData call.
     */
    lateinit var bookmarkDB: BookmarksDatabase
    private var publication: Publication? = null
    private var bookId: String = ""
    /**
     * Flattened rows that tocAdapter shows: each top-level item, followed by its children only
     * while it is expanded.
     */
    private var tocList: MutableList<TocItemB> = mutableListOf()
    /**
     * Sorted by resourceIndex, then progression. bookmarksAdapter starts from the same order, so
     * its click positions index into this list.
     */
    private var bookmarks: MutableList<Bookmark>? = null
    /**
     * Bookmarks grouped by resourceIndex, with keys in first-seen order. Because the list is
     * sorted first, resource indexes 3, 1, 3 give key 1 and then key 3.
     */
    var bookmarksCategoryMap: Map<Long, List<Bookmark>>? = null

    /**
     * Top-level TOC entries, each owning its depth-1 children. Deeper nesting in Link.children is
     * not kept.
     */
    private val allTocItemList = arrayListOf<TocItemB>()
    private var tocAdapter: TocAdapter? = null
    private var bookmarksAdapter: BookMarksAdapter? = null

    /**
     * Order matters here. The data must exist before the adapters, because each adapter copies its
     * list when it is created, and switchTocPage needs tocAdapter to be set.
     */
    fun init(bookId: String, publication: Publication) {
        this.bookId = bookId
        this.preferences = mContext.getSharedPreferences(Const.SPName, Context.MODE_PRIVATE)
        this.publication = publication

        initTocData()
        initBookMarkData()
        initListAdapter()
        switchTocPage()
    }

    private fun initTocData() {

        // Only direct children are wrapped, with parent set to their top-level item. Every item
        // starts expanded, because isExpand defaults to true.
        allTocItemList.addAll(publication!!.tableOfContents.map { item ->
            TocItemB(item, 0).apply {
                if (item.children.isNotEmpty()) {
                    item.children.forEach {
                        val childItem = TocItemB(it, 1)
                        childItem.parent = this
                        childItemList.add(childItem)
                    }
                }
            }
        })

        // On this first call tocAdapter is still null, so only tocList is filled.
        refreshTocItemList()
    }

    /**
     * Example: A has children a1 and a2 and is expanded, while B has child b1 and is collapsed.
     * The result is tocList = A, a1, a2, B.
     */
    private fun refreshTocItemList() {
        tocList.clear()
        allTocItemList.forEach { item ->
            tocList.add(item)
            if (item.isExpand) {
                tocList.addAll(item.childItemList)
            }
        }
        // Copies the rows into the adapter's own list and redraws them all. The ?. calls do
        // nothing until the adapter exists.
        tocAdapter?.dataList?.clear()
        tocAdapter?.dataList?.addAll(tocList)
        tocAdapter?.notifyDataSetChanged()
    }

    /**
     * Reloads from the database every time, which lets refreshBookMarkList reuse it.
     */
    private fun initBookMarkData() {
        bookmarkDB = BookmarksDatabase(mContext)
        bookmarks =
            bookmarkDB.bookmarks.list(bookId)
                .sortedWith(compareBy<Bookmark>({ it.resourceIndex }, { it.location.progression }))
                .toMutableList()

        // The tab click listeners are set again on every call, replacing the earlier ones.
        drawerView.findViewById<TextView>(R.id.tv_drawer_toc).setOnClickListener {
            switchTocPage()
        }
        drawerView.findViewById<TextView>(R.id.tv_drawer_bookmark).setOnClickListener {
            switchBookmarkPage()
        }

        // A linked map keeps keys in insertion order, so the grouping follows the sorted order.
        val categoryMap = linkedMapOf<Long, MutableList<Bookmark>>()
        bookmarks!!.forEach {
            val key = it.resourceIndex
            if (categoryMap[key] == null) {
                categoryMap[key] = mutableListOf()
            }
            categoryMap[key]!!.add(it)
        }
        bookmarksCategoryMap = categoryMap

    }

    private fun initListAdapter() {
        val listView = drawerView.findViewById<RecyclerView>(R.id.list_view)
        listView.layoutManager = WrapContentLinearLayoutManger(mContext)
        tocAdapter = TocAdapter(mContext)
        // addData takes the current tocList. Later changes reach the adapter only through
        // refreshTocItemList.
        tocAdapter!!.addData(tocList)
        tocAdapter!!.setOnItemClick { item, _ ->
            val href = item.link.href
            val type = item.link.typeLink ?: ""
            // Entries with an empty or null href do nothing when tapped. The adapter draws them
            // grey with a lock icon.
            if (href != "" && href != null) {
                val intent = Intent()
                // For "ch1.xhtml#sec2" the substring "#sec2" (with the '#') becomes the first
                // Locations argument, while the Locator keeps the full href. Because of the > 0
                // test, an href that starts with '#' takes the else branch.
                if (href.indexOf("#") > 0) {
                    val strings = href.substring(href.indexOf('#'))
                    intent.putExtra(
                        "locator",
                        Locator(
                            href,
                            type,
                            publication!!.metadata.title,
                            Locations(strings), null
                        )
                    )
                } else {
                    // Without a fragment, the chapter opens at its start, with progression 0.0.
                    intent.putExtra(
                        "locator",
                        Locator(
                            href,
                            type,
                            publication!!.metadata.title,
                            Locations(progression = 0.0), null
                        )
                    )
                }
                mContext.onTocSelect(intent)
            }
        }

        bookmarksAdapter = BookMarksAdapter(mContext)
        bookmarksAdapter!!.addData(bookmarks!!)
        bookmarksAdapter!!.setOnItemClick { item, index ->
            //跳转书签
            val resourceHref = bookmarks!![index].resourceHref
            val resourceType = bookmarks!![index].resourceType
            val locationProgression = item.location.progression
            val intent = Intent()
            intent.putExtra(
                "locator",
                Locator(
                    resourceHref,
                    resourceType,
                    publication!!.metadata.title,
                    Locations(progression = locationProgression), null
                )
            )
            mContext.onBookMarkSelect(intent)
        }
    }

    /**
     * The active tab gets highLightColor and the other gets textColor2. The TOC tab always hides
     * the empty placeholder.
     */
    private fun switchTocPage() {
        drawerView.findViewById<RecyclerView>(R.id.list_view).adapter = tocAdapter
        drawerView.findViewById<TextView>(R.id.tv_drawer_toc).setTextColor(
            ColorTypeCenter.getCurrentType()!!.highLightColor
        )
        drawerView.findViewById<TextView>(R.id.tv_drawer_bookmark).setTextColor(
            ColorTypeCenter.getCurrentType()!!.textColor2
        )
        drawerView.findViewById<ConstraintLayout>(R.id.cl_empty_placeholder).gone()
        drawerView.findViewById<RecyclerView>(R.id.list_view).visible()
    }

    private fun switchBookmarkPage() {
        drawerView.findViewById<RecyclerView>(R.id.list_view).adapter = bookmarksAdapter
        drawerView.findViewById<TextView>(R.id.tv_drawer_toc).setTextColor(
            ColorTypeCenter.getCurrentType()!!.textColor2
        )
        drawerView.findViewById<TextView>(R.id.tv_drawer_bookmark).setTextColor(
            ColorTypeCenter.getCurrentType()!!.highLightColor
        )
        //空数据展示
        checkBookMarkEmpty()
    }

    /**
     * Each bookmark is deleted from the database, then everything is reloaded from it, instead of
     * being removed from the in-memory lists.
     */
    fun deleteBookMarks(bookMarks: MutableList<Bookmark>) {
        for (bookMark in bookMarks) {
            bookmarkDB.bookmarks.delete(bookMark)
        }

        refreshBookMarkList()

    }

    /**
     * Reloads bookmarks and their grouping, then pushes them to the adapter. The placeholder is
     * updated only while the bookmark tab is showing, so the TOC list is never hidden.
     */
    fun refreshBookMarkList() {
        initBookMarkData()
        bookmarksAdapter!!. setDataToAdapter(bookmarks!!)
        bookmarksAdapter!!.notifyDataSetChanged()
        if (drawerView.findViewById<RecyclerView>(R.id.list_view).adapter == bookmarksAdapter) {
            checkBookMarkEmpty()
        }
    }

    /**
     * Shows the placeholder when the adapter's list is empty and the list view otherwise.
     */
    private fun checkBookMarkEmpty() {
        if (bookmarksAdapter!!.dataList.isEmpty()) {
            drawerView.findViewById<ConstraintLayout>(R.id.cl_empty_placeholder).visible()
            drawerView.findViewById<RecyclerView>(R.id.list_view).gone()
        } else {
            drawerView.findViewById<ConstraintLayout>(R.id.cl_empty_placeholder).gone()
            drawerView.findViewById<RecyclerView>(R.id.list_view).visible()
        }
    }

    /**
     * A top-level item is current if its own href matches exactly or any child's does, so a parent
     * stays highlighted while a subsection is read. When the top-level href itself matches, its
     * children's flags are left as they were.
     */
    fun setCurrentChapter(href: String?) {
        allTocItemList.forEach { item ->
            if (href == item.link.href) {
                item.isCurrentChapter = true
            } else {
                item.isCurrentChapter = false
                item.childItemList.forEach { childItem ->
                    if (href == childItem.link.href) {
                        childItem.isCurrentChapter = true
                        item.isCurrentChapter = true
                    } else {
                        childItem.isCurrentChapter = false
                    }
                }
            }
        }
        //刷新
        refreshTocItemList()
    }

    /**
     * Only the inactive tab's text gets a new color here. The active tab keeps its earlier
     * highlight color, and the rows pick up new colors when notifyDataSetChanged rebinds them.
     */
    fun changeColor() {
        val adapter = drawerView.findViewById<RecyclerView>(R.id.list_view).adapter
        if (adapter == tocAdapter) {
            drawerView.findViewById<TextView>(R.id.tv_drawer_bookmark).setTextColor(
                ColorTypeCenter.getCurrentType()!!.textColor2
            )
        } else {
            drawerView.findViewById<TextView>(R.id.tv_drawer_toc).setTextColor(
                ColorTypeCenter.getCurrentType()!!.textColor2
            )
        }
        tocAdapter?.notifyDataSetChanged()
        bookmarksAdapter?.notifyDataSetChanged()
    }

    /**
     * Depth is 0 for top-level entries and 1 for children. It drives indentation, and parent is
     * set only on children.
     */
    class TocItemB(var link: Link, var depth: Int) {
        var isCurrentChapter = false
        var parent: TocItemB? = null
        var isExpand = true
        var childItemList = mutableListOf<TocItemB>()
    }


    /**
     * Declared inner so that row click handlers can call the helper's refreshTocItemList.
     */
    inner class TocAdapter(var activity: Activity) :
        BaseRecyclerAdapter<BaseB, TocItemB>(activity) {

        override fun getItemLayoutRes(): Int
            = R.layout.navcontent_item

        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {

            // Indentation is depth × 50 px, so 0 for top-level rows and 50 for children.
            val currentItem = getItem(position)!! as TocItemB
            val link = currentItem.link

            holder.itemView.findViewById<TextView>(R.id.navigation_textView).text = link.title
            (holder.itemView.findViewById<LinearLayout>(R.id.ll_content).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                currentItem.depth * 50

            // Leaf rows clear the icon and set an empty listener, so a recycled row does not keep
            // a former parent's toggle.
            if (currentItem.childItemList.isEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.iv_expand).also {
                    it.setImageDrawable(null)
                }
                holder.itemView.findViewById<ImageView>(R.id.iv_expand).also {
                    it.setOnClickListener{

                    }
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_expand).also {
                    it.setImageResource(if(currentItem.isExpand)R.drawable.ic_toc_expand else R.drawable.ic_toc_collapsing)
                }
                holder.itemView.findViewById<ImageView>(R.id.iv_expand).also {
                    it.setOnClickListener{
                        // Flips expansion and rebuilds the flattened list, which redraws every
                        // row.
                        currentItem.isExpand = !currentItem.isExpand
                        refreshTocItemList()
                    }
                }
            }



            // An href of "" marks a locked entry: grey text and a visible lock icon, and the TOC
            // click handler ignores it.
            if (link.href == "") {
                holder.itemView.findViewById<TextView>(R.id.navigation_textView)
                    .setTextColor(0xFF999999.toInt())
                holder.itemView.findViewById<ImageView>(R.id.iv_lock).visible()
            } else {
                val color = if (currentItem.isCurrentChapter)
                    ColorTypeCenter.getCurrentType()!!.highLightColor
                else
                    ColorTypeCenter.getCurrentType()!!.textColor1

                holder.itemView.findViewById<TextView>(R.id.navigation_textView)
                    .setTextColor(color)
                holder.itemView.findViewById<ImageView>(R.id.iv_lock).gone()
            }

            holder.itemView.findViewById<View>(R.id.view_toc_line).setBackgroundColor(
                ColorTypeCenter.getCurrentType()!!.lineColor
            )


        }

    }

    /**
     * Declared inner so that the row menu can call deleteBookMarks and reach mContext.
     */
    inner class BookMarksAdapter(val activity: Activity) :
        BaseRecyclerAdapter<BaseB, Bookmark>(activity) {

        override fun getItemLayoutRes(): Int
            = R.layout.bookmark_item

        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
            val currentItem = getItem(position)!!
            val resourceTitle = currentItem.resourceTitle
            // Converted to a Joda DateTime and shown in the default locale's short date-and-time
            // style.
            val creationDate = DateTime(currentItem.creationDate)
                .toString(DateTimeFormat.shortDateTime())

            holder.itemView.findViewById<TextView>(R.id.bookmark_chapter)
                .setTextColor(ColorTypeCenter.getCurrentType()!!.textColor1)

            holder.itemView.findViewById<TextView>(R.id.bookmark_progression)
                .setTextColor(ColorTypeCenter.getCurrentType()!!.textColor2)

            holder.itemView.findViewById<View>(R.id.view_bookmark_line)
                .setBackgroundColor(ColorTypeCenter.getCurrentType()!!.lineColor)

            holder.itemView.findViewById<TextView>(R.id.bookmark_chapter).text = resourceTitle
            // The progression line shows the bookmark locator's highlight text.
            holder.itemView.findViewById<TextView>(R.id.bookmark_progression).text =
                currentItem.locatorText.highlight.toString()
            holder.itemView.findViewById<TextView>(R.id.bookmark_timestamp).text =
                creationDate


            holder.itemView.findViewById<ImageView>(R.id.overflow).setOnClickListener {
                val menu =
                    PopupMenu(activity, holder.itemView.findViewById<TextView>(R.id.bookmark_chapter))

                menu.menuInflater.inflate(R.menu.menu_bookmark, menu.menu)
                menu.show()

                // Only the delete item does anything: it removes the bookmark, reloads the lists,
                // then asks the activity to update its position data. Returning false leaves the
                // event unconsumed.
                menu.setOnMenuItemClickListener { item: MenuItem? ->
                    if (item!!.itemId == R.id.delete) {
                        deleteBookMarks(arrayListOf(currentItem))
                        this@OuLineDrawerHelper.mContext.updatePositionData()
                    }
                    false
                }
            }


        }

    }

}
