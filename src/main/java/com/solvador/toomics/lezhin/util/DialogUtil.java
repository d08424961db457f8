/*
 * Shows SweetAlert dialogs from the given strings or from string resources. showInternetError and
 * showOutOfMemoriesError are fixed-text shortcuts built on the same dialog.
 */
package com.solvador.toomics.lezhin.util;

import android.content.Context;

import com.solvador.toomics.lezhin.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class DialogUtil {

    /**
     * The listener runs when the confirm button is pressed. The context must be able to show a
     * dialog, such as an activity.
     */
    public static void showErrorMessage(Context context, String title, String message, SweetAlertDialog.OnSweetClickListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmClickListener(listener)
                .show();
    }

    public static void showInternetError(Context context, SweetAlertDialog.OnSweetClickListener listener) {
        showErrorMessage(context, context.getString(R.string.internet_error_title), context.getString(R.string.internet_error_message), listener);
    }

    /**
     * Shows a warning rather than an error, and sets no confirm listener.
     */
    public static void showOutOfMemoriesError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.error_title))
                .setContentText(context.getString(R.string.error_out_of_memory))
                .show();
    }
}
