/*
 * Shows a list of JSON player objects followed by one footer row, so the row count is always
 * players.size() + 1; with three players, positions 0 to 2 are players and position 3 is the
 * footer. The viewId given at construction picks how each player's "r1" value is shown. It is
 * shown as a scrolling name when viewId equals R.id.popularPlayerView, in the score box when it
 * equals R.id.recentRecommView, and not at all otherwise. Tapping a player's image opens
 * PlayerInfoActivity with that player's "r0" value as spid.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.PlayerViewHolder> {

    private static int TYPE_ITEM = 1;
    private static int TYPE_FOOTER = 2;

    Activity activity;
    List<JSONObject> players;

    int viewId = 0;

    public PlayerListAdapter(Activity activity, List<JSONObject> players, int viewId) {

        this.activity = activity;
        this.players = players;
        this.viewId = viewId;

    }

    /**
     * Only the index one past the last player is the footer, so an empty list yields a single
     * footer row at position 0.
     */
    private boolean isFooterPosition(int position) {
        return position == players.size();
    }

    @Override
    public int getItemCount() {
        return players.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    /**
     * Footer holders have no child views, so isItem stops binding before any field is touched.
     */
    @Override
    public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {

        if(!holder.isItem) {
            return;
        }

        try {

            JSONObject player = players.get(position);

            String spid = player.getString("r0");
            String seasonCode = player.getString("r2");
            String spCode = player.getString("r3");

            Picasso.get()
                    .load(activity.getString(R.string.player_url, spCode))
                    .placeholder(R.drawable.player)
                    .into(holder.playerImage);

            Picasso.get()
                    .load(activity.getString(R.string.season_url,seasonCode))
                    .into(holder.seasonImage);

            if (R.id.popularPlayerView == viewId) {
                holder.nameView.setText(player.getString("r1"));
                holder.nameView.setVisibility(View.VISIBLE);

                // The marquee scrolls only while the view is selected. Single-line mode with
                // MARQUEE ellipsizing scrolls long names instead of cutting them off.
                holder.nameView.setSingleLine(true);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.nameView.setSelected(true);

            } else if (R.id.recentRecommView == viewId) {
                holder.scoreView.setText(player.getString("r1"));
                holder.scoreLayout.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // When a key is missing, pending Picasso loads are cancelled and the views are reset,
            // so a recycled holder does not keep showing the previous player's images or text.
            Log.e("PlayerListAdapter", "Failed to read player", e);
            Picasso.get().cancelRequest(holder.playerImage);
            Picasso.get().cancelRequest(holder.seasonImage);
            holder.playerImage.setImageResource(R.drawable.player);
            holder.seasonImage.setImageDrawable(null);
            holder.nameView.setText("");
            holder.scoreView.setText("");
        }


        // The listener is set even when reading failed; openPlayerInfo then reads "r0" again for
        // this position.
        holder.playerImage.setOnClickListener(view -> {
            openPlayerInfo(position, view);
        });

    }

    @NonNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both row types inflate from the activity's context. The viewType is passed on so the
        // holder knows whether to look up item views.
        int layout = R.layout.item_player;
        if (viewType == TYPE_FOOTER) {
            layout = R.layout.item_player_footer;
        }

        View view = LayoutInflater.from(activity)
                .inflate(layout, parent, false);

        return new PlayerViewHolder(view, viewType);
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {

        CircleImageView playerImage;
        ImageView seasonImage;

        TextView nameView, scoreView;
        LinearLayout scoreLayout;

        /**
         * Set only for TYPE_ITEM holders; footer holders leave every view field null.
         */
        boolean isItem = false;

        public PlayerViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            if(viewType == TYPE_ITEM) {
                this.isItem = true;

                playerImage = (CircleImageView) itemView.findViewById(R.id.player_img);
                seasonImage = (ImageView) itemView.findViewById(R.id.season);
                nameView = (TextView) itemView.findViewById(R.id.player_name);
                scoreLayout = (LinearLayout) itemView.findViewById(R.id.score_layout);
                scoreView = (TextView) itemView.findViewById(R.id.score);
            } else {
                this.isItem = false;
            }
        }
    }

    /**
     * If "r0" is missing, the error is logged and the activity still starts with a null spid
     * extra. The zero transition values turn off the switch animation.
     */
    private void openPlayerInfo(int position, View view) {

        JSONObject player = players.get(position);
        String spid = null;

        try {
            spid = player.getString("r0");
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }

        Intent intent = new Intent(activity, PlayerInfoActivity.class);
        intent.putExtra("spid", spid);

        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }
}
