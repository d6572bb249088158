package com.welmeto.app.ui.activity

import com.pelvovel.universalib.standard.BaseB

/**
 * One topic (plate) tab on the circle home page: -1 stands for the column tab.
 */
class CircleHomePlateType(val plateId: Int, val plateName: String?) : BaseB()
