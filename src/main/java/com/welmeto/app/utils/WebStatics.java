package com.welmeto.app.utils;

import com.pelvovel.repository.bean.ShareUrlBean;

/**
 * Builds the H5 page and share URLs. The base addresses come from the server's share-url config
 * (set at start from the cache, then refreshed by the splash screen); the paths follow the link
 * forms AppLinkHelper parses back (ex-post/gid-cid, ex-group/gid, book/…).
 * Java, because callers read the config both as shareUrlBean and as getShareUrlBean().
 */
public class WebStatics {

    /** Base used until the server config has been read once. */
    private static final String DEFAULT_URL = "https://m.circle-app.example";

    public static ShareUrlBean shareUrlBean = null;

    public static ShareUrlBean getShareUrlBean() {
        return shareUrlBean;
    }

    private static String base() {
        String url = shareUrlBean == null ? null : shareUrlBean.getUrl();
        if (url == null || url.isEmpty()) {
            url = DEFAULT_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String bookBase() {
        String url = shareUrlBean == null ? null : shareUrlBean.getBookUrl();
        if (url == null || url.isEmpty()) {
            return base();
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** 主题分享 */
    public static String getSharePost(int gid, int cid) {
        return base() + "/ex-post/" + gid + "-" + cid;
    }

    /** 圈子分享 */
    public static String getShareCircle(int gid) {
        return base() + "/ex-group/" + gid;
    }

    /** 邀请嘉宾 */
    public static String getInviteGuest(int gid, String inviteCode) {
        return base() + "/invite-guest/" + gid + "?inviteCode=" + inviteCode;
    }

    /** 专栏分享 */
    public static String getBookSharePage(String bookId) {
        return bookBase() + "/book/" + bookId;
    }

    /** 专栏活动页 */
    public static String getBookActivityPage(String bookId) {
        return bookBase() + "/book/intro/" + bookId;
    }

    /** 专栏助力 */
    public static String getBookHelpActivityPage(String assistId) {
        return bookBase() + "/book/assist/" + assistId;
    }

    /** 礼品卡分享 */
    public static String getGiftCardSharePage(String cardNo) {
        return base() + "/gift-card/" + cardNo;
    }

    /** 商品分享 */
    public static String getShopShareImage(String pid, String agentCode) {
        return base() + "/product/" + pid + "?agentCode=" + agentCode;
    }

    /** 购买记录 */
    public static String getProductRecordPage() {
        return base() + "/product/record";
    }

    /** 圈子警告 */
    public static String getCircleWarning(int id) {
        return base() + "/warning/" + id;
    }

    /** 单条公告 */
    public static String getNotice(int id) {
        return base() + "/notice/" + id;
    }

    /** 系统公告列表 */
    public static String getNoticeList() {
        return base() + "/notice/list";
    }

    /** 帮助中心 */
    public static String getHelpCenter() {
        return base() + "/help";
    }

    /** 长文渲染页 */
    public static String getArticleRenderPage() {
        return base() + "/hybrid/render.html";
    }
}
