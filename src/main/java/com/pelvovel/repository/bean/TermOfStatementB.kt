/*
 * Pairs a statement document's name with its url, and both are required.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class TermOfStatementB(var url: String, var name: String) : BaseB()
