/*
 * Binds the header of a recycler list: an ad banner carousel, a recommended circle list and a
 * recommended class list, each filled from the header data. headerViewChange is the entry point
 * and, only when headerData is set, calls initBanner, initRecommendCircle and initRecommendClass
 * in turn. Each list gets a fresh nested adapter on every header bind. Its "swap" button calls
 * refreshCircleList or refreshClassList, which send the ids shown now to the remote repository and
 * replace that adapter's data on success. combineDisposable, keyed per request name, gates new
 * requests, and one shared rotateAnimation spins the pressed refresh icon while a request runs.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.rd.PageIndicatorView
import com.pelvovel.repository.bean.discover.DiscoverItemB
import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.pelvovel.repository.bean.discover.DiscoverRefreshB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import android.graphics.drawable.GradientDrawable
import io.reactivex.disposables.Disposable

class DiscoverRecommendAdapter : BaseRecyclerWithFooterAdapter<DiscoverRecommendB, DiscoverItemB> {

    /**
     * Null until a header with data has been bound. It is replaced on every bind, so
     * refreshCircleList reads and writes whichever instance was created last.
     */
    private var circleAdapter: DiscoverRecommendCircleAdapter? = null
    private var classAdapter: DiscoverRecommendClassAdapter? = null

    /**
     * Stores request disposables under the keys "refreshCircleList" and "refreshClassList". Each
     * refresh method returns early when isDisposable reports false for its key.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * One instance is shared by both refresh icons.
     */
    private val rotateAnimation: RotateAnimation

    /**
     * Receives the gid of a tapped circle. The adapter leaves navigation for circles to the
     * caller.
     */
    var onCircleClickListener: ((gid: Int) -> Unit)? = null
    var onIgnoreClickListener: ((data: DiscoverItemB, position: Int, width: Int, height: Int, isDown: Boolean) -> Unit)? = null

    init {
        // The pivot is 0.5 of the view's own width and height, so the icon spins about its centre.
        // Each turn takes 500 ms and repeats forever until onFinish calls clearAnimation.
        rotateAnimation = RotateAnimation(0f, 359f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f).also {
            it.duration = 500
            it.fillAfter = true
            it.repeatCount = Animation.INFINITE
            it.interpolator = LinearInterpolator()
        }
    }

    /**
     * Only passes the context to the base adapter.
     */
    constructor(mContext: Context) : super(mContext)

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_discover_recommend_header
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_discover_item
    }

    /**
     * The header root is shown only when headerData is non-null. Otherwise none of the three
     * sections is touched.
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        super.headerViewChange(holder)
        holder.itemView.let { itemView ->
            headerData?.let { headerData ->
                itemView.findViewById<LinearLayout>(R.id.ll_header_root).visible()
                // 处理广告位图片
                initBanner(holder, headerData)
                // 处理推荐圈列表
                initRecommendCircle(holder, headerData)
                // 处理推荐班级列表
                initRecommendClass(holder, headerData)
            }
        }
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {

    }

    /**
     * 处理推荐群列表
     */
    private fun initRecommendCircle(holder: BaseRecyclerViewHolder, headerData: DiscoverRecommendB) {
        holder.itemView.let { itemView ->

            // recycleview
            itemView.findViewById<RecyclerView>(R.id.rv_recommend_circle).also {
                // A new layout manager and adapter are set on each bind, replacing any adapter
                // attached by an earlier bind.
                it.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                circleAdapter = DiscoverRecommendCircleAdapter(itemView.context)
                it.adapter = circleAdapter

                // 处理实际数据
                circleAdapter!!.setDataToAdapter(headerData.group_list)
                // Forwards only the gid to onCircleClickListener and does nothing when no listener
                // is set.
                circleAdapter!!.onItemClick = { item, _ ->
                    // 去群详情
                    onCircleClickListener?.invoke(item.gid)
                }
            }

            // 换一换，尝试刷新数据
            if (headerData.moreGroup == 1) {
                itemView.findViewById<LinearLayout>(R.id.ll_refresh_circle).also {
                    it.visible()
                    it.setOnClickListener {
                        // The icon is looked up when the button is clicked, and the listener is
                        // reinstalled on every bind.
                        val refreshImageView = itemView.findViewById<ImageView>(R.id.iv_refresh_circle)
                        refreshCircleList(refreshImageView)
                    }
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_refresh_circle).also {
                    it.gone()
                }
            }
        }
    }

    /**
     * 处理推荐班级列表
     */
    private fun initRecommendClass(holder: BaseRecyclerViewHolder, headerData: DiscoverRecommendB) {
        holder.itemView.let { itemView ->
            val bookList = headerData.bookList
            // A null or empty bookList hides the class section and returns before any adapter is
            // built. In that case classAdapter keeps its previous value.
            if (bookList == null || bookList.isEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.ll_class).gone()
                return
            }
            itemView.findViewById<LinearLayout>(R.id.ll_class).visible()
            // recycleview
            itemView.findViewById<RecyclerView>(R.id.rv_recommend_class).also {
                it.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                classAdapter = DiscoverRecommendClassAdapter(itemView.context)
                it.adapter = classAdapter

                // 处理实际数据
                classAdapter!!.setDataToAdapter(bookList)
                classAdapter!!.onItemClick = { item, _ ->
                    // 去班级详情
                    UIHelper.gotoClassDetailActivity(itemView.context, item.bookId)
                }
            }

            // 换一换，尝试刷新数据
            if (headerData.moreBook == 1) {
                itemView.findViewById<LinearLayout>(R.id.ll_refresh_class).also {
                    it.visible()
                    it.setOnClickListener {
                        val refreshImageView = itemView.findViewById<ImageView>(R.id.iv_refresh_class)
                        refreshClassList(refreshImageView)
                    }
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_refresh_class).also {
                    it.gone()
                }
            }
        }
    }

    /**
     * 处理广告位图片
     */
    private fun initBanner(holder: BaseRecyclerViewHolder, headerData: DiscoverRecommendB) {
        holder.itemView.let { itemView->
            val bannerList = headerData.banner_list
            // The holder creator builds one page per entry of banner_list, using the banner page
            // layout.
            itemView.findViewById<ConvenientBanner>(R.id.banner).setPages(object: CBViewHolderCreator {

                override fun getLayoutId(): Int {
                    return R.layout.fragment_discover_recommend_banner
                }

                override fun createHolder(itemView: View): Holder<DiscoverRecommendB.BannerB> {
                    return object : Holder<DiscoverRecommendB.BannerB>(itemView) {
                        private var imageView: ImageView? = null

                        override fun initView(itemView: View?) {
                            imageView = itemView!!.findViewById(R.id.image_view)
                        }

                        override fun updateUI(data: DiscoverRecommendB.BannerB) {
                            val myGrad = GradientDrawable()
                            myGrad.shape = GradientDrawable.RECTANGLE // 形状
                            // The drawable has 6 dp rounded corners and a fixed light fill. It is
                            // passed with the image url to loadUrlByRound.
                            myGrad.cornerRadius = itemView.context.dip2px(6f).toFloat() // 圆角
                            myGrad.setColor(0xFFF4F6F7.toInt()) // 背景
                            imageView!!.loadUrlByRound(data.imgUrl, 6, myGrad)
                        }
                    }
                }
            }, headerData.banner_list)

            // 指示器
            itemView.findViewById<PageIndicatorView>(R.id.pageIndicatorView).also {
                // A null banner list gives a count of 0.
                it.setCount(bannerList?.size ?: 0)
            }
            itemView.findViewById<ConvenientBanner>(R.id.banner).let {
                it.setOnPageChangeListener(object : OnPageChangeListener {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    }

                    override fun onPageSelected(index: Int) {
                        // Keeps the indicator dot on the same index as the visible page.
                        itemView.findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(index)
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    }
                })

                // With a count of 3, a banner that is not turning starts auto-turning every 10000
                // ms. A banner that is already turning, as on a rebind, jumps to page 0 without
                // animation and resets the indicator. A count of 0 or 1 stops auto-turning.
                if (itemView.findViewById<PageIndicatorView>(R.id.pageIndicatorView).count > 1) {
                    if (!itemView.findViewById<ConvenientBanner>(R.id.banner).isTurning) {
                        itemView.findViewById<ConvenientBanner>(R.id.banner).startTurning(10000)
                    } else {
                        itemView.findViewById<ConvenientBanner>(R.id.banner).setCurrentItem(0, false)
                        itemView.findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(0)
                    }
                } else {
                    itemView.findViewById<ConvenientBanner>(R.id.banner).stopTurning()
                }

                // 图片点击事件
                itemView.findViewById<ConvenientBanner>(R.id.banner).setOnItemClickListener {
                    // it is the clicked page index. The lookup asserts banner_list is non-null,
                    // which holds whenever a page exists to click.
                    AppLinkHelper.getInstance().receiveAppLink(itemView.context, headerData.banner_list!![it].link)
                }
            }
        }
    }

    /**
     * 刷新群组列表
     */
    private fun refreshCircleList(ivRefresh: ImageView) {
        // 检测是否可以发起请求
        if (!combineDisposable.isDisposable("refreshCircleList")) return

        // Joins the gids now shown with commas. For gids 4, 7 and 9 this builds "4,7,9," and then
        // trims it to "4,7,9". A null adapter or an empty list leaves the string empty, so no trim
        // happens.
        val cGidsBuilder = StringBuilder()
        circleAdapter?.dataList?.forEach {
            cGidsBuilder.append(it.gid).append(",")
        }
        if (cGidsBuilder.isNotEmpty()) {
            cGidsBuilder.deleteCharAt(cGidsBuilder.length - 1)
        }

        // 请求数据
        RepositoryFactory.remote().discover().refreshDiscoverCircle(cGidsBuilder.toString())
            .subscribe(object : OnRequestObserver<DiscoverRefreshB>() {
                // Registering the disposable under the key is what the check at the top of the
                // method reads on the next click. The spinner starts here, when the request
                // begins.
                override fun onStart(disposable: Disposable) {
                    combineDisposable.addDisposable("refreshCircleList", disposable)
                    ivRefresh.startAnimation(rotateAnimation)
                }

                // Clears and refills the existing list in place, then redraws it. The result and
                // its group_list are asserted non-null.
                override fun onSucceed(result: DiscoverRefreshB?): Boolean {
                    circleAdapter?.dataList?.clear()
                    circleAdapter?.dataList?.addAll(result!!.group_list!!)
                    circleAdapter?.notifyDataSetChanged()
                    return true
                }

                // Stops the infinite spin once the request ends.
                override fun onFinish() {
                    ivRefresh.clearAnimation()
                }
            })
    }

    /**
     * 刷新班级列表
     */
    private fun refreshClassList(ivRefresh: ImageView) {
        // Uses the same guard as refreshCircleList but under its own key, so a class refresh does
        // not block a circle refresh.
        if (!combineDisposable.isDisposable("refreshClassList")) return

        // Builds the bookIds the same way, for example "12,15" from bookIds 12 and 15, and an
        // empty string when nothing is shown.
        val cBookIdsBuilder = StringBuilder()
        classAdapter?.dataList?.forEach {
            cBookIdsBuilder.append(it.bookId).append(",")
        }
        if (cBookIdsBuilder.isNotEmpty()) {
            cBookIdsBuilder.deleteCharAt(cBookIdsBuilder.length - 1)
        }

        // 请求数据
        RepositoryFactory.remote().discover().refreshDiscoverClass(cBookIdsBuilder.toString())
            .subscribe(object : OnRequestObserver<DiscoverRefreshB>() {
                // Registers this request under the class key and starts spinning the class refresh
                // icon.
                override fun onStart(disposable: Disposable) {
                    combineDisposable.addDisposable("refreshClassList", disposable)
                    ivRefresh.startAnimation(rotateAnimation)
                }

                // Replaces the class list in place with the returned bookList, which is asserted
                // non-null along with the result.
                override fun onSucceed(result: DiscoverRefreshB?): Boolean {
                    classAdapter?.dataList?.clear()
                    classAdapter?.dataList?.addAll(result!!.bookList!!)
                    classAdapter?.notifyDataSetChanged()
                    return true
                }

                // Clears the spin on the icon passed in when the request ends.
                override fun onFinish() {
                    ivRefresh.clearAnimation()
                }
            })
    }
}
