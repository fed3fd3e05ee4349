/*
 * Handles the reply dialog's negative button. Any non-whitespace text opens a confirmation prompt,
 * whose positive button, ReplyDiscardConfirmListener, clears the text and closes the reply dialog;
 * blank text cancels the reply dialog straight away. Because showReplyDialog makes the dialog
 * non-cancelable, this button is the usual way out.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.R;

import org.jsoup.helper.StringUtil;

class ReplyCancelListener implements View.OnClickListener {

    final ReplyDialogShowListener showListener;
    final DialogInterface dialog;

    ReplyCancelListener(final ReplyDialogShowListener showListener,
                        final DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        if(!StringUtil.isBlank(showListener.text.getText().toString())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(showListener.activity, R.style.AppTheme_Dialog);

            int titleColor = ContextCompat.getColor(showListener.activity, R.color.point1);
            // Drops the alpha byte for an HTML font color, so 0xFFE91E63 gives "#e91e63".
            String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

            builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + showListener.activity.getString(R.string.comm29) + "</font>"));
            builder.setMessage(showListener.activity.getString(R.string.comm28));

            builder.setPositiveButton(showListener.activity.getString(R.string.comm00), new ReplyDiscardConfirmListener(ReplyCancelListener.this));

            builder.setNegativeButton(showListener.activity.getString(R.string.comm01), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Closes only the prompt, returning to the reply dialog with its text kept.
                    dialog.cancel();
                }
            });

            builder.show();

        }
        else {
            dialog.cancel();
        }

    }
}
