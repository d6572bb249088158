// Stand-in for ConvenientBanner's page holder. initView runs after construction (see ConvenientBanner),
// so fields a subclass initialises in its declaration are set before initView fills them.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }

    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
