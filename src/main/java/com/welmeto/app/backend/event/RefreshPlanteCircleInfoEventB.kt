/*
 * Wraps one mutable CircleInfoB value in a BaseB subtype.
 */
package com.welmeto.app.backend.event

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.standard.BaseB

class RefreshPlanteCircleInfoEventB(var circleInfo: CircleInfoB) : BaseB() {

}
