/*
 * Pairs the iconRes and stringRes ints with an isShop flag that defaults to false.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class MenuItemB(var iconRes: Int, var stringRes: Int, var isShop: Boolean = false) : BaseB()
