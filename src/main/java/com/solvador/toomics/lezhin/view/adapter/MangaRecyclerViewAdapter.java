/*
 * Binds a list of manga to a RecyclerView, mixing ordinary manga rows with ad rows.
 * getItemViewType tags each item, and onCreateViewHolder picks the layout and holder class from
 * that tag. onBindViewHolder then hands the item to the holder's own bind method.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.view.holder.BaseViewHolder;
import com.solvador.toomics.lezhin.view.holder.MangaAdsViewHolder;
import com.solvador.toomics.lezhin.view.holder.MangaViewHolder;

import java.util.List;

public class MangaRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Manga> mangas;

    public MangaRecyclerViewAdapter(Context context, List<Manga> mangas) {
        this.context = context;
        this.mangas = mangas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a regular manga row. Any other type, which here can only be 2, gets the ad
        // layout and holder.
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_manga, parent, false);
                return new MangaViewHolder(v, context);
            }
            default: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_manga_ads, parent, false);
                return new MangaAdsViewHolder(v, context);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Manga manga = mangas.get(position);
        // The holder does its own binding; the adapter only passes the row view and the item.
        holder.bindViewHolder(holder.itemView, manga);
    }

    @Override
    public int getItemCount() {
        return mangas.size();
    }

    @Override
    public int getItemViewType(int position) {
        Manga manga = mangas.get(position);

        if (manga.isAds()) {
            return 2;
        }
        else {
            return 1;
        }
    }
}
