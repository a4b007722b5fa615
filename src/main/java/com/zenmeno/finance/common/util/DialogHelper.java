/*
 * Shows and dismisses a progress dialog that the caller creates and owns.
 */
package com.zenmeno.finance.common.util;

import android.app.ProgressDialog;

/**
 * Shows and hides the blocking progress dialog of a request.
 */
public class DialogHelper {

    /** Shows the dialog with the message; it cannot be cancelled. */
    public void showProgress(ProgressDialog dialog, String message) {
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProgress(ProgressDialog dialog) {
        // Dismissing only while it shows makes repeated calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
