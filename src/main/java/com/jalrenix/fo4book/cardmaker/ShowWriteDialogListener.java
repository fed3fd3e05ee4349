/*
 * Wires the new-comment dialog's buttons once it is shown, since AlertDialog buttons exist only
 * after show. SubmitWriteListener and WriteCancelListener read the fragment, dialog and text field
 * back from here.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class ShowWriteDialogListener implements DialogInterface.OnShowListener {
    final PlayerCommentFragment fragment;
    final AlertDialog dialog;
    final EditText text;

    ShowWriteDialogListener(PlayerCommentFragment fragment, AlertDialog dialog, EditText text) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        // Setting click listeners on the buttons themselves stops the default auto-dismiss,
        // leaving closing to these listeners.
        Button button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button1.setOnClickListener(new SubmitWriteListener(this));
        button2.setOnClickListener(new WriteCancelListener(this, dialog1));

    }
}
