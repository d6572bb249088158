/*
 * Gathers the app's screen navigation into one stateless object: each goto method builds an
 * explicit Intent for one activity class, writes its arguments as extras under string keys, and
 * starts it, while each get method returns such an Intent unstarted so a caller can add flags or
 * start it later. Many goto methods call their get counterpart, so each screen's extras are
 * written in one place. Screens that report back are started with startActivityForResult and
 * request codes from Const or the literal 1, and the calling Activity's onActivityResult has to
 * match those codes. Where the Context may not be an Activity, the code starts the screen with
 * FLAG_ACTIVITY_NEW_TASK instead, and no result comes back.
 */
package com.welmeto.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.jh.qiniuplayer.bean.AudioItemB
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.ShopShareB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.GiftCardOrderB
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.welmeto.app.Const
import com.welmeto.app.Const.INTENT_TO_ANSWER
import com.welmeto.app.Const.INTENT_TO_BIND_PHONE
import com.welmeto.app.Const.INTENT_TO_BUY_CLASS
import com.welmeto.app.Const.INTENT_TO_CHOOSE_TOPIC
import com.welmeto.app.Const.INTENT_TO_EDIT_PLATE
import com.welmeto.app.Const.INTENT_TO_FORGET_PWD
import com.welmeto.app.Const.INTENT_TO_JOIN_CIRCLE
import com.welmeto.app.Const.INTENT_TO_KICKOUT
import com.welmeto.app.Const.INTENT_TO_MODIFY_NICKNAME
import com.welmeto.app.Const.INTENT_TO_MODIFY_USER_INFO
import com.welmeto.app.Const.INTENT_TO_NEW_PLATE
import com.welmeto.app.Const.INTENT_TO_NOTICE_LIST
import com.welmeto.app.Const.INTENT_TO_PREVIEW_IMAGE
import com.welmeto.app.Const.INTENT_TO_PROCESS_AUDIT
import com.welmeto.app.Const.INTENT_TO_PUBLISH
import com.welmeto.app.Const.INTENT_TO_REALNAME_AUTH
import com.welmeto.app.R
import com.welmeto.app.ui.activity.AboutUsActivity
import com.welmeto.app.ui.activity.AccountManageActivity
import com.welmeto.app.ui.activity.AnswerActivity
import com.welmeto.app.ui.activity.ApplyTrailActivity
import com.welmeto.app.ui.activity.ArticleDetailActivity
import com.welmeto.app.ui.activity.ArticleRewardListActivity
import com.welmeto.app.ui.activity.AskListActivity
import com.welmeto.app.ui.activity.AudioPlayerActivity
import com.welmeto.app.ui.activity.BindBankcardActivity
import com.welmeto.app.ui.activity.BindPhoneDetailActivity
import com.welmeto.app.ui.activity.BindPhoneFirstActivity
import com.welmeto.app.ui.activity.BindPhoneNextActivity
import com.welmeto.app.ui.activity.BookEvaluateListActivity
import com.welmeto.app.ui.activity.BookRackActivity
import com.welmeto.app.ui.activity.BuyClassActivity
import com.welmeto.app.ui.activity.BuyGiftCardActivity
import com.welmeto.app.ui.activity.BuyGiftCardSuccessActivity
import com.welmeto.app.ui.activity.ChargeAskPriceActivity
import com.welmeto.app.ui.activity.ChargeAskSettingActivity
import com.welmeto.app.ui.activity.CheckCurrentPhoneActivity
import com.welmeto.app.ui.activity.ChooseTopicActivity
import com.welmeto.app.ui.activity.CircleCreationEditActivity
import com.welmeto.app.ui.activity.CircleDefaultBackgroundActivity
import com.welmeto.app.ui.activity.CircleDescDetailActivity
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.CircleEditActivity
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.ui.activity.CircleInnerSearchByFileActivity
import com.welmeto.app.ui.activity.CircleInnerSearchByTimeActivity
import com.welmeto.app.ui.activity.CircleInnerSearchByTimeResultActivity
import com.welmeto.app.ui.activity.CircleMemberActivity
import com.welmeto.app.ui.activity.CircleModifyFeeActivity
import com.welmeto.app.ui.activity.CircleMoreActivity
import com.welmeto.app.ui.activity.CircleRenewalCouponActivity
import com.welmeto.app.ui.activity.CircleRenewalNowActivity
import com.welmeto.app.ui.activity.CircleSearchActivity
import com.welmeto.app.ui.activity.CircleSettingActivity
import com.welmeto.app.ui.activity.CircleSettingOthersActivity
import com.welmeto.app.ui.activity.CircleStatisticsActivity
import com.welmeto.app.ui.activity.ClassCircleListActivity
import com.welmeto.app.ui.activity.ClassDetailActivity
import com.welmeto.app.ui.activity.ClassPaySuccessActivity
import com.welmeto.app.ui.activity.ClassShareActivityActivity
import com.welmeto.app.ui.activity.CollectListActivity
import com.welmeto.app.ui.activity.CommentDetailActivity
import com.welmeto.app.ui.activity.CommentMsgListActivity
import com.welmeto.app.ui.activity.ContentProtectSettingActivity
import com.welmeto.app.ui.activity.CreateCircleAuthActivity
import com.welmeto.app.ui.activity.CreateCircleDetailActivity
import com.welmeto.app.ui.activity.CreateCircleIntroActivity
import com.welmeto.app.ui.activity.DeleteAccountActivity
import com.welmeto.app.ui.activity.DiscoverDetailActivity
import com.welmeto.app.ui.activity.EditCircleDetailActivity
import com.welmeto.app.ui.activity.EditCircleItemActivity
import com.welmeto.app.ui.activity.EditPlatesActivity
import com.welmeto.app.ui.activity.EmptyChatActivity
import com.welmeto.app.ui.activity.EnterCircleApplyActivity
import com.welmeto.app.ui.activity.EnterCircleApplyListActivity
import com.welmeto.app.ui.activity.ErrorActivity
import com.welmeto.app.ui.activity.FileDownloadActivity
import com.welmeto.app.ui.activity.FontSizeSettingActivity
import com.welmeto.app.ui.activity.ForgetPwdActivity
import com.welmeto.app.ui.activity.GiftCardActivity
import com.welmeto.app.ui.activity.GiftCardDetailActivity
import com.welmeto.app.ui.activity.ImagePreviewActivity
import com.welmeto.app.ui.activity.IntroActivity
import com.welmeto.app.ui.activity.InviteGuestActivity
import com.welmeto.app.ui.activity.JoinCircleActivity
import com.welmeto.app.ui.activity.KickOutActivity
import com.welmeto.app.ui.activity.LikeListActivity
import com.welmeto.app.ui.activity.LoginActivity
import com.welmeto.app.ui.activity.LoginByAccountActivity
import com.welmeto.app.ui.activity.MainActivity
import com.welmeto.app.ui.activity.MemberBlockActivity
import com.welmeto.app.ui.activity.MenuManageActivity
import com.welmeto.app.ui.activity.ModifyFeesActivity
import com.welmeto.app.ui.activity.ModifyNameInCircleActivity
import com.welmeto.app.ui.activity.ModifyNickNameActivity
import com.welmeto.app.ui.activity.ModifyPwdActivity
import com.welmeto.app.ui.activity.MoreDiscoverCircleActivity
import com.welmeto.app.ui.activity.MyAnswerActivity
import com.welmeto.app.ui.activity.MyAnswerSearchActivity
import com.welmeto.app.ui.activity.MyAskActivity
import com.welmeto.app.ui.activity.NativeWebViewActivity
import com.welmeto.app.ui.activity.NewMemberLimitActivity
import com.welmeto.app.ui.activity.NewPlateActivity
import com.welmeto.app.ui.activity.NoticeListActivity
import com.welmeto.app.ui.activity.NotificationCenterActivity
import com.welmeto.app.ui.activity.NotificationSettingActivity
import com.welmeto.app.ui.activity.PaidTypeChooseActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.PdfPreviewActivity
import com.welmeto.app.ui.activity.PhoneShowActivity
import com.welmeto.app.ui.activity.PlatesSettingActivity
import com.welmeto.app.ui.activity.PostDetailActivity
import com.welmeto.app.ui.activity.PostDetailToShareActivity
import com.welmeto.app.ui.activity.PublishActivity
import com.welmeto.app.ui.activity.PublishClassEvaluateActivity
import com.welmeto.app.ui.activity.PublishListActivity
import com.welmeto.app.ui.activity.PublishListOthersActivity
import com.welmeto.app.ui.activity.PublishReportActivity
import com.welmeto.app.ui.activity.RealNameAuthActivity
import com.welmeto.app.ui.activity.RecommendClassActivity
import com.welmeto.app.ui.activity.RenewCircleActivity
import com.welmeto.app.ui.activity.ReportActivity
import com.welmeto.app.ui.activity.SetPwdActivity
import com.welmeto.app.ui.activity.SettingActivity
import com.welmeto.app.ui.activity.ShareArticleActivity
import com.welmeto.app.ui.activity.ShareBookTextActivity
import com.welmeto.app.ui.activity.ShareCircleActivity
import com.welmeto.app.ui.activity.SharePostActivity
import com.welmeto.app.ui.activity.ShareShopImageActivity
import com.welmeto.app.ui.activity.ShopArticleActivity
import com.welmeto.app.ui.activity.ShoppingRecordActivity
import com.welmeto.app.ui.activity.SimpleActionWebviewActivity
import com.welmeto.app.ui.activity.SplashActivity
import com.welmeto.app.ui.activity.TermOfStatementActivity
import com.welmeto.app.ui.activity.TopicDetailActivity
import com.welmeto.app.ui.activity.UserDetailActivity
import com.welmeto.app.ui.activity.UserInfoActivity
import com.welmeto.app.ui.activity.WaitAuditCircleActivity
import com.welmeto.app.ui.activity.WalletBillActivity
import com.welmeto.app.ui.activity.WalletBillCategoryActivity
import com.welmeto.app.ui.activity.WalletBillDetailActivity
import com.welmeto.app.ui.activity.WalletCategoryDetailActivity
import com.welmeto.app.ui.activity.WalletCompanyAccountActivity
import com.welmeto.app.ui.activity.WalletPanelActivity
import com.welmeto.app.ui.activity.WebViewActivity
import com.welmeto.app.ui.activity.WithDrawActivity
import com.welmeto.app.ui.activity.WithdrawContractActivity

import java.util.ArrayList

/**
 * 用于跳转到各个页面
 */
object UIHelper {

    /**
     * Both values are String extras, so needLogin reaches SplashActivity as a string, not a
     * Boolean, and has to be read with getStringExtra under the same key.
     */
    fun gotoSplashActivity(context: Context, needLogin: String, url: String) {
        val intent = Intent(context, SplashActivity::class.java)
        intent.putExtra("needLogin", needLogin)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    /**
     * Starts MainActivity with no extras at all; the currentIndex overload and
     * gotoMainActivityDiscoverFragment start the same class with one extra each.
     */
    fun gotoMainActivity(context: Context) {
        context.startActivity(Intent(context, MainActivity::class.java))
    }

    /**
     * Returns the bare MainActivity intent unstarted, for callers that need to add flags or hand
     * the intent on before starting it.
     */
    fun getMainActivityIntent(context: Context): Intent {
        return Intent(context, MainActivity::class.java)
    }

    /**
     * currentIndex is written as an Int with no range check, so what an index outside the tab
     * range does is decided by MainActivity.
     */
    fun gotoMainActivity(context: Context, currentIndex: Int) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("currentIndex", currentIndex)
        context.startActivity(intent)
    }

    /**
     * 字体大小页面
     */
    fun gotoFontSizeSettingActivity(context: Context) {
        context.startActivity(Intent(context, FontSizeSettingActivity::class.java))
    }

    /**
     * 电话展示页
     */
    fun gotoPhoneShowActivity(context: Context, phone: String) {
        // The phone string is passed exactly as given, with no formatting or validation before the
        // start.
        val intent = Intent(context, PhoneShowActivity::class.java)
        intent.putExtra("phone", phone)
        context.startActivity(intent)
    }

    /**
     * 实名认证界面
     */
    fun gotoRealNameAuthActivity(context: Context) {
        // Only an Activity can receive a result. For any other Context Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity, and on that path no result under
        // INTENT_TO_REALNAME_AUTH ever comes back.
        val intent = Intent(context, RealNameAuthActivity::class.java)
        if (context is Activity) {
            context.startActivityForResult(intent, INTENT_TO_REALNAME_AUTH)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * 忘记密码界面
     * * @param phoneDraft 手机草稿
     */
    fun gotoForgetPwdActivity(context: Activity, phoneDraft: String = "", type: Int = 1) {
        // The parameter is an Activity, not a Context, because the screen is always started for
        // result; the caller gets the outcome back under INTENT_TO_FORGET_PWD.
        val intent = Intent(context, ForgetPwdActivity::class.java)
        intent.putExtra("phoneDraft", phoneDraft)
        intent.putExtra("type", type)
        context.startActivityForResult(intent, INTENT_TO_FORGET_PWD)
    }

    /**
     * 设置密码页
     * @param phone             手机号
     * @param type              类型
     * @param phoneCode         验证码
     */
    fun gotoSetPwdActivity(context: Activity, phone: String, phoneCode: String, type: Int) {
        // phone and phoneCode are forwarded unchanged, so the code entered on an earlier step
        // reaches SetPwdActivity only through this intent.
        val intent = Intent(context, SetPwdActivity::class.java)
        intent.putExtra("phone", phone)
        intent.putExtra("phoneCode", phoneCode)
        intent.putExtra("type", type)
        // Uses the literal request code 1 rather than a Const value. gotoPublishReportActivity and
        // gotoCircleDefaultBackgroundActivity use the same literal, so a caller that launches more
        // than one of them cannot tell their results apart by request code alone.
        context.startActivityForResult(intent, 1)
    }

    /**
     * 登陆页面
     * @param context  上下文
     * @param toHomePage  登陆后是否跳转到首页
     */
    fun gotoLoginActivity(context: Context, toHomePage: Boolean = true) {
        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike gotoRealNameAuthActivity, so the Context
        // passed in has to be an Activity for the start to work.
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("toHomePage", toHomePage)
        context.startActivity(intent)
    }

    /**
     * This intent has no toHomePage extra, so the login screen falls back to whatever default it
     * uses when reading that key.
     */
    fun getLoginActivityIntent(context: Context): Intent {
        return Intent(context, LoginActivity::class.java)
    }

    /**
     * 登录时账号密码
     */
    fun gotoLoginByAccountActivity(context: Context) {
        context.startActivity(Intent(context, LoginByAccountActivity::class.java))
    }

    /**
     * 获取WebView页面的Intent
     * @param context
     * @param url   页面地址
     * @return
     *
     * @Param title 标题
     * @param needMoreBtn 是否存在”更多“的按钮
     */
    fun getWebViewActivityIntent(context: Context, url: String, title: String? = null, needMoreBtn: Boolean = true): Intent {
        // Every web page launch through gotoWebViewActivity goes through this builder. URL and
        // title use the shared Const key names rather than literal strings.
        val intent = Intent(context, WebViewActivity::class.java) // 跳转页面
        intent.putExtra(Const.TARGET_URL, url)
        // title may be null, and a null String is written under the key as is, so the receiving
        // screen has to handle a missing title.
        intent.putExtra(Const.TARGET_TITLE, title)
        intent.putExtra("needMoreBtn", needMoreBtn)
        // setFlags replaces all flags with FLAG_ACTIVITY_NEW_TASK alone, which lets the returned
        // intent start from any Context, including non-Activity ones.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * 获取NativeWebView页面的Intent
     * @param context
     * @param url   页面地址
     * @return
     *
     * @Param title 标题
     */
    fun getNativeWebViewActivityIntent(context: Context, url: String, title: String? = null, needMoreBtn: Boolean = true): Intent {
        // Sets the same three extras and the same flag as getWebViewActivityIntent and differs
        // only in the target class, so both screens read identical keys.
        val intent = Intent(context, NativeWebViewActivity::class.java) // 跳转页面
        intent.putExtra(Const.TARGET_URL, url)
        intent.putExtra(Const.TARGET_TITLE, title)
        intent.putExtra("needMoreBtn", needMoreBtn)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * 打开网页
     * @param url   页面地址
     * @param title   参数值，标题
     */
    fun gotoWebViewActivity(context: Context, url: String, title: String, needMoreBtn: Boolean = true) {
        // Arguments go to the builder by name. Because the builder always sets
        // FLAG_ACTIVITY_NEW_TASK, this goto works from any Context, unlike most others in this
        // object.
        context.startActivity(getWebViewActivityIntent(context, url = url, title = title, needMoreBtn = needMoreBtn))
    }

    /**
     * 跳转简单操作的网页页面
     */
    fun gotoSimpleActionWebviewActivity(context: Context, type: Int, bookId: String = "", assistId: Int = 0) {
        // All three of type, bookId and assistId are written even when the caller relies on the
        // defaults, so the receiver always finds every key.
        val intent = Intent(context, SimpleActionWebviewActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("bookId", bookId)
        intent.putExtra("assistId", assistId)
        context.startActivity(intent)
    }

    fun gotoAskListActivity(context: Activity, circleInfo: CircleInfoB) {
        val intent = Intent(context, AskListActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        // The ask list is started under INTENT_TO_PUBLISH, the same request code the publish
        // screens use, so the caller's onActivityResult handles its result in the publish branch.
        context.startActivityForResult(intent, INTENT_TO_PUBLISH)
    }

    fun gotoPaidTypeChooseActivity(context: Context, request: CircleCreationRequestB) {
        val intent = Intent(context, PaidTypeChooseActivity::class.java)
        // The creation request is passed under the key request. PaidTypeChooseActivity,
        // CircleCreationEditActivity and CreateCircleDetailActivity all receive it under that same
        // key, which carries the creation data from step to step.
        intent.putExtra("request", request)
        context.startActivity(intent)
    }

    fun gotoCircleCreationEditActivity(context: Context, request: CircleCreationRequestB) {
        val intent = Intent(context, CircleCreationEditActivity::class.java)
        intent.putExtra("request", request)
        context.startActivity(intent)
    }

    fun getJoinCircleActivityIntent(
            context: Context,
            gid: Int,
            uid: String = "0",
            couponNo: String? = null,
            isViewDetail: Boolean = false,
            isEdit: Boolean = false
    ): Intent {
        // This is the single builder for the join screen; both goto variants below call it, so the
        // five extras are always written together.
        val intent = Intent(context, JoinCircleActivity::class.java)
        intent.putExtra("gid", gid)
        // The uid parameter is stored under the key inviterUid, not uid. Its default is the string
        // "0", so the receiver must read it as a String.
        intent.putExtra("inviterUid", uid)
        // couponNo defaults to null and is still written, so the key is present with a null value
        // when no coupon is given.
        intent.putExtra("couponNo", couponNo)
        intent.putExtra("isViewDetail", isViewDetail)
        intent.putExtra("isEdit", isEdit)
        return intent
    }

    fun gotoJoinCircleActivity(context: Context, gid: Int, isViewDetail: Boolean = false, isEdit: Boolean = false) {
        // Only gid and the two flags are passed, so inviterUid and couponNo keep the builder
        // defaults; a launch that needs an inviter or a coupon has to build the intent with
        // getJoinCircleActivityIntent directly.
        context.startActivity(getJoinCircleActivityIntent(context, gid, isViewDetail = isViewDetail, isEdit = isEdit))
    }

    fun gotoJoinCircleActivityForResult(context: Activity, gid: Int) {
        // Takes every builder default, so isViewDetail and isEdit are both false, and the result
        // arrives under INTENT_TO_JOIN_CIRCLE.
        context.startActivityForResult(getJoinCircleActivityIntent(context, gid), INTENT_TO_JOIN_CIRCLE)
    }

    fun gotoCircleEditActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleEditActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 转发帖子的发布页面
     */
    fun gotoPublishActivity(context: Activity, circleInfo: CircleInfoB, postData: PostItemB) {
        val intent = Intent(context, PublishActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        // A forwarded post goes under transpondPostData, while the edit overload below uses
        // postData, so the publish screen can tell the two modes apart by which key is present.
        intent.putExtra("transpondPostData", postData)
        context.startActivityForResult(intent, INTENT_TO_PUBLISH)
    }

    /**
     * When called with only an Activity and a CircleInfoB, this is the overload chosen. The
     * parameter named gid holds the whole circle object, which is stored under circleInfo.
     */
    fun gotoPublishActivity(context: Activity, gid: CircleInfoB, toUid: Int = -1, isNotice: Boolean = false, plateB: PlateB? = null, isPrivacyAsk: Boolean = false) {
        val intent = Intent(context, PublishActivity::class.java)
        intent.putExtra("circleInfo", gid)
        // toUid defaults to -1 and is always written, so the publish screen sees -1 whenever the
        // caller names no target user.
        intent.putExtra("toUid", toUid)
        intent.putExtra("isNotice", isNotice)
        // Converts the optional PlateB into a new PlateSettingB holding only name and plateId. For
        // example, a plate named Tips with plateId 7 arrives as a PlateSettingB with those two
        // fields and nothing else, and a null plateB produces a null plateB extra.
        val temp = plateB?.let {
            PlateSettingB().apply {
                name = it.plateName
                plateId = it.plateId
            }
        }
        intent.putExtra("plateB", temp)
        intent.putExtra("isPrivacyAsk", isPrivacyAsk)
        context.startActivityForResult(intent, INTENT_TO_PUBLISH)
    }

    /**
     * A call with only context, circle and post resolves to the forwarding overload above, because
     * Kotlin prefers the candidate that leaves fewer defaulted parameters unfilled. Reaching this
     * overload needs toUid or isNotice to be passed.
     */
    fun gotoPublishActivity(context: Activity, gid: CircleInfoB, postData: PostItemB, toUid: Int = -1, isNotice: Boolean = false) {
        val intent = Intent(context, PublishActivity::class.java)
        intent.putExtra("circleInfo", gid)
        intent.putExtra("toUid", toUid)
        // The post is stored under postData, the key that differs from transpondPostData in the
        // forwarding overload.
        intent.putExtra("postData", postData)
        intent.putExtra("isNotice", isNotice)
        context.startActivityForResult(intent, INTENT_TO_PUBLISH)
    }

    fun gotoEditPublish(context: Activity, gid: CircleInfoB, postData: PostItemB, toUid: Int = -1) {
        // Throws RuntimeException when isLongText is 1, so a caller must check isLongText before
        // offering edit; any other value, including 0, goes on to the publish screen.
        if (postData.isLongText == 1) {
            throw RuntimeException("长文不应有编辑！！！！！！")
        }
        // Passing toUid and isNotice by name is what selects the overload that stores postData.
        // With only the three leading arguments, the forwarding overload would be chosen instead.
        gotoPublishActivity(context = context, gid = gid, postData = postData, toUid = toUid, isNotice = false)
    }

    /**
     * This overload writes gid, cid and plateType but neither comId nor canEnterCircle, so on this
     * path the article screen gets no values for those keys.
     */
    fun gotoArticleDetailActivity(context: Activity, gid: Int, cid: Int, plateType: PlateB) {
        val intent = Intent(context, ArticleDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        // The cast makes Kotlin pick putExtra's Serializable overload. If the PlateB instance does
        // not implement Serializable, the cast throws ClassCastException at runtime.
        intent.putExtra("plateType", plateType as java.io.Serializable)
        context.startActivity(intent)
    }

    /**
     * 获取文章页面的Intent
     */
    fun getArticleDetailActivityIntent(context: Context, gid: Int, cid: Int, canEnterCircle: Boolean = false, comId: Int = 0): Intent {
        // Shared by the Context overload of gotoArticleDetailActivity. comId defaults to 0 and
        // canEnterCircle to false, and both are always written.
        val intent = Intent(context, ArticleDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        intent.putExtra("comId", comId)
        intent.putExtra("canEnterCircle", canEnterCircle)
        return intent
    }

    /**
     * 文章详情页
     */
    fun gotoArticleDetailActivity(context: Context, gid: Int, cid: Int, canEnterCircle: Boolean = false, comId: Int = 0) {
        // Arguments are forwarded by position, which works only while this method's parameter
        // order matches the builder's order of canEnterCircle before comId.
        context.startActivity(getArticleDetailActivityIntent(context, gid, cid, canEnterCircle, comId))
    }

    fun gotoArticleRewardListActivity(context: Activity, cid: Int) {
        // Takes an Activity but uses plain startActivity, so no result comes back from the reward
        // list.
        val intent = Intent(context, ArticleRewardListActivity::class.java)
        intent.putExtra("cid", cid)
        context.startActivity(intent)
    }

    /**
     * 收藏列表
     */
    fun gotoCollectListActivity(context: Context) {
        context.startActivity(Intent(context, CollectListActivity::class.java))
    }

    /**
     * 社群内部搜索
     */
    fun gotoCircleInnerSearchActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleInnerSearchActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 按时间搜索
     */
    fun gotoCircleInnerSearchByTimeActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleInnerSearchByTimeActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 按时间搜索结果
     */
    fun gotoCircleInnerSearchByTimeResultActivity(context: Context, gid: Int, startTime: String, endTime: String, onlyMaster: Int, onlyEssence: Int) {
        // startTime and endTime are passed as strings, and onlyMaster and onlyEssence as Int flags
        // rather than Booleans, so the result screen gets the filter exactly in the form the
        // caller built it.
        val intent = Intent(context, CircleInnerSearchByTimeResultActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("startTime", startTime)
        intent.putExtra("endTime", endTime)
        intent.putExtra("onlyMaster", onlyMaster)
        intent.putExtra("onlyEssence", onlyEssence)
        context.startActivity(intent)
    }

    /**
     * 社群文件搜索
     */
    fun gotoCircleInnerSearchByFileActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleInnerSearchByFileActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 更多发现圈页
     */
    fun gotoMoreDiscoverCircleActivity(context: Context) {
        context.startActivity(Intent(context, MoreDiscoverCircleActivity::class.java))
    }

    /**
     * 成员屏蔽页
     */
    fun gotoMemberBlockActivity(context: Context, circleInfo: CircleInfoB, isUnrenewalList: Boolean = false) {
        // isUnrenewalList is always written, with false when omitted, so the same screen is opened
        // in one of two modes depending on that flag.
        val intent = Intent(context, MemberBlockActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        intent.putExtra("isUnrenewalList", isUnrenewalList)
        context.startActivity(intent)
    }


    /**
     * 成员管理
     *
     * @param circleInfo 圈子对象
     */
    fun gotoCircleMemberActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleMemberActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 踢出成员页面
     *
     * @param circleInfo 圈子对象
     */
    fun gotoKickOutActivity(context: Activity, circleInfo: CircleInfoB, member: CircleMemberB) {
        // Started for result under INTENT_TO_KICKOUT, so the caller's onActivityResult learns when
        // the kick-out screen finishes. The circle and the chosen member travel as two separate
        // extras.
        val intent = Intent(context, KickOutActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        intent.putExtra("member", member)
        context.startActivityForResult(intent, INTENT_TO_KICKOUT)
    }

    /**
     * 圈子其他设置界面
     * @param circleInfo 圈子对象
     */
    fun gotoCircleSettingOthersActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleSettingOthersActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 圈子费用设置界面
     */
    fun gotoCircleModifyFeeActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleModifyFeeActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 修改费用页面
     */
    fun gotoModifyFeesActivity(
            context: Context,
            circleInfo: CircleInfoB,
            modifyFeeType: ModifyFeesActivity.ModifyFeeType
    ) {
        // modifyFeeType is written under its own key beside circleInfo, and the receiver has to
        // read it back as that same type.
        val intent = Intent(context, ModifyFeesActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        intent.putExtra("modifyFeeType", modifyFeeType)
        context.startActivity(intent)
    }

    fun gotoAnswerActivity(context: Context, cid: Int, gid: Int) {
        // The intent is built first, so the Activity check below decides only how it is started:
        // an Activity gets a result under INTENT_TO_ANSWER, and any other Context gets
        // FLAG_ACTIVITY_NEW_TASK and no result.
        val intent = getAnswerActivityIntent(context, cid, gid)
        if (context is Activity) {
            context.startActivityForResult(intent, INTENT_TO_ANSWER)
        } else {
            // setFlags replaces any flags instead of adding to them; on this freshly built intent,
            // which has none, the effect is the same as addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * 获取跳转到回答页的intent
     */
    fun getAnswerActivityIntent(context: Context, cid: Int, gid: Int): Intent {
        // Shared by gotoAnswerActivity, so the answer screen always receives cid and gid under
        // these keys, whether it is started for result or with NEW_TASK.
        val intent = Intent(context, AnswerActivity::class.java)
        intent.putExtra("cid", cid)
        intent.putExtra("gid", gid)
        return intent
    }

    /**
     * 进入引导页
     * */
    fun gotoIntroActivity(context: Context) {
        context.startActivity(Intent(context, IntroActivity::class.java))
    }

    /**
     * 圈子更多界面
     *
     * @param circleInfo 圈子对象
     */
    fun gotoCircleMoreActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleMoreActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 在圈子内修改名字
     *
     * @param gid 圈子id
     */
    fun gotoModifyNameInCircleActivity(context: Activity, gid: Int, uid: Int = -1) {
        // uid defaults to -1 and is always written. The result uses INTENT_TO_MODIFY_USER_INFO,
        // the same code as gotoUserDetailActivity, so one onActivityResult branch receives both.
        val intent = Intent(context, ModifyNameInCircleActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("uid", uid)
        context.startActivityForResult(intent, INTENT_TO_MODIFY_USER_INFO)
    }

    /**
     * 续费圈
     */
    fun gotoRenewCircleActivity(context: Context, gid: Int) {
        // Each branch builds its own intent from getRenewCircleActivityIntent. Only the
        // non-Activity branch adds FLAG_ACTIVITY_NEW_TASK, and only the Activity branch gets a
        // result under INTENT_TO_RENEW_CIRCLE.
        if (context is Activity) {
            context.startActivityForResult(getRenewCircleActivityIntent(context, gid), Const.INTENT_TO_RENEW_CIRCLE)
        } else {
            context.startActivity(getRenewCircleActivityIntent(context, gid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * 商城页
     */
    fun gotoShopArticleActivity(context: Context, gid: Int, cid: Int, comId: Int = 0) {
        // Delegates to getShopArticleActivityIntent so gid, cid and comId are written in one
        // place; comId defaults to 0 in both.
        context.startActivity(getShopArticleActivityIntent(context, gid, cid, comId))
    }

    fun getShopArticleActivityIntent(context: Context, gid: Int, cid: Int, comId: Int = 0): Intent {
        val intent = Intent(context, ShopArticleActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        intent.putExtra("comId", comId)
        return intent
    }

    /**
     * 交易记录
     */
    fun gotoShoppingRecordActivity(context: Context, isShop: Boolean = false) {
        // isShop is always written, false when omitted, so the record screen always finds the key.
        val intent = Intent(context, ShoppingRecordActivity::class.java)
        intent.putExtra("isShop", isShop)
        context.startActivity(intent)
    }

    /**
     * The renew intent carries only gid, and both branches of gotoRenewCircleActivity start it.
     */
    fun getRenewCircleActivityIntent(context: Context, gid: Int): Intent {
        val intent = Intent(context, RenewCircleActivity::class.java)
        intent.putExtra("gid", gid)
        return intent
    }

    /**
     * 搜索圈界面
     */
    fun gotoCircleSearchActivity(context: Context) {
        context.startActivity(Intent(context, CircleSearchActivity::class.java))
    }

    /**
     * 圈子设置界面
     * @param circleInfo 圈子对象
     */
    fun gotoCircleSettingActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleSettingActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 收费提问
     */
    fun gotoChargeAskSettingActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, ChargeAskSettingActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 举报界面 用于整个圈子
     */
    fun gotoReportActivity(context: Context, gid: Int) {
        // This overload writes gid only; the post overload below also writes cid, so whether cid
        // is present marks a whole-circle report versus a report on one post.
        val intent = Intent(context, ReportActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 举报界面 用于指定贴子
     */
    fun gotoReportActivity(context: Context, gid: Int, cid: Int) {
        val intent = Intent(context, ReportActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        context.startActivity(intent)
    }

    /**
     * 邀请嘉宾页面
     * @param circleInfo 圈子对象
     */
    fun gotoInviteGuestActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, InviteGuestActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 分享圈子界面
     * @param circleInfo 圈子对象
     */
    fun gotoShareCircleActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, ShareCircleActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 分享界面
     * @param circleInfo 圈子对象
     */
    fun gotoSharePostActivity(context: Context, post: PostItemB, circleInfo: CircleInfoB) {
        // Post and article sharing take the same arguments under the same keys, circleInfo and
        // postItem, and differ only in the target screen.
        val intent = Intent(context, SharePostActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        intent.putExtra("postItem", post)
        context.startActivity(intent)
    }

    /**
     * 分享文章界面
     * @param circleInfo 圈子对象
     */
    fun gotoShareArticleActivity(context: Context, post: PostItemB, circleInfo: CircleInfoB) {
        val intent = Intent(context, ShareArticleActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        intent.putExtra("postItem", post)
        context.startActivity(intent)
    }

    /**
     * 获取发现页页面Intent
     */
    fun getDiscoverDetailActivityIntent(context: Context, gid: Int, cid: Int): Intent {
        // Returned unstarted. Like the post and article builders, it identifies the item by the
        // gid and cid pair.
        val intent = Intent(context, DiscoverDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        return intent
    }

    /**
     * 关于界面
     */
    fun gotoAboutUsActivity(context: Context) {
        context.startActivity(Intent(context, AboutUsActivity::class.java))
    }

    /**
     * 设置界面
     */
    fun gotoSettingActivity(context: Context) {
        context.startActivity(Intent(context, SettingActivity::class.java))
    }

    /**
     * 声明条款界面
     */
    fun gotoTermOfStatementActivity(context: Context) {
        context.startActivity(Intent(context, TermOfStatementActivity::class.java))
    }

    /**
     * 个人信息界面
     */
    fun gotoUserInfoActivity(context: Context) {
        context.startActivity(Intent(context, UserInfoActivity::class.java))
    }

    /**
     * 钱包界面
     */
    fun gotoWalletPanelActivity(context: Context) {
        context.startActivity(Intent(context, WalletPanelActivity::class.java))
    }

    /**
     * 钱包详情页面
     */
    fun gotoWalletBillDetailActivity(context: Context, walletBillItem: WalletBillItemB) {
        val intent = Intent(context, WalletBillDetailActivity::class.java)
        // The bill item is stored under bill_item, a snake_case key unlike most keys here, so the
        // receiver must read that exact spelling.
        intent.putExtra("bill_item", walletBillItem)
        context.startActivity(intent)
    }

    /**
     * 企业账户
     */
    fun gotoWalletCompanyAccountActivity(context: Context) {
        context.startActivity(Intent(context, WalletCompanyAccountActivity::class.java))
    }

    /**
     * 钱包列表界面
     */
    fun gotoWalletBillActivity(context: Context) {
        context.startActivity(Intent(context, WalletBillActivity::class.java))
    }

    /**
     * 提现界面
     */
    fun gotoWithDrawActivity(context: Context) {
        context.startActivity(Intent(context, WithDrawActivity::class.java))
    }

    /**
     * PDF文档预览
     */
    fun gotoPdfPreviewActivity(context: Context, targetPath: String) {
        val intent = Intent(context, PdfPreviewActivity::class.java)
        intent.putExtra("targetPath", targetPath)
        context.startActivity(intent)
    }

    /**
     * 圈子介绍界面
     */
    fun gotoCircleDescDetailActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleDescDetailActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 修改名字
     */
    fun gotoModifyNickNameActivity(context: Activity) {
        // There are no extras. The outcome returns through the caller's onActivityResult under
        // INTENT_TO_MODIFY_NICKNAME.
        context.startActivityForResult(Intent(context, ModifyNickNameActivity::class.java), INTENT_TO_MODIFY_NICKNAME)
    }

    /**
     * 个人纸条页面
     */
    fun gotoPublishListOthersActivity(context: Context, gid: Int, uid: Int) {
        val intent = Intent(context, PublishListOthersActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("uid", uid)
        context.startActivity(intent)
    }

    /**
     * 发布转发内容页
     */
    fun gotoPostDetailToShareActivity(context: Context, gid: Int, cid: Int, uid: Int = 0) {
        // Delegates to getPostDetailToShareActivityIntent, so the share screen gets gid, cid and
        // uid from one builder.
        context.startActivity(getPostDetailToShareActivityIntent(context, gid, cid, uid))
    }

    /**
     * 获取发布转发
     */
    fun getPostDetailToShareActivityIntent(context: Context, gid: Int, cid: Int, uid: Int = 0): Intent {
        val intent = Intent(context, PostDetailToShareActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        // uid defaults to 0 here, while the user and name screens default it to -1, so a call
        // without uid sends 0 to this screen.
        intent.putExtra("uid", uid)
        return intent
    }

    /**
     * 个人纸条页面
     */
    fun gotoPublishListActivity(context: Context, circleInfo: CircleInfoB?) {
        val intent = Intent(context, PublishListActivity::class.java)
        // circleInfo is nullable, and a null is written as is, so the list screen can be opened
        // with no circle.
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 点赞列表页面
     */
    fun gotoLikeListActivity(context: Context, gid: Int, cid: Int) {
        val intent = Intent(context, LikeListActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        context.startActivity(intent)
    }

    /**
     * 跳转到详情页面
     */
    fun gotoPostDetailActivity(context: Context, gid: Int, cid: Int, plateType: PlateB) {
        val intent = Intent(context, PostDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        // The same Serializable cast as the plateType overload of gotoArticleDetailActivity; it
        // throws ClassCastException at runtime if the PlateB is not Serializable.
        intent.putExtra("plateType", plateType as java.io.Serializable)
        context.startActivity(intent)
    }

    /**
     * This overload is reached only when isAskAgain or canEnterCircle is passed. Calls giving just
     * gid, cid and perhaps comId resolve to the four-parameter overload below, since it leaves
     * fewer defaulted parameters unfilled.
     */
    fun gotoPostDetailActivity(context: Context, gid: Int, cid: Int, comId: Int = 0, isAskAgain: Boolean = false, canEnterCircle: Boolean = false) {
        val intent = Intent(context, PostDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        intent.putExtra("comId", comId)
        intent.putExtra("isAskAgain", isAskAgain)
        intent.putExtra("canEnterCircle", canEnterCircle)
        context.startActivity(intent)
    }

    /**
     * 跳转到详情页面
     */
    fun gotoPostDetailActivity(context: Context, gid: Int, cid: Int, comId: Int = 0) {
        // Named arguments are needed because getPostDetailActivity declares canEnterCircle before
        // comId; passing comId by position would put an Int in the Boolean slot and fail to
        // compile.
        context.startActivity(getPostDetailActivity(context = context, gid = gid, cid = cid, comId = comId))
    }

    /**
     * Writes comId and canEnterCircle but never isAskAgain, so intents from this builder reach
     * PostDetailActivity without that key.
     */
    fun getPostDetailActivity(context: Context, gid: Int, cid: Int, canEnterCircle: Boolean = false, comId: Int = 0): Intent {
        val intent = Intent(context, PostDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        intent.putExtra("comId", comId)
        intent.putExtra("canEnterCircle", canEnterCircle)
        return intent
    }

    /**
     * 立即续费界面
     */
    fun gotoCircleRenewalNowActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleRenewalNowActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 文件下载界面
     * downloadUrl：文件下载地址
     * fileSize：文件大小
     */
    fun gotoFileDownloadActivity(context: Context, downloadUrl: String, fileSize: String? = null) {
        val intent = Intent(context, FileDownloadActivity::class.java)
        // fileSize is optional and written even when null, so the download screen always finds
        // both keys.
        intent.putExtra("downloadUrl", downloadUrl)
        intent.putExtra("fileSize", fileSize)
        context.startActivity(intent)
    }

    /**
     * 朋友-空聊天页面
     */
    fun gotoEmptyChatActivity(context: Context) {
        context.startActivity(Intent(context, EmptyChatActivity::class.java))
    }

    /**
     * 圈子详情页面
     */
    fun gotoCircleDetailActivity(context: Context, gid: Int, type: CircleDetailActivity.IntoType = CircleDetailActivity.IntoType.NORMAL, needCleanCache: Boolean = true) {
        // Forwards only gid and type to getCircleDetailActivityIntent, so the started intent
        // carries just those two extras.
        context.startActivity(getCircleDetailActivityIntent(context, gid, type))
    }

    fun getCircleDetailActivityIntent(context: Context, gid: Int, type: CircleDetailActivity.IntoType = CircleDetailActivity.IntoType.NORMAL): Intent {
        val intent = Intent(context, CircleDetailActivity::class.java)
        intent.putExtra("gid", gid)
        // type defaults to IntoType.NORMAL, so the key is always present, even when the caller
        // does not pass it.
        intent.putExtra("type", type)
        return intent
    }

    /**
     * 审核圈子申请
     */
    fun gotoEnterCircleApplyActivity(context: Activity, applyId: Int, gid: Int, forcerUid: Int) {
        // forcerUid is stored under the plain key uid, and the audit result comes back under
        // INTENT_TO_PROCESS_AUDIT.
        val intent = Intent(context, EnterCircleApplyActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("uid", forcerUid)
        intent.putExtra("applyId", applyId)
        context.startActivityForResult(intent, INTENT_TO_PROCESS_AUDIT)
    }

    /**
     * 进圈申请列表
     */
    fun gotoEnterCircleApplyListActivity(context: Context, gid: Int = -1) {
        // gid defaults to -1 and is always written, so a call without a circle sends -1.
        val intent = Intent(context, EnterCircleApplyListActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 通知中心
     */
    fun gotoNotificationCenterActivity(context: Context) {
        // Delegates to getNotificationCenterActivityIntent, which returns the bare intent with no
        // extras.
        context.startActivity(getNotificationCenterActivityIntent(context))
    }

    fun getNotificationCenterActivityIntent(context: Context): Intent {
        return Intent(context, NotificationCenterActivity::class.java)
    }

    /**
     * 主页面-发现
     */
    fun gotoMainActivityDiscoverFragment(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // Writes toDiscover as true instead of a currentIndex, so MainActivity receives a
        // different key on this path than from gotoMainActivity with an index.
        intent.putExtra("toDiscover", true)
        context.startActivity(intent)
    }

    /**
     * 绑定手机号第一步页面
     */
    fun gotoBindPhoneFirstActivity(context: Context, forceBind: Boolean = false, isChangeBind: Boolean = false) {
        val intent = Intent(context, BindPhoneFirstActivity::class.java)
        intent.putExtra("forceBind", forceBind)
        intent.putExtra("isChangeBind", isChangeBind)
        // The branch order is the reverse of gotoRealNameAuthActivity's, but the rule is the same:
        // only an Activity gets a result, under INTENT_TO_BIND_PHONE, and any other Context gets
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            context.startActivityForResult(intent, INTENT_TO_BIND_PHONE)
        }
    }

    /**
     * 绑定手机号第二步页面
     */
    fun gotoBindPhoneNextActivity(context: Activity, mobile: String, mobilePrefix: String, isChangeBind: Boolean = false) {
        val intent = Intent(context, BindPhoneNextActivity::class.java)
        intent.putExtra("mobile", mobile)
        intent.putExtra("mobilePrefix", mobilePrefix)
        intent.putExtra("isChangeBind", isChangeBind)
        // Uses INTENT_TO_BIND_PHONE, like the first step, so both bind-phone screens report
        // through one onActivityResult branch. mobile and mobilePrefix are kept as separate
        // extras.
        context.startActivityForResult(intent, INTENT_TO_BIND_PHONE)
    }

    /**
     * 修改密码页面
     */
    fun gotoModifyPwdActivity(context: Context) {
        context.startActivity(Intent(context, ModifyPwdActivity::class.java))
    }

    /**
     * 礼品卡列表
     */
    fun gotoGiftCardActivity(context: Context, focusOrderPage: Boolean = false) {
        val intent = Intent(context, GiftCardActivity::class.java)
        // focusOrderPage is always written, false when omitted, so the list screen always finds
        // the key.
        intent.putExtra("focusOrderPage", focusOrderPage)
        context.startActivity(intent)
    }

    /**
     * 购买礼品卡
     * @param giftCardInfo 礼品卡商品
     */
    fun gotoBuyGiftCardActivity(context: Context, giftCardInfo: GiftCardShopB) {
        // The two gotoBuyGiftCardActivity overloads write different keys: this one only
        // giftCardInfo, the next only gid, so BuyGiftCardActivity gets one key or the other, never
        // both.
        val intent = Intent(context, BuyGiftCardActivity::class.java)
        intent.putExtra("giftCardInfo", giftCardInfo)
        context.startActivity(intent)
    }

    /**
     * 跳转到购买礼品卡页面
     */
    fun gotoBuyGiftCardActivity(context: Context, gid: Int) {
        val intent = Intent(context, BuyGiftCardActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 购买礼品卡 - 成功页
     * @param giftCardInfo 礼品卡商品
     */
    fun gotoBuyGiftCardSuccessActivity(context: Context, giftCardInfo: GiftCardShopB, cardNum: String) {
        val intent = Intent(context, BuyGiftCardSuccessActivity::class.java)
        intent.putExtra("giftCardInfo", giftCardInfo)
        // cardNum travels as a String beside the purchased product, under its own key.
        intent.putExtra("cardNum", cardNum)
        context.startActivity(intent)
    }

    /**
     * 礼品卡详情
     * @param giftCardInfo 礼品卡订单
     */
    fun gotoGiftCardDetailActivity(context: Context, giftCardInfo: GiftCardOrderB) {
        // Passes a GiftCardOrderB under giftCardInfo, the key the purchase screens use for a
        // GiftCardShopB, so the key name alone does not fix the value's type.
        val intent = Intent(context, GiftCardDetailActivity::class.java)
        intent.putExtra("giftCardInfo", giftCardInfo)
        context.startActivity(intent)
    }

    /**
     * 评论消息列表
     */
    fun gotoCommentMsgListActivity(context: Context) {
        context.startActivity(Intent(context, CommentMsgListActivity::class.java))
    }

    /**
     * 跳转我的提问
     * @param haveUnreadMsg 是否有未读消息
     */
    fun gotoMyAskActivity(context: Context, haveUnreadMsg: Boolean) {
        val intent = Intent(context, MyAskActivity::class.java)
        // haveUnreadMsg has no default, so every caller must decide it before opening the ask
        // screen.
        intent.putExtra("haveUnreadMsg", haveUnreadMsg)
        context.startActivity(intent)
    }

    /**
     * 跳转我的回答
     */
    fun gotoMyAnswerActivity(context: Context) {
        context.startActivity(Intent(context, MyAnswerActivity::class.java))
    }

    /**
     * 跳转评论详情
     */
    fun gotoCommentDetailActivity(context: Context, gid: Int, cid: Int, comId: Int, type: Int) {
        val intent = Intent(context, CommentDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        intent.putExtra("comId", comId)
        // type is passed as an Int with no range check, next to the three ids that locate the
        // comment.
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    /**
     * 查看大图界面
     *
     * @param imageList 单个或多个url
     * @param position 图片位置
     */
    fun gotoImagePreviewActivity(context: Activity, imageList: ArrayList<String>, position: Int = 0) {
        val intent = Intent(context, ImagePreviewActivity::class.java)
        intent.putExtra("image_list", imageList)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
        // overridePendingTransition must be called right after startActivity to apply to this
        // launch; it sets fade_in as the enter animation of the preview screen.
        context.overridePendingTransition(R.anim.fade_in, -1)
    }

    /**
     * 查看大图界面
     *
     * @param imageList 单个或多个url
     * @param position 图片位置
     * @param canDelete 是否可删除
     */
    fun gotoImagePreviewActivityWithDelete(context: Activity, imageList: ArrayList<String>, position: Int = 0, canDelete: Boolean = true) {
        val intent = Intent(context, ImagePreviewActivity::class.java)
        intent.putExtra("image_list", imageList)
        intent.putExtra("image_index", position)
        intent.putExtra("image_index_small", canDelete)
        // Unlike the plain preview, this one starts for result under INTENT_TO_PREVIEW_IMAGE, so
        // the caller hears back when the preview closes.
        context.startActivityForResult(intent, INTENT_TO_PREVIEW_IMAGE)
        context.overridePendingTransition(R.anim.fade_in, -1)
    }

    /**
     * 查看大图界面
     *
     * @param imageList 大图图片url
     * @param smallList 小图图片url
     * @param position 图片位置
     */
    fun gotoImagePreviewActivityWithSmall(context: Activity, imageList: ArrayList<String>, smallList: ArrayList<String>, position: Int = 0) {
        val intent = Intent(context, ImagePreviewActivity::class.java)
        intent.putExtra("image_list", imageList)
        // The small-image list goes under image_index_small beside the full list under image_list.
        // Both lists are passed as given, and position is not checked against either size.
        intent.putExtra("image_index_small", smallList)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.fade_in, -1)
    }

    /**
     * 消息提醒设置
     */
    fun gotoNotificationSettingActivity(context: Context) {
        context.startActivity(Intent(context, NotificationSettingActivity::class.java))
    }

    /**
     * 错误页
     */
    fun gotoErrorActivity(context: Context, errorStr: String, errorRes: Int, title: String) {
        val intent = Intent(context, ErrorActivity::class.java)
        intent.putExtra("errorStr", errorStr)
        // errorRes is written as a plain Int beside the two strings, so the error screen gets all
        // three values as the caller gave them.
        intent.putExtra("errorRes", errorRes)
        intent.putExtra("title", title)
        context.startActivity(intent)
    }

    /**
     * 版块设置
     */
    fun gotoPlatesSettingActivity(context: Context, gid: Int) {
        val intent = Intent(context, PlatesSettingActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 新建版块
     */
    fun gotoNewPlateActivity(context: Activity, gid: Int) {
        val intent = Intent(context, NewPlateActivity::class.java)
        intent.putExtra("gid", gid)
        // Started for result under INTENT_TO_NEW_PLATE, so the caller's onActivityResult learns
        // when the new-plate screen finishes.
        context.startActivityForResult(intent, INTENT_TO_NEW_PLATE)
    }

    /**
     * 编辑版块
     */
    fun gotoEditPlatesActivity(context: Activity, gid: Int, customPlateList: ArrayList<PlateSettingB>) {
        val intent = Intent(context, EditPlatesActivity::class.java)
        intent.putExtra("gid", gid)
        // customPlateList is handed over as an ArrayList extra, and the edit screen reports back
        // under INTENT_TO_EDIT_PLATE.
        intent.putExtra("customPlateList", customPlateList)
        context.startActivityForResult(intent, INTENT_TO_EDIT_PLATE)
    }

    /**
     * 钱包账单分类页面
     */
    fun gotoWalletBillCategoryActivity(context: Context, title: String, type: Int) {
        val intent = Intent(context, WalletBillCategoryActivity::class.java)
        intent.putExtra("title", title)
        // title and type are forwarded unchanged; the detail method below adds purpose and nature
        // to the same pair.
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    /**
     * 钱包账单分类详情页面
     */
    fun gotoWalletCategoryDetailActivity(context: Context, title: String, type: Int, purpose: Int, nature: Int) {
        val intent = Intent(context, WalletCategoryDetailActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        intent.putExtra("purpose", purpose)
        // purpose and nature are Ints with no checks here, passed beside the title and type from
        // the category screen.
        intent.putExtra("nature", nature)
        context.startActivity(intent)
    }

    /**
     * 圈子统计
     */
    fun gotoCircleStatisticsActivity(context: Context, gid: Int, circleInfo: CircleInfoB) {
        val intent = Intent(context, CircleStatisticsActivity::class.java)
        // Both the whole circle object and its gid are written, so the statistics screen gets gid
        // as a separate key.
        intent.putExtra("circleInfo", circleInfo)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }


    /**
     * 商品晒单页面
     */
    fun gotoShareShopImageActivity(context: Context, shopShareB: ShopShareB) {
        val intent = Intent(context, ShareShopImageActivity::class.java)
        // The share data is stored under shopShareData, a key that differs from the parameter
        // name.
        intent.putExtra("shopShareData", shopShareB)
        context.startActivity(intent)
    }

    /**
     * 课程详情
     */
    fun gotoClassDetailActivity(context: Context, bookId: String) {
        val intent = Intent(context, ClassDetailActivity::class.java)
        intent.putExtra("bookId", bookId)
        context.startActivity(intent)
    }

    /**
     * 分享书籍文字页面
     */
    fun gotoShareBookTextActivity(context: Context, text: String, bookId: String) {
        val intent = Intent(context, ShareBookTextActivity::class.java)
        intent.putExtra("text", text)
        intent.putExtra("bookId", bookId)
        context.startActivity(intent)
    }

    /**
     * 课程创建的社群列表
     */
    fun gotoClassCircleListActivity(context: Context, bookId: String) {
        val intent = Intent(context, ClassCircleListActivity::class.java)
        intent.putExtra("bookId", bookId)
        context.startActivity(intent)
    }

    /**
     * 购买课程
     */
    fun gotoBuyClassActivity(context: Activity, bookId: String, assistId: Int = -1) {
        val intent = Intent(context, BuyClassActivity::class.java)
        intent.putExtra("bookId", bookId)
        // assistId defaults to -1 here, while gotoSimpleActionWebviewActivity defaults it to 0, so
        // the two screens receive different values when it is omitted; the result comes back under
        // INTENT_TO_BUY_CLASS.
        intent.putExtra("assistId", assistId)
        context.startActivityForResult(intent, INTENT_TO_BUY_CLASS)
    }

    /**
     * 课程购买成功页
     */
    fun gotoClassPaySuccessActivity(context: Context, bookId: String) {
        val intent = Intent(context, ClassPaySuccessActivity::class.java)
        intent.putExtra("bookId", bookId)
        context.startActivity(intent)
    }

    /**
     * 课程发布课程评论
     */
    fun gotoPublishClassEvaluateActivity(context: Context, bookId: String, bookBasicInfo: BookBasicInfoB?) {
        val intent = Intent(context, PublishClassEvaluateActivity::class.java)
        intent.putExtra("bookId", bookId)
        // bookBasicInfo is nullable and written even when null, so the evaluation screen always
        // finds the key beside bookId.
        intent.putExtra("bookBasicInfo", bookBasicInfo)
        context.startActivity(intent)
    }

    /**
     * 评价列表
     */
    fun gotoBookEvaluateListActivity(context: Context, bookId: String) {
        val intent = Intent(context, BookEvaluateListActivity::class.java)
        intent.putExtra("bookId", bookId)
        context.startActivity(intent)
    }

    /**
     * 课程推荐页面
     */
    fun gotoRecommendClassActivity(context: Context) {
        context.startActivity(Intent(context, RecommendClassActivity::class.java))
    }

    /**
     * 分享激活页面
     */
    fun gotoClassShareActivityActivity(context: Context, assistId: Int) {
        val intent = Intent(context, ClassShareActivityActivity::class.java)
        intent.putExtra("assistId", assistId)
        context.startActivity(intent)
    }

    /**
     * 纸条举报界面
     */
    fun gotoPublishReportActivity(context: Activity, gid: Int, cid: Int = -1, type: Int) {
        // cid has a default but the later type does not, so a caller that skips cid must pass type
        // by name. The result uses the literal request code 1.
        val intent = Intent(context, PublishReportActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("cid", cid)
        intent.putExtra("type", type)
        context.startActivityForResult(intent, 1)
    }

    /**
     * 书架页面
     */
    fun gotoBookRackActivity(context: Context) {
        context.startActivity(Intent(context, BookRackActivity::class.java))
    }

    /**
     * 圈子背景选择默认图界面
     */
    fun gotoCircleDefaultBackgroundActivity(context: Activity, currentUrl: String) {
        val intent = Intent(context, CircleDefaultBackgroundActivity::class.java)
        intent.putExtra("currentUrl", currentUrl)
        // Started for result with the literal request code 1. currentUrl is passed so the chooser
        // receives the background that is currently in use.
        context.startActivityForResult(intent, 1)
    }

    /**
     * 话题详情界面
     */
    fun gotoTopicDetailActivity(context: Context, circleInfo: CircleInfoB, plateB: PlateB) {
        val intent = Intent(context, TopicDetailActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        // The same Serializable cast on PlateB as on the detail screens, which throws
        // ClassCastException if the instance is not Serializable.
        intent.putExtra("plateB", plateB as java.io.Serializable)
        context.startActivity(intent)
    }

    /**
     * 绑定银行卡页面
     */
    fun gotoBindBankcardActivity(context: Context) {
        context.startActivity(Intent(context, BindBankcardActivity::class.java))
    }

    /**
     * 快速建群引导页
     */
    fun gotoCreateCircleIntroActivity(context: Context, needMaterial: Boolean) {
        val intent = Intent(context, CreateCircleIntroActivity::class.java)
        // needMaterial has no default, so every caller decides it before opening the intro screen.
        intent.putExtra("needMaterial", needMaterial)
        context.startActivity(intent)
    }

    /**
     * 快速建群认证页
     */
    fun gotoCreateCircleAuthActivity(context: Context) {
        context.startActivity(Intent(context, CreateCircleAuthActivity::class.java))
    }

    /**
     * 快速建圈详情页
     */
    fun gotoCreateCircleDetailActivity(context: Context, request: CircleCreationRequestB) {
        val intent = Intent(context, CreateCircleDetailActivity::class.java)
        // The same request object under the same request key as in the other creation screens, so
        // this screen continues that flow.
        intent.putExtra("request", request)
        context.startActivity(intent)
    }

    /**
     * 编辑圈子详情页
     */
    fun gotoEditCircleDetailActivity(context: Context, gid: Int) {
        val intent = Intent(context, EditCircleDetailActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 选择话题页面
     */
    fun gotoChooseTopicActivity(context: Activity, gid: Int, haveSelectTopic: Boolean) {
        val intent = Intent(context, ChooseTopicActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("haveSelectTopic", haveSelectTopic)
        // haveSelectTopic goes along with gid, and the chosen topic comes back through
        // onActivityResult under INTENT_TO_CHOOSE_TOPIC.
        context.startActivityForResult(intent, INTENT_TO_CHOOSE_TOPIC)
    }

    /**
     * 提现协议页面
     */
    fun gotoWithdrawContractActivity(context: Context) {
        context.startActivity(Intent(context, WithdrawContractActivity::class.java))
    }

    /**
     * 圈内通知列表页面
     */
    fun gotoNoticeListActivity(context: Activity, circleInfo: CircleInfoB) {
        val intent = Intent(context, NoticeListActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        // Started for result under INTENT_TO_NOTICE_LIST, so the caller learns when the notice
        // list closes.
        context.startActivityForResult(intent, INTENT_TO_NOTICE_LIST)
    }

    /**
     * 账号管理页面
     */
    fun gotoAccountManageActivity(context: Context) {
        context.startActivity(Intent(context, AccountManageActivity::class.java))
    }

    /**
     * 绑定手机号页面
     */
    fun gotoBindPhoneDetailActivity(context: Context) {
        context.startActivity(Intent(context, BindPhoneDetailActivity::class.java))
    }

    /**
     * 验证当前手机号
     */
    fun gotoCheckCurrentPhoneActivity(context: Context, mobile: String) {
        val intent = Intent(context, CheckCurrentPhoneActivity::class.java)
        intent.putExtra("mobile", mobile)
        context.startActivity(intent)
    }

    /**
     * 个人主页
     */
    fun gotoUserDetailActivity(context: Activity, gid: Int, uid: Int = -1) {
        val intent = Intent(context, UserDetailActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("uid", uid)
        // Uses INTENT_TO_MODIFY_USER_INFO, like gotoModifyNameInCircleActivity, and uid defaults
        // to -1 here too.
        context.startActivityForResult(intent, INTENT_TO_MODIFY_USER_INFO)
    }

    /**
     * 申请试用
     */
    fun gotoApplyTrailActivity(context: Context, gid: Int) {
        val intent = Intent(context, ApplyTrailActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 注销账号页面
     */
    fun gotoDeleteAccountActivity(context: Context) {
        context.startActivity(Intent(context, DeleteAccountActivity::class.java))
    }

    /**
     * 内容保护界面
     */
    fun gotoContentProtectSettingActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, ContentProtectSettingActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 新成员限制设置界面
     */
    fun gotoNewMemberLimitActivity(context: Context, circleInfo: CircleInfoB) {
        val intent = Intent(context, NewMemberLimitActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        context.startActivity(intent)
    }

    /**
     * 菜单管理页面
     */
    fun gotoMenuManageActivity(context: Context, gid: Int) {
        val intent = Intent(context, MenuManageActivity::class.java)
        intent.putExtra("gid", gid)
        context.startActivity(intent)
    }

    /**
     * 我的回答搜索页面
     */
    fun gotoMyAnswerSearchActivity(context: Context) {
        context.startActivity(Intent(context, MyAnswerSearchActivity::class.java))
    }

    /**
     * 音频播放页面
     */
    fun gotoAudioPlayerActivity(context: Activity, audioList: ArrayList<AudioItemB>? = null, currentAudio: AudioItemB? = null, needReplace: Boolean? = false) {
        val intent = Intent(context, AudioPlayerActivity::class.java)
        // audioList and currentAudio default to null and are written even when null, and
        // needReplace is a nullable Boolean defaulting to false.
        intent.putExtra("audioList", audioList)
        intent.putExtra("currentAudio", currentAudio)
        intent.putExtra("needReplace", needReplace)
        context.startActivity(intent)
        // This call must follow startActivity directly to take effect. It slides the player in
        // from the bottom, with the stand animation on the screen it leaves.
        context.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stand)
    }

    /**
     * 待审核圈子页面
     */
    fun gotoWaitAuditCircleActivity(context: Context) {
        context.startActivity(Intent(context, WaitAuditCircleActivity::class.java))
    }

    /**
     * 续费券
     */
    fun gotoCircleRenewalCouponActivity(context: Context, circleInfo: CircleInfoB, couponNo: String) {
        // Delegates to getCircleRenewalCouponActivityIntent, which writes the circle and the
        // coupon under circleInfo and couponNo.
        context.startActivity(getCircleRenewalCouponActivityIntent(context, circleInfo, couponNo))
    }

    fun getCircleRenewalCouponActivityIntent(context: Context, circleInfo: CircleInfoB, couponNo: String): Intent {
        val intent = Intent(context, CircleRenewalCouponActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        // couponNo is a non-null String here, while the join builder's couponNo is nullable and
        // defaults to null.
        intent.putExtra("couponNo", couponNo)
        return intent
    }

    /**
     * 快速建圈编辑页面
     */
    fun gotoEditCircleItemActivity(context: Context, circleInfo: CircleInfoB, type: EditCircleItemActivity.Type) {
        val intent = Intent(context, EditCircleItemActivity::class.java)
        intent.putExtra("circleInfo", circleInfo)
        // type is written under its own key beside circleInfo, and the edit screen has to read it
        // back as EditCircleItemActivity.Type.
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    /**
     * 收费提问价格界面
     */
    fun gotoChargeAskPriceActivity(context: Context, gid: Int, priceList: ArrayList<String>, index: Int) {
        val intent = Intent(context, ChargeAskPriceActivity::class.java)
        intent.putExtra("gid", gid)
        intent.putExtra("priceList", priceList)
        // index is passed beside priceList with no bounds check against the list's size.
        intent.putExtra("index", index)
        context.startActivity(intent)
    }

    /**
     * 支付选择界面
     */
    fun gotoPaymentTypeSelectActivity(context: Context, type: PaymentTypeSelectActivity.PaymentType, amount: String, originJson: String, showAliPay: Boolean = true) {
        val intent = Intent(context, PaymentTypeSelectActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("amount", amount)
        intent.putExtra("originJson", originJson)
        // amount and originJson are passed through unchanged as strings. showAliPay defaults to
        // true, so the receiver gets true unless the caller passes false.
        intent.putExtra("showAliPay",showAliPay)
        context.startActivity(intent)
    }
}
