/*
 * Serializable base class whose toJson uses a new Gson to serialize the subclass instance's
 * fields.
 */
package com.pelvovel.universalib.standard

import com.google.gson.Gson

import java.io.Serializable

/**
 * 业务才有的数据标准
 */
open class BaseB : Serializable {
    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
