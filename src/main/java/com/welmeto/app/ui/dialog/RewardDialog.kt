/*
 * Reward dialog with an avatar, an optional anonymity toggle and an amount that is either fetched
 * at random from the remote post repository or typed by the user. newInstance puts photoUrl and
 * allowAnonymous in the arguments. onCreateDialog inflates the layout, and initView wires the
 * controls and requests a first random amount. The request is tracked in combineDisposable under
 * "getRandomPrice" and disposed in dismiss. Submitting hands the amount and flag to
 * onSubmitRewardListener along with a callback that closes the dialog.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.RandomRewardPriceB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.utils.CashInputFilter
import io.reactivex.disposables.Disposable

class RewardDialog : BaseDialog() {

    /**
     * Kept so the request callbacks and submitReward can reach the views; it stays null until
     * onCreateDialog inflates it.
     */
    private var contentView: View? = null
    /**
     * Called with the amount text, the anonymity flag "1" or "0", and a callback that calls
     * dismiss. The dialog stays open until the listener runs that callback.
     */
    var onSubmitRewardListener: ((String, String, (() -> Unit)) -> Unit)? = null

    /**
     * Holds the random-price request under the key "getRandomPrice" so that dismiss can dispose
     * it.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * One full turn around the view's own center (0.5 relative pivot), used to spin the
     * random-price icon while a request runs.
     */
    private val rotateAnimation = RotateAnimation(
        0f, 359f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        // Each turn takes 500ms and repeats without end until onFinish calls clearAnimation.
        duration = 500
        fillAfter = true
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }

    /**
     * The window is resized here because it exists only after creation; its width is fixed at
     * 270dp in pixels.
     */
    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            val window = dialog!!.window!!
            val params = window.attributes
            params.width = context!!.dip2px(270f)
            window.attributes = params
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_article_reward, null)

        initView()

        builder.setView(contentView)
        return builder.show()
    }

    private fun initView() {
        val contentView = contentView ?: return

        // The anonymity toggle is shown only when allowAnonymous is true, which is the default in
        // both newInstance overloads.
        if (arguments!!.getBoolean("allowAnonymous")) {
            contentView.findViewById<FrameLayout>(R.id.fl_anonymity).visible()
        } else {
            contentView.findViewById<FrameLayout>(R.id.fl_anonymity).gone()
        }

        contentView.findViewById<EditText>(R.id.edt_price).apply {
            // CashInputFilter limits what can be typed into the custom amount.
            filters = arrayOf(CashInputFilter())
        }

        contentView.findViewById<ImageView>(R.id.iv_avatar).apply {
            loadUrlByCircle(arguments!!.getString("photoUrl"))
        }

        contentView.findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                dismiss()
            }
        }

        // Each tap flips the toggle's selected state, which submitReward reads as the anonymity
        // flag.
        contentView.findViewById<FrameLayout>(R.id.fl_anonymity).run {
            setOnClickListener {
                contentView.findViewById<FrameLayout>(R.id.fl_anonymity).apply {
                    isSelected = !contentView.findViewById<FrameLayout>(R.id.fl_anonymity).isSelected
                }
            }
        }

        contentView.findViewById<ImageView>(R.id.iv_random_price).apply {
            setOnClickListener {
                getRandomPrice()
            }
        }

        // Hides the random block and shows the custom block. From then on, submitReward takes the
        // amount from edt_price.
        contentView.findViewById<TextView>(R.id.tv_to_custom_price).apply {
            setOnClickListener {
                contentView.findViewById<ConstraintLayout>(R.id.cl_random_price).gone()
                contentView.findViewById<ConstraintLayout>(R.id.cl_custom_price).visible()
            }
        }

        contentView.findViewById<TextView>(R.id.tv_reward).run {
            setOnClickListener { submitReward() }
        }

        // Requests an initial random amount as soon as the views are wired.
        getRandomPrice()
    }

    private fun getRandomPrice() {
        // The request starts only when combineDisposable.isDisposable returns true for the same
        // key that onStart registers it under.
        if (!combineDisposable.isDisposable("getRandomPrice")) return

        RepositoryFactory.remote().post().randomRewardPrice()
            .subscribe(object : OnRequestObserver<RandomRewardPriceB>() {
                // Registers the subscription for disposal in dismiss and starts the spin on the
                // icon the user tapped.
                override fun onStart(d: Disposable) {
                    combineDisposable.addDisposable("getRandomPrice", d)

                    contentView?.findViewById<ImageView>(R.id.iv_random_price)?.startAnimation(rotateAnimation)
                }

                // Writes the amount into tv_random_price, which submitReward reads while the
                // random block is visible.
                override fun onSucceed(result: RandomRewardPriceB?): Boolean {
                    contentView?.findViewById<TextView>(R.id.tv_random_price)?.apply {
                        text = result!!.amount
                    }

                    return true
                }

                // Stops the spin started in onStart.
                override fun onFinish() {
                    contentView?.findViewById<ImageView>(R.id.iv_random_price)?.clearAnimation()
                }
            })
    }

    private fun submitReward() {
        val contentView = contentView ?: return
        // The flag is "1" only when the toggle is selected. When the toggle is hidden it stays
        // unselected, giving "0".
        val anonymous = if (contentView.findViewById<FrameLayout>(R.id.fl_anonymity).isSelected) "1" else "0"

        // The amount comes from whichever block is visible. With cl_random_price visible it is the
        // fetched text; after tv_to_custom_price has been tapped it is the text typed in
        // edt_price, passed on as it is.
        val amount = if (contentView.findViewById<ConstraintLayout>(R.id.cl_random_price).visibility == View.VISIBLE) {
            contentView.findViewById<TextView>(R.id.tv_random_price).getTextStr()
        } else {
            contentView.findViewById<EditText>(R.id.edt_price).getTextStr()
        }

        onSubmitRewardListener?.invoke(amount, anonymous) {
            dismiss()
        }
    }

    /**
     * Disposes the tracked request before closing, so its callbacks no longer update this dialog's
     * views.
     */
    override fun dismiss() {
        combineDisposable.dispose()

        super.dismiss()
    }

    override fun getTagName(): String = "RewardDialog"

    companion object {
        /**
         * Uses replyPhotoUrl when the post's type is 2 and photoUrl otherwise. postItem is
         * dereferenced with !!, so it must be non-null.
         */
        fun newInstance(postItem: PostItemB?, allowAnonymous: Boolean = true): RewardDialog {
            val dialog = RewardDialog()
            val bundle = Bundle()
            bundle.putString("photoUrl", if (postItem!!.type == 2) postItem.replyPhotoUrl else postItem.photoUrl)
            bundle.putBoolean("allowAnonymous", allowAnonymous)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Builds the same arguments from a photo URL that is already known.
         */
        fun newInstance(photoUrl: String, allowAnonymous: Boolean = true): RewardDialog {
            val dialog = RewardDialog()
            val bundle = Bundle()
            bundle.putString("photoUrl", photoUrl)
            bundle.putBoolean("allowAnonymous", allowAnonymous)
            dialog.arguments = bundle
            return dialog
        }
    }
}
