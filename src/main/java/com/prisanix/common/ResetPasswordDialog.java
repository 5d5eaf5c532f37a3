/*
 * Shows an AlertDialog with an e-mail field. Reset passes the trimmed text to the host's
 * dismissPasswordDialog; Cancel just closes. onAttach requires the host activity to implement
 * Callbacks.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for the e-mail address of the account whose password is to be reset and hands it to the
 * host, which sends the reset request.
 */
public class ResetPasswordDialog extends DialogFragment {

    public interface Callbacks {
        void dismissPasswordDialog(String email);
    }

    private Callbacks mCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement ResetPasswordDialog.Callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // attaches it.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.reset_password, null);
        EditText email = view.findViewById(R.id.email_to);
        // Both buttons close the dialog. The e-mail is not checked here, so an empty string can
        // reach the host.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Reset Password")
                .setView(view)
                .setPositiveButton("Reset Password", (dialog, which) -> mCallbacks.dismissPasswordDialog(email.getText().toString().trim()))
                .setNegativeButton("Cancel", null)
                .create();
    }
}
