/*
 * Shows a JSON array of matches in a RecyclerView, choosing one of two row layouts for each match
 * from its matchType: below 200 a score row against an opponent, otherwise a row for the user's
 * first listed player. getItemViewType decides the layout in onCreateViewHolder and the matching
 * cast in onBindViewHolder, so both always agree. Binding casts the activity to
 * UserSearchInfoActivity to read the searched accessId, the match type descriptions and the player
 * names. A tap on a score row opens the match comparison screen; a tap on a player row opens that
 * player's info. A JSONException is printed and ends the bind, leaving later fields as they were.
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
import com.jalrenix.fo4book.activity.UserSearchMatchCompareActivity;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    JSONArray matches;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_MATCH = 1;
    private static int TYPE_PLAYER = 2;

    /**
     * The adapter keeps a reference to the array, and getItemCount reads its length on each call.
     */
    public UserSearchMatchAdapter(Activity activity, JSONArray matches) {
        this.activity = activity;
        this.matches = matches;
    }

    @Override
    public int getItemCount() {
        return matches.length();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // match types below 200 are played against another user
            int matchType = matches.getJSONObject(position).getInt("matchType");
            if (matchType < 200) {
                return TYPE_MATCH;
            } else {
                return TYPE_PLAYER;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A row whose matchType cannot be read falls back to the player layout.
        return TYPE_PLAYER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject match = null;
        // The view type is computed again here so the cast below matches the holder built in
        // onCreateViewHolder for this position.
        int row_type = getItemViewType(position);
        try {
            if (row_type == TYPE_MATCH) {

                match = matches.getJSONObject(position);
                MatchViewHolder matchViewHolder = (MatchViewHolder) holder;

                String accessId = ((UserSearchInfoActivity) activity).getAccessId();

                JSONArray gameTypes = ((UserSearchInfoActivity) activity).getMatchTypes();

                // The description stays empty when no type list is loaded or none matches; the
                // last matching entry wins. The list uses the key "matchtype", while the match
                // uses "matchType".
                String matchType = "";
                if (gameTypes != null) {
                    for (int i = 0; i < gameTypes.length(); i++) {
                        JSONObject gametype = gameTypes.getJSONObject(i);
                        if (match.getInt("matchType") == gametype.getInt("matchtype")) {
                            matchType = gametype.getString("desc");
                        }
                    }
                }

                JSONArray matchInfo = match.getJSONArray("matchInfo");

                JSONObject myMatchInfo = null;
                JSONObject opponent = null;
                // The entry whose accessId equals the searched user's becomes myMatchInfo, and any
                // other entry becomes opponent. The loop stops once both are found.
                for (int i = 0; i < matchInfo.length(); i++) {
                    JSONObject jsonObject = matchInfo.getJSONObject(i);
                    String playerId = jsonObject.getString("accessId");
                    if (accessId.equals(playerId)) {
                        myMatchInfo = jsonObject;
                    } else {
                        opponent = jsonObject;
                    }
                    if (myMatchInfo != null && opponent != null) {
                        break;
                    }
                }

                // The server's result text is used unless matchEndType is 1 or 2, which swap in a
                // resource string and a color.
                String opy_matchResult = myMatchInfo.getJSONObject("matchDetail").getString("matchResult");
                int matchEndType = myMatchInfo.getJSONObject("matchDetail").getInt("matchEndType");

                if (matchEndType == 1) {
                    opy_matchResult = activity.getString(R.string.usersearch07);
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.point2));
                } else if (matchEndType == 2) {
                    opy_matchResult = activity.getString(R.string.usersearch08);
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.usergradea));
                }

                // These literal results set the color after the matchEndType step, so a resource
                // string equal to none of them keeps the color chosen above.
                if ("승".equals(opy_matchResult)) {
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.point2));
                } else if ("무".equals(opy_matchResult)) {
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                } else if ("패".equals(opy_matchResult)) {
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.usergradea));
                }

                matchViewHolder.myScore.setText(myMatchInfo.getJSONObject("shoot").getString("goalTotalDisplay"));
                matchViewHolder.matchResult.setText(opy_matchResult);
                // replaceAll treats "T" as a regular expression and changes every T, such as the
                // one between date and time, into a tab.
                matchViewHolder.matchDate.setText(match.getString("matchDate").replaceAll("T", "\t"));
                // With no other entry in matchInfo, the row shows "?" as the score and the
                // resource nickname wrapped in "!".
                if (opponent != null) {
                    matchViewHolder.oppoScore.setText(opponent.getJSONObject("shoot").getString("goalTotalDisplay"));
                    matchViewHolder.nickname.setText(opponent.getString("nickname"));
                } else {
                    matchViewHolder.oppoScore.setText("?");
                    matchViewHolder.nickname.setText("!" + activity.getString(R.string.usersearch27) + "!");
                }

                // match is assigned more than once, so the lambda needs these effectively final
                // copies.
                JSONObject finalMatch = match;
                String finalMatchType = matchType;
                matchViewHolder.itemView.setOnClickListener(v -> {
                    openMatchCompare(finalMatch, finalMatchType, v);
                });
            } else {
                match = matches.getJSONObject(position);
                PlayerViewHolder matchViewHolder = (PlayerViewHolder) holder;
                // Clear what an earlier row left, in case a field below cannot be read.
                matchViewHolder.itemView.setOnClickListener(null);
                matchViewHolder.matchResult.setText("");
                matchViewHolder.matchDate.setText("");

                String accessId = ((UserSearchInfoActivity) activity).getAccessId();
                JSONArray matchInfo = match.getJSONArray("matchInfo");
                JSONObject myMatchInfo = null;
                // There is no break, so the last entry matching accessId is used.
                for (int i = 0; i < matchInfo.length(); i++) {
                    String playerId = matchInfo.getJSONObject(i).getString("accessId");
                    if (accessId.equals(playerId)) {
                        myMatchInfo = matchInfo.getJSONObject(i);
                    }
                }

                JSONObject matchDetail = myMatchInfo.getJSONObject("matchDetail");
                String matchDate = match.getString("matchDate");
                String matchResult = matchDetail.getString("matchResult");

                // With no player listed, the row shows a placeholder name, hides grade and
                // position, and drops the tap action. A new Picasso load into seasonImage replaces
                // any request a recycled row still had for that view.
                if (myMatchInfo.getJSONArray("player").length() == 0) {
                    matchViewHolder.playerName.setText(activity.getString(R.string.usersearch26));
                    matchViewHolder.gradeText.setVisibility(View.GONE);
                    matchViewHolder.positionText.setVisibility(View.GONE);

                    Picasso.get().load("_blank").into(matchViewHolder.seasonImage);
                    matchViewHolder.itemView.setOnClickListener(null);
                } else {
                    // Only the first player in the user's list is shown.
                    JSONObject player = myMatchInfo.getJSONArray("player").getJSONObject(0);
                    JSONObject playerNames = ((UserSearchInfoActivity) activity).getPlayerNames();

                    String spid = player.getString("spId");
                    int grade = player.getInt("spGrade");
                    // the season id is the spid without its last six digits
                    String seasonId = String.valueOf(Integer.parseInt(spid) / 1000000);
                    int strIcon;
                    int textColor;

                    // Grades 2 to 4, 5 to 7 and 8 to 10 each share an icon and text color. Any
                    // other grade, such as 1, 0 or 11, uses the str1 style; grade 6 takes str5.
                    if (grade == 2 || grade == 3 || grade == 4) {
                        strIcon = R.drawable.str2;
                        textColor = PlayerViewUtil.getColorCompat(activity, R.color.str2t);
                    } else if (grade == 5 || grade == 6 || grade == 7) {
                        strIcon = R.drawable.str5;
                        textColor = PlayerViewUtil.getColorCompat(activity, R.color.str5t);
                    } else if (grade == 8 || grade == 9 || grade == 10) {
                        strIcon = R.drawable.str8;
                        textColor = PlayerViewUtil.getColorCompat(activity, R.color.str8t);
                    } else {
                        strIcon = R.drawable.str1;
                        textColor = PlayerViewUtil.getColorCompat(activity, R.color.str1t);
                    }

                    // The grade is passed as a string argument to the team13 format resource.
                    matchViewHolder.gradeText.setText(activity.getString(R.string.team13, grade + ""));
                    matchViewHolder.gradeText.setBackgroundResource(strIcon);
                    matchViewHolder.gradeText.setTextColor(textColor);
                    matchViewHolder.gradeText.setVisibility(View.VISIBLE);

                    // The season id fills the season_url format to give the image address.
                    String seasonURL = activity.getString(R.string.season_url, seasonId);
                    Picasso.get().load(seasonURL).into(matchViewHolder.seasonImage);

                    // A spid missing from playerNames shows an empty name.
                    matchViewHolder.playerName.setText(playerNames.optString(spid));
                    // The position name and its color both come from the same spPosition code.
                    matchViewHolder.positionText.setText(PlayerViewUtil.getPositionName(player.getInt("spPosition")));
                    matchViewHolder.positionText.setTextColor(PlayerViewUtil.getPositionColor(player.getInt("spPosition")));
                    matchViewHolder.positionText.setVisibility(View.VISIBLE);

                    matchViewHolder.itemView.setOnClickListener(v -> openPlayerInfo(spid, v));
                }

                // Player rows take their result color only from these literals, without the
                // matchEndType override used by score rows.
                if ("승".equals(matchResult)) {
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.point2));
                } else if ("무".equals(matchResult)) {
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                } else if ("패".equals(matchResult)) {
                    matchViewHolder.matchResult.setTextColor(PlayerViewUtil.getColorCompat(activity, R.color.usergradea));
                }

                matchViewHolder.matchResult.setText(matchResult);
                matchViewHolder.matchDate.setText(matchDate.replaceAll("T", "\t"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the whole match as serialized JSON together with its type description. Calling
     * overridePendingTransition(0, 0) right after starting the activity turns off the transition
     * animation.
     */
    private void openMatchCompare(JSONObject jsonObject, String matchType, View v) {
        Intent intent = new Intent(activity, UserSearchMatchCompareActivity.class);
        intent.putExtra("jsonData", jsonObject.toString());
        intent.putExtra("matchType", matchType);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens the player screen for the tapped spid, also without a transition animation.
     */
    private void openPlayerInfo(String spid, View v) {

        Intent intent = new Intent(activity, PlayerInfoActivity.class);
        intent.putExtra("spid", spid);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MATCH) {
            View view = inflater.inflate(R.layout.item_usersearch_match, parent, false);
            viewHolder = new MatchViewHolder(view);
        } else {
            View view2 = inflater.inflate(R.layout.item_usersearch_match2, parent, false);
            viewHolder = new PlayerViewHolder(view2);
        }
        return viewHolder;
    }

    /**
     * Holds the player row's views, looked up once when the row is inflated so binding does not
     * search the layout again. Its itemView field holds the same view as the inherited one.
     */
    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView gradeText;
        ImageView seasonImage;
        TextView playerName;
        TextView matchResult;
        TextView positionText;
        TextView matchDate;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            gradeText = itemView.findViewById(R.id.str);
            seasonImage = itemView.findViewById(R.id.season);
            playerName = itemView.findViewById(R.id.playername);
            matchResult = itemView.findViewById(R.id.matchResult);
            positionText = itemView.findViewById(R.id.position);
            matchDate = itemView.findViewById(R.id.matchDate);
        }

    }

    /**
     * Holds the score row's views, found once when the row is inflated, for reuse each time a
     * match is bound.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView myScore;
        TextView oppoScore;
        TextView matchResult;
        TextView nickname;
        TextView matchDate;

        public MatchViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            myScore = itemView.findViewById(R.id.myScore);
            oppoScore = itemView.findViewById(R.id.oppoScore);
            matchResult = itemView.findViewById(R.id.matchResult);
            nickname = itemView.findViewById(R.id.nickname);
            matchDate = itemView.findViewById(R.id.matchDate);
        }
    }
}
