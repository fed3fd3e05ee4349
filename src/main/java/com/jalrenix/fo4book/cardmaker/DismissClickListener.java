/*
 * Click handler that closes the dialog stored in the given TeamColorShowListener. That listener
 * installs it on the dialog's positive button once the dialog is shown.
 */
package com.jalrenix.fo4book.cardmaker;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final TeamColorShowListener listener;

    DismissClickListener(TeamColorShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
    }
}
