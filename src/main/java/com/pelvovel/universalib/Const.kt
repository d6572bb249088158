/*
 * Holds the parent application's package id as a shared constant.
 */
package com.pelvovel.universalib

object Const {
    val PARENT_APPLICATION_ID = "com.welmeto.app"
}
