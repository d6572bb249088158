package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_choose_topic.*

/**
 * 选择话题：lists the topics of the circle ("gid") a post may be filed under. A tap returns the
 * topic as "topic" (PlateSettingB) with RESULT_OK; leaving the page returns RESULT_CANCELED,
 * which the publish page takes as "no topic". When a topic is already chosen
 * ("haveSelectTopic" false) the toolbar offers "不选话题", which leaves the same way.
 */
class ChooseTopicActivity : BaseViewActivity() {

    private var gid = 0
    private var noTopicSelected = true

    override fun getLayoutResID(): Int {
        return R.layout.activity_choose_topic
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra leaves gid 0, and the topic request is still sent with it.
        gid = intent.getIntExtra("gid", 0)
        // The flag is read as is. True, which is also the default, means no topic is chosen yet.
        // False means one is chosen, and the "不选话题" menu is shown.
        noTopicSelected = intent.getBooleanExtra("haveSelectTopic", true)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        getTopics()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        val toolBar = ToolBarManager.with(currentActivity, contentView)
            .setTitle("选择话题")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        if (!noTopicSelected) {
            toolBar.setMenuTextContent("不选话题")
                .setMenuTextClick {
                    // This gives the same result as leaving with Back, which the caller takes as
                    // "no topic".
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
        }
    }

    private fun getTopics() {
        RepositoryFactory.remote().circle().getCanSelectPlate(gid)
            .subscribe(object : OnRequestObserver<ArrayList<PlateB>>(this) {
                override fun onSucceed(result: ArrayList<PlateB>?): Boolean {
                    // A null result is shown as an empty list, which reveals tv_empty.
                    showTopics(result ?: arrayListOf())
                    return true
                }
            })
    }

    private fun showTopics(plates: List<PlateB>) {
        // Old rows are cleared first so a repeated load does not append duplicates.
        ll_topics.removeAllViews()
        if (plates.isEmpty()) {
            tv_empty.visible()
            return
        }
        tv_empty.gone()
        plates.forEach { plate ->
            ll_topics.addView(buildTopicView(plate))
            // A 0.5 dp divider follows every row, the last one included.
            ll_topics.addView(View(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(0.5f))
                setBackgroundColor(0xFFDEDEDE.toInt())
            })
        }
    }

    private fun buildTopicView(plate: PlateB): View {
        return TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(52f))
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dip2px(16f), 0, dip2px(16f), 0)
            textSize = 16f
            setTextColor(0xFF2C2D31.toInt())
            // The "#" is only for display; the name returned in chooseTopic has none.
            text = "#${plate.plateName}"
            setOnClickListener { chooseTopic(plate) }
        }
    }

    private fun chooseTopic(plate: PlateB) {
        // Only the plate's id and name are carried into the returned topic, with isShow fixed to
        // 1.
        val topic = PlateSettingB().apply {
            plateId = plate.plateId
            name = plate.plateName
            isShow = 1
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("topic", topic))
        finish()
    }
}
