// Stands in for the app's own server: the views that turn stored rows into the app's response beans, the
// permission rules and the order/ledger effects. Bean shapes come from the app's bean classes on the class path.
package stubs.backend

import com.google.gson.annotations.SerializedName
import java.io.ByteArrayOutputStream
import java.lang.reflect.Modifier
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun Map<String, Any?>.i(k: String): Int = num(this[k])?.toInt() ?: 0
fun Map<String, Any?>.l(k: String): Long = num(this[k])?.toLong() ?: 0L
fun Map<String, Any?>.d(k: String): Double = num(this[k])?.toDouble() ?: 0.0
fun Map<String, Any?>.s(k: String): String = str(this[k])
@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.strs(k: String): List<String> = (this[k] as? List<Any?>)?.map { str(it) }?.filter { it.isNotEmpty() } ?: emptyList()

// ---- bean shapes: every field of the app's class, defaults by type, nested objects null unless non-null by default

private val shapes = HashMap<String, Map<String, Any?>>()

fun template(name: String): Map<String, Any?> = shapes.getOrPut(name) {
    runCatching { Class.forName("com.pelvovel.repository.bean.$name") }.getOrNull()?.let { shape(it, 0) } ?: emptyMap()
}

private fun shape(cls: Class<*>, depth: Int): Map<String, Any?> {
    val inst = runCatching { gson.fromJson("{}", cls) }.getOrNull()
    val m = LinkedHashMap<String, Any?>()
    generateSequence(cls) { it.superclass }.takeWhile { it != Any::class.java }.toList().reversed()
        .flatMap { it.declaredFields.toList() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic && '$' !in it.name }
        .forEach { f ->
            val v = inst?.let { runCatching { f.isAccessible = true; f.get(it) }.getOrNull() }
            m[f.getAnnotation(SerializedName::class.java)?.value ?: f.name] = defaultOf(f.type, v, depth)
        }
    return m
}

private fun defaultOf(t: Class<*>, v: Any?, depth: Int): Any? = when {
    CharSequence::class.java.isAssignableFrom(t) -> v?.toString() ?: ""
    t == java.lang.Boolean.TYPE || t == java.lang.Boolean::class.java -> v ?: false
    t == java.lang.Double.TYPE || t == java.lang.Float.TYPE || t == java.lang.Double::class.java || t == java.lang.Float::class.java ->
        (v as? Number)?.toDouble() ?: 0.0
    t == java.lang.Long.TYPE || t == java.lang.Long::class.java -> (v as? Number)?.toLong() ?: 0L
    t.isPrimitive || Number::class.java.isAssignableFrom(t) -> (v as? Number)?.toInt() ?: 0
    Collection::class.java.isAssignableFrom(t) || t.isArray -> emptyList<Any>()
    Map::class.java.isAssignableFrom(t) -> emptyMap<String, Any>()
    v == null || t.isEnum || depth > 3 -> null
    else -> shape(t, depth + 1)
}

private fun coerce(v: Any?, like: Any?): Any? = when {
    v == null || like == null -> v
    like is String -> if (v is Map<*, *> || v is List<*>) v else str(v)
    like is Double -> num(v)?.toDouble() ?: 0.0
    like is Long -> num(v)?.toLong() ?: 0L
    like is Int -> num(v)?.toLong() ?: 0L
    like is Boolean -> v == true || str(v) == "1" || str(v) == "true"
    else -> v
}

/** A complete bean: the class's shape, overlaid with same-named fields of [rows], then the fields [f] sets. */
fun bean(name: String, vararg rows: Map<String, Any?>?, f: MutableMap<String, Any?>.() -> Unit = {}): Map<String, Any?> {
    val t = template(name)
    val m = LinkedHashMap<String, Any?>(t)
    rows.forEach { r -> r?.forEach { (k, v) -> if (t.containsKey(k) && v != null && v !is ByteArray) m[k] = v } }
    m.putAll(LinkedHashMap<String, Any?>().apply(f))
    for (k in m.keys) m[k] = coerce(m[k], t[k])
    return m
}

fun <T> page(rows: List<T>, r: Req, view: (T) -> Any?): Map<String, Any?> {
    val part = rows.drop((r.index - 1) * r.size).take(r.size).map(view)
    val pages = (rows.size + r.size - 1) / r.size
    return mapOf("totalCount" to rows.size, "list" to part,
        "page" to mapOf("total_count" to rows.size, "total_page" to pages, "current_page" to r.index, "per_page" to r.size))
}

// ---- people, circles, roles

fun user(uid: Any?): Row = Db.one("user", "uid" to uid) ?: mutableMapOf("uid" to num(uid)?.toInt(), "nickname" to "")

fun addUser(r: Map<String, Any?>): Row = Db.insert("user", "uid", mapOf("mobilePrefix" to "86", "mobile" to "", "password" to "",
    "nickname" to "用户${r["mobile"] ?: ""}", "photoUrl" to "", "authStatus" to 0, "interactPush" to 1, "createTime" to Db.now(),
    "bankStatus" to 0, "yunSignStatus" to 0, "logoutStatus" to 1) + r, 10001)

fun circle(gid: Any?): Row = Db.one("circle", "gid" to gid) ?: throw Fail("0", "圈子不存在")

fun addCircle(r: Map<String, Any?>, owner: Int): Row {
    val c = Db.insert("circle", "gid", mapOf("type" to 0, "fee" to 0.0, "feeType" to 0, "renewFee" to (r["fee"] ?: 0.0), "bgColor" to "424242",
        "color" to "", "intro" to "", "headerUrl" to "", "canSearch" to 1, "memberCanView" to 1, "imStatus" to 1, "commentAuthStatus" to 0,
        "reportAuthStatus" to 0, "disbandGroupStatus" to 1, "createTime" to Db.now()) + r + mapOf("ownerUid" to owner), 101)
    Db.insert("member", null, mapOf("gid" to c["gid"], "uid" to owner, "role" to 0, "joinTime" to Db.now(), "expireTime" to 0, "isPermanent" to 1))
    listOf("全部", "精华", "问答").forEachIndexed { n, name ->
        Db.insert("plate", null, mapOf("plateId" to n + 1, "gid" to c["gid"], "name" to name, "isShow" to 1, "isCustom" to 0, "sort" to n))
    }
    return c
}

fun member(gid: Any?, uid: Any?): Row? = if (uid == null) null else Db.one("member", "gid" to gid, "uid" to uid)

/** −1 visitor, 0 owner, 1 admin, 2 guest, 3 member, 4 blocked, 5 kicked, 6 quit, 7 expired. */
fun roleOf(gid: Any?, uid: Any?): Int {
    val m = member(gid, uid) ?: return -1
    val role = m.i("role")
    return if (role == 3 && m.l("expireTime") in 1 until Db.now()) 7 else role
}

fun active(role: Int) = role in 0..3
fun admin(role: Int) = role == 0 || role == 1

fun needMember(gid: Any?, uid: Int): Int = roleOf(gid, uid).also { if (!active(it)) throw Fail("0", if (it == 7) "圈子已过期，请续费" else "你还不是圈子成员") }
fun needAdmin(gid: Any?, uid: Int): Int = roleOf(gid, uid).also { if (!admin(it)) throw Fail("0", "没有权限") }
fun needOwner(gid: Any?, uid: Int) { if (roleOf(gid, uid) != 0) throw Fail("0", "只有圈主可以操作") }

fun members(gid: Any?): List<Row> = Db.all("member", "gid" to gid).filter { active(roleOf(gid, it["uid"])) }

fun nickIn(gid: Any?, uid: Any?): String = member(gid, uid)?.s("nickname")?.ifEmpty { null } ?: user(uid).s("nickname")

fun roleName(role: Int) = when (role) { 0 -> "圈主"; 1 -> "管理员"; 2 -> "嘉宾"; 4 -> "已拉黑"; 7 -> "已过期"; else -> "成员" }

fun memberB(name: String, m: Row): Map<String, Any?> {
    val u = user(m["uid"]); val role = roleOf(m["gid"], m["uid"])
    val days = if (m.l("expireTime") > 0) ((m.l("expireTime") - Db.now()) / 86400).toInt() else 0
    return bean(name, u, m) {
        this["nickname"] = nickIn(m["gid"], m["uid"]); this["role"] = role; this["roleStr"] = roleName(role)
        this["expireDays"] = -days; this["expireDay"] = if (m.l("expireTime") == 0L) "永久" else "$days"
        this["rechargeCount"] = paidOrders(m["uid"], m["gid"]).size; this["aiAccountStatus"] = 1
    }
}

fun paidOrders(uid: Any?, gid: Any?) = Db.t("order").filter { it["status"] == "paid" && str(it["uid"]) == str(uid) && str(it["gid"]) == str(gid) && it["kind"] in setOf("join", "renew") }

fun posts(gid: Any?): List<Row> = Db.all("post", "gid" to gid).filter { it.i("isDel") == 0 }

fun expiry(feeType: Int, from: Long): Long = when (feeType) { 1 -> from + 365 * 86400L; 2 -> from + 30 * 86400L; 3 -> from + 91 * 86400L; 4 -> from + 182 * 86400L; else -> 0L }
fun feeUnit(feeType: Int) = when (feeType) { 1 -> "年"; 2 -> "月"; 3 -> "季度"; 4 -> "半年"; else -> "永久" }

fun circleInfo(c: Row, viewer: Int?): Map<String, Any?> {
    val gid = c["gid"]; val m = member(gid, viewer); val role = roleOf(gid, viewer); val owner = user(c["ownerUid"])
    val exp = m?.l("expireTime") ?: 0L
    return bean("circle.CircleInfoB", c) {
        this["userRole"] = role; this["memberNum"] = members(gid).size; this["contentCnt"] = posts(gid).size
        this["myNickname"] = if (m != null) nickIn(gid, viewer) else ""; this["joinTime"] = m?.l("joinTime") ?: 0L
        this["expireTime"] = exp; this["joinedDays"] = m?.let { ((Db.now() - it.l("joinTime")) / 86400).toInt() + 1 } ?: 0
        // 1 expiring within 7 days; 2 expired, renewable until rechargeTime (30 days after expiry); 3 past that: join again.
        val renewBy = exp + 30 * 86400L
        this["isPromptExpire"] = when { role == 7 -> if (Db.now() < renewBy) 2 else 3; exp > 0 && exp - Db.now() < 7 * 86400 -> 1; else -> 0 }
        this["expiredDay"] = if (role == 7) ((Db.now() - exp) / 86400).toInt() else 0
        this["expireDay"] = if (exp > 0) "${(exp - Db.now()) / 86400}" else ""
        this["groupAdminUid"] = owner["uid"]; this["groupAdminName"] = owner.s("nickname"); this["groupAdminPhotoUrl"] = owner.s("photoUrl")
        // Renewal is offered once a term: not after a renewal paid since the member last joined.
        val renewed = role == 3 && paidOrders(viewer, gid).any { it["kind"] == "renew" && it.l("paidTime") >= m!!.l("joinTime") }
        this["gidStr"] = str(gid); this["canRecharge"] = if (c.i("type") == 1 && c.i("feeType") != 0 && role in setOf(3, 7) && !renewed) 1 else 0
        this["canMove"] = if (admin(role)) 1 else 0; this["hasBook"] = if (Db.t("book").any { b -> b.strs("gids").contains(str(gid)) }) 1 else 0
        this["warnId"] = Db.one("warning", "gid" to gid)?.i("id") ?: 0
        this["groupInfoImgList2"] = c["groupInfoImgList2"] ?: emptyList<Any>()
        this["rechargeTime"] = if (role == 7) renewBy else 0L
        renewCoupon(gid, viewer, null)?.takeIf { role == 3 || role == 7 }?.let { this["couponFlag"] = 1; this["couponInfo"] = couponB(c, it) }
        this["isTrial"] = if (c.i("removeTrialStatus") == 2) 0 else c.i("isTrial")
        this["cashbackFee"] = money(c["cashbackFee"]); this["discountFee"] = money(c["discountFee"])
        this["prohibitPublicQuestion"] = m?.i("prohibitPublicQuestion") ?: 0; this["prohibitPrivateQuestion"] = m?.i("prohibitPrivateQuestion") ?: 0
    }
}

/** An unused renewal coupon of [uid] in circle [gid] (seeded: the owner hands them out), [no] when given. */
fun renewCoupon(gid: Any?, uid: Any?, no: String?): Row? =
    Db.all("coupon", "gid" to gid, "uid" to uid, "status" to 1).firstOrNull { (no == null || it.s("couponNo") == no) && it.l("endTime") > Db.now() }

/** A circle's join coupon (seeded): shared by link, good for its first maxNum joins. */
fun joinCoupon(gid: Any?, no: String): Row? = Db.one("coupon", "couponNo" to no, "gid" to gid, "kind" to "join")

fun couponB(c: Row, k: Row) = bean("circle.CouponInfoB", k) {
    this["amount"] = money(k["amount"]); this["before"] = money(c["renewFee"]); this["after"] = money(maxOf(0.0, c.d("renewFee") - k.d("amount")))
    this["couponExpireStr"] = java.text.SimpleDateFormat("yyyy/MM/dd").format(java.util.Date(k.l("endTime") * 1000)) + "前有效"
    this["couponCondition"] = "续费${c.s("name")}可用"
}

fun circleCard(name: String, c: Row, viewer: Int?): Map<String, Any?> {
    val role = roleOf(c["gid"], viewer); val owner = user(c["ownerUid"])
    return bean(name, c) {
        this["userRole"] = role; this["memberCnt"] = members(c["gid"]).size; this["memberCntStr"] = "${members(c["gid"]).size}人"
        this["ownerNickname"] = owner.s("nickname"); this["nickname"] = owner.s("nickname")
        this["isExpire"] = if (role == 7) 1 else 0; this["fee"] = c["fee"]
    }
}

// ---- posts and comments

fun post(cid: Any?): Row = Db.one("post", "cid" to cid)?.takeIf { it.i("isDel") == 0 } ?: throw Fail("0", "内容已删除")

fun image(url: String): Map<String, Any?> {
    val up = Db.t("upload").firstOrNull { url.endsWith("/files/" + it.s("key")) }
    return bean("post.PostItemB\$ImageUrl") {
        this["url"] = url; this["width"] = up?.i("width")?.takeIf { it > 0 } ?: 400; this["height"] = up?.i("height")?.takeIf { it > 0 } ?: 300
    }
}

fun attach(url: String, cid: Any?): Map<String, Any?> {
    val up = Db.t("upload").firstOrNull { url.endsWith("/files/" + it.s("key")) }
    val size = up?.let { (it["bytes"] as? ByteArray)?.size } ?: 0
    return bean("AttachInfoB") {
        this["attachId"] = up?.i("id") ?: 0; this["url"] = url; this["cid"] = cid
        this["size"] = if (size >= 1024) "${size / 1024}KB" else "${size}B"; this["format"] = url.substringAfterLast('.', "")
        this["name"] = url.substringAfterLast('/'); this["soundTime"] = 0; this["type"] = 1
    }
}

fun comments(cid: Any?): List<Row> = Db.all("comment", "cid" to cid).filter { it.i("isDel") == 0 }

fun likes(kind: String, id: Any?) = Db.all("like", "kind" to kind, "target" to id)

fun plateOf(p: Row): Row? = Db.one("plate", "gid" to p["gid"], "plateId" to p["plateId"])?.takeIf { it.i("isCustom") == 1 }

fun anonName(p: Row, viewer: Int?): String? =
    if (p.i("isAnonymous") != 1) null else if (str(p["uid"]) == str(viewer)) "${nickIn(p["gid"], p["uid"])}(已匿名)" else "匿名"

fun vitality(p: Row): Long = (listOf(p.l("time"), p.l("replyTime")) + comments(p["cid"]).map { it.l("time") }).maxOrNull() ?: 0L

fun forwardOf(p: Row): Map<String, Any?>? = Db.one("post", "cid" to p["forwardId"])?.let { f ->
    bean("post.ForwardDetailB", f) {
        this["nickname"] = nickIn(f["gid"], f["uid"]); this["picUrl"] = f.strs("picList").firstOrNull() ?: ""
        this["picStatus"] = if (f.strs("picList").isEmpty()) 0 else 1
    }
}

fun postItem(p: Row, viewer: Int?, name: String = "post.PostItemB"): Map<String, Any?> {
    val cid = p["cid"]; val gid = p["gid"]; val role = roleOf(gid, viewer)
    val lk = likes("post", cid); val cs = comments(cid); val top = cs.filter { it.i("parentId") == 0 }
    val rewards = Db.all("reward", "cid" to cid); val pics = p.strs("picList"); val atts = p.strs("attachList"); val rp = p.strs("replyPicList")
    val plate = plateOf(p)
    return bean(name, p) {
        this["nickname"] = anonName(p, viewer) ?: nickIn(gid, p["uid"]); this["photoUrl"] = if (p.i("isAnonymous") == 1) "" else user(p["uid"]).s("photoUrl")
        this["role"] = roleOf(gid, p["uid"]); this["userRole"] = role; this["groupName"] = Db.one("circle", "gid" to gid)?.s("name") ?: ""
        this["isLike"] = if (lk.any { str(it["uid"]) == str(viewer) }) 1 else 0; this["likeCnt"] = lk.size; this["likeLong"] = if (lk.size > 10) 1 else 0
        this["likeList"] = lk.take(10).map { bean("post.PostItemB\$LikeB") { this["uid"] = it["uid"]; this["nickname"] = nickIn(gid, it["uid"]) } }
        this["comCnt"] = cs.size; this["replyCnt"] = cs.size; this["comLong"] = if (top.size > 3) 1 else 0
        this["comList"] = top.take(3).map { c ->
            bean("post.PostItemB\$CommentB") {
                this["comid"] = c["comId"]; this["comContent"] = c.s("content"); this["fromUid"] = c["uid"]; this["fromNickname"] = nickIn(gid, c["uid"])
                this["toUid"] = c["toUid"]; this["toNickname"] = nickIn(gid, c["toUid"]); this["parentId"] = c["parentId"]; this["comPicUrl"] = c.s("picUrl")
                this["time"] = c["time"]; this["fromRole"] = if (str(c["uid"]) == str(p["uid"])) 1 else 2; this["toRole"] = 2
            }
        }
        this["isCollect"] = if (Db.one("collect", "cid" to cid, "uid" to viewer) != null) 1 else 0
        this["canTop"] = if (admin(role)) 1 else 0; this["canGood"] = if (admin(role)) 1 else 0
        this["canReward"] = if (p.i("openReward") == 1 && str(viewer) != str(p["uid"])) 1 else 0
        this["picList"] = pics; this["picStatus"] = if (pics.isEmpty()) 0 else 1; this["smallPicInfoList"] = pics.map { image(it) }
        this["smallPicList"] = pics; this["bigPicList"] = pics
        this["attachUrl"] = atts; this["attachStatus"] = if (atts.isEmpty()) 0 else 1; this["attachInfoList"] = atts.map { attach(it, cid) }
        this["readCnt"] = p.i("readCnt"); this["isTop"] = p.i("isTop"); this["isFold"] = if (p.i("isTop") == 1 && Db.one("fold", "uid" to viewer, "cid" to cid) != null) 1 else p.i("isFold"); this["time"] = p.l("time")
        this["vitalityTime"] = vitality(p)
        this["replyUid"] = p["toUid"] ?: 0; this["replyNickname"] = if (p["toUid"] != null) nickIn(gid, p["toUid"]) else ""
        this["replyPhotoUrl"] = if (p["toUid"] != null) user(p["toUid"]).s("photoUrl") else ""; this["replyRole"] = if (p["toUid"] != null) roleOf(gid, p["toUid"]) else ""
        this["rPicList"] = rp; this["rSmallPicInfoList"] = rp.map { image(it) }; this["replyPicStatus"] = if (rp.isEmpty()) 0 else 1
        this["topicInfo"] = plate?.let { mapOf("id" to it.i("plateId"), "name" to it.s("name")) }
        this["forwardContentInfo"] = forwardOf(p)
        this["rewardUserCnt"] = rewards.size; this["rewardUserList"] = rewards.map { user(it["fromUid"]).s("photoUrl") }
        this["isReward"] = if (rewards.any { str(it["fromUid"]) == str(viewer) }) 1 else 0
        this["myRewardFee"] = money(rewards.filter { str(it["fromUid"]) == str(viewer) }.sumOf { it.d("fee") })
        this["getRewardFee"] = money(rewards.sumOf { it.d("fee") })
        this["ttsInfo"] = null
    }
}

fun commentItem(c: Row, viewer: Int?, allSubs: Boolean, name: String = "post.CommentItemB"): Map<String, Any?> {
    val p = Db.one("post", "cid" to c["cid"]) ?: mutableMapOf(); val gid = c["gid"]
    val subs = comments(c["cid"]).filter { str(it["rootId"]) == str(c["comId"]) && it !== c }
    fun fields(r: Row, m: MutableMap<String, Any?>) {
        val lk = likes("comment", r["comId"])
        m["comId"] = r["comId"]; m["comParentId"] = r["parentId"]; m["fromUid"] = r["uid"]; m["toUid"] = r["toUid"]; m["comTime"] = r["time"]
        m["comContent"] = r.s("content"); m["comPicUrl"] = r.s("picUrl"); m["fromNickname"] = nickIn(gid, r["uid"]); m["fromPhotoUrl"] = user(r["uid"]).s("photoUrl")
        m["toNickname"] = if (r.i("toUid") == 0) "" else nickIn(gid, r["toUid"]); m["isLike"] = if (lk.any { str(it["uid"]) == str(viewer) }) 1 else 0
        m["likeCnt"] = lk.size; m["fromRole"] = if (str(r["uid"]) == str(p["uid"])) 1 else 2; m["toRole"] = if (str(r["toUid"]) == str(p["uid"])) 1 else 2
        m["aiAccountStatus"] = 1; m["nodeId"] = r["cid"]
    }
    return bean(name) {
        fields(c, this); this["subCommentCnt"] = subs.size
        this["moreSubComment"] = if (subs.size <= 3) -1 else if (allSubs) 1 else 0
        this["subComList"] = (if (allSubs) subs else subs.take(3)).map { s -> bean("post.CommentItemB\$SubComListBean") { fields(s, this) } }
    }
}

// ---- messages

fun mark(uid: Int, kind: String): Long = Db.one("mark", "uid" to uid, "kind" to kind)?.l("time") ?: 0L
fun setMark(uid: Int, kind: String) {
    (Db.one("mark", "uid" to uid, "kind" to kind) ?: Db.insert("mark", null, mapOf("uid" to uid, "kind" to kind)))["time"] = Db.now()
}

fun notify(uid: Any?, title: String, msg: String, link: String = "", amount: String = "0") {
    Db.insert("notice", "id", mapOf("uid" to uid, "title" to title, "msg" to msg, "appLink" to link, "link" to link,
        "createTime" to Db.now(), "readStatus" to 0, "amount" to amount, "type" to 1))
}

/** Comments that reach [uid]: on their posts or replying to them, by someone else. */
fun commentMsgs(uid: Int): List<Row> = Db.t("comment").filter { c ->
    c.i("isDel") == 0 && c.i("uid") != uid && (c.i("toUid") == uid || Db.one("post", "cid" to c["cid"])?.i("uid") == uid)
}.sortedByDescending { it.l("time") }

fun questions(): List<Row> = Db.t("post").filter { it.i("type") == 2 && it.i("isDel") == 0 }

fun msgAQ(p: Row, readKind: String, uid: Int): Map<String, Any?> = bean("message.MsgAQB", p) {
    val c = Db.one("circle", "gid" to p["gid"])
    // my answers show who asked; my questions show whom I asked
    val from = if (readKind == "myAsk") p["toUid"] else p["uid"]
    this["content"] = p.s("content"); this["createTime"] = p["time"]; this["fromUid"] = from
    this["fromUserNickname"] = (if (readKind == "myAsk") null else anonName(p, uid)) ?: nickIn(p["gid"], from); this["fromUserPhotoUrl"] = user(from).s("photoUrl")
    this["groupName"] = c?.s("name") ?: ""; this["fee"] = p.i("fee"); this["picList"] = p.strs("picList")
    this["picStatus"] = if (p.strs("picList").isEmpty()) 0 else 1; this["replyPicList"] = p.strs("replyPicList")
    this["readStatus"] = if (p.l("time") <= mark(uid, readKind) || p.l("replyTime") in 1..mark(uid, readKind)) 1 else 0
    this["role"] = roleOf(p["gid"], p["uid"]); this["isExpire"] = if (roleOf(p["gid"], uid) == 7) 1 else 0
}

// ---- wallet

fun ledger(uid: Any?): List<Row> = Db.all("ledger", "uid" to uid).sortedByDescending { it.l("time") }
/** type 1 income, 2 payment, 3 withdrawal; nature (as the app reads it) 2 income, 1 money out; wallet 1: the entry moves money
 *  in the user's wallet, 0: paid or refunded outside it (WeChat/Alipay). */
fun balance(uid: Any?): Double = ledger(uid).filter { it.i("wallet") == 1 }.sumOf { if (it.i("type") == 1) it.d("amount") else -it.d("amount") }

val PURPOSES = mapOf(1 to "加入圈子", 2 to "续费", 3 to "打赏", 4 to "礼品卡", 5 to "专栏", 6 to "提问", 7 to "提现", 8 to "商品", 9 to "退款")

fun addLedger(uid: Any?, type: Int, purpose: Int, amount: Double, gid: Any?, other: Any?, wallet: Int = 1, status: Int = 1): Row =
    Db.insert("ledger", "sid", mapOf("uid" to uid, "type" to type, "purpose" to purpose, "nature" to if (type == 1) 2 else 1, "wallet" to wallet, "amount" to amount,
        "status" to status, "time" to Db.now(), "gid" to gid, "groupName" to (Db.one("circle", "gid" to gid)?.s("name") ?: ""),
        "nickname" to (if (other != null) user(other).s("nickname") else ""), "typeName" to (PURPOSES[purpose] ?: ""),
        "message" to (PURPOSES[purpose] ?: ""), "tradeId" to "T${Db.now()}${Db.t("ledger").size}"))

// ---- orders: created unpaid; only the /__stub/pay control route completes one

fun order(r: Req, kind: String, amount: Double, gid: Any?, extra: Map<String, Any?> = emptyMap()): Res {
    if (Db.payMode == "fail") throw Fail("0", "支付暂不可用")
    if (r.i("from") == 1 && user(r.me).s("openid").isEmpty()) throw Fail("103", "微信授权已过期，请重新授权")
    val o = Db.insert("order", "id", mapOf("orderNo" to "NO${Db.now()}${Db.t("order").size + 1}", "uid" to r.me, "kind" to kind,
        "amount" to amount, "gid" to gid, "status" to "unpaid", "from" to r.i("from"), "time" to Db.now(), "body" to r.p) + extra)
    // Paid mode (a test's /__stub/pay {"mode":"paid"}): the order is paid as it is made. An Alipay order (from 5) carries
    // its order string, whose trade_status the Alipay stand-in answers by.
    if (Db.payMode == "paid") payOrder(o)
    return Res(if (kind == "join") "11" else "1", bean("Order4PayB") {
        this["orderNo"] = o["orderNo"]; this["tradeId"] = "T" + o["orderNo"]; this["cardNo"] = o["cardNo"] ?: ""
        if (r.i("from") == 5) this["orderStr"] = "out_trade_no=${o["orderNo"]}&total_amount=${money(amount)}&trade_status=" + if (o["status"] == "paid") "TRADE_SUCCESS" else "WAIT_BUYER_PAY"
        // A WeChat order (from 1) carries its prepay id, and in its package the trade_state that the WeChat stand-in answers by.
        if (r.i("from") == 1) { this["prepayid"] = "wx" + o["orderNo"]; this["package"] = "Sign=WXPay&trade_state=" + if (o["status"] == "paid") "SUCCESS" else "NOTPAY" }
    })
}

fun payOrder(o: Row): Any? {
    if (o["status"] != "unpaid") throw Fail("0", "订单状态为 ${o["status"]}")
    o["status"] = "paid"; o["paidTime"] = Db.now()
    val uid = o.i("uid"); val gid = o["gid"]; val amount = o.d("amount")
    @Suppress("UNCHECKED_CAST") val body = o["body"] as Map<String, Any?>
    fun income(to: Any?, purpose: Int) { addLedger(uid, 2, purpose, amount, gid, to, wallet = 0); addLedger(to, 1, purpose, amount, gid, uid) }
    when (o["kind"]) {
        "join", "renew" -> {
            val c = circle(gid); val m = member(gid, uid)
            val from = maxOf(Db.now(), if (o["kind"] == "renew") m?.l("expireTime") ?: 0 else 0)
            val exp = expiry(c.i("feeType"), from)
            if (m == null) Db.insert("member", null, mapOf("gid" to gid, "uid" to uid, "role" to 3, "joinTime" to Db.now(), "expireTime" to exp))
            else { if (!active(m.i("role"))) { m["role"] = 3; m["joinTime"] = Db.now() }; m["expireTime"] = exp }
            income(c["ownerUid"], if (o["kind"] == "join") 1 else 2)
            Db.one("coupon", "couponNo" to o["couponNo"])?.let { if (it["kind"] == "join") it["useNum"] = it.i("useNum") + 1 else it["status"] = 2 }
            notify(c["ownerUid"], "新成员", "${user(uid).s("nickname")} 加入了 ${c.s("name")}")
        }
        "card" -> { Db.insert("card", "cardId", mapOf("cardNo" to o["cardNo"], "gid" to gid, "uid" to uid, "status" to 0, "buyTime" to Db.now(), "fee" to amount, "orderNo" to o["orderNo"]), 1)
            income(circle(gid)["ownerUid"], 4) }
        "book" -> { shelve(uid, o["bookId"]); addLedger(uid, 2, 5, amount, null, null, wallet = 0) }
        "reward" -> { val p = post(o["cid"]); Db.insert("reward", "id", mapOf("cid" to o["cid"], "fromUid" to uid, "toUid" to p["uid"],
            "fee" to amount, "isAnonymous" to num(body["isAnonymous"]), "time" to Db.now())); income(p["uid"], 3) }
        "rewardUser" -> { Db.insert("reward", "id", mapOf("toUid" to o["toUid"], "fromUid" to uid, "fee" to amount, "time" to Db.now())); income(o["toUid"], 3) }
        "publish" -> { publish(body, uid, paid = true); addLedger(uid, 2, 6, amount, gid, null, wallet = 0) }
        else -> addLedger(uid, 2, 8, amount, gid, null, wallet = 0)
    }
    return o
}

/** Stores a post from a PublishRequestB body; returns its cid. */
fun publish(b: Map<String, Any?>, uid: Int, paid: Boolean): Int {
    val gid = num(b["gid"])?.toInt() ?: 0
    val pics = b.strs("picList"); val atts = b.strs("attachList")
    if (str(b["content"]).isBlank() && pics.isEmpty() && atts.isEmpty() && b["forwardId"] == null) throw Fail("0", "请输入内容")
    val type = num(b["type"])?.toInt() ?: 1
    val toUid = num(b["toUid"])?.toInt()?.takeIf { it != 0 }
    val p = Db.insert("post", "cid", mapOf("gid" to gid, "uid" to uid, "type" to type, "toUid" to toUid, "title" to str(b["title"]),
        "content" to str(b["content"]), "picList" to pics, "attachList" to atts, "plateId" to (num(b["plateId"])?.toInt() ?: 1),
        "fee" to (num(b["fee"])?.toDouble() ?: 0.0), "isPaid" to if (paid) 1 else 0, "isAnonymous" to (num(b["isAnonymous"])?.toInt() ?: 0),
        "isPersonal" to (num(b["isPersonal"])?.toInt() ?: 0), "isNotice" to (num(b["isNotice"])?.toInt() ?: 0),
        "forwardId" to num(b["forwardId"])?.toInt()?.takeIf { it != 0 }, "openReward" to (num(b["openReward"])?.toInt() ?: 0),
        "isLongText" to (num(b["isLongText"])?.toInt() ?: 0), "guidance" to str(b["guidance"]), "time" to Db.now(),
        "isGood" to 0, "isTop" to 0, "isDel" to 0, "readCnt" to 0, "replyStatus" to 0), 1001)
    if (type == 2 && toUid != null) notify(toUid, "新提问", "${user(uid).s("nickname")} 向你提问：${p.s("content")}")
    return p.i("cid")
}

// ---- books

fun addBook(r: Map<String, Any?>): Row {
    val b = Db.insert("book", "id", r)
    b["bookId"] = str(r["bookId"] ?: b["id"])
    @Suppress("UNCHECKED_CAST") val chapters = (r["chapters"] as? List<Map<String, Any?>>) ?: emptyList()
    fun store(key: String, list: List<Map<String, Any?>>) {
        Db.insert("upload", null, mapOf("key" to key, "type" to "application/epub+zip", "bytes" to epub(b.s("title"), b.s("author"), list)))
    }
    store("book_${b["bookId"]}.epub", chapters)
    store("book_${b["bookId"]}_trial.epub", chapters.filter { num(it["trialRead"])?.toInt() == 1 })
    return b
}

fun book(id: Any?): Row = Db.one("book", "bookId" to id) ?: throw Fail("0", "专栏不存在")
fun fileUrl(key: String) = BackendStub.baseUrl + "files/" + key
fun shelf(uid: Any?, bookId: Any?) = Db.one("shelf", "uid" to uid, "bookId" to bookId)
fun shelve(uid: Any?, bookId: Any?) { if (shelf(uid, bookId) == null) Db.insert("shelf", null, mapOf("uid" to uid, "bookId" to str(bookId), "time" to Db.now(), "top" to 0, "isFinish" to 0)) }

fun bookCard(name: String, b: Row): Map<String, Any?> = bean(name, b) {
    this["readUserCnt"] = Db.all("shelf", "bookId" to b["bookId"]).size
    this["price"] = money(b["price"]); this["discount"] = b["discount"]?.let { money(it) }
}

/** A minimal EPUB 2 (mimetype stored first, container, OPF, NCX, one XHTML file per chapter). */
fun epub(title: String, author: String, chapters: List<Map<String, Any?>>): ByteArray {
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { z ->
        val mime = "application/epub+zip".toByteArray()
        z.putNextEntry(ZipEntry("mimetype").apply { method = ZipEntry.STORED; size = mime.size.toLong(); crc = CRC32().apply { update(mime) }.value })
        z.write(mime)
        fun put(name: String, text: String) { z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()) }
        put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
        val items = chapters.indices.joinToString("") { """<item id="c$it" href="c$it.xhtml" media-type="application/xhtml+xml"/>""" }
        val spine = chapters.indices.joinToString("") { """<itemref idref="c$it"/>""" }
        put("OEBPS/content.opf", """<?xml version="1.0" encoding="UTF-8"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>${esc(title)}</dc:title><dc:creator>${esc(author)}</dc:creator><dc:language>zh</dc:language><dc:identifier id="id">${esc(title)}</dc:identifier></metadata><manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>$items</manifest><spine toc="ncx">$spine</spine></package>""")
        val nav = chapters.withIndex().joinToString("") { (n, c) -> """<navPoint id="n$n" playOrder="${n + 1}"><navLabel><text>${esc(str(c["chapterName"]))}</text></navLabel><content src="c$n.xhtml"/></navPoint>""" }
        put("OEBPS/toc.ncx", """<?xml version="1.0" encoding="UTF-8"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>${esc(title)}</text></docTitle><navMap>$nav</navMap></ncx>""")
        chapters.withIndex().forEach { (n, c) ->
            put("OEBPS/c$n.xhtml", """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>${esc(str(c["chapterName"]))}</title></head><body><h1>${esc(str(c["chapterName"]))}</h1>${str(c["text"]).split("\n").joinToString("") { "<p>${esc(it)}</p>" }}</body></html>""")
        }
    }
    return out.toByteArray()
}
