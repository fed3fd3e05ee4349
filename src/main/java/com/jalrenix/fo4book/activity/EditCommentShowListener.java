/*
 * Wires the edit dialog's buttons once the dialog is shown, replacing AlertDialog's built-in
 * handling so a tap no longer closes the dialog by itself. The dialog, its EditText and the target
 * comment id are held here for the submit and cancel listeners, and for EditCommentCallback
 * through them.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class EditCommentShowListener implements DialogInterface.OnShowListener {

    final ForumViewActivity activity;
    final AlertDialog dialog;
    final EditText text;
    final String commentId;

    EditCommentShowListener(final ForumViewActivity activity, final AlertDialog dialog, final EditText text, final String commentId) {

        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
        this.commentId = commentId;

    }

    @Override
    public void onShow(DialogInterface dialog) {

        // AlertDialog creates its buttons only when shown, which is why this wiring runs in onShow
        // rather than in showEditCommentDialog.
        Button positiveBtn = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeBtn = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveBtn.setOnClickListener(new EditCommentSubmitListener(EditCommentShowListener.this));

        negativeBtn.setOnClickListener(new EditCommentCancelListener(EditCommentShowListener.this, dialog));

    }
}
