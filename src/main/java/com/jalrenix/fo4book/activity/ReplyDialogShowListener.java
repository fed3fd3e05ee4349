/*
 * Once the reply dialog is on screen, swaps in ReplySubmitListener and ReplyCancelListener for its
 * positive and negative buttons, so taps no longer dismiss it automatically. It holds the
 * activity, dialog, EditText and parent comment id that those listeners and ReplyCallback read.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class ReplyDialogShowListener implements DialogInterface.OnShowListener {

    final ForumViewActivity activity;
    final AlertDialog dialog;
    final EditText text;
    final String commentId;

    ReplyDialogShowListener(final ForumViewActivity activity, final AlertDialog dialog, final EditText text, final String commentId) {

        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
        this.commentId = commentId;

    }

    @Override
    public void onShow(DialogInterface dialog) {

        // The buttons exist only after show, which is why they are wired here.
        Button positiveBtn = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeBtn = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveBtn.setOnClickListener(new ReplySubmitListener(ReplyDialogShowListener.this));

        negativeBtn.setOnClickListener(new ReplyCancelListener(ReplyDialogShowListener.this, dialog));

    }
}
