/*
 * Wires the reply dialog's buttons once it is shown, since AlertDialog buttons exist only after
 * show. It holds the fragment, dialog, text field, the comment id being replied to and the index
 * that ReplyCallback passes to loadComments as its update flag.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class ShowReplyDialogListener implements DialogInterface.OnShowListener {
    final PlayerCommentFragment fragment;
    final AlertDialog dialog;
    final EditText text;
    final String commentId;
    final int index;

    ShowReplyDialogListener(PlayerCommentFragment fragment, AlertDialog dialog, EditText text, String commentId, int index) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.text = text;
        this.commentId = commentId;
        this.index = index;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        // Setting click listeners on the buttons themselves stops the default auto-dismiss,
        // leaving closing to these listeners.
        Button button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button1.setOnClickListener(new SubmitReplyListener(this));
        button2.setOnClickListener(new ReplyCancelListener(this, dialog1));
    }
}
