/*
 * Binds one Source to a list row: a title, a logo loaded through Picasso with a placeholder layout
 * until the load succeeds, and a click handler. The row reads and writes the stored config entry
 * CONFIG_TEMP_CURRENT_SOURCE. Binding msid 71 stores "71" there when no entry exists yet, and a
 * click stores the clicked source's msid before asking the hosting Source2Activity to save. The
 * context passed in is cast to Source2Activity on click, so any other context fails there with a
 * ClassCastException.
 */
package com.solvador.toomics.lezhin.view.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.Source;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.Source2Activity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SourceViewHolder extends BaseViewHolder<Source> {
    private TextView sourceName;
    private ImageView sourceImg;
    /**
     * Used for Picasso requests and string lookup, and cast to Source2Activity when a row is
     * clicked.
     */
    private Context context;
    /**
     * Placeholder layout; it is hidden only from a load success callback.
     */
    private RelativeLayout sourceDefaultImg;

    /**
     * Looks up the three row views once, so each bind only updates them.
     */
    public SourceViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        sourceName = (TextView) itemView.findViewById(R.id.source_name);
        sourceImg = (ImageView) itemView.findViewById(R.id.source_img);
        sourceDefaultImg = (RelativeLayout) itemView.findViewById(R.id.source_default_img);
    }

    @Override
    public void bindViewHolder(final View v, final Source source) {
        // Looked up again on every bind; null means no current source has been stored yet.
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_TEMP_CURRENT_SOURCE");
        if (config != null && (source.getMsid() == Integer.parseInt(config.getValue()))) {
        }
        // msid 71 gets a fixed bold title with the suggest label appended, and the bundled
        // launcher icon instead of a logo URL. Other sources get a plain title, also in a recycled
        // row that showed 71.
        if (source.getMsid() == 71) {
            sourceName.setText("Manga Finder");
            sourceName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            sourceName.append(" " + context.getString(R.string.suggest));
            // Seeds the entry with 71 only when none exists, so a choice stored earlier is kept.
            if (config == null) {
                ModelUtil.getConfigModel().save(new Config("CONFIG_TEMP_CURRENT_SOURCE", "71"));
            }
            // Views switch only in onSuccess, so a failed load leaves both views as they were.
            Picasso.with(context)
                    .load(R.drawable.ic_launcher)
                    .fit()
                    .centerCrop()
                    .into(sourceImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            sourceDefaultImg.setVisibility(View.GONE);
                            sourceImg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            sourceName.setText(source.getName());
            sourceName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            String logo = source.getLogo();
            // With a null or empty logo, no request is made and the placeholder shows, also in a
            // recycled row that showed another logo.
            if (logo != null && logo.length() > 0) {
                // Requests a plain-http logo over https; replace rewrites every occurrence, not
                // only the prefix.
                logo = logo.replace("http://", "https://");

                Picasso.with(context)
                        .load(logo)
                        .fit()
                        .centerCrop()
                        .into(sourceImg, new Callback() {
                            @Override
                            public void onSuccess() {
                                sourceDefaultImg.setVisibility(View.GONE);
                                sourceImg.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            } else {
                // Cancels any load still aimed at this recycled ImageView, so a late result cannot
                // overwrite the placeholder state set next.
                Picasso.with(context).cancelRequest(sourceImg);
                sourceImg.setVisibility(View.INVISIBLE);
                sourceDefaultImg.setVisibility(View.VISIBLE);
            }
        }
        // The listener is replaced on each bind, so it holds the source bound now and not one
        // bound earlier to this row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores msid as a decimal string, so 12 becomes "12", the form parsed with
                // Integer.parseInt on bind.
                ModelUtil.getConfigModel().save(new Config("CONFIG_TEMP_CURRENT_SOURCE", source.getMsid() + ""));
                ((Source2Activity) context).saveSource(null);
            }
        });
    }
}
