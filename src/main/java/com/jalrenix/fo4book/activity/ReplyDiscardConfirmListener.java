/*
 * Positive button of the reply discard prompt: it clears the reply text, dismisses the reply
 * dialog held by ReplyDialogShowListener, then closes the prompt.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;

class ReplyDiscardConfirmListener implements DialogInterface.OnClickListener {

    final ReplyCancelListener cancelListener;

    ReplyDiscardConfirmListener(final ReplyCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        cancelListener.showListener.text.setText("");
        cancelListener.showListener.dialog.dismiss();
        dialog.cancel();

    }
}
