/*
 * Supplies the two pages of a manga detail screen, an info page and a chapter list page, both fed
 * the same MangaDetail given at construction.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.view.fragment.MangaDetailChaptersFragment;
import com.solvador.toomics.lezhin.view.fragment.MangaDetailInfoFragment;

public class MangaDetailPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the last fragment created by getItem, which is not necessarily the one on screen.
     */
    private Fragment fragment;
    private MangaDetail mangaDetail;

    public MangaDetailPagerAdapter(FragmentManager fm, MangaDetail mangaDetail) {
        super(fm);

        this.mangaDetail = mangaDetail;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 builds the info fragment and any other position builds the chapter list; with
        // a count of 2, that other position is 1.
        switch (position) {
            case 0 : {
                fragment = new MangaDetailInfoFragment();
                ((MangaDetailInfoFragment) fragment).setMangaDetail(this.mangaDetail);

                break;
            }
            default : {
                fragment = new MangaDetailChaptersFragment();
                ((MangaDetailChaptersFragment) fragment).setData(this.mangaDetail);

                break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Returns the fragment most recently built by getItem, or null before the first call.
     */
    public Fragment getCurrentFragment() {
        return fragment;
    }
}
