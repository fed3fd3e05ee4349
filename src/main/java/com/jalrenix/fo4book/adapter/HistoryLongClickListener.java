/*
 * Opens a three-button dialog when a notification-history row is long-pressed. It keeps the
 * adapter, the row's seq, id and flag so the buttons can act on that row. The positive button
 * deletes the row through DeleteClickListener, the neutral one mutes pushes through
 * NoPushClickListener, and the negative one just closes the dialog.
 */
package com.jalrenix.fo4book.adapter;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.R;

class HistoryLongClickListener implements View.OnLongClickListener {
    final NotifiHistoryAdapter adapter;
    final int seq;
    final String id;
    final String flag;

    HistoryLongClickListener(NotifiHistoryAdapter adapter, int seq, String id, String flag) {
        this.adapter = adapter;
        this.seq = seq;
        this.id = id;
        this.flag = flag;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity, R.style.AppTheme_Dialog);
        // The colour is masked to its RGB bits, dropping alpha, so 0xFF3366CC becomes "#3366cc"
        // for the HTML font tag.
        String point1Hex = "#" + Integer.toHexString(ContextCompat.getColor(adapter.activity, R.color.point1) & 0x00ffffff);
        String dialogTitle = "<font color='" + point1Hex + "'>" + adapter.activity.getString(R.string.notifi00) + "</font>";
        builder.setTitle(Html.fromHtml(dialogTitle));
        builder.setMessage(adapter.activity.getString(R.string.notifi04));
        builder.setPositiveButton(adapter.activity.getString(R.string.notifi19), new DeleteClickListener(this));
        builder.setNegativeButton(adapter.activity.getString(R.string.comm03), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNeutralButton(adapter.activity.getString(R.string.notifi18), new NoPushClickListener(this));
        builder.create().show();

        // Returning true consumes the long press, so it is not also handled as a click.
        return true;
    }
}
