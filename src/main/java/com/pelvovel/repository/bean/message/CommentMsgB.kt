/*
 * Declares a BaseB subclass with no members of its own.
 */
package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

class CommentMsgB : BaseB() {
}
