package com.welmeto.app.backend.event

import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.universalib.standard.BaseB

//该圈子全部板块信息
class RefreshPlateSettingEventB(val data: ArrayList<PlateSettingB>?) : BaseB() {

}
