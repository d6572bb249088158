/*
 * Builds the "me" screen: a list whose header shows user info and whose rows are a fixed menu that
 * routes to other screens. The presenter is registered as a lifecycle observer before the view
 * attaches, and onShow asks it for user info each time the screen is shown. loadUserInfo pushes a
 * UserInfoB into the adapter header. Menu taps are dispatched by each row's string resource. The
 * wallet row first checks the user's authStatus and falls back to a real-name prompt dialog.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelvovel.repository.bean.me.MenuItemB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.adapter.MeAdapter
import com.welmeto.app.ui.fragment.presenter.MePresenterImpl
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.realname.RealNameAuthTipDialog
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment: MVPBaseFragment<MeFragment, MePresenterImpl>() {

    // Assigned only in initList, so loadUserInfo must not run before afterViewAttach, or Kotlin
    // throws UninitializedPropertyAccessException.
    private lateinit var meAdapter: MeAdapter

    // Created on first use and then reused, so every wallet tap without the required status shows
    // the same dialog instance.
    private val realNameAuthDialog by lazy {
        RealNameAuthTipDialog()
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Registering here, before the view attaches, lets the presenter receive this fragment's
        // lifecycle callbacks from the start.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initList()
    }

    private fun initList() {
        meAdapter = MeAdapter(context)
        meAdapter.onHeaderClickListener = object : MeAdapter.OnHeaderClickListener {
            override fun presentList() {
                UIHelper.gotoPublishListActivity(context, null)
            }

            override fun collectList() {
                UIHelper.gotoCollectListActivity(context)
            }
        }

        // Change animations are turned off so that a row rebound with new data, such as the header
        // after setHeaderDataToAdapter, redraws in place without a cross-fade.
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        (mRecyclerView.itemAnimator as SimpleItemAnimator).apply {
            supportsChangeAnimations = false
            changeDuration = 0L
        }

        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)
        mRecyclerView.adapter = meAdapter

        // Order of additions is display order; each stringRes also serves as the key the click
        // handler switches on.
        val menuItemList = ArrayList<MenuItemB>()
        menuItemList.add(MenuItemB(R.drawable.me_wallet, R.string.me_menu_my_wallet))
        menuItemList.add(MenuItemB(R.drawable.ic_book_rack, R.string.me_menu_book_rack))
        menuItemList.add(MenuItemB(R.drawable.ic_me_gift_card, R.string.me_menu_gift_card))
        menuItemList.add(MenuItemB(R.drawable.me_setting, R.string.me_menu_setting))
        menuItemList.add(MenuItemB(R.drawable.me_help, R.string.me_menu_help))

        meAdapter.setDataToAdapter(menuItemList)

        // Only branches whose stringRes matches an added MenuItemB can fire; a new row needs both
        // an entry above and a branch here.
        meAdapter.setOnItemClick { item, _ ->
            when(item.stringRes) {
                R.string.me_menu_my_wallet -> { // 我的钱包
                    val userInfo = UserCenter.getUserInfo()!!
                    // Only authStatus exactly 9 opens the wallet; any other value, for example 0,
                    // shows the real-name dialog instead.
                    if (userInfo.authStatus == 9) {
                        UIHelper.gotoWalletPanelActivity(context)
                    } else {
                        showRealAuthDialog()
                    }
                }
                R.string.me_menu_book_rack -> {
                    UIHelper.gotoBookRackActivity(context)
                }
                R.string.me_menu_gift_card -> {
                    UIHelper.gotoGiftCardActivity(context)
                }
                R.string.me_menu_shop -> { // 购物凭证
                    UIHelper.gotoShoppingRecordActivity(context, true)
                }
                R.string.me_menu_setting -> {
                    UIHelper.gotoSettingActivity(context)
                }
                R.string.me_menu_help -> {
                    UIHelper.gotoSimpleActionWebviewActivity(context, 4)
                }
                R.string.me_test -> {
                    val intent = UIHelper.getNativeWebViewActivityIntent(requireContext(), "https://test.example/?token=test&groupId=1")
                    startActivity(intent)
                }
            }
        }
    }

    private fun showRealAuthDialog() {
        realNameAuthDialog.show(this, false) as RealNameAuthTipDialog

        // Both listeners are reassigned on every call, so each one always closes the current
        // dialog instance; the auth listener opens the real-name screen before dismissing.
        realNameAuthDialog.onCancelListener = {
            realNameAuthDialog.dismiss()
        }

        realNameAuthDialog.onRealNAmeAuthListener = {
            UIHelper.gotoRealNameAuthActivity(currentActivity)
            realNameAuthDialog.dismiss()
        }
    }

    override fun onShow() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // Runs on every show, so the header is refetched whenever the user returns to this tab.
        mPresenter.getUserInfo()
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_me
    }

    fun loadUserInfo(userinfo: UserInfoB) {
        meAdapter.setHeaderDataToAdapter(userinfo)
    }

    fun jumpToFeedBackPage(gid: Int) {
        // Opens the circle detail screen for the given id in NORMAL mode.
        UIHelper.gotoCircleDetailActivity(context, gid, CircleDetailActivity.IntoType.NORMAL)
    }

    companion object {
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }
}
