/*
 * Shows a list of sources in a RecyclerView with one layout for every row. Each bind passes the
 * Source at that position to a SourceViewHolder, which fills in the row itself.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Source;
import com.solvador.toomics.lezhin.view.holder.BaseViewHolder;
import com.solvador.toomics.lezhin.view.holder.SourceViewHolder;

import java.util.List;

public class SourceRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Source> sources;

    public SourceRecyclerViewAdapter(Context context, List<Source> sources) {
        this.context = context;
        this.sources = sources;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share this single layout, so getItemViewType is not overridden.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_source2, parent, false);
        return new SourceViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Source source = sources.get(position);
        // Binding is left to the holder; the adapter only supplies the row view and its item.
        holder.bindViewHolder(holder.itemView, source);
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }
}
