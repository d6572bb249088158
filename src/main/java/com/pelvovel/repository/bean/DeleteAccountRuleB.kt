/*
 * Holds one account-deletion rule entry with its id, title, content and time.
 */
package com.pelvovel.repository.bean

/**
 *Used for注销账号规则信息返回
 */
class DeleteAccountRuleB {
    var id: Int = 0
    var title = ""
    var content = ""
    var time: Long = 0
}
