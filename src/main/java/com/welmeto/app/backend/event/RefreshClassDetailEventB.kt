package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

// 统一 刷新课程详情
class RefreshClassDetailEventB : BaseB() {

}
