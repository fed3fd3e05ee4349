/*
 * Positive button of the discard prompt opened by EditCommentCancelListener. It clears the edit
 * text, dismisses the edit dialog held by the show listener, then closes the prompt itself.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;

class EditDiscardConfirmListener implements DialogInterface.OnClickListener {

    final EditCommentCancelListener cancelListener;

    EditDiscardConfirmListener(final EditCommentCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        cancelListener.showListener.text.setText("");
        cancelListener.showListener.dialog.dismiss();
        dialog.cancel();

    }
}
