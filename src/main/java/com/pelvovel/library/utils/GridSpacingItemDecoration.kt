package com.pelvovel.library.utils

/** The picker library's grid spacing is the same decoration as universalib's. */
typealias GridSpacingItemDecoration = com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
