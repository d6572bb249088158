package com.pelvovel.universalib.origin.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The holder every BaseRecyclerAdapter row uses (subclassed by rows that keep their views). */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keeps only itemView; rows find their views through it.
     */
    public BaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
