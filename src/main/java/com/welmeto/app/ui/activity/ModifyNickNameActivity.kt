/*
 * Lets the user edit their nickname. The field is prefilled from the cached user in UserCenter,
 * and the toolbar's menu text calls saveNickName. A text watcher greys that menu text while the
 * field is empty. Saving checks the content and posts it through the remote account repository. On
 * success it writes the new name back to UserCenter, returns RESULT_OK, posts a
 * RefreshCircleListEvent and closes.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_modify_nick_name.*

class ModifyNickNameActivity:BaseViewActivity() {


   override fun afterViewAttach(savedInstanceState: Bundle?) {
       // setText runs before initListener attaches the watcher, so prefilling never fires
       // onTextChanged. The menu text keeps the accent color from initToolBar even when the cached
       // nickname is null or empty.
       et_input.setText(UserCenter.getUserInfo()?.nickname)
       initToolBar()

       initListener()
   }
    // Kept so the text watcher can recolor the menu text later. It stays null until initToolBar
    // runs, and the watcher's safe call then does nothing.
    private var toolbarManager:ToolBarManager? = null
    private fun initToolBar(){
        StatusBarCenter.setColor(this,R.color.white)
        toolbarManager =
            ToolBarManager.with(currentActivity,contentView)
            .setTitle("昵称修改")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setMenuTextContent("保存")
            .setMenuTextClick(object :View.OnClickListener{
                override fun onClick(view: View?){
                    saveNickName()
                }

            })
            .setMenuTextColor(R.color.colorAccentText)
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_nick_name
    }

    private fun initListener(){
        et_input.addTextChangedListener(object : MyTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               val content= et_input.getContent()
                // Grey only changes the look. A tap still reaches saveNickName, which runs its own
                // empty check.
                toolbarManager?.setMenuTextColor(if (content.isEmpty()) R.color.color999999 else R.color.colorAccentText)
            }

        })
    }
    private fun saveNickName(){
        val content= et_input.getContent()
        // An empty field shows a fail toast and returns before any request is built.
        if(TextUtils.isEmpty(content)){
            showToastFail("请输入昵称")
            return
        }
        if(content.length>20){
            showToastFail("昵称最多16个字")
            return
        }

        // The trimmed-or-raw text from getContent is sent as-is under the raw key "nickname", the
        // same value later cached in UserCenter.
        val body = RequestBodyHelper().addRaw("nickname",content)
        RepositoryFactory.remote().account().modifyNickName(body!!.builder())
            .subscribe(object :
                OnRequestObserver<BaseB>(this) {
                override fun onSucceed(result: BaseB?): Boolean {
                  // The cache is updated before the event is posted and the screen closes, so
                  // anything reading UserCenter in response already sees the new name.
                  UserCenter.saveVariable { nickname=content }
                    setResult(Activity.RESULT_OK)
                    EventBusPro.post(RefreshCircleListEvent())
                    finish()

                    return super.onSucceed(result)
                }
            })


    }
}
