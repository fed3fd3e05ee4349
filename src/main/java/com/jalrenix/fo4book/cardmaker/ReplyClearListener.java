/*
 * Confirms discarding a reply: it empties the shared text field, dismisses the reply dialog that
 * field belongs to, then closes this confirmation dialog.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;

class ReplyClearListener implements DialogInterface.OnClickListener {

    private final ReplyCancelListener cancelListener;

    ReplyClearListener(ReplyCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        cancelListener.listener.text.setText("");
        cancelListener.listener.dialog.dismiss();
        dialog.cancel();
    }
}
