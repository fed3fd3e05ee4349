/*
 * Shows vote rows and notice rows in a RecyclerView, picking the layout for each row from the
 * item's "r0" field. A vote row shows two strength badges, two vote counts and a split bar.
 * Tapping it opens CompareActivity for the two players. A long press fetches their voter lists
 * through loadComparison and shows them with showVotePopup, which hosts two VoteUserAdapter lists.
 * Notice rows expand and collapse, and at most one is open at a time, tracked in the adapter-wide
 * expandedRows and expandedPosition. The requesting flag stops a second comparison request from
 * starting while one is pending.
 */
package com.jalrenix.fo4book.adapter;

import retrofit2.Call;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerVoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used to inflate views, read resources, format strings, start activities and own dialogs; the
     * inner PopularCommentHolder reads it too.
     */
    Activity activity;
    /**
     * Row data, read by position; each object is either a notice ("r0" is "NOTICE") or a vote pair
     * whose fields are keyed "r0" to "r11".
     */
    List<JSONObject> items;
    /**
     * Set before a comparison call is queued and cleared in onFailure or in onResponse's finally
     * block, so long presses made while a request is pending are ignored.
     */
    boolean requesting = false;

    /**
     * Caches the views of one vote row: strength, count and bar for the first player; photo,
     * season icon, name, strength, count and bar for the second; and the position label and team
     * name. Static because it needs no adapter state.
     */
    public static class VoteHolder extends RecyclerView.ViewHolder{
        View root;
        TextView position;
        TextView leftStrength;
        TextView leftCount;
        View leftBar;
        ImageView rightPhoto;
        ImageView rightSeason;
        TextView rightPlayerName;
        TextView rightStrength;
        TextView rightCount;
        View rightBar;
        TextView teamName;

        public VoteHolder(View v) {
            super(v);
            root = v;
            leftCount = v.findViewById(R.id.cnt1);
            leftStrength = v.findViewById(R.id.str1);
            leftBar = v.findViewById(R.id.point1);
            rightPhoto = v.findViewById(R.id.player_img2);
            rightSeason = v.findViewById(R.id.season2);
            rightPlayerName = v.findViewById(R.id.playername2);
            rightCount = v.findViewById(R.id.cnt2);
            rightBar = v.findViewById(R.id.point2);
            rightStrength = v.findViewById(R.id.str2);
            position = v.findViewById(R.id.position);
            teamName = v.findViewById(R.id.teamname);
        }
    }



    /**
     * Holder for notice rows. It is non-static because its methods read the adapter's activity,
     * expandedRows and expandedPosition and call notifyItemChanged.
     */
    public class PopularCommentHolder extends RecyclerView.ViewHolder{

        View root;
        TextView summary;
        TextView content;
        LinearLayout expandLayout;
        RelativeLayout bottomLayout;
        ImageView arrowIcon;

        public PopularCommentHolder(View v) {
            super(v);
            root = v;

            summary = v.findViewById(R.id.summary);
            content = v.findViewById(R.id.cont);

            // These views are looked up only as locals; bind uses just summary, content and the
            // expand controls.
            ImageView userIcon = v.findViewById(R.id.ic_user);
            TextView userlevel = v.findViewById(R.id.usergrade);
            TextView username = v.findViewById(R.id.username);
            TextView commentDate = v.findViewById(R.id.regdt);

            LinearLayout warn = v.findViewById(R.id.warn);

            LinearLayout likeLayout = v.findViewById(R.id.ic_like);
            ImageView likeIcon = v.findViewById(R.id.like_icon);
            TextView likeCount = v.findViewById(R.id.like_cnt);

            arrowIcon = v.findViewById(R.id.ic_arrow);
            expandLayout = v.findViewById(R.id.expend_layout);
            bottomLayout = v.findViewById(R.id.bottomLayout);
        }

        /**
         * Open rows show the body and the "less" arrow. Closed rows set the body to GONE, so it
         * takes no space, and show the "more" arrow.
         */
        private void setExpanded(boolean expanded) {
            if(expanded){
                arrowIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.round_expand_less_white_18));
                expandLayout.setVisibility(View.VISIBLE);
            }else{
                arrowIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.round_expand_more_white_18));
                expandLayout.setVisibility(View.GONE);

            }
        }

        /**
         * Works as an accordion. Clicking the open row closes it; clicking a closed row first
         * deletes the previously open entry, then opens this one. Example: row 3 is open and row 5
         * is clicked, so entry 3 is deleted, 5 is put, rows 3 and 5 are rebound and
         * expandedPosition becomes 5.
         */
        private void onRowClick(int position, View view){
            if(expandedRows.get(position)){
                expandedRows.delete(position);
            }else{
                expandedRows.delete(expandedPosition);
                expandedRows.put(position, true);
            }
            // Rebinding the old row as well keeps its arrow and body in step with the map once its
            // entry is removed.
            if (expandedPosition != -1)
                notifyItemChanged(expandedPosition);

            notifyItemChanged(position);
            // Set even when the row is being closed, so the next click on another row still
            // refreshes this one.
            expandedPosition = position;
        }

        /**
         * "r1" is the notice text and "r2" a colour string that Color.parseColor must accept;
         * otherwise the exception is logged and the row stays partly bound.
         */
        void bind(JSONObject item, int position, int viewType) {
            try{
                if(viewType==2){
                    String strContent = item.getString("r1");
                    // Masking with 0x00ffffff drops the alpha byte so the hex string is an RGB
                    // value for the font tag.
                    String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.FORUM_N) & 0x00ffffff);
                    summary.setText(Html.fromHtml("<font color='"+hexColor+"'>"+activity.getString(R.string.forum26)+"</font> " + "<font color='"+item.getString("r2")+"'>"+strContent+"</font>"));
                    content.setText(strContent);
                    content.setTextColor(Color.parseColor(item.getString("r2")));
                    bottomLayout.setVisibility(View.GONE);

                    // Runs only while no row has been expanded yet: the first notice row bound
                    // opens by default and is recorded, so later binds skip this block.
                    if(expandedPosition == -1){
                        if(expandedRows.get(position)){
                            expandedRows.delete(position);
                        }else{
                            expandedRows.delete(expandedPosition);
                            expandedRows.put(position, true);
                        }
                        expandedPosition = position;
                    }
                }

                // Set on every bind because a recycled holder must capture its new position.
                root.setOnClickListener(v -> onRowClick(position, v));

                // SparseBooleanArray returns false for absent keys, so rows default to closed.
                setExpanded(expandedRows.get(position));
            }catch(Exception e){
                Log.e("error", Log.getStackTraceString(e));
            }

        }
    }


    /**
     * Open notice rows keyed by adapter position; onRowClick and bind keep at most one true entry.
     */
    private SparseBooleanArray expandedRows = new SparseBooleanArray();
    /**
     * Last row opened or toggled; stays -1 until the first notice row is bound or clicked.
     */
    private int expandedPosition = -1;

    public PlayerVoteAdapter(Activity activity, List<JSONObject> items, String s) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Type 2 inflates the notice layout and every other type gets the vote layout, matching the 2
     * and 0 returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType==2){
            View v = inflater.inflate(R.layout.item_playercomment_popular, parent, false);
            return new PopularCommentHolder(v);
        }
        else{
            View v = inflater.inflate(R.layout.item_playervote, parent, false);
            return new VoteHolder(v);
        }
    }

    /**
     * Passes both player ids, both strengths and the position id to CompareActivity; the zero
     * transition turns off the open animation.
     */
    private void openComparePage(String spid1, String spid2, int str1, int str2, int positionid, View v){
        Intent CompareActivity = new Intent(activity, CompareActivity.class);
        CompareActivity.putExtra("spid1", spid1);
        CompareActivity.putExtra("spid2", spid2);
        CompareActivity.putExtra("str1", str1);
        CompareActivity.putExtra("str2", str2);
        CompareActivity.putExtra("position", positionid);
        activity.startActivity(CompareActivity);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire.
     */
    private boolean onCompareLongClick(String spid1, String spid2, int str1, int str2, int positionid, View v){
        loadComparison(spid1, spid2, str1, str2, positionid);
        return true;
    }

    /**
     * Fetches the voters for a player pair and hands them to showVotePopup. Only the first id
     * passes through encryptAes; strengths and position go as decimal strings.
     */
    public void loadComparison(String spid1, String spid2, int str1, int str2, final int positionid){
        // A call made while one is pending does nothing.
        if(!requesting){
            requesting = true;
            Call<ResponseBody> call = CryptoHelper.createDataClient()
                    .create(PlayerApi.class)
                    .getPlayerVoteUserList(CryptoHelper.encryptAes(spid1), spid2, str1+"", str2+"",positionid+"");
            LoadingDialog.showLoadingDialog(activity);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    requesting = false;
                    t.printStackTrace();
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // When handleErrorResponse returns true no popup is shown; otherwise "r0"
                        // and "r1" hold the two players, each with its own voter list.
                        if(!PlayerViewUtil.handleErrorResponse(jsonObject)){
                            JSONObject r0 = jsonObject.getJSONObject("r0");
                            JSONObject r1 = jsonObject.getJSONObject("r1");
                            showVotePopup(r0, r1, positionid);
                        }
                    }catch(Exception e){
                        PlayerViewUtil.showNetworkError();
                        e.printStackTrace();
                        // The return still runs the finally block, so the flag and loading dialog
                        // are reset on every path.
                        return;
                    }finally {
                        requesting = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

            });
        }

    }

    /**
     * Rows whose "r0" equals "NOTICE" get type 2; any other value, or a missing "r0", gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject item = items.get(position);
        try {
            if("NOTICE".equals(item.getString("r0"))){
                return 2;
            }else{
                return 0;
            }
        } catch (JSONException e) {
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the same item so the cast below matches the holder made by
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        try {
            if(viewType==2){
                JSONObject item = items.get(position);
                ((PopularCommentHolder)holder).bind(item,position, viewType);
            }else{
                JSONObject item = items.get(position);
                VoteHolder voteHolder = ((VoteHolder)holder);
                String spid1 = item.getString("r0");
                String spid2 = item.getString("r1");
                int str1 = item.getInt("r2");
                int str2 = item.getInt("r3");
                int positionid = item.getInt("r4");
                int cnt1 = item.getInt("r6");
                int cnt2 = item.getInt("r7");
                String name = item.getString("r8");
                String photo = item.getString("r9");
                String season = item.getString("r10");
                String teamname = item.getString("r11");

                // First player's share of votes as a whole percent, rounded down, so the two bar
                // weights sum to 100. Example: cnt1 3 and cnt2 1 give 300/4 = 75, so the left
                // weight is 75 and the right 25; cnt1 1 and cnt2 2 give 33 and 67.
                int vrate = cnt1*100/(cnt1+cnt2);
                int cs;
                int str1T = PlayerViewUtil.getColorCompat(activity, R.color.str1t);
                int str2T = PlayerViewUtil.getColorCompat(activity, R.color.str1t);
                int drawS1 = R.drawable.str1;
                int drawS2 = R.drawable.str1;
                // Strength tiers: 2–4, 5–7 and 8–10 each pick their own badge and text colour; any
                // other value keeps the str1 defaults set above.
                switch(str1){
                    case 2:case 3:case 4:
                        str1T = PlayerViewUtil.getColorCompat(activity, R.color.str2t);
                        drawS1 = R.drawable.str2;
                        break;
                    case 5:case 6:case 7:
                        str1T = PlayerViewUtil.getColorCompat(activity, R.color.str5t);
                        drawS1 = R.drawable.str5;
                        break;
                    case 8:case 9:case 10:
                        str1T = PlayerViewUtil.getColorCompat(activity, R.color.str8t);
                        drawS1 = R.drawable.str8;
                        break;
                }
                cs = drawS1;

                voteHolder.leftStrength.setText(activity.getString(R.string.team13, str1+""));
                voteHolder.leftStrength.setBackgroundResource(cs);
                voteHolder.leftStrength.setTextColor(str1T);
                voteHolder.leftCount.setText(cnt1+"");
                // The bar's weight is its share of the row, so the params are changed and set back
                // for the layout to use the new value.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)voteHolder.leftBar.getLayoutParams();
                param.weight = vrate;
                voteHolder.leftBar.setLayoutParams(param);
                // The placeholder shows while the photo loads.
                Picasso.get().load(activity.getString(R.string.player_url, photo)).placeholder(R.drawable.player).into(voteHolder.rightPhoto);
                Picasso.get().load(activity.getString(R.string.season_url, season)).into(voteHolder.rightSeason);
                voteHolder.rightPlayerName.setText(name);
                // Single line, marquee ellipsis and selected state together make a long name
                // scroll instead of wrapping.
                voteHolder.rightPlayerName.setSingleLine(true);
                voteHolder.rightPlayerName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                voteHolder.rightPlayerName.setSelected(true);
                voteHolder.teamName.setText(teamname);
                voteHolder.teamName.setSingleLine(true);
                voteHolder.teamName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                voteHolder.teamName.setSelected(true);
                // Same tiering as for the first player.
                switch(str2){
                    case 2:case 3:case 4:
                        str2T = PlayerViewUtil.getColorCompat(activity, R.color.str2t);
                        drawS2 = R.drawable.str2;
                        break;
                    case 5:case 6:case 7:
                        str2T = PlayerViewUtil.getColorCompat(activity, R.color.str5t);
                        drawS2 = R.drawable.str5;
                        break;
                    case 8:case 9:case 10:
                        str2T = PlayerViewUtil.getColorCompat(activity, R.color.str8t);
                        drawS2 = R.drawable.str8;
                        break;
                }
                voteHolder.rightStrength.setText(activity.getString(R.string.team13, str2+""));
                voteHolder.rightStrength.setBackgroundResource(drawS2);
                voteHolder.rightStrength.setTextColor(str2T);
                voteHolder.rightCount.setText(cnt2+"");
                param = (LinearLayout.LayoutParams)voteHolder.rightBar.getLayoutParams();
                param.weight = 100 - vrate;
                voteHolder.rightBar.setLayoutParams(param);

                voteHolder.position.setText(PlayerViewUtil.getPositionName(positionid));
                voteHolder.position.setTextColor(PlayerViewUtil.getPositionColor(positionid));

                // Listeners are replaced on each bind so a recycled holder acts on this row's
                // values.
                voteHolder.root.setOnClickListener((v)-> openComparePage(spid1, spid2, str1, str2, positionid, v));
                voteHolder.root.setOnLongClickListener((v) -> onCompareLongClick(spid1, spid2, str1, str2, positionid, v));


            }
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
            // With the listeners cleared, a recycled vote holder whose new data is incomplete
            // cannot open the previous row's players.
            if(holder instanceof VoteHolder){
                ((VoteHolder)holder).root.setOnClickListener(null);
                ((VoteHolder)holder).root.setOnLongClickListener(null);
            }
        }
    }


    /**
     * Builds the comparison dialog: each player's photo, season, name and strength badge, the
     * position label, and two voter lists. Both r0 and r1 must carry "photo", "season", "name",
     * "str", "spid" and "userList"; otherwise the JSONException path shows the network error and
     * no dialog appears.
     */
    public void showVotePopup(final JSONObject r0, final JSONObject r1, final int positionid) {

        try{
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.point1) & 0x00ffffff);
            final View view = ( (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.include_voteuserpopup, null);

            ImageView player1 = view.findViewById(R.id.player_img1);
            Picasso.get().load(activity.getString(R.string.player_url, r0.getString("photo"))).placeholder(R.drawable.player).into(player1);

            ImageView season1 = view.findViewById(R.id.season1);
            Picasso.get().load(activity.getString(R.string.season_url, r0.getString("season"))).into(season1);

            TextView name1 = view.findViewById(R.id.player_name1);
            name1.setText(r0.getString("name"));
            name1.setSingleLine(true);
            name1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            name1.setSelected(true);

            ImageView player2 = view.findViewById(R.id.player_img2);
            Picasso.get().load(activity.getString(R.string.player_url, r1.getString("photo"))).placeholder(R.drawable.player).into(player2);

            ImageView season2 = view.findViewById(R.id.season2);
            Picasso.get().load(activity.getString(R.string.season_url, r1.getString("season"))).into(season2);

            TextView name2 = view.findViewById(R.id.player_name2);
            name2.setText(r1.getString("name"));
            name2.setSingleLine(true);
            name2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            name2.setSelected(true);

            TextView chgOvr = view.findViewById(R.id.chgOvr);
            TextView str1 = view.findViewById(R.id.str1);
            TextView str2 = view.findViewById(R.id.str2);

            chgOvr.setText(PlayerViewUtil.getPositionName(positionid));
            chgOvr.setTextColor(PlayerViewUtil.getPositionColor(positionid));
            int drawS1 = R.drawable.str1;
            int drawS2 = R.drawable.str1;
            int str1T = PlayerViewUtil.getColorCompat(activity, R.color.str1t);
            int str2T = PlayerViewUtil.getColorCompat(activity, R.color.str1t);
            int ovr1 = r0.getInt("str");
            switch(ovr1){
                case 2:case 3:case 4:
                    str1T = PlayerViewUtil.getColorCompat(activity, R.color.str2t);
                    drawS1 = R.drawable.str2;
                    break;
                case 5:case 6:case 7:
                    str1T = PlayerViewUtil.getColorCompat(activity, R.color.str5t);
                    drawS1 = R.drawable.str5;
                    break;
                case 8:case 9:case 10:
                    str1T = PlayerViewUtil.getColorCompat(activity, R.color.str8t);
                    drawS1 = R.drawable.str8;
                    break;
            }
            str1.setText(activity.getString(R.string.team13, ovr1+""));
            str1.setBackgroundResource(drawS1);
            str1.setTextColor(str1T);

            int ovr2 = r1.getInt("str");
            switch(ovr2){
                case 2:case 3:case 4:
                    str2T = PlayerViewUtil.getColorCompat(activity, R.color.str2t);
                    drawS2 = R.drawable.str2;
                    break;
                case 5:case 6:case 7:
                    str2T = PlayerViewUtil.getColorCompat(activity, R.color.str5t);
                    drawS2 = R.drawable.str5;
                    break;
                case 8:case 9:case 10:
                    str2T = PlayerViewUtil.getColorCompat(activity, R.color.str8t);
                    drawS2 = R.drawable.str8;
                    break;
            }
            str2.setText(activity.getString(R.string.team13, ovr2+""));
            str2.setBackgroundResource(drawS2);
            str2.setTextColor(str2T);

            // The dialog is created before the lists so each VoteUserAdapter can close it after a
            // vote is removed.
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            alert.setTitle(Html.fromHtml("<font color='"+hexColor+"'>"+activity.getString(R.string.compare10)+"</font>"));
            alert.setView(view);
            alert.setNegativeButton(activity.getString(R.string.comm62), (dialog, which) -> {
                dialog.cancel();
            });

            final AlertDialog dialog = alert.create();

            // The first list names r0 as spid and r1 as cspid; the second swaps them, so each
            // voter list puts its own player first.
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("spid", r0.getString("spid"));
            requestParams.put("cspid", r1.getString("spid"));
            requestParams.put("str", r0.getInt("str")+"");
            requestParams.put("cstr", r1.getInt("str")+"");
            requestParams.put("positionid", positionid+"");

            FastScrollRecyclerView mRecyclerView1 = view.findViewById(R.id.mRecyclerView1);
            RecyclerView.Adapter voteUserAdapter = new VoteUserAdapter(activity, r0.getJSONArray("userList"), requestParams, dialog);
            // Each list gets its own LinearLayoutManager, because one manager can serve only one
            // RecyclerView.
            mRecyclerView1.setLayoutManager(new LinearLayoutManager(this.activity));
            mRecyclerView1.setAdapter(voteUserAdapter);
            voteUserAdapter.notifyDataSetChanged();

            // A new map is needed; writing into the first would overwrite the params the first
            // adapter already holds.
            requestParams = new HashMap<>();
            requestParams.put("spid", r1.getString("spid"));
            requestParams.put("cspid", r0.getString("spid"));
            requestParams.put("str", r1.getInt("str")+"");
            requestParams.put("cstr", r0.getInt("str")+"");
            requestParams.put("positionid", positionid+"");

            FastScrollRecyclerView mRecyclerView2 = view.findViewById(R.id.mRecyclerView2);
            RecyclerView.Adapter voteUserAdapter2 = new VoteUserAdapter(activity, r1.getJSONArray("userList"), requestParams, dialog);
            mRecyclerView2.setLayoutManager(new LinearLayoutManager(activity));
            mRecyclerView2.setAdapter(voteUserAdapter2);
            voteUserAdapter2.notifyDataSetChanged();

            // The window background is transparent inside an inset on every side, so only the
            // inflated layout is drawn, away from the screen edges.
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, PlayerViewUtil.pxToDp(16.0F)); //각 방향의 길이를 지정하여 줄임
            dialog.getWindow().setBackgroundDrawable(insetDrawable);
            dialog.show();
        }catch(JSONException e){
            e.printStackTrace();
            PlayerViewUtil.showNetworkError();
        }


    }

}
