/*
 * Handles the cancel button of the reply dialog. A field that is empty or holds only whitespace
 * closes the dialog at once. Typed text first raises a confirmation dialog: its positive button
 * hands off to ReplyClearListener, and its negative button closes only the confirmation.
 */
package com.jalrenix.fo4book.cardmaker;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.R;

import org.jsoup.helper.StringUtil;

class ReplyCancelListener implements View.OnClickListener {
    final ShowReplyDialogListener listener;
    private final DialogInterface dialogInterface;

    ReplyCancelListener(ShowReplyDialogListener listener, DialogInterface dialogInterface) {
        this.listener = listener;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onClick(View view) {
        // isBlank treats whitespace-only input as empty, so a field of spaces is dropped without
        // asking.
        if (!StringUtil.isBlank(listener.text.getText().toString())) {
            AlertDialog.Builder cbuilder = new AlertDialog.Builder(listener.fragment.getHostActivity(), R.style.AppTheme_Dialog);

            int color1 = ContextCompat.getColor(listener.fragment.getHostActivity(), R.color.point1);
            // Clearing the alpha byte leaves a bare RGB value for the font tag, so 0xFF123456
            // becomes 0x123456 and prints as "123456".
            color1 = color1 & 0x00ffffff;

            cbuilder.setTitle(Html.fromHtml("<font color='" + "#" + Integer.toHexString(color1) + "'>" + listener.fragment.getString(R.string.comm29) + "</font>"));
            cbuilder.setMessage(listener.fragment.getString(R.string.comm28));

            // ReplyClearListener reaches the text field and the reply dialog through this
            // listener's listener field.
            cbuilder.setPositiveButton(listener.fragment.getString(R.string.comm00), new ReplyClearListener(this));
            cbuilder.setNegativeButton(listener.fragment.getString(R.string.comm01),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });

            cbuilder.show();
        } else {
            // dialogInterface is the reply dialog itself, handed in by
            // ShowReplyDialogListener.onShow.
            dialogInterface.cancel();
        }
    }
}
