/*
 * A dialog fragment that shows a post's photo and lets the user pay a reward for it. newInstance
 * stores the PostItemB in the arguments, onCreateDialog inflates the layout, and initView reads
 * that item back. Tapping the reward text sends a reward request, and its Order4PayB result is
 * converted and passed to PaymentCenter before the dialog closes. Each pending request is
 * registered under the "reward" key in combineDisposable, which dismiss disposes.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.payment.PaymentCenter
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.convertToPayB

import io.reactivex.disposables.Disposable

class PayForAnswerDialog : BaseDialog() {
    private var contentView: View? = null

    /**
     * queue管理网络请求
     */
    private val combineDisposable = CombineDisposable()


    override fun onStart() {
        super.onStart()
        dialog?.let {
            val dialogWindow = it.window
            dialogWindow!!.run {
                val lp: WindowManager.LayoutParams = attributes
                // onStart runs after onCreateDialog has built the dialog, so its window exists
                // here; the width is fixed at 270dp converted to pixels.
                lp.width = requireContext().dip2px(270f)
                attributes = lp
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        contentView =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_pay_for_answer, null)
        initView()
        builder.setView(contentView)
        // show() both displays the dialog and returns it, which satisfies onCreateDialog's return
        // type.
        return builder.show()
    }

    private fun initView() {
        contentView ?: return
        // This requires the arguments written by newInstance; a dialog built any other way fails
        // here on the non-null assertion.
        val data = arguments!!.getSerializable("plates") as PostItemB
        contentView!!.run {
            findViewById<ImageView>(R.id.iv_avatar).loadUrlByCircle(data.photoUrl)
            findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.tv_reward)
                .setOnClickListener {
                    submitReward(data)
                }
        }
    }

    private fun submitReward(data: PostItemB) {
        contentView ?: return
        // The check uses the same "reward" key that onStart registers below, so taps made while a
        // reward request is pending are meant to be ignored.
        if (!combineDisposable.isDisposable("reward")) return
        val body = RequestBodyHelper()
            .addRaw("cid", data.cid)
            .addRaw("from", "1")
            .addRaw("fee", "1")
            .addRaw("jisuApp", 1)
            .builder()
        RepositoryFactory.remote().post().reward(body)
            .subscribe(object : OnRequestObserver<Order4PayB>() {
                override fun onStart(d: Disposable) {
                    combineDisposable.addDisposable("reward", d)
                }

                override fun onSucceed(result: Order4PayB?): Boolean {
                    //直接付款
                    PaymentCenter.requestPay(result!!.convertToPayB())
                    dismiss()
                    return true
                }
            })
    }

    override fun getTagName(): String {
        return "PayForAnswerDialog"
    }

    override fun dismiss() {
        // Disposing first means a pending request cannot deliver onSucceed and start a payment
        // after the dialog is gone.
        combineDisposable.dispose()
        super.dismiss()
    }


    companion object {
        fun newInstance(postItem: PostItemB) = PayForAnswerDialog().apply {
            arguments = Bundle().apply {
                putSerializable("plates", postItem)
            }
        }
    }
}
