/*
 * Lists stored notification history as RecyclerView rows built from JSON objects. Each bind shows
 * the flag tag, the relative send time and the message, in white while unread and in the stat6
 * colour once read. A tap marks the row read in memory and in NOTIFI_HISTORY, then opens the forum
 * post unless the flag is ALL. A long press opens the HistoryLongClickListener dialog, whose
 * buttons delete the row or call back into setNoPush.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.ForumViewActivity;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifiHistoryAdapter extends RecyclerView.Adapter<NotifiHistoryAdapter.HistoryViewHolder> {
    Activity activity;
    List<JSONObject> items;

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView flagText, dateText, messageText;
        View rootView;

        public HistoryViewHolder(View view) {
            super(view);
            rootView = view;
            flagText = view.findViewById(R.id.flag);
            dateText = view.findViewById(R.id.senddt);
            messageText = view.findViewById(R.id.message);
        }
    }

    public NotifiHistoryAdapter(Activity activity, List<JSONObject> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifihis, parent, false);
        HistoryViewHolder viewHolder = new HistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        try {
            JSONObject row = items.get(position);

            int seq = row.getInt("seq");
            String flag = row.getString("flag");
            // id and message are optional and default to empty. seq, flag, senddt and readyn are
            // required, and a missing one aborts the bind with only a log entry.
            String id = row.has("id") ? row.getString("id") : "";
            String message = row.has("message") ? row.getString("message") : "";
            String senddt = row.getString("senddt");
            String readyn = row.getString("readyn");

            String flagString = PlayerViewUtil.getGradeTag(flag);
            holder.flagText.setText(flagString);
            holder.dateText.setText(PlayerViewUtil.formatRelativeTime(senddt, App.getAppContext()));
            holder.messageText.setText(message);

            // Only the exact value "N" counts as unread; "Y" and any other readyn value get the
            // read colour.
            if ("N".equals(readyn)) {
                holder.flagText.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                holder.dateText.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                holder.messageText.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
            } else {
                holder.flagText.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.stat6));
                holder.dateText.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.stat6));
                holder.messageText.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.stat6));
            }

            String finalId = id;
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // position is the one captured at bind time. The in-memory row is updated
                        // first, so the repaint shows the read colour without reloading from the
                        // database.
                        items.get(position).put("readyn", "Y");
                        DatabaseHelper dbHelper = new DatabaseHelper();
                        SQLiteDatabase db = dbHelper.openWithAttachments();
                        // seq is passed as a bound argument rather than written into the SQL text.
                        db.execSQL("UPDATE NOTIFI_HISTORY SET readyn = 'Y' WHERE seq = ?", new Object[]{seq});
                        dbHelper.close();
                        // Rebinds every visible row, not just the tapped one.
                        notifyDataSetChanged();

                        // Rows flagged ALL are only marked read. The others open ForumViewActivity
                        // with their id as fid and with no transition animation.
                        if (!"ALL".equals(flag)) {
                            Intent intent = new Intent(activity, ForumViewActivity.class);
                            intent.putExtra("fid", finalId);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }

                    } catch (JSONException e) {
                        Log.e("error", Log.getStackTraceString(e));
                    }
                }
            });

            holder.rootView.setOnLongClickListener(new HistoryLongClickListener(this, seq, id, flag));

        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * Records a push mute for the given id and flag in NOTIFI_NOPUSH using INSERT OR REPLACE. For
     * flag ALL nothing is written, yet the same confirmation toast still shows. This toast is not
     * cancelled early, unlike the delete toast.
     */
    final void setNoPush(String fid, String flag) {
        if (!"ALL".equals(flag)) {
            DatabaseHelper dbHelper = new DatabaseHelper();
            SQLiteDatabase db = dbHelper.openWithAttachments();
            db.execSQL("INSERT OR REPLACE INTO NOTIFI_NOPUSH (ID, FLAG) VALUES (?, ?);", new Object[]{fid, flag});
            dbHelper.close();
        }

        final Toast toast = Toast.makeText(activity, activity.getString(R.string.notifi17), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public int getItemCount() {
        // The count follows the list held by reference, so changes made to it elsewhere appear
        // after a notify call.
        return items.size();
    }
}
