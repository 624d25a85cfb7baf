/*
 * Shows an indeterminate spinner dialog whose message is the "text" string argument; arguments
 * must be set before the dialog is created, since they are read unchecked.
 */
package com;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A progress dialog whose message is the "text" argument.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("text"));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
