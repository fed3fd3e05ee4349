/*
 * Confirms discarding a new comment: it empties the shared text field, dismisses the write dialog
 * that field belongs to, then closes this confirmation dialog.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;

class WriteClearListener implements DialogInterface.OnClickListener {

    private final WriteCancelListener cancelListener;

    WriteClearListener(WriteCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        cancelListener.listener.text.setText("");
        cancelListener.listener.dialog.dismiss();
        dialog.cancel();
    }
}
