/*
 * Once its dialog is shown, replaces the positive button's click handler with a
 * DismissClickListener that only closes the dialog.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

class TeamColorShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;

    TeamColorShowListener(PlayerInfoFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton returns the button only after the dialog has been shown, which is why this
        // wiring waits for onShow.
        Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new DismissClickListener(this));
    }
}
