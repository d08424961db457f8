/*
 * Base screen for the app's activities. It shows and hides a shared loading overlay, hides the
 * keyboard on touches outside text fields, and tracks whether a video ad is showing. It also
 * passes activity results to the shared billing helper before the normal handling.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.iab.IabHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * The billing helper, made and set up when the app starts.
     */
    public static IabHelper mHelper;

    /**
     * Set while a video ad shows over this screen.
     */
    private boolean isShowAds;

    /**
     * Shows or hides the screen's loading_layout with the message in its loading_message.
     */
    public void showLoading(String message, boolean isShow) {
        // The subclass's layout must contain loading_layout and loading_message; the message text
        // is set even when hiding.
        findViewById(R.id.loading_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.loading_message)).setText(message);
    }

    /**
     * Hides the keyboard when the user touches any view of the tree other than a text field.
     */
    protected void detectKeyboar(View view) {
        if (!(view instanceof EditText)) {
            // A view holds only one touch listener, so this replaces any set earlier; listeners
            // set after this call replace this one instead.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch to the view's own handling, so clicks and
                    // scrolls still work.
                    return false;
                }
            });
        }
        // Walks every descendant, so one call on the content root covers the whole screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                detectKeyboar(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void setShowAds(boolean isShowAds) {
        this.isShowAds = isShowAds;
    }

    public boolean isShowAds() {
        return isShowAds;
    }

    /**
     * The store's buy screen answers here; other results go on as usual.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the helper takes the result, super is skipped; with no helper yet, every result
        // goes to super.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
