/*
 * Binds match chat rows, each a JSONObject keyed r0 to r10, into item_livechat views and opens a
 * chat room on tap. onBindViewHolder fills the league, date-time, team names and logos, then hands
 * the item and its joined date-time to open through a click listener. open chooses the destination
 * from the class of the hosting activity. Both destinations receive the fixture id.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.LiveChatHisListActivity;
import com.jalrenix.fo4book.activity.LiveChatHisRoomActivity;
import com.jalrenix.fo4book.activity.LiveChatRoomActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the open or past match chats (keys as LiveChatApi gives them). A tap opens the live
 * room, or on the past list the history room.
 */
public class LiveChatListAdapter extends RecyclerView.Adapter<LiveChatListAdapter.ChatHolder> {
    private final Activity activity;
    private final ArrayList<JSONObject> items;

    public LiveChatListAdapter(Activity activity, ArrayList<JSONObject> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livechat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        // getString throws for a missing key, which skips the rest of the bind, including the
        // click listener, so a recycled row then keeps what it showed before.
        try {
            JSONObject item = items.get(position);
            // Joins date and time with one space, for example r1 "A" and r2 "B" give "A B". The
            // row shows this text and the history room receives it.
            String dt = item.getString("r1") + " " + item.getString("r2");
            holder.league.setText(item.getString("r3"));
            holder.dt.setText(dt);
            holder.homeName.setText(item.getString("r5"));
            holder.awayName.setText(item.getString("r7"));
            // Picasso shows the grey shield in the logo view until the image at the r6 or r8 URL
            // loads.
            Picasso.get().load(item.getString("r6")).placeholder(R.drawable.ic_shield_gray).into(holder.homeLogo);
            Picasso.get().load(item.getString("r8")).placeholder(R.drawable.ic_shield_gray).into(holder.awayLogo);
            // The listener is set on every bind, so a reused holder opens the item it was last
            // bound to, with the dt string built above.
            holder.itemView.setOnClickListener(v -> open(item, dt));
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    private void open(JSONObject item, String dt) {
        try {
            Intent intent;
            // The target depends only on the hosting activity: the past-chat list opens the
            // history room with the match details, and any other host opens the live room with a
            // "home vs away" title.
            if (activity instanceof LiveChatHisListActivity) {
                intent = new Intent(activity, LiveChatHisRoomActivity.class);
                intent.putExtra("dt", dt);
                intent.putExtra("homename", item.getString("r5"));
                intent.putExtra("awayname", item.getString("r7"));
                intent.putExtra("homelogo", item.getString("r6"));
                intent.putExtra("awaylogo", item.getString("r8"));
                // optString gives an empty string when r9 or r10 is missing, where the getString
                // calls above would throw and cancel the tap.
                intent.putExtra("city", item.optString("r9"));
                intent.putExtra("statium", item.optString("r10"));
            } else {
                intent = new Intent(activity, LiveChatRoomActivity.class);
                intent.putExtra("title", item.getString("r5") + " vs " + item.getString("r7"));
            }
            // Both rooms get the fixture id r0, added after either branch so neither can miss it.
            intent.putExtra("fixture", item.getString("r0"));
            activity.startActivity(intent);
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView league;
        final TextView dt;
        final ImageView homeLogo;
        final TextView homeName;
        final ImageView awayLogo;
        final TextView awayName;

        ChatHolder(View itemView) {
            super(itemView);
            league = itemView.findViewById(R.id.league_name);
            dt = itemView.findViewById(R.id.dt);
            homeLogo = itemView.findViewById(R.id.home_logo);
            homeName = itemView.findViewById(R.id.home_name);
            awayLogo = itemView.findViewById(R.id.away_logo);
            awayName = itemView.findViewById(R.id.away_name);
        }
    }
}
