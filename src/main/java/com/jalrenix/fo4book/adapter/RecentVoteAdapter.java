/*
 * Shows a list of recent vote pairs, each row laying out two players side by side from one
 * JSONObject, followed by one footer row. getItemCount reports one more than the list size,
 * getItemViewType marks that extra last position as the footer, and onCreateViewHolder inflates
 * the matching layout. The holder looks up its child views only for item rows. onBindViewHolder
 * reads every field first, then fills images, names, strength badges and the shared position
 * label, and attaches click and long-click handlers that open the player detail or comparison
 * screens. The adapter keeps the caller's list itself rather than a copy, so the caller must
 * notify it after changing that list.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class RecentVoteAdapter extends RecyclerView.Adapter<RecentVoteAdapter.RecentVoteHolder> {

    /**
     * Supplies string and color resources and starts the detail and comparison screens.
     */
    Activity activity;
    /**
     * Each element must carry keys r0 through r10; a missing or wrongly typed key sends that row
     * into the reset path of onBindViewHolder.
     */
    List<JSONObject> items;
    /**
     * View-type codes shared with RecentVoteHolder, which checks TYPE_ITEM to decide whether to
     * look up child views.
     */
    private static int TYPE_ITEM = 1;
    private static int TYPE_FOOTER = 2;

    public RecentVoteAdapter(Activity ctx, List<JSONObject> objs) {
        activity = ctx;
        items = objs;
    }

    @Override
    public RecentVoteAdapter.RecentVoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Any type other than TYPE_FOOTER gets the item layout, and the holder records which kind
        // it received.
        int layoutId = (viewType == TYPE_FOOTER) ? R.layout.item_player_footer : R.layout.item_recentvote;
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new RecentVoteHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still shows one row; for example, 3 items
        // give a count of 4.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private boolean isFooterPosition(int position) {
        // The footer sits just past the data, at position 3 when there are 3 items, so its
        // position is never passed to items.get.
        return position == items.size();
    }

    @Override
    public void onBindViewHolder(RecentVoteAdapter.RecentVoteHolder holder, int position) {
        // Footer holders have no child views looked up, so binding them would hit null fields;
        // they carry no data and are skipped.
        if (!holder.isItem) return;

        JSONObject obj;
        String spid1;
        String spid2;
        int str1;
        int str2;
        int position1;
        String name1;
        String name2;
        String spidSeason1;
        String idSeason1;
        String spidSeason2;
        String idSeason2;

        // All keys are read before any view is touched, so a JSONException leaves the views as the
        // previous binding left them until the catch block resets them.
        try {
            obj = items.get(position);
            // r0 and r1 are the ids sent to the detail and compare screens, r7 and r8 fill the
            // player image URL, r9 and r10 fill the season image URL, and r4 is one position
            // shared by both players.
            spid1 = obj.getString("r0");
            spid2 = obj.getString("r1");
            str1 = obj.getInt("r2");
            str2 = obj.getInt("r3");
            position1 = obj.getInt("r4");
            name1 = obj.getString("r5");
            name2 = obj.getString("r6");
            spidSeason1 = obj.getString("r7");
            spidSeason2 = obj.getString("r8");
            idSeason1 = obj.getString("r9");
            idSeason2 = obj.getString("r10");

            // The placeholder shows while the image loads; loading into the same ImageView again
            // replaces any earlier Picasso request for it, which matters when rows are recycled.
            Picasso.get().load(activity.getString(R.string.player_url, spidSeason1)).placeholder(R.drawable.player).into(holder.playerImage1);
            Picasso.get().load(activity.getString(R.string.season_url, idSeason1)).into(holder.seasonImage1);

            // A blank name hides the label instead of leaving an empty line; a visible name
            // scrolls as a one-line marquee, which runs only while the view is selected.
            if (StringUtil.isBlank(name1.trim()) == true) {
                holder.playerName1.setVisibility(View.GONE);
            } else {
                holder.playerName1.setVisibility(View.VISIBLE);
                holder.playerName1.setText(name1);
                holder.playerName1.setSingleLine(true);
                holder.playerName1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.playerName1.setSelected(true);
            }

            // Strength picks a text color and background in bands: 2–4, 5–7 and 8–10 each have
            // their own pair, and every other value, such as 0, 1 or 11, keeps the str1 defaults.
            // For example, str1 = 6 gives the str5t color and the str5 background.
            int color_str1 = PlayerViewUtil.getColorCompat(activity,R.color.str1t);
            int color_bg = R.drawable.str1;

            if ( (str1 == 2) || (str1 == 3) || (str1 == 4) ) {
                color_str1 = PlayerViewUtil.getColorCompat(activity,R.color.str2t);
                color_bg = R.drawable.str2;
            } else if ( (str1 == 5) || (str1 == 6) || (str1 == 7) ) {
                color_str1 = PlayerViewUtil.getColorCompat(activity,R.color.str5t);
                color_bg = R.drawable.str5;
            } else if ( (str1 == 8) || (str1 == 9) || (str1 == 10) ) {
                color_str1 = PlayerViewUtil.getColorCompat(activity,R.color.str8t);
                color_bg = R.drawable.str8;
            }

            // The number is formatted through the team13 string resource, so its final wording
            // comes from resources.
            holder.strength1Text.setText(activity.getString(R.string.team13, str1 + ""));
            holder.strength1Text.setBackgroundResource(color_bg);
            holder.strength1Text.setTextColor(color_str1);

            // The second player repeats the first player's steps with its own fields.
            Picasso.get().load(activity.getString(R.string.player_url, spidSeason2)).placeholder(R.drawable.player).into(holder.playerImage2);
            Picasso.get().load(activity.getString(R.string.season_url, idSeason2)).into(holder.seasonImage2);

            if (StringUtil.isBlank(name2.trim()) == true) {
                holder.playerName2.setVisibility(View.GONE);
            } else {
                holder.playerName2.setVisibility(View.VISIBLE);
                holder.playerName2.setText(name2);
                holder.playerName2.setSingleLine(true);
                holder.playerName2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.playerName2.setSelected(true);
            }

            int color_str2 = PlayerViewUtil.getColorCompat(activity,R.color.str1t);
            int color_bg2 = R.drawable.str1;

            // Same bands as the first player, so a change to one band table has to be mirrored in
            // the other.
            if ( (str2 == 2 ) || ( str2 == 3) || ( str2 == 4) ) {
                color_str2 = PlayerViewUtil.getColorCompat(activity,R.color.str2t);
                color_bg2 = R.drawable.str2;
            } else if ( (str2 == 5 ) || ( str2 == 6) || ( str2 == 7) ) {
                color_str2 = PlayerViewUtil.getColorCompat(activity,R.color.str5t);
                color_bg2 = R.drawable.str5;
            } else if ( (str2 == 8 ) || ( str2 == 9) || ( str2 == 10) ) {
                color_str2 = PlayerViewUtil.getColorCompat(activity,R.color.str8t);
                color_bg2 = R.drawable.str8;
            }

            holder.strength2Text.setText(activity.getString(R.string.team13, str2 + ""));
            holder.strength2Text.setBackgroundResource(color_bg2);
            holder.strength2Text.setTextColor(color_str2);
            // The one shared position value drives both the label text and its color.
            holder.positionText.setText(PlayerViewUtil.getPositionName(position1));
            holder.positionText.setTextColor(PlayerViewUtil.getPositionColor(position1));

            // Listeners are set again on every bind, so a recycled view opens the row it now
            // shows; the captured locals hold this row's values.
            holder.playerImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cmt extra V is passed as is to PlayerInfoActivity;
                    // overridePendingTransition(0,0) turns off the screen-change animation.
                    Intent intent = new Intent(activity, PlayerInfoActivity.class);
                    intent.putExtra("spid", spid1);
                    intent.putExtra("cmt", "V");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0,0);
                }
            });

            holder.playerImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PlayerInfoActivity.class);
                    intent.putExtra("spid", spid2);
                    intent.putExtra("cmt", "V");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0,0);
                }
            });

            // A long press on either image opens the same comparison with both players, both
            // strengths and the shared position; returning true consumes the press so the click
            // handler does not also fire.
            holder.playerImage1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(activity, CompareActivity.class);
                    intent.putExtra("spid1", spid1);
                    intent.putExtra("spid2", spid2);
                    intent.putExtra("str1", str1);
                    intent.putExtra("str2", str2);
                    intent.putExtra("position", position1);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0,0);
                    return true;
                }
            });

            holder.playerImage2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(activity, CompareActivity.class);
                    intent.putExtra("spid1", spid1);
                    intent.putExtra("spid2", spid2);
                    intent.putExtra("str1", str1);
                    intent.putExtra("str2", str2);
                    intent.putExtra("position", position1);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0,0);
                    return true;
                }
            });
        } catch (JSONException e) {
            // Resets every view a successful bind would touch, so a recycled holder never shows
            // another row's images, text or handlers. Pending Picasso loads are cancelled first so
            // they cannot land after the reset.
            Log.e("RecentVoteAdapter", "Failed to bind row " + position, e);
            Picasso.get().cancelRequest(holder.playerImage1);
            Picasso.get().cancelRequest(holder.seasonImage1);
            Picasso.get().cancelRequest(holder.playerImage2);
            Picasso.get().cancelRequest(holder.seasonImage2);
            holder.playerImage1.setImageResource(R.drawable.player);
            holder.seasonImage1.setImageDrawable(null);
            holder.playerImage2.setImageResource(R.drawable.player);
            holder.seasonImage2.setImageDrawable(null);
            holder.playerName1.setText("");
            holder.playerName2.setText("");
            holder.strength1Text.setText("");
            holder.strength2Text.setText("");
            holder.positionText.setText("");
            holder.playerImage1.setOnClickListener(null);
            holder.playerImage2.setOnClickListener(null);
            holder.playerImage1.setOnLongClickListener(null);
            holder.playerImage2.setOnLongClickListener(null);
        }
    }

    /**
     * Holds one row's views; for a footer it sets isItem to false and leaves every view field
     * null, which onBindViewHolder relies on by returning early.
     */
    public static class RecentVoteHolder extends RecyclerView.ViewHolder {

        View itemView;
        boolean isItem;

        ImageView playerImage1;
        ImageView seasonImage1;
        TextView playerName1;
        TextView strength1Text;
        ImageView playerImage2;
        ImageView seasonImage2;
        TextView playerName2;
        TextView strength2Text;
        TextView positionText;

        public RecentVoteHolder(View v, int viewType) {
            super(v);
            // Only TYPE_ITEM rows use the item layout, so the lookups are skipped for any other
            // type.
            if (viewType == TYPE_ITEM) {
                isItem = true;
            } else {
                isItem = false;
                return;
            }

            itemView = v;
            playerImage1 = v.findViewById(R.id.player_img1);
            seasonImage1 = v.findViewById(R.id.season1);
            playerName1 = v.findViewById(R.id.player_name1);
            strength1Text = v.findViewById(R.id.str1);
            playerImage2 = v.findViewById(R.id.player_img2);
            seasonImage2 = v.findViewById(R.id.season2);
            playerName2 = v.findViewById(R.id.player_name2);
            strength2Text = v.findViewById(R.id.str2);
            positionText = v.findViewById(R.id.position);
        }
    }
}
