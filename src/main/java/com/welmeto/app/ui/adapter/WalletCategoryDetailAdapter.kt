/*
 * Reuses WalletBillAdapter's row binding, returning -1 as the header layout resource.
 */
package com.welmeto.app.ui.adapter

import android.content.Context

class WalletCategoryDetailAdapter(mContext: Context) : WalletBillAdapter(mContext) {

    override fun getHeaderLayoutRes(): Int {
        return -1
    }

}
