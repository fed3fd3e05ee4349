/*
 * Cancels the given toast when run; SubmitWriteListener posts it 1200 ms after the wait message.
 */
package com.jalrenix.fo4book.cardmaker;

import android.widget.Toast;

class WriteToastRunnable implements Runnable {
    private final Toast toast;

    WriteToastRunnable(SubmitWriteListener submitListener, Toast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
