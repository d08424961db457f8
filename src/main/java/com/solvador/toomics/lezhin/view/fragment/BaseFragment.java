/*
 * Shared helper for fragments whose layout holds loading_layout and loading_message: it shows or
 * hides the loading panel and sets its text.
 */
package com.solvador.toomics.lezhin.view.fragment;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;

public class BaseFragment extends Fragment {
    public void showLoading(View view, String message, boolean isShow) {
        view.findViewById(R.id.loading_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.loading_message)).setText(message);
    }
}
