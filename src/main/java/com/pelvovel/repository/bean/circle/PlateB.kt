/*
 * Holds one plate of a circle and makes it Parcelable, so it can be passed between Android
 * components. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them. Any new field must be added at the same position in both.
 */
package com.pelvovel.repository.bean.circle

import android.os.Parcel
import android.os.Parcelable

import com.pelvovel.universalib.standard.BaseB

/**
 * @param isCustom 默认0  0为普通板块  1为自定义板块
 */
class PlateB(
        val plateId: Int,
        val plateName: String,
        val isCustom: Int = 0,//默认0  0为普通板块  1为自定义板块
        val columnFlag: Int = 0,
        val contentCnt: Int = 0
) : BaseB(), Parcelable {
    /**
     * readString()!! throws if the parcel holds a null name. This matches plateName being
     * non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    /**
     * Writes plateId, plateName, isCustom, columnFlag and contentCnt, in that order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(plateId)
        parcel.writeString(plateName)
        parcel.writeInt(isCustom)
        parcel.writeInt(columnFlag)
        parcel.writeInt(contentCnt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this named CREATOR companion to rebuild PlateB objects and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PlateB> {
        override fun createFromParcel(parcel: Parcel): PlateB {
            return PlateB(parcel)
        }

        override fun newArray(size: Int): Array<PlateB?> {
            return arrayOfNulls(size)
        }
    }
}
