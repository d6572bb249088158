/*
 * Adapts a title and two icon resource ints to the tab layout library's CustomTabEntity interface,
 * and both icons default to zero when omitted.
 */
package com.pelvovel.repository.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 *tab的标题实体类
 */
class TabEntity(var title: String, var selectedIcon: Int = 0, var unSelectedIcon: Int = 0) : CustomTabEntity {

    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
