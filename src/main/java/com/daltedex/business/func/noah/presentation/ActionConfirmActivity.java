/*
 * Reads a toast id and a message from its Intent and shows an OK/Cancel dialog. OK reports the
 * click to PresentationSystem with true as the second argument, while the broadcast path in
 * PresentationClient passes false. Cancel does nothing, and every way of closing the dialog
 * finishes the activity.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.daltedex.presentation.service.PresentationSystem;

/** Asks before a promotion's action runs; the action runs on OK. */
public class ActionConfirmActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String toastId = getIntent().getStringExtra(PresentationSystem.EXTRA_TOAST_ID);
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> PresentationSystem.getInstance().click(toastId, true))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
