/*
 * Fills a manga's info tab with its description and a comma-separated list of genre names.
 * setMangaDetail must be called before the view is created. onCreateView looks up each stored
 * category id through the category model.
 */
package com.solvador.toomics.lezhin.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.config.RealmLong;
import com.solvador.toomics.lezhin.entity.Category;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

public class MangaDetailInfoFragment extends Fragment {
    private View view;
    private MangaDetail mangaDetail;

    public MangaDetailInfoFragment() {
        // Required empty public constructor
    }

    public static MangaDetailInfoFragment newInstance(String param1, String param2) {
        MangaDetailInfoFragment fragment = new MangaDetailInfoFragment();
        return fragment;
    }

    public void setMangaDetail(MangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_manga_detail_info, container, false);
        try {
            List<String> genres = new ArrayList<>();
            // Ids with no matching category are skipped; for example, ids 3 and 7 with only 3
            // known give one name.
            for (RealmLong realmLong : mangaDetail.getCategories()) {
                Category category = ModelUtil.getCategoryModel().findOne(realmLong.getValue().toString());
                if (category != null) {
                    genres.add(category.getName());
                }
            }

            ((TextView) view.findViewById(R.id.manga_description)).setText(mangaDetail.getDescription());
            ((TextView) view.findViewById(R.id.manga_genres)).setText(genres.size() > 0 ? TextUtils.join(", ", genres) : getString(R.string.manga_no_genres));
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
