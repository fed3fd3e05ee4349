/*
 * Cancels the given toast when run; ReplySubmitListener posts it with a 1200 ms delay to cut the
 * wait message short.
 */
package com.jalrenix.fo4book.activity;

import android.widget.Toast;

class ToastCancelRunnable implements Runnable {

    final Toast toast;

    ToastCancelRunnable(final ReplySubmitListener listener, final Toast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
