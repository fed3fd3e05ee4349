/*
 * Wires the edit dialog's buttons once it is shown, since AlertDialog buttons exist only after
 * show. It holds the fragment, dialog, text field and comment id, which PositiveClickListener and
 * CancelClickListener read back through their listener field.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class ShowCommentDialogListener implements DialogInterface.OnShowListener {

    final PlayerCommentFragment fragment;
    final AlertDialog dialog;
    final EditText text;
    final String commentId;

    ShowCommentDialogListener(PlayerCommentFragment fragment, AlertDialog dialog, EditText text, String commentId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.text = text;
        this.commentId = commentId;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        // Setting click listeners on the buttons themselves stops the default auto-dismiss,
        // leaving closing to these listeners.
        Button button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button1.setOnClickListener(new PositiveClickListener(this));
        button2.setOnClickListener(new CancelClickListener(this, dialog1));
    }
}
