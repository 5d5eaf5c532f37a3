package com.prisanix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.prisanix.util.Helper;

/**
 * Builds the app's alert dialogs.
 */
public class AlertDlgBuilder {

    public interface AlertDialogCallback {
        void onPositiveButtonClick();
    }

    public void ShowAlert(Context context, String message) {
        Helper.showCustomAlertDialog(context, message);
    }

    /**
     * Tells the user that the session is no longer valid; OK hands on to the callback, which signs
     * the user in again.
     */
    public void showUnauthorizedSyncAlert(Context context, final AlertDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("prisaNix Alert");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(R.string.unauthorized_message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onPositiveButtonClick();
            }
        });
        builder.show();
    }
}
