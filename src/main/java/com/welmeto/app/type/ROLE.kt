package com.welmeto.app.type

enum class ROLE(val code: Int) {
    IDLE(-1), // 游客
    OWNER(0), // 圈主
    ADMIN(1), // 管理员
    GUEST(2), // 嘉宾
    NORMAL(3), // 普通成员
    BLOCK(4), // 屏蔽成员
    OUT_BY_OTHER(5), // 被圈主踢出
    OUT_BY_SELF(6), // 自己退出
    OUT_BY_EXPIRE(7); // 会员过期被踢

    companion object {
        // 圈主和管理员都算作管理者
        fun isAdmin(role: Int?): Boolean {
            // A null role, IDLE and every other code count as non-admin.
            return role == OWNER.code || role == ADMIN.code
        }
    }
}
