/*
 * Cancels the given toast when run; SubmitReplyListener posts it 1200 ms after the wait message.
 */
package com.jalrenix.fo4book.cardmaker;

import android.widget.Toast;

class ToastCancelRunnable implements Runnable {
    private final Toast toast;

    ToastCancelRunnable(SubmitReplyListener submitListener, Toast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
