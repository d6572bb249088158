/*
 * Reuses the image grid and supplies grid_pick_picture_add_item as its footer layout, giving the
 * add cell a view.
 */
package com.welmeto.app.ui.adapter

import android.content.Context

import com.welmeto.app.R

class ImageGridHasFooterAdapter(mContext: Context) :
    ImageGridAdapter(mContext) {

    override fun getFooterLayoutRes(): Int {
        return R.layout.grid_pick_picture_add_item
    }

}
