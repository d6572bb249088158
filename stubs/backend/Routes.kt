// Stands in for the app's own server: the route table, one entry per (method, path) the app calls, each an
// operation on the in-memory tables of BackendStub.kt answered through the views of Views.kt.
package stubs.backend

import java.io.ByteArrayInputStream
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

/** [ret] is the declared data type: 'S' String, 'B' object (BaseB or a bean), 'L' list. */
class Route(val ret: Char, val pub: Boolean, val op: (Req) -> Any?) {
    fun empty(): Any = when (ret) { 'S' -> ""; 'L' -> emptyList<Any>(); else -> emptyMap<String, Any>() }
    fun pub() = Route(ret, true, op)
}

private fun s(op: (Req) -> Any?) = Route('S', false, op)
private fun b(op: (Req) -> Any?) = Route('B', false, op)
private fun l(op: (Req) -> Any?) = Route('L', false, op)

// ---- small operations shared by many routes

@Suppress("UNCHECKED_CAST")
fun cfgMap(name: String) = (Db.config[name] as? Map<String, Any?>) ?: emptyMap()
@Suppress("UNCHECKED_CAST")
fun cfgList(name: String) = (Db.config[name] as? List<Any?>) ?: emptyList()
@Suppress("UNCHECKED_CAST")
private fun maps(v: Any?) = (v as? List<Any?>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList()

private fun fail(info: String): Nothing = throw Fail("0", info)
private fun need(ok: Boolean, info: String) { if (!ok) fail(info) }
private fun Req.gid(): Any? = p["gid"] ?: p["id"]
private fun Req.user(): Row = user(me)
private fun prefix(r: Req) = r.s("mobilePrefix").removePrefix("+").ifEmpty { "86" }
private fun phoneUser(mobile: String, pre: String?) =
    Db.all("user", "mobile" to mobile).firstOrNull { mobile.isNotEmpty() && (pre == null || it.s("mobilePrefix") == pre) }

/** Signs [u] in; the push client id the app sends (getui_token) is kept for pushes to that account. */
private fun session(u: Row, r: Req): Map<String, Any?> {
    if (u.i("logoutStatus") == 2) fail("账号已注销")
    if (r.has("getui_token")) u["getuiToken"] = r.s("getui_token")
    val s = Db.insert("session", null, mapOf("uid" to u["uid"], "token" to UUID.randomUUID().toString(), "refresh" to UUID.randomUUID().toString(), "expired" to false))
    return bean("base.UserB", u) {
        this["access_token"] = s["token"]; this["refresh_token"] = s["refresh"]; this["id"] = str(u["uid"]); this["avatar"] = u.s("photoUrl")
        this["status"] = "1"; this["mobileStatus"] = if (u.s("mobile").isEmpty()) 0 else 1
        this["ac_expires"] = str(Db.now() + 7200); this["re_expires"] = str(Db.now() + 30 * 86400)
    }
}

private fun sms(mobile: String, purpose: String): String {
    need(mobile.isNotEmpty(), "请输入手机号")
    Db.insert("sms", null, mapOf("mobile" to mobile, "purpose" to purpose, "code" to "${Random.nextInt(100000, 1000000)}", "time" to Db.now(), "used" to false))
    return ""
}

private fun checkSms(mobile: String, purpose: String, code: String, consume: Boolean) {
    val s = Db.t("sms").lastOrNull { it.s("mobile") == mobile && it.s("purpose") == purpose && it["used"] == false }
    need(code.isNotEmpty() && s != null && s.s("code") == code && Db.now() - s.l("time") < 600, "验证码错误或已过期")
    if (consume) s!!["used"] = true
}

/** Statuses the app handles globally: "5" opens phone binding, "6" opens real-name authentication. */
private fun needPhone(r: Req) { if (r.user().s("mobile").isEmpty()) throw Fail("5", "请先绑定手机号") }
private fun needRealName(r: Req) { if (r.user().i("authStatus") != 9) throw Fail("6", "请先完成实名认证") }

/** The picture code typed must be the last one /api/imagecode/get served. */
private fun checkPicture(r: Req) { need(r.has("code"), "请输入图形验证码"); need(r.s("code") == Db.t("imagecode").lastOrNull()?.s("code"), "图形验证码错误") }

private fun pwdPair(a: String, b: String) { need(a.length >= 6, "密码至少6位"); need(a == b, "两次输入的密码不一致") }

private fun mobileFree(r: Req) = need(phoneUser(r.s("mobile"), null)?.let { it.i("uid") == r.uid } ?: true, "该手机号已被绑定")

private fun toggle(table: String, on: Boolean, vararg key: Pair<String, Any?>) {
    val row = Db.one(table, *key)
    if (on && row == null) Db.insert(table, null, mapOf(*key) + ("time" to Db.now()))
    if (!on && row != null) Db.t(table).remove(row)
}

private fun ack(kind: String) = b { r -> Db.insert("event", "id", mapOf("kind" to kind, "uid" to r.uid, "body" to r.p, "time" to Db.now())); null }

/** Circle settings: circle field ← request parameter, admins only (owner only for money). */
private fun circleSet(ret: Char, owner: Boolean, vararg f: Pair<String, String>) = Route(ret, false) { r ->
    val c = circle(r.gid())
    if (owner) needOwner(c["gid"], r.me) else needAdmin(c["gid"], r.me)
    f.forEach { (field, param) -> need(r.p[param] != null, "缺少参数 $param"); c[field] = num(r.p[param]) ?: r.p[param] }
    null
}

/** My own settings inside a circle: membership field ← request parameter. */
private fun mySet(ret: Char, vararg f: Pair<String, String>) = Route(ret, false) { r ->
    needMember(r.gid(), r.me)
    val m = member(r.gid(), r.me)!!
    f.forEach { (field, param) -> if (r.p[param] != null) m[field] = num(r.p[param]) ?: r.p[param] }
    null
}

/** Role switches: `add` 1 gives [on], 0 returns the member to 3. */
private fun roleSwitch(on: Int, ownerOnly: Boolean) = b { r ->
    val gid = r.gid()
    if (ownerOnly) needOwner(gid, r.me) else needAdmin(gid, r.me)
    val m = member(gid, r.p["uid"]) ?: fail("该用户不是圈子成员")
    need(str(m["uid"]) != str(circle(gid)["ownerUid"]) && str(m["uid"]) != str(r.me), "不能对该成员操作")
    if (!r.has("add") || r.i("add") == 1) m["role"] = on else if (m.i("role") == on) m["role"] = 3
    if (on == 4 && m.i("role") == 4) notify(m["uid"], "圈子通知", "你已被移出 ${circle(gid).s("name")}")
    null
}

private fun store(r: Req, name: String? = null): String {
    val f = r.files.firstOrNull() ?: fail("请选择文件")
    val id = Db.next("upload", 1); val key = name ?: "${id}_${f.filename.ifEmpty { "file" }.substringAfterLast('/')}"
    val img = if (f.type.startsWith("image") || key.substringAfterLast('.').lowercase() in setOf("jpg", "jpeg", "png", "gif"))
        runCatching { ImageIO.read(ByteArrayInputStream(f.bytes)) }.getOrNull() else null
    Db.insert("upload", null, mapOf("id" to id, "key" to key, "type" to f.type, "bytes" to f.bytes, "uid" to r.uid, "width" to img?.width, "height" to img?.height))
    return fileUrl(key)
}

/**
 * The upload storage (Qiniu's form upload): multipart fields token, key and file. A token this server issued and still
 * valid stores the file under the key (served at /files/<key>) → 200 {key}; any other → 401 {error}.
 */
fun storagePut(parts: List<Part>): Pair<Int, Map<String, Any?>> {
    val field = parts.associate { it.name to it }
    // The token is matched by its exact text against this server's own uploadToken table, with
    // that row's deadline, rather than checked as a signed upload policy the way Qiniu does; other
    // form fields, such as crc32, which Qiniu verifies when sent, are not looked at.
    val t = Db.one("uploadToken", "token" to field["token"]?.let { String(it.bytes, Charsets.UTF_8) }) ?: return 401 to mapOf("error" to "bad token")
    if (Db.now() >= t.l("deadline")) return 401 to mapOf("error" to "expired token")
    // With no key field the file is stored under the empty key, whereas Qiniu, given neither a key
    // nor a saveKey in the policy, names the file by its hash.
    val key = String(field["key"]?.bytes ?: ByteArray(0), Charsets.UTF_8)
    // A key already stored gets a second row here and /files/ keeps serving the first one; Qiniu's
    // default upload refuses an existing key that holds other content.
    store(Req("/", emptyMap(), listOfNotNull(field["file"]), num(t["uid"])?.toInt()), key)
    // Success answers with the key alone; Qiniu's default reply body carries the file's hash as
    // well as its key.
    return 200 to mapOf("key" to key)
}

private fun myCircles(uid: Int) = Db.all("member", "uid" to uid).filter { roleOf(it["gid"], uid).let { r -> active(r) || r == 7 } && Db.one("circle", "gid" to it["gid"]) != null }

private fun visible(gid: Any?, viewer: Int?): List<Row> {
    val role = roleOf(gid, viewer)
    return posts(gid).filter { it.i("type") != 2 || it.i("replyStatus") == 1 || admin(role) || str(viewer) in setOf(it.s("uid"), it.s("toUid")) }
}

private fun canRead(gid: Any?, r: Req, status: String = "0") {
    val role = roleOf(gid, r.uid)
    if (!active(role) && circle(gid).i("contentCanPreview") != 1) throw Fail(status, if (role == 7) "圈子已过期，请续费" else "加入圈子后才能查看")
}

private fun mine(p: Row, r: Req) = need(p.i("uid") == r.me || admin(roleOf(p["gid"], r.me)), "没有权限")

/** A post as its detail pages read it: deleted ones too (isDel 1), which the app itself reports. */
private fun anyPost(cid: Any?): Row = Db.one("post", "cid" to cid) ?: fail("内容已删除")

private fun comment(id: Any?): Row = Db.one("comment", "comId" to id)?.takeIf { it.i("isDel") == 0 } ?: fail("评论已删除")

private fun hot(p: Row) = likes("post", p["cid"]).size + comments(p["cid"]).size

private fun matches(p: Row, q: String) = q.isEmpty() || p.s("content").contains(q) || p.s("title").contains(q)

private fun contentB(p: Row, viewer: Int?) = bean("SearchInCircleB\$ContentListBean", postItem(p, viewer)) {
    this["searchResult"] = p.s("content"); this["replyContent"] = p.s("replyContent")
}

private fun card(k: Row): Map<String, Any?> {
    val c = circle(k["gid"]); val owner = user(c["ownerUid"])
    return bean("circle.GiftCardOrderB", k) {
        this["cardId"] = str(k["cardId"]); this["cardStatus"] = k.i("status"); this["feeType"] = c.i("feeType"); this["joinFee"] = c.i("fee")
        this["giftCardFee"] = k.d("fee"); this["giftCardFeeStr"] = "¥" + money(k["fee"]); this["groupHeaderUrl"] = c.s("headerUrl")
        this["groupName"] = c.s("name"); this["groupOwnerName"] = owner.s("nickname")
    }
}

private fun cardShop(c: Row): Map<String, Any?> {
    val fee = c.d("giftCardFee").takeIf { it > 0 } ?: c.d("fee")
    return bean("circle.GiftCardShopB", c) {
        this["giftCardFee"] = money(fee); this["giftCardFeeStr"] = "¥" + money(fee); this["groupHeaderUrl"] = c.s("headerUrl"); this["groupName"] = c.s("name")
        this["groupOwnerName"] = user(c["ownerUid"]).s("nickname"); this["joinFee"] = money(c["fee"])
    }
}

private fun askers(gid: Any?) = Db.all("member", "gid" to gid).filter { roleOf(gid, it["uid"]) in setOf(0, 2) }

private fun askB(m: Row) = bean("AskB", user(m["uid"])) {
    this["uid"] = m["uid"]; this["nickname"] = nickIn(m["gid"], m["uid"]); this["photoUrl"] = user(m["uid"]).s("photoUrl")
    this["role"] = str(roleOf(m["gid"], m["uid"])); this["remark"] = m.s("askRemark")
    this["replyCnt"] = questions().count { it.s("gid") == m.s("gid") && it.s("toUid") == m.s("uid") && it.i("replyStatus") == 1 }
}

private fun cashAsk(m: Row) = bean("circle.CashAskPriceB") {
    val prices = (m["askPrices"] as? List<*>) ?: cfgList("askPrices")
    this["list"] = prices.map { bean("circle.CashAskPriceB\$PriceB") { this["amount"] = num(it) } }
    this["forcerReceiveQuestion"] = m["isReceiveQuestion"]?.let { num(it)?.toInt() != 0 } ?: true; this["freeCntLimit"] = m.i("freeCntLimit")
}

private fun auditB(name: String, a: Row) = bean(name, a) {
    val u = user(a["uid"])
    this["id"] = a["applyId"]; this["applyId"] = a["applyId"]; this["nickname"] = u.s("nickname"); this["photo"] = u.s("photoUrl"); this["uid"] = a["uid"]
    this["groupName"] = circle(a["gid"]).s("name"); this["remark"] = a.s("remark"); this["applyPic"] = a.s("pic"); this["time"] = a["time"]; this["verifyStatus"] = a.i("verifyStatus")
}

private fun plateRows(gid: Any?) = Db.all("plate", "gid" to gid).sortedWith(compareBy({ it.i("isCustom") }, { it.i("sort") }))

private fun plateB(p: Row) = bean("circle.PlateB", p) {
    this["plateName"] = p.s("name")
    this["contentCnt"] = posts(p["gid"]).count { when (p.i("plateId")) { 1 -> true; 2 -> it.i("isGood") == 1; 3 -> it.i("type") == 2; else -> it.i("plateId") == p.i("plateId") } }
}

private fun plate(r: Req): Row { needAdmin(r.gid(), r.me); return Db.one("plate", "gid" to r.gid(), "plateId" to r.p["plateId"]) ?: fail("话题不存在") }

private fun stat(name: String, f: (Long) -> Any) = bean("circle.CircleStatisticsB\$MemberStatBean") {
    this["name"] = name; this["yesterday"] = str(f(1)); this["lastSevenDays"] = str(f(7)); this["lastThirtyDays"] = str(f(30))
}

private fun join(r: Req): Any? {
    val c = circle(r.gid()); val gid = c["gid"]; val me = r.me; val role = roleOf(gid, me)
    needPhone(r); need(!active(role), "你已经是圈子成员")
    need(role != 4 && role != 5, "你已被移出该圈子，无法加入")
    need(c.i("joinForbidden") != 1, "该圈子已暂停加入")
    val card = if (r.has("couponNo")) Db.one("card", "cardNo" to r.s("couponNo"), "gid" to gid, "status" to 0) else null
    val coupon = if (card == null && r.has("couponNo")) joinCoupon(gid, r.s("couponNo"))?.takeIf { it.l("endTime") > Db.now() && it.i("useNum") < it.i("maxNum") } else null
    if (c.i("joinVerify") == 1 && Db.one("apply", "gid" to gid, "uid" to me, "verifyStatus" to 1) == null) {
        need(Db.one("apply", "gid" to gid, "uid" to me, "verifyStatus" to 0) == null, "已提交申请，请等待审核")
        Db.insert("apply", "applyId", mapOf("gid" to gid, "uid" to me, "remark" to r.s("remark"), "pic" to r.s("pic"), "time" to Db.now(), "verifyStatus" to 0))
        return Res("1", bean("Order4PayB"), "已提交申请，请等待审核")
    }
    if (c.i("type") == 1 && c.d("fee") > 0 && card == null) return order(r, "join", maxOf(0.0, c.d("fee") - (coupon?.d("amount") ?: 0.0)), gid, mapOf("couponNo" to coupon?.get("couponNo")))
    card?.let { it["status"] = 1; it["usedBy"] = me }
    val m = member(gid, me) ?: Db.insert("member", null, mapOf("gid" to gid, "uid" to me))
    m.putAll(mapOf("role" to 3, "joinTime" to Db.now(), "expireTime" to if (c.i("type") == 1) expiry(c.i("feeType"), Db.now()) else 0L, "inviter" to num(r.p["inviter"])))
    notify(c["ownerUid"], "新成员", "${user(me).s("nickname")} 加入了 ${c.s("name")}")
    return bean("Order4PayB")
}

private fun download(r: Req): Any {
    val b = book(r.p["bookId"]); val me = r.me
    if (r.i("trialRead") == 1) {
        need(b.i("canTrialRead") == 1, "该专栏不支持试读")
        return bean("BookDownloadB", b) { this["bookUrl"] = fileUrl("book_${b["bookId"]}_trial.epub") }
    }
    if (r.has("assistId")) Db.one("assist", "assistId" to r.p["assistId"], "uid" to me, "kind" to "free")?.let { a ->
        need(maps(a["helpers"]).size >= 3, "助力人数不足"); a["claimed"] = 1; shelve(me, b["bookId"])
    }
    if (b.d("price") <= 0.0) shelve(me, b["bookId"])
    need(shelf(me, b["bookId"]) != null, "请先购买该专栏")
    return bean("BookDownloadB", b) { this["bookUrl"] = fileUrl("book_${b["bookId"]}.epub") }
}

private fun bookPrice(b: Row, uid: Int): Double =
    if (Db.one("assist", "bookId" to b["bookId"], "uid" to uid, "kind" to "discount")?.let { maps(it["helpers"]).size >= 3 } == true) b.d("price") / 2 else b.d("price")

private fun assistB(a: Row, viewer: Int): Map<String, Any?> {
    val b = book(a["bookId"]); val helpers = maps(a["helpers"]); val mine = a.i("uid") == viewer
    return bean("discover.ClassShareActivityDetailB") {
        this["bookInfo"] = bookCard("discover.BookBasicInfoB", b); this["bookIntro"] = b.s("intro")
        this["assistInfo"] = mapOf("promoter" to mapOf("nickname" to user(a["uid"]).s("nickname"), "photo" to user(a["uid"]).s("photoUrl")),
            "userList" to helpers.map { mapOf("nickname" to user(it["uid"]).s("nickname"), "photo" to user(it["uid"]).s("photoUrl")) },
            "button" to when {
                mine && a.i("claimed") == 1 -> 1
                mine -> if (helpers.size >= 3) 2 else 3
                helpers.any { str(it["uid"]) == str(viewer) } -> 9
                helpers.size >= 3 -> 6
                else -> 5
            })
    }
}

private fun bookCom(c: Row, viewer: Int?, name: String) = bean(name, c) {
    val lk = likes("bookCom", c["bookComId"])
    this["nickname"] = user(c["uid"]).s("nickname"); this["photoUrl"] = user(c["uid"]).s("photoUrl")
    this["isLike"] = if (lk.any { str(it["uid"]) == str(viewer) }) 1 else 0; this["likeCnt"] = lk.size
}

private fun discoverCircles(exclude: List<String> = emptyList()) =
    Db.t("circle").filter { it.i("canSearch") == 1 && str(it["gid"]) !in exclude }.sortedByDescending { members(it["gid"]).size }

private fun discoverItem(p: Row, viewer: Int?) = bean("discover.DiscoverItemB", postItem(p, viewer)) {
    val c = circle(p["gid"])
    this["picUrl"] = p.strs("picList").firstOrNull() ?: ""; this["attachUrl"] = p.strs("attachList").firstOrNull() ?: ""
    this["groupHeaderUrl"] = c.s("headerUrl"); this["isExpire"] = if (roleOf(p["gid"], viewer) == 7) 1 else 0
}

private fun discover(r: Req, all: Boolean) = bean("discover.DiscoverRecommendB") {
    val cs = discoverCircles(); val books = Db.t("book")
    this["group_list"] = (if (all) cs else cs.take(4)).map { circleCard("discover.DiscoverCircleB", it, r.uid) }
    this["bookList"] = books.take(3).map { bookCard("discover.DiscoverRecommendB\$BookListB", it) }
    this["content_list"] = cs.flatMap { posts(it["gid"]).filter { p -> p.i("isGood") == 1 } }.sortedByDescending { it.l("time") }.take(10).map { discoverItem(it, r.uid) }
    this["moreGroup"] = if (cs.size > 4) 1 else 0; this["moreBook"] = if (books.size > 3) 1 else 0
    this["banner_list"] = maps(cfgList("banners")).map { bean("discover.DiscoverRecommendB\$BannerB", it) }
}

private fun memberList(r: Req, filter: (Row) -> Boolean): Map<String, Any?> {
    val gid = r.gid(); val c = circle(gid); val role = needMember(gid, r.me)
    need(c.i("memberCanView") == 1 || admin(role), "圈主已关闭成员列表")
    val all = Db.all("member", "gid" to gid)
    val pg = page(all.filter(filter).sortedWith(compareBy({ roleOf(gid, it["uid"]) }, { it.l("joinTime") })), r) { memberB("CircleMemberB", it) }
    return bean("circle.CircleMemberListB") {
        this["list"] = pg["list"]; this["page"] = pg["page"]
        this["blackCnt"] = all.count { it.i("role") == 4 }; this["noRenewalsCnt"] = all.count { roleOf(gid, it["uid"]) == 7 }
    }
}

private fun msgCnt(uid: Int, since: Long) = bean("message.MessageCnt") {
    val notices = Db.all("notice", "uid" to uid).filter { it.i("readStatus") == 0 && it.l("createTime") > since }
    val com = commentMsgs(uid).count { it.l("time") > mark(uid, "comment") }
    val toMe = questions().count { it.i("toUid") == uid && it.i("replyStatus") == 0 && it.l("time") > mark(uid, "myAnswer") }
    val answered = questions().count { it.i("uid") == uid && it.i("replyStatus") == 1 && it.l("replyTime") > mark(uid, "myAsk") }
    val verify = Db.t("apply").count { it.i("verifyStatus") == 0 && admin(roleOf(it["gid"], uid)) && it.l("time") > mark(uid, "verify") }
    this["noticeCnt"] = notices.size; this["sysCnt"] = notices.size; this["replyCnt"] = com; this["askCnt"] = toMe
    this["myAnswerUnansweredCnt"] = toMe; this["myAskAnsweredCnt"] = answered; this["verifyCnt"] = verify; this["imCnt"] = 0
    this["lastTime"] = Db.all("notice", "uid" to uid).maxOfOrNull { it.l("createTime") } ?: since
    this["totalCnt"] = notices.size + com + toMe + answered + verify
}

private fun qStatus(p: Row, status: Int) = status == -1 || p.i("replyStatus") == status

private fun renewInfo(r: Req): Map<String, Any?> {
    val c = circle(r.gid()); val m = member(c["gid"], r.me) ?: fail("你还不是圈子成员")
    val newExp = expiry(c.i("feeType"), maxOf(Db.now(), m.l("expireTime"))); val days = maxOf(1L, (expiry(c.i("feeType"), 0) / 86400))
    return bean("circle.RenewInfoB", c) {
        this["groupName"] = c.s("name"); this["ownerNickname"] = user(c["ownerUid"]).s("nickname"); this["expireTime"] = m.l("expireTime")
        this["myNickname"] = nickIn(c["gid"], r.me); this["notice"] = cfgList("renewNotice")
        val coupon = if (r.has("couponNo")) renewCoupon(c["gid"], r.me, r.s("couponNo")) else null
        this["couponInfo"] = coupon?.let { couponB(c, it) }; this["couponFlag"] = if (coupon != null) 1 else 0
        this["isPromptExpire"] = if (roleOf(c["gid"], r.me) == 7) 3 else 0
        this["renewInfo"] = bean("circle.RenewInfoB\$RenewInfoBean") {
            this["canRenewDay"] = str(days); this["expireTime"] = newExp; this["fee"] = money(c["renewFee"]); this["feeAmount"] = money(c["renewFee"])
            this["feeUnit"] = feeUnit(c.i("feeType")); this["perDayFee"] = money(c.d("renewFee") / days); this["recommend"] = 1
        }
        this["joinInfo"] = bean("circle.RenewInfoB\$JoinInfoBean") {
            this["expireTime"] = expiry(c.i("feeType"), Db.now()); this["fee"] = money(c["fee"]); this["perDayFee"] = money(c.d("fee") / days)
        }
    }
}

private fun joinInfo(r: Req): Map<String, Any?> {
    val c = circle(r.gid()); val gid = c["gid"]; val ps = posts(gid); val owner = user(c["ownerUid"])
    fun item(m: Row) = bean("circle.JoinCircleInfoB\$UserInfoItemB") { this["nickname"] = nickIn(gid, m["uid"]); this["photoUrl"] = user(m["uid"]).s("photoUrl") }
    return bean("circle.JoinCircleInfoB", c) {
        this["userRole"] = roleOf(gid, r.uid); this["memberNum"] = members(gid).size; this["contentCnt"] = ps.size; this["contentCntStr"] = "${ps.size}"
        this["goodContentCnt"] = ps.count { it.i("isGood") == 1 }; this["askContentCnt"] = ps.count { it.i("type") == 2 }
        this["groupAdminUid"] = owner["uid"]; this["groupAdminName"] = owner.s("nickname"); this["groupAdminPhotoUrl"] = owner.s("photoUrl")
        this["createByAgo"] = "${(Db.now() - c.l("createTime")) / 86400}天前"
        this["applyJoin"] = c.i("joinVerify")
        this["dailyPrice"] = if (c.i("feeType") > 0) money(c.d("fee") / (expiry(c.i("feeType"), 0) / 86400)) else null
        this["contentList"] = if (c.i("contentCanPreview") == 1) ps.sortedByDescending { it.l("time") }.take(3).map { postItem(it, r.uid) } else emptyList()
        this["guestList"] = Db.all("member", "gid" to gid).filter { it.i("role") == 2 }.map(::item)
        this["userInfoList"] = members(gid).take(6).map(::item)
        this["bookList"] = Db.t("book").filter { it.strs("gids").contains(str(gid)) }.map { bookCard("circle.JoinCircleInfoB\$BookListBean", it) }
        this["lastUpdateTime"] = ps.maxOfOrNull { it.l("time") } ?: 0L
        this["couponInfo"] = (if (r.has("couponNo")) joinCoupon(gid, r.s("couponNo")) else null)?.let { k ->
            bean("circle.JoinCircleInfoB\$CouponInfoB", k) {
                this["before"] = c.d("fee"); this["after"] = maxOf(0.0, c.d("fee") - k.d("amount"))
                this["status"] = when { active(roleOf(gid, r.uid)) -> 0; k.l("endTime") < Db.now() -> 2; k.i("useNum") >= k.i("maxNum") -> 3; else -> 1 }
            }
        }
        this["doJoin"] = if (c.i("type") == 1) "¥${money(c["fee"])} 加入" else "免费加入"; this["hideMemberCount"] = "0"
        this["groupInfoImgList2"] = c["groupInfoImgList2"] ?: emptyList<Any>()
    }
}

private fun classDetail(r: Req): Map<String, Any?> {
    val b = book(r.p["bookId"]); val owned = shelf(r.uid, b["bookId"]) != null
    return bookCard("ClassDetailB", b) + bean("ClassDetailB", b) {
        this["price"] = money(b["price"]); this["readUserCnt"] = Db.all("shelf", "bookId" to b["bookId"]).size; this["gainStatus"] = if (owned) 1 else 0
        this["authorList"] = maps(b["authorList"]).map { bean("ClassDetailB\$AuthorListBean", it) }
        this["bookMenu"] = maps(b["chapters"]).map { bean("ClassDetailB\$BookMenuBean", it) { this["type"] = 1; this["subMenu"] = emptyList<Any>() } }
        this["groupList"] = b.strs("gids").mapNotNull { Db.one("circle", "gid" to it) }.map { groupB(it) }
        this["bookComList"] = Db.all("bookCom", "bookId" to b["bookId"]).take(3).map { bookCom(it, r.uid, "ClassDetailB\$BookComListBean") }
    }
}

private fun groupB(c: Row) = bean("ClassDetailB\$GroupListBean", c) { this["memberCnt"] = str(members(c["gid"]).size); this["header"] = c.s("headerUrl") }

private fun refresh(r: Req): String {
    // A refused refresh still hands the interceptor a token pair (empty), so the replayed call answers "9" (logged out).
    val s = Db.one("session", "refresh" to r.s("refresh_token")) ?: throw Fail("9", "请重新登录", gson.toJson(mapOf("access_token" to "", "refresh_token" to "")))
    // A new access token; the old one stays expired ("8") and the refresh token stays usable, so refreshes made at once all succeed.
    val n = Db.insert("session", null, mapOf("uid" to s["uid"], "token" to UUID.randomUUID().toString(), "refresh" to s["refresh"], "expired" to false))
    return gson.toJson(mapOf("access_token" to n["token"], "refresh_token" to n["refresh"]))
}

val ROUTES: Map<String, Route> = mapOf(
    // ---- A1 login, profile, security
    "P /api/refreshtoken" to s(::refresh).pub(),
    "P /api/app/login" to b { r ->
        need(r.has("unionid") || r.has("openid"), "授权失败")
        // Signed in already (re-authorisation after status 103): the WeChat identity is bound to that account.
        r.uid?.let { session(user(it).apply { putAll(mapOf("openid" to r.s("openid"), "unionid" to r.s("unionid"))) }, r) } ?: session(Db.t("user").firstOrNull { r.has("unionid") && it.s("unionid") == r.s("unionid") || r.has("openid") && it.s("openid") == r.s("openid") }
            ?: addUser(mapOf("openid" to r.s("openid"), "unionid" to r.s("unionid"), "nickname" to r.s("name"), "photoUrl" to r.s("avatar"), "mobile" to "")), r)
    }.pub(),
    "P /api/mobile/login" to b { r ->
        session(phoneUser(r.s("mobile"), prefix(r))?.takeIf { r.has("code") && it.s("password") == r.s("code") } ?: fail("手机号或密码错误"), r)
    }.pub(),
    "G /api/mobile/prefix/list" to l { maps(cfgList("mobilePrefix")).map { bean("MobilePrefixB", it) } }.pub(),
    "G /api/user/baseinfo/get" to b { r ->
        val u = r.user()
        bean("me.UserInfoB", u) {
            this["accessToken"] = ""; this["uidStr"] = str(u["uid"]); this["wxNickname"] = u.s("nickname"); this["cardId"] = u.s("idcard")
            this["postCount"] = mapOf("collectCnt" to Db.all("collect", "uid" to r.me).size, "reportCnt" to Db.all("post", "uid" to r.me).count { it.i("isDel") == 0 })
            this["imUserId"] = "im${u["uid"]}"; this["verifyMenu"] = if (Db.t("member").any { it.s("uid") == str(r.me) && admin(it.i("role")) }) 1 else 0
        }
    },
    "G /api/user/content/cnt/get" to b { r ->
        bean("me.UserInfoB\$PostCount") { this["collectCnt"] = Db.all("collect", "uid" to r.me).size; this["reportCnt"] = Db.all("post", "uid" to r.me).count { it.i("isDel") == 0 } }
    },
    "P /api/user/photo/modify" to s { r -> need(r.has("photoUrl"), "请选择头像"); r.user()["photoUrl"] = r.s("photoUrl"); r.s("photoUrl") },
    "P /api/user/nickname/modify" to b { r -> need(r.s("nickname").isNotBlank(), "请输入昵称"); r.user()["nickname"] = r.s("nickname").trim(); null },
    "P /api/login/password/modify" to s { r ->
        val u = r.user(); need(u.s("password") == r.s("oldPassword"), "原密码错误"); pwdPair(r.s("password"), r.s("confirmPassword")); u["password"] = r.s("password"); null
    },
    "P /api/login/password/forget" to s { r ->
        val u = phoneUser(r.s("mobile"), r.p["mobilePrefix"]?.let { prefix(r) }) ?: fail("该手机号未注册")
        pwdPair(r.s("password"), r.s("comfirmPassword")); checkSms(r.s("mobile"), "forget", r.s("code"), true); u["password"] = r.s("password"); null
    }.pub(),
    "P /api/code/verify" to s { r -> checkSms(r.s("mobile"), "forget", r.s("code"), false); null }.pub(),
    "P /api/sms/forgetpwd" to s { r ->
        checkPicture(r); phoneUser(r.s("mobile"), prefix(r)) ?: fail("该手机号未注册"); sms(r.s("mobile"), "forget")
    }.pub(),
    "P /api/sms/pwd/modify/send" to s { r ->
        checkPicture(r); if (r.user().s("mobile").isEmpty()) throw Fail("5", "请先绑定手机号", ""); sms(r.user().s("mobile"), "setpwd")
    },
    "P /api/sms/pwd/modify/code/verify" to s { r -> checkSms(r.user().s("mobile"), "setpwd", r.s("code"), false); null },
    "P /api/user/pwd/modify" to s { r ->
        pwdPair(r.s("password"), r.s("confirmPassword")); checkSms(r.user().s("mobile"), "setpwd", r.s("code"), true); r.user()["password"] = r.s("password"); null
    },
    "P /api/sms/mobile/bind" to s { r -> mobileFree(r); sms(r.s("mobile"), "bind") },
    "P /api/mobile/bind" to s { r ->
        mobileFree(r); checkSms(r.s("mobile"), "bind", r.s("code"), true); r.user().putAll(mapOf("mobile" to r.s("mobile"), "mobilePrefix" to prefix(r))); null
    },
    "G /api/user/mobile/get" to s { r -> r.user().s("mobile") },
    "P /api/sms/mobile/modify/first" to s { r -> sms(r.user().s("mobile"), "modify1") },
    "P /api/sms/mobile/modify/first/check" to s { r -> checkSms(r.user().s("mobile"), "modify1", r.s("code"), true); null },
    "P /api/sms/mobile/modify/second" to s { r -> mobileFree(r); sms(r.s("mobile"), "modify") },
    "P /api/mobile/modify" to s { r ->
        mobileFree(r); checkSms(r.s("mobile"), "modify", r.s("code"), true); r.user().putAll(mapOf("mobile" to r.s("mobile"), "mobilePrefix" to prefix(r))); null
    },
    "P /api/users/realname" to s { r ->
        need(r.s("realname").isNotBlank(), "请输入姓名"); need(Regex("\\d{17}[\\dXx]|\\d{15}").matches(r.s("idcard")), "身份证号格式不正确")
        r.user().putAll(mapOf("realname" to r.s("realname"), "idcard" to r.s("idcard"), "authStatus" to 9)); null
    },
    "P /api/apply/logout/user" to s { r -> r.user()["logoutStatus"] = 0; null },
    "G /api/notice/logout/detail/get" to b { bean("DeleteAccountRuleB", cfgMap("deleteAccountRule")) },

    // ---- A2 wallet, bank, withdraw
    "G /api/user/account/total" to b { r ->
        val bal = balance(r.me); val out = ledger(r.me).filter { it.i("purpose") == 7 && it.i("status") == 0 }.sumOf { it.d("amount") }
        bean("me.WalletB") {
            this["allBalance"] = money(bal + out); this["totalBalance"] = money(bal + out); this["useableBalance"] = money(bal); this["withdrawingAmount"] = money(out)
            listOf("freezeBalance", "groupFreezeBalance", "shopFreezeBalance").forEach { this[it] = money(0) }
            this["withdrawStatus"] = if (out > 0) 0 else 1; this["profitSharingCompany"] = if (Db.all("companyAccount", "uid" to r.me).isEmpty()) 0 else 1
        }
    },
    "G /api/user/account/stream/list" to b { r ->
        page(ledger(r.me).filter { x -> listOf("type", "purpose", "nature").all { r.i(it) == 0 || x.i(it) == r.i(it) } }, r) { bean("me.WalletBillItemB", it) }
    },
    "G /api/user/account/profitsharing/list" to l { r -> Db.all("companyAccount", "uid" to r.me).map { bean("WalletCompanyAccountB", it) { putAll(it) } } },
    "G /api/user/account/stream/detail" to b { r ->
        val x = Db.one("ledger", "sid" to r.p["sid"], "uid" to r.me) ?: fail("账单不存在")
        bean("me.WalletBillDetailB", x) { this["statusStr"] = when (x.i("status")) { 1 -> "已完成"; 2 -> "失败"; else -> "审核中" }; this["startTime"] = x["time"]; this["endTime"] = x["time"] }
    },
    "G /api/account/stat/list" to l { r ->
        ledger(r.me).filter { it.i("nature") == 3 - r.i("type") }.groupBy { it.i("type") to it.i("purpose") }.map { (k, xs) ->
            bean("wallet.WalletBillCategoryB") { this["amount"] = money(xs.sumOf { it.d("amount") }); this["name"] = PURPOSES[k.second]; this["type"] = k.first; this["purpose"] = k.second }
        }
    },
    "G /api/account/stat/get" to b { r ->
        bean("wallet.IncomeDisbursementStatisticsB") {
            this["income"] = money(ledger(r.me).filter { it.i("nature") == 2 }.sumOf { it.d("amount") })
            this["payment"] = money(ledger(r.me).filter { it.i("nature") == 1 }.sumOf { it.d("amount") })
        }
    },
    "G /api/user/withdraw/view" to b { r ->
        bean("wallet.WithDrawTipsB", cfgMap("withdraw")) {
            this["amount"] = balance(r.me)
            this["list"] = listOf(1, 10).map { bean("wallet.WithDrawTipsB\$WithdrawTypeB") { this["amount"] = money(balance(r.me)); this["canal"] = it } }
        }
    },
    "G /api/yun/presign" to b { r ->
        if (r.user().i("yunSignStatus") == 1) throw Fail("13", "已签约")
        bean("me.WithdrawContractB") { this["url"] = str(Db.config["contractUrl"]) }
    },
    "P /api/user/withdraw/apply" to b { r ->
        needPhone(r); needRealName(r); val amt = r.d("amount"); need(amt > 0, "请输入提现金额"); need(amt <= balance(r.me), "可提现余额不足")
        need(r.i("from") != 10 || r.user().i("bankStatus") == 1, "请先绑定银行卡")
        addLedger(r.me, 3, 7, amt, null, null, status = 0); null
    },
    "G /api/bank/bind/sms" to b { r ->
        needRealName(r); need(r.s("cardNo").length >= 12, "银行卡号不正确"); val ref = "ref${Db.next("bankRef", 1)}"; sms(r.s("mobile"), "bank:$ref")
        bean("me.BindBankcardPhonecodeB") { this["ref"] = ref }
    },
    "P /api/bank/bind" to s { r ->
        checkSms(r.s("mobile"), "bank:" + r.s("ref"), r.s("code"), true)
        r.user().putAll(mapOf("bankCardNo" to r.s("cardNo"), "bankMobile" to r.s("mobile"), "bankStatus" to 1)); null
    },
    "G /api/bank/untying" to s { r -> need(r.user().i("bankStatus") == 1, "尚未绑定银行卡"); r.user().putAll(mapOf("bankCardNo" to "", "bankStatus" to 0)); null },

    // ---- A3 messages, notifications, push settings
    "G /api/usermsg/cnt" to b { r -> msgCnt(r.me, num(r.p["time"])?.toLong() ?: 0L) },
    "P /api/usermsg/read/all" to b { r -> Db.all("notice", "uid" to r.me).forEach { it["readStatus"] = 1 }; null },
    "P /api/usermsg/verify/read/all" to b { r -> setMark(r.me, "verify"); null },
    "P /api/my/answer/unanswered/read/all" to b { r -> setMark(r.me, "myAnswer"); null },
    "P /api/my/ask/answered/read/all" to b { r -> setMark(r.me, "myAsk"); null },
    "P /api/usermsg/comment/read/all" to b { r -> setMark(r.me, "comment"); null },
    "G /api/usermsg/my/answer/list" to b { r ->
        val kw = r.s("keyword")
        page(questions().filter { it.i("toUid") == r.me && qStatus(it, r.i("status")) && (matches(it, kw) || it.s("replyContent").contains(kw)) }.sortedByDescending { it.l("time") }, r) {
            msgAQ(it, "myAnswer", r.me) + ("searchContent" to if (kw.isNotEmpty() && it.s("replyContent").contains(kw)) it.s("replyContent") else it.s("content"))
        }
    },
    "G /api/usermsg/my/ask/list" to b { r ->
        page(questions().filter { it.i("uid") == r.me && qStatus(it, r.i("status")) }.sortedByDescending { it.l("time") }, r) { msgAQ(it, "myAsk", r.me) }
    },
    "G /api/usermsg/list" to b { r ->
        page(Db.all("notice", "uid" to r.me).sortedByDescending { it.l("createTime") }, r) { bean("message.NotificationCenterListB", it) { putAll(it) } }
    },
    "G /api/usermsg/comment/list" to b { r ->
        page(commentMsgs(r.me), r) { c ->
            val p = Db.one("post", "cid" to c["cid"]) ?: mutableMapOf(); val parent = Db.one("comment", "comId" to c["parentId"])
            bean("message.MsgCommentB", c) {
                this["ccid"] = c["comId"]; this["createTime"] = c["time"]; this["fromUid"] = c["uid"]; this["fromRole"] = roleOf(c["gid"], c["uid"])
                this["readStatus"] = if (c.l("time") <= mark(r.me, "comment")) 1 else 0; this["fromUserNickname"] = nickIn(c["gid"], c["uid"])
                this["fromUserPhotoUrl"] = user(c["uid"]).s("photoUrl"); this["groupName"] = Db.one("circle", "gid" to c["gid"])?.s("name") ?: ""
                this["myContent"] = parent?.s("content") ?: p.s("content"); this["isLongText"] = p.i("isLongText")
            }
        }
    },
    "G /api/usermsg/group/cnt" to l { r ->
        myCircles(r.me).map { m ->
            val since = maxOf(mark(r.me, "group:${m["gid"]}"), m.l("joinTime"))
            bean("circle.CircleNotificationB") { this["gid"] = m["gid"]; this["cnt"] = posts(m["gid"]).count { it.i("uid") != r.me && it.l("time") > since } }
        }
    },
    "P /api/usermsg/group/read" to b { r -> setMark(r.me, "group:${str(r.gid())}"); null },
    "G /api/push/status/info/get" to b { r ->
        bean("me.PushSettingB") {
            this["interactPush"] = r.user().i("interactPush")
            this["newContentPush"] = myCircles(r.me).map { m ->
                bean("me.PushSettingB\$NewContentPushBean") { this["gid"] = m["gid"]; this["groupName"] = circle(m["gid"]).s("name"); this["pushStatus"] = m["pushStatus"] ?: 1 }
            }
        }
    },
    "P /api/interact/push/setting" to s { r -> r.user()["interactPush"] = r.i("status"); null },
    "P /api/group/new/content/push/setting" to mySet('S', "pushStatus" to "status"),

    // ---- B1 circles: list, info, create, join, quit
    "G /api/user/group/list/get" to b { r ->
        bean("circle.CircleListResultB") {
            this["list"] = myCircles(r.me).sortedWith(compareBy({ it.i("sortIndex") }, { -it.l("joinTime") })).map { m ->
                val c = circle(m["gid"]); val info = circleInfo(c, r.me)
                bean("circle.CircleItemB", c) {
                    this["gid"] = c["gid"]; this["name"] = c.s("name"); this["headerUrl"] = c.s("headerUrl"); this["nickname"] = user(c["ownerUid"]).s("nickname")
                    this["myCreated"] = if (c.i("ownerUid") == r.me) 1 else 0; this["verifyStatus"] = c["verifyStatus"] ?: 9
                    this["isPromptExpire"] = info["isPromptExpire"]; this["userRole"] = info["userRole"]
                }
            }
            this["canCreateGroup"] = "1"; this["applyJoinFlag"] = if (Db.all("apply", "uid" to r.me, "verifyStatus" to 0).isEmpty()) 0 else 1
        }
    },
    "G /api/group/info/get" to b { r -> circleInfo(circle(r.gid()), r.uid) },
    "G /api/jump/check" to b { r ->
        val c = circle(r.gid()); val role = roleOf(c["gid"], r.me); val p = if (r.has("cid")) Db.one("post", "cid" to r.p["cid"]) else null
        bean("circle.CircleInCheckB") {
            this["isExpire"] = when { active(role) -> "1"; role == 7 -> "2"; else -> "3" }
            this["viewAll"] = if (active(role) || c.i("contentCanPreview") == 1) 1 else 0
            this["isLongText"] = p?.i("isLongText") ?: 0; this["isProduct"] = p?.i("isProduct") ?: 0
        }
    },
    "G /api/group/create/validate" to b { r ->
        val ok = r.user().s("mobile").isNotEmpty()
        bean("circle.CircleCreateValidateB") { this["status"] = if (ok) "2" else "0"; this["statusName"] = if (ok) "" else "请先绑定手机号"; this["needMaterial"] = str(r.user()["needMaterial"] ?: 0) }
    },
    "P /api/group/save" to s { r ->
        needPhone(r); need(r.s("name").isNotBlank(), "请输入圈子名称"); need(r.i("type") == 0 || r.d("fee") > 0, "请设置圈子价格")
        val c = addCircle(listOf("name", "intro", "headerUrl", "color", "remark").associateWith { r.s(it) } + mapOf("type" to r.i("type"),
            "fee" to r.d("fee"), "renewFee" to r.d("fee"), "feeType" to r.i("feeType"), "bgColor" to r.s("bgColor").ifEmpty { "424242" }, "picList" to r.list("picList")), r.me)
        str(c["gid"])
    },
    "P /api/group/info/modify" to b { r ->
        val c = circle(r.gid()); needAdmin(c["gid"], r.me)
        // bgColor is kept as RGB (the app sends it with or without alpha; its bean adds "FF" on read)
        listOf("name", "intro", "headerUrl", "bgColor", "color").filter { r.p[it] != null }.forEach { c[it] = if (it == "bgColor") r.s(it).takeLast(6) else r.s(it) }; null
    },
    "P /api/group/info/img/modify" to b { r ->
        val c = circle(r.gid()); needAdmin(c["gid"], r.me)
        c["groupInfoImgList2"] = maps(r.p["groupInfoImgList"]).map { mapOf("url" to it["url"], "width" to it["width"], "height" to it["height"]) }; null
    },
    "G /api/openness/info" to b { r -> bean("circle.CircleOpenB", circle(r.gid())) },
    "G /api/join/page/group/info/get" to b(::joinInfo),
    "P /api/group/join" to b(::join),
    "P /api/group/quit" to b { r ->
        val role = roleOf(r.gid(), r.me); need(role != 0, "圈主不能退出圈子"); need(active(role) || role == 7, "你不是圈子成员")
        member(r.gid(), r.me)!!["role"] = 6; null
    },
    "P /api/apply/disband/group" to s { r -> needOwner(r.gid(), r.me); circle(r.gid())["disbandGroupStatus"] = 0; null },
    "P /api/apply/remove/trial/group" to s { r -> needOwner(r.gid(), r.me); circle(r.gid())["removeTrialStatus"] = 1; null },
    "G /api/get/remove/trial/group/status" to b { r ->
        val c = circle(r.gid()); needAdmin(c["gid"], r.me)
        bean("ApplyTrailInfoB") { this["removeTrialIntro"] = str(Db.config["removeTrialIntro"]); this["status"] = if (c.i("removeTrialStatus") == 1) 0 else 1 }
    },
    "G /api/group/warn/get" to b { r -> Db.one("warning", "gid" to circle(r.gid())["gid"]).let { w -> bean("circle.CircleWarningB", w) { this["id"] = w?.i("id") ?: 0; this["content"] = w?.s("content") ?: "" } } },
    "G /api/group/notice/list" to b { r ->
        canRead(r.gid(), r)
        val ns = visible(r.gid(), r.uid).filter { it.i("isNotice") == 1 }.sortedByDescending { it.l("time") }.map { p ->
            bean("circle.CircleNoticeB", postItem(p, r.uid)) { this["picStatic"] = if (p.strs("picList").isEmpty()) 0 else 1 }
        }
        bean("circle.CircleNoticeListB") { this["latestNotice"] = ns.firstOrNull(); this["oldNotice"] = ns.drop(1) }
    },
    "G /api/group/stat/info/get" to b { r ->
        val gid = circle(r.gid())["gid"]; needAdmin(gid, r.me); val owner = circle(gid)["ownerUid"]
        fun income(days: Long) = ledger(owner).filter { it.s("gid") == str(gid) && it.i("type") == 1 && it.l("time") > Db.now() - days * 86400 }.sumOf { it.d("amount") }
        bean("circle.CircleStatisticsB") {
            this["totalMember"] = str(members(gid).size); this["totalRevenue"] = money(income(100000))
            this["memberStat"] = listOf(stat("新增成员") { d -> members(gid).count { it.l("joinTime") > Db.now() - d * 86400 } })
            this["revenueStat"] = listOf(stat("圈子收入") { d -> money(income(d)) })
        }
    },
    "P /api/user/group/sort/modify" to s { r -> r.list("gid").forEachIndexed { n, g -> member(g, r.me)?.set("sortIndex", n + 1) }; null },
    "G /api/apply/group/list" to b { r ->
        page(Db.all("apply", "uid" to r.me, "verifyStatus" to 0), r) { a -> val c = circle(a["gid"]); bean("circle.WaitAuditCircleItemB", c) { this["nickname"] = user(c["ownerUid"]).s("nickname") } }
    },
    "G /api/renew/page/info/get" to b(::renewInfo),
    "P /api/group/recharge" to b { r ->
        val c = circle(r.gid()); need(roleOf(c["gid"], r.me) in setOf(3, 7), "你不是付费成员"); need(c.i("type") == 1 && c.i("feeType") != 0, "该圈子无需续费")
        val coupon = if (r.has("couponNo")) renewCoupon(c["gid"], r.me, r.s("couponNo")) ?: fail("优惠券不可用") else null
        order(r, "renew", maxOf(0.0, c.d("renewFee") - (coupon?.d("amount") ?: 0.0)), c["gid"], mapOf("couponNo" to coupon?.get("couponNo")))
    },
    "G /api/pay/notice/get" to b { bean("FeeTipsB", cfgMap("feeTips")) },

    // ---- B2 members, roles, join audit
    "G /api/group/user/list/get" to b { r -> memberList(r) { m -> if (r.has("role")) roleOf(m["gid"], m["uid"]) == r.i("role") else active(roleOf(m["gid"], m["uid"])) } },
    "G /api/group/user/noRenewals/list" to b { r -> memberList(r) { m -> roleOf(m["gid"], m["uid"]) == 7 } },
    "G /api/member/view/user/search" to b { r ->
        needMember(r.gid(), r.me); page(members(r.gid()).filter { nickIn(it["gid"], it["uid"]).contains(r.s("search")) }, r) { memberB("CircleMemberB", it) }
    },
    "G /api/homepage/userinfo/get" to b { r ->
        val gid = r.gid(); val f = r.p["forcer"]; val m = member(gid, f) ?: fail("该用户不是圈子成员"); val ps = posts(gid).filter { it.s("uid") == str(f) }
        bean("circle.UserIndexInfoB", memberB("CircleMemberB", m)) {
            this["contentCnt"] = str(ps.size); this["contentCntStr"] = "${ps.size}"; this["myRole"] = roleOf(gid, r.me); this["remark"] = m.s("remark")
            this["comCnt"] = str(Db.all("comment", "gid" to gid, "uid" to f).count { it.i("isDel") == 0 })
            this["replyCnt"] = str(questions().count { it.s("gid") == str(gid) && it.s("toUid") == str(f) && it.i("replyStatus") == 1 })
            this["bePraisedCnt"] = str(ps.sumOf { likes("post", it["cid"]).size }); this["uidStr"] = str(f); this["imStatus"] = circle(gid).i("imStatus")
        }
    },
    "P /api/group/guest/switch" to roleSwitch(2, false),
    "P /api/group/black/switch" to roleSwitch(4, false),
    "P /api/group/manager/switch" to roleSwitch(1, true),
    "P /api/group/owner/switch" to roleSwitch(0, true),
    "P /api/group/user/ispermanent/modify" to b { r ->
        needAdmin(r.gid(), r.me); val m = member(r.gid(), r.p["uid"]) ?: fail("该用户不是圈子成员")
        m["isPermanent"] = r.i("isPermanent"); if (r.i("isPermanent") == 1) m["expireTime"] = 0L; null
    },
    "P /api/group/user/remark/modify" to mySet('B', "askRemark" to "remark"),
    "P /api/group/user/visitingcard/modify" to mySet('B', "nickname" to "nickname", "remark" to "remark"),
    "P /api/group/force/quit" to s { r ->
        val gid = r.gid(); needAdmin(gid, r.me); val m = member(gid, r.p["uid"]) ?: fail("该用户不是圈子成员")
        need(roleOf(gid, m["uid"]) !in setOf(0, 5, 6) && m.i("uid") != r.me, "不能移出该成员")
        m["role"] = 5; m["reason"] = r.s("reason")
        if (r.i("returnFee") == 1) paidOrders(m["uid"], gid).lastOrNull()?.let { o ->
            addLedger(m["uid"], 1, 9, o.d("amount"), gid, r.me, wallet = 0); addLedger(circle(gid)["ownerUid"], 2, 9, o.d("amount"), gid, m["uid"])
        }
        notify(m["uid"], "圈子通知", "你已被移出 ${circle(gid).s("name")}"); null
    },
    "G /api/group/force/quit/view" to b { r ->
        val paid = paidOrders(r.p["forcer"], r.gid())
        bean("CheckKickOutB") { this["display"] = if (paid.isEmpty()) 0 else 1; this["fee"] = money(paid.lastOrNull()?.get("amount")); this["cnt"] = paid.size }
    },
    "P /api/group/guest/invite/cnt" to b { r ->
        needMember(r.gid(), r.me) // the more page asks for every member; only admins see the count
        bean("InviteTimesB") { this["cnt"] = str(maxOf(0, (num(Db.config["guestInviteLimit"])?.toInt() ?: 10) - Db.all("invite", "gid" to r.gid()).size)) }
    },
    "P /api/group/invite" to s { r ->
        needAdmin(r.gid(), r.me); need(Db.all("invite", "gid" to r.gid()).size < (num(Db.config["guestInviteLimit"])?.toInt() ?: 10), "邀请次数已用完")
        Db.insert("invite", "id", mapOf("gid" to r.gid(), "uid" to r.me, "code" to "G${UUID.randomUUID().toString().take(8)}", "time" to Db.now()))["code"]
    },
    "G /api/group/join/apply/detail" to b { r ->
        val a = Db.one("apply", "applyId" to r.p["applyId"]) ?: fail("申请不存在"); needAdmin(a["gid"], r.me); auditB("circle.AuditDetailB", a)
    },
    "G /api/group/join/apply/list" to b { r ->
        page(Db.t("apply").filter { (!r.has("gid") || it.s("gid") == r.s("gid")) && admin(roleOf(it["gid"], r.me)) }.sortedByDescending { it.l("time") }, r) {
            auditB("circle.CircleAuditListB", it)
        }
    },
    "P /api/group/join/apply/verify" to s { r ->
        val a = Db.one("apply", "applyId" to r.p["applyId"]) ?: fail("申请不存在"); val c = circle(a["gid"]); needAdmin(c["gid"], r.me)
        need(a.i("verifyStatus") == 0, "该申请已处理"); val ok = r.i("operate") == 1
        a["verifyStatus"] = if (ok) 1 else 2
        if (ok && !(c.i("type") == 1 && c.d("fee") > 0))
            (member(c["gid"], a["uid"]) ?: Db.insert("member", null, mapOf("gid" to c["gid"], "uid" to a["uid"]))).putAll(mapOf("role" to 3, "joinTime" to Db.now(), "expireTime" to 0L))
        notify(a["uid"], "入圈申请", if (ok) "你加入 ${c.s("name")} 的申请已通过" else "你加入 ${c.s("name")} 的申请未通过"); null
    },
    "P /api/im/user/create" to b { r ->
        val c = circle(r.gid()); needMember(c["gid"], r.me); need(c.i("imStatus") == 1, "圈主已关闭私聊")
        Db.insert("event", "id", mapOf("kind" to "chat", "uid" to r.me, "body" to r.p, "time" to Db.now()))
        bean("circle.ChatInfoB") { this["myIm"] = "im${r.me}"; this["forcerIm"] = "im${r.s("toUid")}" }
    },

    // ---- B3 circle settings
    "P /api/group/join/verify/modify" to circleSet('S', false, "joinVerify" to "isOpen"),
    "P /api/group/join/forbidden/modify" to circleSet('S', true, "joinForbidden" to "isDisplay"),
    "P /api/group/can/search/modify" to circleSet('B', false, "canSearch" to "canSearchStatus"),
    "P /api/group/fee/modift" to s { r ->
        needOwner(r.gid(), r.me); need(r.d("fee") > 0, "请输入正确的金额"); circle(r.gid())[if (r.i("type") == 2) "renewFee" else "fee"] = r.d("fee"); null
    },
    "P /api/group/expired/member/read/limit/switch" to circleSet('S', false, "expiredMemberReadLimit" to "status"),
    "P /api/group/new/member/read/limit/switch" to circleSet('S', false, "newMemberReadLimit" to "status", "newMemberReadLimitDays" to "days"),
    "P /api/content/can/perview/modify" to circleSet('S', false, "contentCanPreview" to "operation"),
    "P /api/group/watermark/status/modify" to circleSet('S', false, "watermarkStatus" to "status"),
    "P /api/group/gift/card/fee/modify" to circleSet('S', true, "giftCardFee" to "fee"),
    "P /api/group/user/publicQuestion/modify" to mySet('S', "prohibitPublicQuestion" to "prohibitPublicQuestion"),
    "P /api/group/user/privateQuestion/modify" to mySet('S', "prohibitPrivateQuestion" to "prohibitPrivateQuestion"),
    "P /api/group/user/isReceiveQuestion/modify" to mySet('S', "isReceiveQuestion" to "isReceiveQuestion", "freeCntLimit" to "freeCntLimit"),
    "P /api/content/readnum/display/modify" to circleSet('S', false, "contentReadnumHide" to "status"),
    "P /api/update/report/time/status/modify" to circleSet('S', false, "updateReportTime" to "status"),
    "P /api/group/copy/status/modify" to circleSet('S', false, "copyStatus" to "status"),
    "P /api/group/file/download/status/modify" to circleSet('S', false, "fileDownloadStatus" to "status"),
    "P /api/group/gift/card/status/modify" to circleSet('S', true, "giftCardStatus" to "status"),
    "P /api/group/displayDailyPrices/modify" to circleSet('S', true, "displayDailyPrices" to "displayDailyPrices"),
    "P /api/group/paycheck/modify" to circleSet('S', false, "payCheck" to "isOpen"),
    "P /api/group/comment/auth/modify" to circleSet('B', false, "commentAuthStatus" to "status"),
    "P /api/group/report/auth/modify" to circleSet('B', false, "reportAuthStatus" to "reportStatus"),
    "P /api/member/can/view/modify" to circleSet('B', false, "memberCanView" to "memberViewStatus"),
    "P /api/group/im/status/modify" to circleSet('S', false, "imStatus" to "isOpen"),
    "P /api/group/renew/type/modify" to circleSet('S', true, "renewType" to "status"),
    "P /api/group/content/share/status/modify" to circleSet('S', false, "banShare" to "status"),
    "G /api/group/protect/info/get" to b { r ->
        val c = circle(r.gid()); bean("circle.ContentProtectDataB", c) { this["fileDownloadtatus"] = c.i("fileDownloadStatus") }
    },
    "G /api/my/question/amount/get" to b { r -> needMember(r.gid(), r.me); cashAsk(member(r.gid(), r.me)!!) },
    "P /api/question/amount/modify" to s { r ->
        needMember(r.gid(), r.me); val a = listOf("amount1", "amount2", "amount3").map { r.d(it) }; need(a.all { it >= 0 }, "金额不正确")
        member(r.gid(), r.me)!!["askPrices"] = a; null
    },

    // ---- B4 plates (topics)
    "G /api/content/plate/get" to l { r ->
        val gid = circle(r.gid())["gid"]
        plateRows(gid).filter { it.i("isShow") == 1 }.map(::plateB) + (if (Db.t("book").any { it.strs("gids").contains(str(gid)) })
            listOf(bean("circle.PlateB") { this["plateId"] = 4; this["plateName"] = "专栏"; this["columnFlag"] = 1 }) else emptyList())
    },
    "G /api/content/move/plate/get" to l { r -> plateRows(r.gid()).filter { it.i("isCustom") == 1 && it.i("isShow") == 1 }.map(::plateB) },
    "G /api/content/save/choice/plate/list" to l { r -> needMember(r.gid(), r.me); plateRows(r.gid()).filter { it.i("isCustom") == 1 && it.i("isShow") == 1 }.map(::plateB) },
    "G /api/content/plate/custom/list" to l { r -> plateRows(r.gid()).filter { it.i("isCustom") == 1 }.map { bean("circle.PlateSettingB", it) } },
    "G /api/content/plate/mgr/get" to b { r ->
        needAdmin(r.gid(), r.me)
        val items = plateRows(r.gid()).map { p ->
            bean("MenuManageB\$ItemB", p) { this["plateName"] = p.s("name"); val f = if (p.i("plateId") == 1) 0 else 1; this["showModifyFlag"] = f; this["sortModifyFlag"] = f }
        }
        bean("MenuManageB") { this["open"] = items.filter { num(it["isShow"])?.toInt() == 1 }; this["close"] = items.filter { num(it["isShow"])?.toInt() != 1 } }
    },
    "P /api/content/plate/mgr/save" to b { r ->
        needAdmin(r.gid(), r.me)
        r.list("open").forEachIndexed { n, id -> Db.one("plate", "gid" to r.gid(), "plateId" to id)?.putAll(mapOf("isShow" to 1, "sort" to n)) }
        r.list("close").forEach { id -> Db.one("plate", "gid" to r.gid(), "plateId" to id)?.takeIf { it.i("plateId") != 1 }?.set("isShow", 0) }; null
    },
    "P /api/content/plate/add" to s { r ->
        needAdmin(r.gid(), r.me); val name = r.s("name").trim(); need(name.isNotEmpty(), "请输入话题名称")
        need(Db.one("plate", "gid" to r.gid(), "name" to name) == null, "话题已存在")
        str(Db.insert("plate", "plateId", mapOf("gid" to num(r.gid()), "name" to name, "isShow" to (num(r.p["isShow"]) ?: 1), "isCustom" to 1,
            "sort" to Db.all("plate", "gid" to r.gid()).size), 1001)["plateId"])
    },
    "P /api/content/plate/name/modify" to s { r -> val name = r.s("name").trim(); need(name.isNotEmpty(), "请输入话题名称"); plate(r)["name"] = name; null },
    "P /api/content/plate/sort/modify" to s { r ->
        needAdmin(r.gid(), r.me); r.list("plateIds").forEachIndexed { n, id -> Db.one("plate", "gid" to r.gid(), "plateId" to id)?.set("sort", n) }; null
    },
    "P /api/content/plate/show/modify" to s { r -> plate(r)["isShow"] = r.i("isShow"); null },
    "P /api/content/plate/del" to s { r ->
        val p = plate(r); need(p.i("isCustom") == 1, "系统话题不能删除"); Db.t("plate").remove(p)
        posts(p["gid"]).filter { it.i("plateId") == p.i("plateId") }.forEach { if (r.i("type") == 1) it["isDel"] = 1 else it["plateId"] = 1 }; null
    },

    // ---- B5 gift cards
    "G /api/group/gift/card/buy/list" to b { r -> page(Db.t("circle").filter { it.i("giftCardStatus") == 1 && it.i("type") == 1 }, r, ::cardShop) },
    "G /api/group/gift/card/info/get" to b { r -> val c = circle(r.gid()); need(c.i("giftCardStatus") == 1, "该圈子未开启礼品卡"); cardShop(c) },
    "G /api/group/gift/card/use/list" to b { r -> page(Db.all("card", "uid" to r.me).sortedByDescending { it.l("buyTime") }, r, ::card) },
    "G /api/group/gift/card/give/view/get" to b { r ->
        val k = Db.one("card", "cardNo" to r.p["cardNo"]) ?: fail("礼品卡不存在"); val c = circle(k["gid"]); val giver = user(k["uid"])
        bean("circle.GiftCardOrderDetailB") {
            this["joinVerify"] = c.i("joinVerify"); this["notices"] = cfgList("giftCardNotices")
            this["cardInfo"] = bean("circle.GiftCardOrderDetailB\$CardInfoBean", card(k)) {
                this["ownerPhoto"] = user(c["ownerUid"]).s("photoUrl"); this["joinFeeStr"] = "¥" + money(c["fee"])
                this["giverNickname"] = giver.s("nickname"); this["giverPhoto"] = giver.s("photoUrl")
            }
        }
    },
    "P /api/group/gift/card/buy" to b { r ->
        val c = circle(r.gid()); need(c.i("giftCardStatus") == 1, "该圈子未开启礼品卡")
        order(r, "card", cardShop(c).let { num(it["giftCardFee"])!!.toDouble() }, c["gid"], mapOf("cardNo" to "GC${Db.now()}${Db.t("order").size}"))
    },
    "G /api/group/gift/card/buy/notice" to b { bean("circle.GiftCardNoticeB") { this["list"] = cfgList("giftCardBuyNotice") } },
    "P /api/group/gift/card/refund" to s { r ->
        val k = Db.one("card", "cardId" to r.p["cardId"], "uid" to r.me) ?: fail("礼品卡不存在"); need(k.i("status") == 0, "礼品卡已使用或已退款")
        k["status"] = 3; addLedger(r.me, 1, 9, k.d("fee"), k["gid"], null, wallet = 0); addLedger(circle(k["gid"])["ownerUid"], 2, 9, k.d("fee"), k["gid"], r.me); null
    },

    // ---- B6 search
    "G /api/group/search" to b { r ->
        need(r.s("search").isNotBlank(), "请输入搜索内容")
        page(Db.t("circle").filter { it.i("canSearch") == 1 && (it.s("name").contains(r.s("search")) || it.s("gid") == r.s("search")) }, r) { circleCard("circle.CircleSearchItemB", it, r.uid) }
    },
    "G /api/group/user/search" to b { r ->
        needMember(r.gid(), r.me); page(members(r.gid()).filter { nickIn(it["gid"], it["uid"]).contains(r.s("search")) }, r) { memberB("SearchInCircleB\$MemeberListBean", it) }
    },
    "G /api/group/content/search" to b { r ->
        canRead(r.gid(), r)
        page(visible(r.gid(), r.uid).filter { (r.i("attach") != 1 || it.strs("attachList").isNotEmpty()) && matches(it, r.s("search")) }.sortedByDescending { it.l("time") }, r) { contentB(it, r.uid) }
    },
    "G /api/group/content/search/v2" to b { r ->
        canRead(r.gid(), r)
        // type: 1 the owner's posts, 2 essence, 3 questions, else all.
        val owner = circle(r.gid()).i("ownerUid")
        page(visible(r.gid(), r.uid).filter { matches(it, r.s("search")) && when (r.i("type")) { 1 -> it.i("uid") == owner; 2 -> it.i("isGood") == 1; 3 -> it.i("type") == 2; else -> true } }
            .sortedByDescending { it.l("time") }, r) { postItem(it, r.uid) }
    },
    "G /api/content/user/search" to b { r ->
        val c = circle(r.gid()); canRead(c["gid"], r); val q = r.s("search")
        bean("SearchInCircleB") {
            this["memberCanView"] = c.i("memberCanView")
            this["userList"] = members(c["gid"]).filter { nickIn(it["gid"], it["uid"]).contains(q) }.take(3).map { memberB("SearchInCircleB\$MemeberListBean", it) }
            this["contentList"] = visible(c["gid"], r.uid).filter { matches(it, q) }.take(3).map { contentB(it, r.uid) }
        }
    },
    "G /api/search/by/date" to b { r ->
        // The app sends the days as yyyy/MM/dd: from the start of the first to the end of the last.
        fun day(k: String) = runCatching { java.text.SimpleDateFormat("yyyy/MM/dd").parse(r.s(k))!!.time / 1000 }.getOrNull()
        canRead(r.gid(), r); val end = day("endTime")?.plus(86399) ?: Long.MAX_VALUE; val owner = circle(r.gid()).i("ownerUid")
        page(visible(r.gid(), r.uid).filter { it.l("time") in (day("startTime") ?: 0L)..end && (r.i("only") != 1 || it.i("uid") == owner) && (r.i("isGood") != 1 || it.i("isGood") == 1) }
            .sortedByDescending { it.l("time") }, r) { postItem(it, r.uid) }
    },
    "G /api/group/file/search" to b { r ->
        val gids = if (r.has("gid")) listOf(r.s("gid")) else myCircles(r.me).map { it.s("gid") }
        val files = gids.flatMap { g -> visible(g, r.uid) }.flatMap { p -> p.strs("attachList").map { p to it } }
            .filter { (_, url) -> url.substringAfterLast('/').contains(r.s("search")) }
        page(files, r) { (p, url) -> bean("CircleInnerSearchFileB", attach(url, p["cid"])) { this["photoUrl"] = user(p["uid"]).s("photoUrl") } }
    },

    // ---- C1 posts
    "G /api/content/list/get" to b { r ->
        val gid = circle(r.gid())["gid"]; canRead(gid, r, "3"); val pid = r.i("plateId")
        val rows = visible(gid, r.uid).filter {
            (when (pid) { 0, 1 -> true; 2 -> it.i("isGood") == 1; 3 -> it.i("type") == 2; else -> it.i("plateId") == pid }) && (r.i("isGood") != 1 || it.i("isGood") == 1)
        }.sortedWith(compareByDescending<Row> { it.i("isTop") }.thenByDescending { when (r.i("type")) { 2 -> vitality(it); 3 -> hot(it).toLong(); else -> it.l("time") } })
        page(rows, r) { postItem(it, r.uid) }
    },
    "G /api/content/one/get" to b { r -> val p = post(r.p["cid"]); canRead(p["gid"], r); postItem(p, r.uid) },
    "G /api/content/detail/get" to b { r -> val p = anyPost(r.p["cid"]); canRead(p["gid"], r); postItem(p, r.uid) },
    "G /api/content/share" to b { r ->
        val p = anyPost(r.p["cid"]); val c = circle(p["gid"]); val owner = user(c["ownerUid"])
        bean("post.Post2ShareB", postItem(p, r.uid)) {
            this["headerUrl"] = c.s("headerUrl"); this["intro"] = c.s("intro"); this["memberCnt"] = members(c["gid"]).size; this["groupCreateTime"] = c["createTime"]
            this["groupCreateUserName"] = owner.s("nickname"); this["groupFee"] = c["fee"]; this["groupRenewFee"] = c["renewFee"]; this["groupType"] = c["type"]
            this["groupFeeType"] = c["feeType"]; this["banShare"] = c["banShare"]; this["buttonDesc"] = "加入圈子"
            this["isAll"] = if (active(roleOf(c["gid"], r.uid)) || c.i("contentCanPreview") == 1) 1 else 0
            this["isPromptExpire"] = circleInfo(c, r.uid)["isPromptExpire"]
        }
    },
    "G /api/mould/color/get" to b { bean("post.PostShareColorB") { this["list"] = maps(cfgList("shareColors")).map { bean("post.PostShareColorItemB", it) } } },
    "G /api/homepage/content/list" to b { r ->
        val f = r.s("forcer")
        page(Db.t("post").filter { it.i("isDel") == 0 && (!r.has("gid") || it.s("gid") == r.s("gid")) && it.i("isAnonymous") == 0 &&
            (if (r.i("type") == 2) it.s("toUid") == f && it.i("replyStatus") == 1 else it.s("uid") == f) }.sortedByDescending { it.l("time") }, r) { postItem(it, r.uid) }
    },
    "G /api/my/content/list" to b { r ->
        page(Db.all("post", "uid" to r.me).filter { it.i("isDel") == 0 && (r.i("type") == 0 || it.i("type") == r.i("type")) }.sortedByDescending { it.l("time") }, r) { postItem(it, r.uid) }
    },
    "G /api/content/my/collect/list" to b { r ->
        page(Db.all("collect", "uid" to r.me).sortedByDescending { it.l("time") }.mapNotNull { Db.one("post", "cid" to it["cid"])?.takeIf { p -> p.i("isDel") == 0 } }, r) { postItem(it, r.uid) }
    },
    "P /api/content/save" to s { r ->
        val c = circle(r.gid()); needPhone(r); needMember(c["gid"], r.me)
        if (r.i("type") == 2) need(r.has("toUid") && active(roleOf(c["gid"], r.p["toUid"])), "提问对象不存在")
        if (r.i("isPaid") == 1 && r.d("fee") > 0) order(r, "publish", r.d("fee"), c["gid"]) else str(publish(r.p, r.me, false))
    },
    "P /api/content/modify" to s { r ->
        val p = post(r.p["cid"]); mine(p, r); need(r.s("content").isNotBlank() || r.list("picList").isNotEmpty(), "请输入内容")
        p.putAll(mapOf("content" to r.s("content"), "openReward" to r.i("openReward"), "picList" to r.list("picList"), "attachList" to r.list("attachList"),
            "plateId" to (num(r.p["plateId"])?.toInt() ?: p.i("plateId")), "isModify" to 1)); null
    },
    "G /api/content/modify/info/get" to b { r ->
        val p = post(r.p["cid"]); mine(p, r); val pics = p.strs("picList")
        bean("post.EditPostOringinB", postItem(p, r.uid)) {
            this["smallPicList"] = pics.map { bean("post.EditPostOringinB\$SmallPicItemB") { this["url"] = it } }; this["bigPicList"] = pics
            this["bigPicInfoList"] = pics.map { bean("post.EditPostOringinB\$BigPicInfoB") { this["url"] = it } }; this["attachList"] = p.strs("attachList")
            this["topic"] = plateOf(p)?.s("name") ?: ""; this["guidance"] = p.s("guidance")
        }
    },
    "P /api/content/del" to b { r -> val p = post(r.p["cid"]); mine(p, r); p["isDel"] = 1; null },
    "P /api/content/move" to b { r ->
        val p = post(r.p["cid"]); mine(p, r); val to = Db.one("plate", "gid" to p["gid"], "plateId" to r.p["plateId"]) ?: fail("话题不存在")
        val moved = p.i("plateId") != to.i("plateId"); p["plateId"] = to.i("plateId"); bean("circle.IsRemoveB") { this["isRemove"] = if (moved) 1 else 0 }
    },
    "P /api/content/isgood/modify" to b { r -> val p = post(r.p["cid"]); needAdmin(p["gid"], r.me); p["isGood"] = r.i("isGood"); null },
    "P /api/content/istop/modify" to b { r -> val p = post(r.p["cid"]); needAdmin(p["gid"], r.me); p["isTop"] = r.i("isTop"); null },
    "P /api/top/content/display/modify" to b { r -> val p = post(r.p["cid"]); needMember(p["gid"], r.me); toggle("fold", r.i("display") == 1, "uid" to r.me, "cid" to p.i("cid")); null },
    "P /api/content/collect" to b { r -> val p = post(r.p["cid"]); toggle("collect", r.i("collectStatus") == 1, "cid" to p.i("cid"), "uid" to r.me); null },
    "P /api/content/like" to b { r -> val p = post(r.p["cid"]); needMember(p["gid"], r.me); toggle("like", r.i("likeStatus") == 1, "kind" to "post", "target" to p.i("cid"), "uid" to r.me); null },
    "G /api/content/like/list/get" to b { r ->
        val p = post(r.p["cid"]); page(likes("post", p["cid"]), r) { memberB("CircleMemberB", member(p["gid"], it["uid"]) ?: mutableMapOf("gid" to p["gid"], "uid" to it["uid"])) }
    },
    "P /api/content/read/count/in/group" to b { r -> val p = post(r.p["cid"]); p["readCnt"] = p.i("readCnt") + 1; null },

    // ---- C2 comments
    "G /api/content/detail/comment/list" to b { r ->
        val p = post(r.p["cid"]); canRead(p["gid"], r); val top = comments(p["cid"]).filter { it.i("parentId") == 0 }
        page(when (r.i("sortType")) {
            2 -> top.sortedByDescending { likes("comment", it["comId"]).size }
            3 -> top.sortedByDescending { it.l("time") }
            4 -> top.filter { c -> c.s("uid") == p.s("uid") || comments(p["cid"]).any { it.s("rootId") == c.s("comId") && it.s("uid") == p.s("uid") } }
            else -> top.sortedBy { it.l("time") }
        }, r) { commentItem(it, r.uid, false) }
    },
    "G /api/content/detail/comment/one/get" to b { r -> commentItem(comment(r.p["comId"]), r.uid, r.i("isMore") == 1) },
    "G /api/content/comment/answer/detail" to b { r -> commentItem(comment(comment(r.p["comId"])["rootId"] ?: r.p["comId"]), r.uid, true) },
    "P /api/content/comment/save" to s { r ->
        val p = post(r.p["cid"]); needPhone(r); needMember(p["gid"], r.me); need(r.s("content").isNotBlank() || r.has("picUrl"), "请输入评论内容")
        val parent = if (r.i("comId") != 0) comment(r.p["comId"]) else null
        val c = Db.insert("comment", "comId", mapOf("cid" to p["cid"], "gid" to p["gid"], "uid" to r.me, "parentId" to (parent?.i("comId") ?: 0),
            "rootId" to parent?.get("rootId"), "toUid" to (parent?.i("uid") ?: 0), "content" to r.s("content"), "picUrl" to r.s("picUrl"), "time" to Db.now(), "isDel" to 0))
        if (c["rootId"] == null) c["rootId"] = c["comId"]
        str(c["comId"])
    },
    "P /api/content/comment/like/modify" to b { r -> val c = comment(r.p["comId"]); toggle("like", r.i("status") == 1, "kind" to "comment", "target" to c.i("comId"), "uid" to r.me); null },
    "P /api/content/comment/del" to b { r ->
        val c = comment(r.p["comId"]); need(c.i("uid") == r.me || post(c["cid"]).i("uid") == r.me || admin(roleOf(c["gid"], r.me)), "没有权限"); c["isDel"] = 1; null
    },

    // ---- C3 questions and answers
    // Expired members get the list too: the app itself answers their tap with "续费后才能参与圈内互动".
    "G /api/question/user/list/get" to b { r -> need(roleOf(r.gid(), r.me).let { active(it) || it == 7 }, "你还不是圈子成员"); page(askers(r.gid()), r, ::askB) },
    "G /api/question/user/page" to b { r -> needMember(r.gid(), r.me); page(askers(r.gid()), r, ::askB) },
    "G /api/question/amount/get" to b { r -> cashAsk(member(r.gid(), r.p["forcer"]) ?: fail("该用户不是圈子成员")) },
    "P /api/question/reply" to b { r ->
        val p = post(r.p["cid"]); need(p.i("type") == 2 && p.i("toUid") == r.me, "只有被提问者可以回答"); need(p.i("replyStatus") != 1, "已回答过该问题")
        need(r.s("reply").isNotBlank() || r.has("soundUrl") || r.list("picList").isNotEmpty(), "请输入回答内容")
        p.putAll(mapOf("replyContent" to r.s("reply"), "replyPicList" to r.list("picList"), "soundUrl" to r.s("soundUrl"), "isSound" to r.i("isSound"),
            "replyStatus" to 1, "replyTime" to Db.now(), "openReward" to r.i("openReward")))
        if (p.i("isPaid") == 1 && p.d("fee") > 0) addLedger(r.me, 1, 6, p.d("fee"), p["gid"], p["uid"])
        notify(p["uid"], "提问已回答", "${user(r.me).s("nickname")} 回答了你的提问"); null
    },
    "G /api/question/reply/modify/info/get" to b { r ->
        val p = post(r.p["cid"]); need(p.i("toUid") == r.me, "没有权限")
        bean("post.OriginReplyDataB") { this["cid"] = p["cid"]; this["reply"] = p.s("replyContent"); this["picList"] = p.strs("replyPicList") }
    },
    "P /api/question/reply/modify" to b { r ->
        val p = post(r.p["cid"]); need(p.i("toUid") == r.me && p.i("replyStatus") == 1, "没有权限"); need(r.s("reply").isNotBlank(), "请输入回答内容")
        p["replyContent"] = r.s("reply"); if (r.p["picList"] != null) p["replyPicList"] = r.list("picList"); null
    },
    "P /api/question/ignore" to s { r ->
        val p = post(r.p["cid"]); need(p.i("toUid") == r.me && p.i("replyStatus") == 0, "没有权限"); p["replyStatus"] = 2
        if (p.i("isPaid") == 1 && p.d("fee") > 0) addLedger(p["uid"], 1, 9, p.d("fee"), p["gid"], r.me, wallet = 0); null
    },

    // ---- C4 rewards and orders
    "P /api/reward/save" to b { r ->
        val p = post(r.p["cid"]); need(p.i("uid") != r.me, "不能打赏自己"); need(r.d("fee") > 0, "请输入打赏金额"); order(r, "reward", r.d("fee"), p["gid"], mapOf("cid" to p.i("cid")))
    },
    "G /api/reward/user/list/get" to b { r ->
        page(Db.all("reward", "cid" to r.p["cid"]).sortedByDescending { it.l("time") }, r) { w ->
            bean("post.ArticleRewardItemB", w) {
                val anon = w.i("isAnonymous") == 1; this["uid"] = if (anon) 0 else w["fromUid"]; this["fee"] = money(w["fee"])
                this["nickname"] = if (anon) "匿名" else user(w["fromUid"]).s("nickname"); this["photoUrl"] = if (anon) "" else user(w["fromUid"]).s("photoUrl")
            }
        }
    },
    "G /api/reward/amount/get" to b { r ->
        if (r.has("id")) bean("post.OrderDetailB", Db.one("order", "orderNo" to r.p["id"], "uid" to r.me) ?: fail("订单不存在"))
        else bean("post.RandomRewardPriceB") { val a = cfgList("rewardAmounts"); this["amount"] = money(a.getOrNull(Db.all("reward", "fromUid" to r.me).size % maxOf(1, a.size)) ?: 1) }
    },
    "P /api/groupuser/reward" to b { r ->
        need(member(r.gid(), r.p["forcer"]) != null, "该用户不是圈子成员"); need(r.s("forcer") != str(r.me), "不能打赏自己"); need(r.d("fee") > 0, "请输入打赏金额")
        order(r, "rewardUser", r.d("fee"), r.gid(), mapOf("toUid" to r.i("forcer")))
    },
    "P /shop/order/init" to b { r ->
        val pr = Db.one("product", "pid" to r.p["pid"]) ?: fail("商品不存在"); order(r, "product", pr.d("price") * maxOf(1, r.i("cnt")), r.gid(), mapOf("cid" to r.p["cid"]))
    },
    "P /shop/order/cancel" to s { r ->
        val o = Db.t("order").firstOrNull { (it.s("orderNo") == r.s("orderId") || it.s("id") == r.s("orderId") || "T" + it.s("orderNo") == r.s("orderId")) && it.i("uid") == r.me } ?: fail("订单不存在")
        need(o["status"] == "unpaid", "订单无法取消"); o["status"] = "cancelled"; null
    },

    // ---- D discover, columns (books)
    "G /api/find" to b { r -> discover(r, false) },
    "G /api/recommend/group/list" to b { r -> discover(r, true) },
    "G /api/find/content/detail/get" to b { r ->
        val p = post(r.p["cid"]); val c = circle(p["gid"]); val role = roleOf(c["gid"], r.uid)
        need(c.i("canSearch") == 1 || active(role), "内容不可见")
        bean("discover.DiscoverDetailB", postItem(p, r.uid)) {
            this["headerUrl"] = c.s("headerUrl"); this["intro"] = c.s("intro"); this["memberCnt"] = members(c["gid"]).size; this["isOpen"] = c.i("contentCanPreview")
            this["userRole"] = role; this["groupCreateTime"] = c["createTime"]; this["groupFeeType"] = c["feeType"]; this["groupCreateUserName"] = user(c["ownerUid"]).s("nickname")
            this["groupFee"] = c["fee"]; this["groupRenewFee"] = c["renewFee"]; this["groupType"] = c["type"]; this["isExpire"] = when { active(role) -> 1; role == 7 -> 2; else -> 3 }
            this["replyRole"] = roleOf(c["gid"], p["toUid"])
        }
    },
    "G /api/find/group/refresh" to b { r ->
        val ex = r.list("groupIds").map { str(it) }
        bean("discover.DiscoverRefreshB") { this["group_list"] = discoverCircles(ex).ifEmpty { discoverCircles() }.take(4).map { circleCard("discover.DiscoverCircleB", it, r.uid) } }
    },
    "G /api/find/book/refresh" to b { r ->
        val ex = r.list("bookIds").map { str(it) }
        bean("discover.DiscoverRefreshB") { this["bookList"] = Db.t("book").filter { it.s("bookId") !in ex }.ifEmpty { Db.t("book") }.take(3).map { bookCard("discover.DiscoverRecommendB\$BookListB", it) } }
    },
    "G /api/feedback/menu/get" to b { bean("discover.FeedBackMenuB", cfgMap("feedbackMenu")) },
    "P /api/find/feedback" to ack("feedback"),
    "G /api/font/list" to b { bean("FontTypeListB", cfgMap("fonts")) { putAll(cfgMap("fonts")) } },
    "G /api/book/list/for/find/all" to b { r -> page(Db.t("book"), r) { bookCard("discover.ClassListItemB", it) } },
    "G /api/book/for/group/list" to b { r -> page(Db.t("book").filter { it.strs("gids").contains(r.s("gid")) }, r) { bookCard("discover.ClassListItemB", it) } },
    "G /api/book/info/get" to b(::classDetail),
    "G /api/book/group/list" to l { r -> book(r.p["bookId"]).strs("gids").mapNotNull { Db.one("circle", "gid" to it) }.map(::groupB) },
    "G /api/book/base/info/get" to b { r ->
        val b = book(r.p["bookId"]); bookCard("discover.BookBasicInfoB", b) + mapOf("bookUrl" to if (shelf(r.me, b["bookId"]) != null) fileUrl("book_${b["bookId"]}.epub") else "")
    },
    "G /api/book/buy/view/info/get" to b { r ->
        val b = book(r.p["bookId"]); val price = bookPrice(b, r.me)
        bean("discover.ClassBuyInfoB") {
            this["bookInfo"] = bookCard("discover.ClassBuyInfoB\$BookInfoBean", b) + mapOf("discount" to if (price < b.d("price")) money(price) else null)
            this["notesToBuy"] = cfgList("bookBuyNotes"); this["assistId"] = r.i("assistId")
        }
    },
    "P /api/book/get" to b { r ->
        if (!r.has("jisuApp")) download(r) else {
            val b = book(r.p["bookId"]); need(shelf(r.me, b["bookId"]) == null, "你已拥有该专栏"); order(r, "book", bookPrice(b, r.me), null, mapOf("bookId" to b["bookId"]))
        }
    },
    "G /api/book/gain/assist/info/get" to b { r -> assistB(Db.one("assist", "assistId" to r.p["assistId"]) ?: fail("活动不存在"), r.me) },
    "P /api/book/gain/assist/launch/free" to b { r ->
        val b = book(r.p["bookId"]); need(b.i("canAssist") == 1, "该专栏未开启助力活动")
        val a = Db.one("assist", "bookId" to b["bookId"], "uid" to r.me, "kind" to "free") ?: Db.insert("assist", "assistId", mapOf("bookId" to b["bookId"], "uid" to r.me, "kind" to "free", "helpers" to emptyList<Any>(), "time" to Db.now()))
        bean("discover.ClassShareActivityB") { this["assistId"] = a["assistId"] }
    },
    "P /api/book/gain/assist/launch/discount" to b { r ->
        val b = book(r.p["bookId"]); need(b.i("openActivity") == 1, "该专栏未开启折扣活动")
        val a = Db.one("assist", "bookId" to b["bookId"], "uid" to r.me, "kind" to "discount") ?: Db.insert("assist", "assistId", mapOf("bookId" to b["bookId"], "uid" to r.me, "kind" to "discount", "helpers" to emptyList<Any>(), "time" to Db.now()))
        bean("discover.ClassShareActivityB") { this["assistId"] = a["assistId"] }
    },
    "G /api/user/book/list" to b { r ->
        page(Db.all("shelf", "uid" to r.me).sortedWith(compareByDescending<Row> { it.l("top") }.thenByDescending { it.l("time") }), r) { sh ->
            val b = book(sh["bookId"])
            bookCard("discover.BookRackItemB", b) + mapOf("isFinish" to sh.i("isFinish"), "chapterCnt" to maps(b["chapters"]).size, "gainType" to 1, "url" to fileUrl("book_${b["bookId"]}.epub"))
        }
    },
    "P /api/user/book/read/finish" to b { r -> (shelf(r.me, r.s("bookId")) ?: fail("书架上没有该专栏"))["isFinish"] = 1; null },
    "P /api/user/book/top" to b { r -> (shelf(r.me, r.s("bookId")) ?: fail("书架上没有该专栏"))["top"] = Db.now(); null },
    "P /api/user/book/remove" to b { r -> Db.t("shelf").remove(shelf(r.me, r.s("bookId")) ?: fail("书架上没有该专栏")); null },
    "P /api/book/comment/like" to b { r ->
        val c = Db.one("bookCom", "bookComId" to r.p["bookComId"]) ?: fail("评价不存在"); toggle("like", r.i("status") == 1, "kind" to "bookCom", "target" to c.i("bookComId"), "uid" to r.me); null
    },
    "P /api/book/comment/add" to b { r ->
        val b = book(r.p["bookId"]); need(r.s("content").isNotBlank(), "请输入评价内容")
        Db.insert("bookCom", "bookComId", mapOf("bookId" to b["bookId"], "uid" to r.me, "content" to r.s("content"), "time" to Db.now())); null
    },
    "G /api/book/comment/list" to b { r ->
        page(Db.all("bookCom", "bookId" to r.p["bookId"]).sortedByDescending { it.l("time") }, r) { bookCom(it, r.uid, "discover.BookEvaluateB") }
    },

    // ---- E misc, ads, version (operator content from the seed file)
    "G /api/app/splashlist" to l { maps(cfgList("splash")).map { bean("ad.SplashAdB", it) } }.pub(),
    "G /api/h5/url/get" to b { bean("ShareUrlBean", cfgMap("shareUrl")) }.pub(),
    "G /api/app/lastestversion" to b { bean("CheckVersionB", cfgMap("version")) }.pub(),
    "G /api/tips/get" to b {
        val n = cfgMap("indexNotice"); bean("ad.IndexNoticeB", n) { if (n["title"] == null) { this["title"] = null; this["content"] = null } }
    }.pub(),
    "G /api/tips/v2/get" to l { maps(cfgList("textNotice")).map { bean("ad.IndexNoticeB", it) } }.pub(),
    "G /api/ad/info/get" to b { bean("ad.DialogAdB") { this["adInfo"] = Db.config["dialogAd"] } }.pub(),
    "G /api/index/notice/get" to b { Db.config["circleListNotice"]?.let { n -> bean("ad.CircleListNoticeB") { @Suppress("UNCHECKED_CAST") putAll(n as Map<String, Any?>) } } ?: Res("2", emptyMap<String, Any>()) }.pub(),
    "G /api/gotomall" to s { str(Db.config["mallUrl"]) },
    "G /api/content/attach/new/url/get" to b { r ->
        bean("UpdateAudioUrlB") {
            this["list"] = r.list("attachIdList").mapNotNull { id -> Db.one("upload", "id" to id)?.let { attach(fileUrl(it.s("key")), null) } }
        }
    },
    "P /api/content/tipoff" to b { r -> need(r.has("reason") || r.has("type"), "请选择举报原因"); ack("report").op(r) },
    "G /api/master/tipoff/code/list/get" to l { maps(cfgList("reportItems")).map { bean("ReportItemB", it) } }.pub(),
    "G /api/group/create/material/ex/get" to b { bean("CreateCircleExampleB", cfgMap("createExample")) },
    "G /api/agreement/list/get" to b { r -> page(maps(cfgList("terms")), r) { bean("TermOfStatementB", it) } }.pub(),
    "G /api/help/group/id/get" to b { r ->
        val gid = Db.config["helpGid"]; bean("me.FeedBackResultB") { this["gid"] = num(gid); this["isJoin"] = if (active(roleOf(gid, r.me))) 1 else 0 }
    },

    // ---- F statistics (acknowledged and logged)
    "P /api/splash/advertisement/click/statis" to ack("splashClick").pub(),
    "P /api/splash/advertisement/show/statis" to ack("splashShow").pub(),

    // ---- G uploads (type 1: files come here as multipart and are served back under /files/; Uri uploads go through
    // Qiniu's form upload with the token issued here, to storagePut; config uploadTokenTtl: a token's life in seconds)
    "G /api/qiniu/token" to b { r ->
        val t = Db.insert("uploadToken", null, mapOf("token" to UUID.randomUUID().toString(), "uid" to r.me, "bucket" to r.s("bucket"),
            "deadline" to Db.now() + (num(Db.config["uploadTokenTtl"])?.toLong() ?: 3600)))
        bean("UploadTokenB") { this["type"] = 1; this["bucket"] = r.s("bucket"); this["token"] = t["token"]; this["domain"] = fileUrl("") }
    },
    "P /api/qiniu/private" to b { r -> val u = store(r); bean("UploadImageResultB") { this["url"] = u; this["downloadUrl"] = u } },
    "P /api/qiniu/public" to s(::store),
    "P /api/qiniu/private/sound" to b { r -> val u = store(r); bean("post.UploadVoiceB") { this["url"] = u; this["downloadUrl"] = u } },
    "G /api/qiniu/private/url" to s { r -> need(Db.t("upload").any { fileUrl(it.s("key")) == r.s("url") }, "文件不存在"); r.s("url") },
)
