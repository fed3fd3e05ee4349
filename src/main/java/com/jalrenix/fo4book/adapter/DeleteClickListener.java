/*
 * Deletes one notification-history row when the delete button of the row's dialog is pressed, then
 * confirms and refreshes. It reads the row's seq and the adapter's activity through the
 * HistoryLongClickListener that built the dialog. It runs the delete, shows a centered toast, and
 * asks NotifiHistoryActivity to reload the list.
 */
package com.jalrenix.fo4book.adapter;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.NotifiHistoryActivity;
import com.jalrenix.fo4book.helper.DatabaseHelper;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final HistoryLongClickListener listener;

    DeleteClickListener(HistoryLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper dbHelper = new DatabaseHelper();
        SQLiteDatabase db = dbHelper.openWithAttachments();
        db.execSQL("DELETE FROM NOTIFI_HISTORY WHERE seq = ?", new Object[]{listener.seq});
        dbHelper.close();

        final Toast toast = Toast.makeText(listener.adapter.activity, listener.adapter.activity.getString(R.string.notifi05), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // The Handler is bound to the thread running onClick, which is the UI thread for dialog
        // clicks. Cancelling after 1200 ms cuts the toast shorter than LENGTH_SHORT.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1200);

        ((NotifiHistoryActivity) listener.adapter.activity).loadHistory();
    }
}
