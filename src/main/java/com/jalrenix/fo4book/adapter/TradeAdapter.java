/*
 * Shows a user's player trades in a RecyclerView, one row per object in a JSON array. Each bind
 * splits the spid to get the season, picks a grade badge style, and loads the player image and
 * season icon. It looks up the player's name in the UserSearchInfoActivity's team-name object and
 * shows the price in BP. Tapping a row opens PlayerInfoActivity for that spid, and a failed bind
 * clears the row's texts and tap action.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.activity.UserSearchInfoActivity;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    JSONArray items;

    public static class TradeViewHolder extends RecyclerView.ViewHolder {
        ImageView emblem, seasonIcon;
        TextView gradeText, playerName, bpText, tradeDate;
        View rootView;

        public TradeViewHolder(View view) {
            super(view);
            rootView = view;
            emblem = view.findViewById(R.id.img);
            gradeText = view.findViewById(R.id.str);
            seasonIcon = view.findViewById(R.id.season);
            playerName = view.findViewById(R.id.playername);
            bpText = view.findViewById(R.id.bp);
            tradeDate = view.findViewById(R.id.tradeDate);
        }
    }

    public TradeAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usersearch_deal, parent, false);
        return new TradeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            TradeViewHolder tradeHolder = (TradeViewHolder) holder;

            String spid = item.getString("spid");
            int grade = item.getInt("grade");
            String price = item.getString("value");
            String date = item.getString("tradeDate").replaceAll("T", "\t");
            // The season is the spid's digits above the last six. For example, spid 101000251
            // gives season "101" and base "251", with leading zeros dropped.
            String seasonId = String.valueOf(Integer.parseInt(spid) / 1000000);
            String baseId = String.valueOf(Integer.parseInt(spid) % 1000000);

            JSONObject teamNames = ((UserSearchInfoActivity) activity).getTeamNames();
            // The grade 1 style is the default. Grades 2–4, 5–7 and 8–10 switch to the str2, str5
            // and str8 styles, and any grade outside 2–10, such as 0 or 11, keeps the default.
            int gradeDrawable = R.drawable.str1;
            int gradeTextColor = PlayerViewUtil.getColorCompat(activity, R.color.str1t);

            if (grade == 2 || grade == 3 || grade == 4) {
                gradeDrawable = R.drawable.str2;
                gradeTextColor = PlayerViewUtil.getColorCompat(activity, R.color.str2t);
            } else if (grade == 5 || grade == 6 || grade == 7) {
                gradeDrawable = R.drawable.str5;
                gradeTextColor = PlayerViewUtil.getColorCompat(activity, R.color.str5t);
            } else if (grade == 8 || grade == 9 || grade == 10) {
                gradeDrawable = R.drawable.str8;
                gradeTextColor = PlayerViewUtil.getColorCompat(activity, R.color.str8t);
            }

            // The grade number is formatted into a string resource. For example, grade 6 shows
            // with the str5 background and text colour.
            tradeHolder.gradeText.setText(activity.getString(R.string.team13, "" + grade));
            tradeHolder.gradeText.setBackgroundResource(gradeDrawable);
            tradeHolder.gradeText.setTextColor(gradeTextColor);

            PlayerViewUtil.loadPlayerImage(activity, tradeHolder.emblem, spid);
            // The season icon URL is a string resource formatted with the season id, so spid
            // 101000251 loads the icon for "101".
            Picasso.get().load(activity.getString(R.string.season_url, seasonId)).into(tradeHolder.seasonIcon);

            // The name is looked up by spid in the activity's team-name object. A missing spid
            // throws here, and the price, date and click listener are then cleared.
            tradeHolder.playerName.setText(teamNames.getString(spid));
            // The price string is parsed as a long, which allows values beyond int range.
            // PlayerViewUtil formats it before the " BP" suffix is added.
            tradeHolder.bpText.setText(PlayerViewUtil.formatNumber(Long.parseLong(price)) + " BP");
            tradeHolder.tradeDate.setText(date);

            // The lambda captures this bind's spid, so after recycling a tap opens the player
            // bound most recently.
            tradeHolder.rootView.setOnClickListener(v -> openPlayerInfo(spid, v));

        } catch (JSONException e) {
            // Binding stops at the first bad field. The text views and click listener are cleared
            // so a recycled row's content is not shown.
            TradeViewHolder failedHolder = (TradeViewHolder) holder;
            failedHolder.gradeText.setText("");
            failedHolder.playerName.setText("");
            failedHolder.bpText.setText("");
            failedHolder.tradeDate.setText("");
            failedHolder.rootView.setOnClickListener(null);
            e.printStackTrace();
        }
    }

    /**
     * Starts PlayerInfoActivity with the spid as an extra and passes zero for both animations, so
     * no transition is shown.
     */
    private void openPlayerInfo(String spid, View view) {
        Intent intent = new Intent(activity, PlayerInfoActivity.class);
        intent.putExtra("spid", spid);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
