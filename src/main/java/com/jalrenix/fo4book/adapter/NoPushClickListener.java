/*
 * Handles the dialog's neutral button: it closes the dialog, then asks the adapter to mute pushes
 * for the row's id and flag.
 */
package com.jalrenix.fo4book.adapter;

import android.content.DialogInterface;

class NoPushClickListener implements DialogInterface.OnClickListener {
    final HistoryLongClickListener listener;

    NoPushClickListener(HistoryLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        listener.adapter.setNoPush(listener.id, listener.flag);
    }
}
