package com.pelvovel.repository.bean

/**
 *Used for菜单管：列表
 */
class MenuManageB {
    /**
     * Enabled and disabled menu items are kept in two separate lists.
     */
    var open: List<ItemB>? = null
    var close: List<ItemB>? = null

    class ItemB {
        var plateName: String? = null//菜单名
        var plateId = 0
        var isShow = 0 // 0关闭 1开启
        var showModifyFlag = 0 // 是否可修改启用 0无权限开启
        var sortModifyFlag = 0 // 是否可排序0无权限修改
    }
}
