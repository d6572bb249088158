/*
 * Holds one report reason: its display name and the numeric code sent with the report.
 */
package com.welmeto.app.ui.activity

import com.pelvovel.universalib.standard.BaseB

data class ReportItemB(var name: String, var code: Int): BaseB()
