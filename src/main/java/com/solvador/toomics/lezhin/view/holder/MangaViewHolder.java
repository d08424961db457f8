/*
 * Binds a manga to a list row: name, author, a thumbnail when allowed, and a click that opens the
 * manga's detail screen.
 */
package com.solvador.toomics.lezhin.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MangaViewHolder extends BaseViewHolder<Manga> {
    private ImageView mangaThumb;
    private TextView mangaName, mangaAuthor;
    private RelativeLayout defaultImgLayout;
    private Context context;

    public MangaViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        //initialize view
        mangaThumb = (ImageView) itemView.findViewById(R.id.manga_thumb);
        mangaName = (TextView) itemView.findViewById(R.id.manga_name);
        mangaAuthor = (TextView) itemView.findViewById(R.id.manga_author);
        defaultImgLayout = (RelativeLayout) itemView.findViewById(R.id.default_img);
    }

    @Override
    public void bindViewHolder(View v, final Manga manga) {
        try {
            // Holders are reused, so each bind first resets to the placeholder, hiding any
            // thumbnail left from a previous item.
            defaultImgLayout.setVisibility(View.VISIBLE);
            mangaThumb.setVisibility(View.GONE);

            // Thumbnails are fetched only when the default language is "en" or development mode is
            // on; otherwise the placeholder stays.
            if (MainActivity.languageDefault.equals("en") || MainActivity.isDevelopment) {
                // The thumbnail address is built from the manga's msid and mid.
                String thumbUrl = "http://thumbs.cdn.example/t/"+manga.getMsid()+"/"+manga.getMid()+".jpg";
                Picasso.with(context).load(thumbUrl)
                        .into(mangaThumb, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Only a successful load swaps the placeholder for the picture; on
                                // error the placeholder remains.
                                defaultImgLayout.setVisibility(View.GONE);
                                mangaThumb.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mangaName.setText(manga.getName());
        mangaAuthor.setText(manga.getAuthor());

        // The listener is replaced on each bind, so a recycled row always opens the manga bound
        // last.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MangaDetailActivity.class);
                // Passes the manga id under the key CONFIG_MDID.
                intent.putExtra("CONFIG_MDID", manga.getMid());

                context.startActivity(intent);
            }
        });
    }
}
