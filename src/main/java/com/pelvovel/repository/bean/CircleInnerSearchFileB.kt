package com.pelvovel.repository.bean

/**
 * The size stays as display text, such as "3KB", and is not a number.
 */
data class CircleInnerSearchFileB(
    /** 文件id */
    var cid:Int   = 0,
    /** 文件格式 */
    var format:String? = null,
    /** 文件大小字符串，如3KB,512MB */
    var size:String? = null,
    /** 文件类型 1图片2语音3视频4文件 */
    var type:Int? = null,
    /** 文件地址 */
    var url:String? = null,
    /** 图片url */
    var photoUrl:String? = null,
    /** 发布语音id */
    var  attachId:String? = null,
    /** 播音时长 */
    var soundTime:String? = null
)
