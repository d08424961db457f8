/*
 * Generic RecyclerView holder for items of type T; bindViewHolder does nothing unless a subclass
 * overrides it.
 */
package com.solvador.toomics.lezhin.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindViewHolder(View view, T object) {

    }
}
