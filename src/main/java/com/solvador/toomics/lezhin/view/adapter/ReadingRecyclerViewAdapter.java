/*
 * Feeds a vertical reading list in which each item is one chapter image. All holders share the
 * disk-backed bitmap cache passed in. Each bind passes the ChapterImage to the holder, which does
 * the loading and display.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.view.holder.BaseViewHolder;
import com.solvador.toomics.lezhin.view.holder.ReadingViewHolder;

import java.util.List;

public class ReadingRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Shared by every holder created here and supplied by the caller.
     */
    private BitmapDiskLruCache bitmapDiskLruCache;
    private List<ChapterImage> chapterImages;

    public ReadingRecyclerViewAdapter(Context context, List<ChapterImage> chapterImages, BitmapDiskLruCache bitmapDiskLruCache) {
        this.context = context;
        this.chapterImages = chapterImages;
        this.bitmapDiskLruCache = bitmapDiskLruCache;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row uses the same vertical reading layout and a
        // ReadingViewHolder.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vertical_reading_view, parent, false);
        return new ReadingViewHolder(v, context, bitmapDiskLruCache);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ChapterImage chapterImage = chapterImages.get(position);
        holder.bindViewHolder(holder.itemView, chapterImage);
    }

    @Override
    public int getItemCount() {
        return chapterImages.size();
    }
}
