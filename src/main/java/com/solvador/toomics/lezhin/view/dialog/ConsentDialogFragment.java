/*
 * Builds a consent dialog from the dialog_consent layout whose two buttons report the user's
 * choice between personalized and non-personalized ads to a ConsentDialogListener. The caller sets
 * the listener with setConsentDialogListener. onCreateDialog wires each button to one listener
 * method, and show adds the fragment through its own transaction.
 */
package com.solvador.toomics.lezhin.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solvador.toomics.lezhin.R;

public class ConsentDialogFragment extends DialogFragment {
    /**
     * Optional receiver of the choice; when it is null, button clicks do nothing. It is read at
     * click time, so a listener set after the dialog is built still takes effect.
     */
    ConsentDialogListener consentDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        try {
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_consent, null);
            builder.setView(view);

            view.findViewById(R.id.btnPersonalizeAds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(consentDialogListener != null)
                        consentDialogListener.onSelectPersonalizedAds();
                }
            });

            view.findViewById(R.id.btnNonPersonalizeAds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(consentDialogListener != null)
                        consentDialogListener.onSelectNonPersonalizedAds();
                }
            });
        }catch (NullPointerException ex) {

        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Adds the fragment in a transaction committed with commitAllowingStateLoss, so showing it
     * after the host has saved its state does not throw. The add may be lost if that saved state
     * is later restored.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public ConsentDialogListener getConsentDialogListener() {
        return consentDialogListener;
    }

    public void setConsentDialogListener(ConsentDialogListener consentDialogListener) {
        this.consentDialogListener = consentDialogListener;
    }

    public interface ConsentDialogListener {
        void onSelectPersonalizedAds();
        void onSelectNonPersonalizedAds();
    }
}
