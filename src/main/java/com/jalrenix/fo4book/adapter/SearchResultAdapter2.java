/*
 * Shows player rows, each a JSONObject with keys "r0" to "r18", as cards in a RecyclerView, and
 * turns a tap or long press on a card into an action. A tap opens PlayerInfoActivity for the row's
 * spid. A long press opens a dialog with three buttons: delete the bookmark, pick the player for
 * comparison, or cancel. Deleting runs a DELETE on the BOOKMARK table, shows a short toast and
 * asks the host to reload its list. The delete and compare paths cast the hosting activity to
 * BookmarkActivity, so long-press actions need that host.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.BookmarkActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class SearchResultAdapter2 extends RecyclerView.Adapter<SearchResultAdapter2.SearchResultViewHolder> {
    /**
     * The caller's list is stored as given, not copied. It backs both getItemCount and
     * onBindViewHolder, so any change to it must be followed by the usual RecyclerView notify
     * call.
     */
    List<JSONObject> items = null;
    /**
     * Used for dialogs, strings, toasts and navigation. Its concrete type must be BookmarkActivity
     * wherever the delete or compare actions run.
     */
    Activity activity = null;

    public SearchResultAdapter2(Activity activity, List<JSONObject> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Packs the row's values into a PlayerInfo that the dialog button handlers capture, then shows
     * the dialog. It always returns true, so the long press is consumed and no normal click
     * follows it.
     */
    private boolean showBookmarkDialog(String spid, String seasonId, String imgId, String playerName, View view) {
        final PlayerInfo player = new PlayerInfo();
        player.setSpid(spid);
        player.setSeasonId(seasonId);
        player.setImageId(imgId);
        player.setName(playerName);

        // 팝업 띄워서 즐겨찾기에서 삭제할지 확인하자
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        // The mask drops the alpha byte so the colour fits an HTML font tag. For example,
        // 0xFF2196F3 becomes 0x2196F3 and then "#2196f3".
        int colorInt = ContextCompat.getColor(activity, R.color.point1) & 0xffffff;
        String hexColor = "#"+Integer.toHexString(colorInt);
        CharSequence title = Html.fromHtml("<font color='"+hexColor+"'>"+activity.getString(R.string.bookmark00)+"</font>");
        builder.setTitle(title);
        builder.setMessage(activity.getString(R.string.bookmark02, player.getName()));

        builder.setPositiveButton(activity.getString(R.string.bookmark05), (DialogInterface dialog, int which)->{
            deleteBookmark(player, dialog, which);
        });

        builder.setNeutralButton(activity.getString(R.string.bookmark04), (DialogInterface dialog, int which)->{
            onNeutralClick(player, dialog, which);
        });

        builder.setNegativeButton(activity.getString(R.string.comm03), (DialogInterface dialog, int which)->{
            dialog.cancel();
        });
        builder.create().show();
        return true;
    }

    /**
     * Removes every BOOKMARK row whose SPID matches this player and closes the helper before any
     * UI work. It then shows a centred toast and has the BookmarkActivity reload its list, so the
     * deleted player drops off the screen.
     */
    private void deleteBookmark(PlayerInfo player, DialogInterface dialog, int which) {
        DatabaseHelper helper = new DatabaseHelper();
        SQLiteDatabase database = helper.openWithAttachments();

        // 북마크에서 지우자.
        String sql = "DELETE FROM BOOKMARK WHERE SPID = ?";
        String args = player.getSpid();


        // The spid is passed as a bound argument rather than joined into the SQL text.
        database.execSQL(sql, new String[]{args});

        helper.close();

        // 안내하자.
        Toast toast = Toast.makeText(activity, activity.getString(R.string.bookmark03, player.getName()), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Handler handler = new Handler();
        // The Handler is made on the thread that runs the dialog callback. It cancels the toast
        // after 1200 ms, whatever duration LENGTH_SHORT would give.
        handler.postDelayed(() -> toast.cancel(), 1200);

        // 북마크의 리스트를 리로드하자.
        ((BookmarkActivity)activity).reloadBookmarks();
    }

    /**
     * Hands the player to the host as the comparison choice and then closes the dialog without
     * deleting anything.
     */
    private void onNeutralClick(PlayerInfo player, DialogInterface dialog, int which) {
        // 선택 비교
        ((BookmarkActivity)activity).setCompareItem(player);
        dialog.cancel();
    }

    /**
     * Only the spid travels in the intent, under the key "spid"; the other row fields are not
     * passed on.
     */
    private void openPlayerInfo(final String spid, View view) {
        Intent intent = new Intent(activity, PlayerInfoActivity.class);
        intent.putExtra("spid", spid);
        activity.startActivity(intent);
        // Zero resources turn off the enter and exit animations, so the screen switches at once.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holders are recycled, so every view and both listeners are set again on each bind. The
     * lambdas capture this row's spid, name, season and image id.
     */
    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holderSearch, int position) {
        try {
            // 객체 생성
            final JSONObject player = items.get(position);
            // Every field is read before any view is touched. A missing key throws JSONException,
            // and the catch below clears whatever an earlier row bound into the holder.
            final String spid = player.getString("r0");
            String spgid = player.getString("r1");
            final String playerName = player.getString("r2");
            final String seasonId = player.getString("r3");
            // The rank is shown later through the search62 string, at the start of the BP line.
            int rank = player.getInt("r4");
            int tspid = player.getInt("r5");
            int height = player.getInt("r6");
            int weight = player.getInt("r7");
            int bodyType = player.getInt("r8");
            int position01 = player.getInt("r9");
            int ovr = player.getInt("r10");
            String playerImageId = player.getString("r11");
            int  physicalType = player.getInt("r12");
            int physicalValue = player.getInt("r13");
            String team = player.getString("r14");
            int delta = player.getInt("r15");
            // bp must parse as a long for the BP line. For example, rank 12, bp "1500000" and
            // diffbp "20000" give search62 formatted with "12", then the formatted 1500000, then "
            // BP (+20000)".
            String bp = player.getString("r16");
            String diffbp = player.getString("r17");
            String rating = player.getString("r18");

            // 신체
            String body = height+"cm "+ weight + "kg&nbsp;&nbsp;&nbsp;"+PlayerViewUtil.getBodyTypeName(bodyType);
            // Type 1 highlights the right-foot value as a fixed 5 and shows physicalValue for the
            // left foot; type 2 does the reverse. For example, height 180, weight 75 and type 1
            // give "180cm 75kg", the body type name, then the left value and a coloured 5. Any
            // other type shows only height, weight and body type.
            if (physicalType == 1) {
                body += "&nbsp;&nbsp;&nbsp;왼발 "+physicalValue+" 오른발 <font color='"+PlayerViewUtil.getHexColor(R.color.point1)+"'>5</font>";
            } else if (physicalType == 2) {
                body += "&nbsp;&nbsp;&nbsp;왼발 <font color='"+PlayerViewUtil.getHexColor(R.color.point1)+"'>5</font> 오른발 "+physicalValue;
            }

            // 선수 이미지
            Picasso.get().load(activity.getString(R.string.player_url, playerImageId)).placeholder(R.drawable.player).into(holderSearch.playerImage);
            // 시즌 이미지
            Picasso.get().load(activity.getString(R.string.season_url, seasonId)).into(holderSearch.seasonImage);
            // 선수 명
            holderSearch.playerName.setText(playerName);
            // 포지션
            holderSearch.positionText.setText(PlayerViewUtil.getPositionName(position01));
            // 포지션 컬러
            holderSearch.positionText.setTextColor(PlayerViewUtil.getPositionColor(position01));
            // OVR
            holderSearch.ovrText.setText(""+ovr);
            // 팀
            holderSearch.teamText.setText(team);
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an earlier row with a blank team.
            if (StringUtil.isBlank(team.trim())) {
                holderSearch.teamText.setVisibility(View.GONE);
            } else {
                holderSearch.teamText.setVisibility(View.VISIBLE);
            }

            // 신체
            holderSearch.physicalText.setText(Html.fromHtml(body));
            // BP
            holderSearch.bpText.setText(activity.getString(R.string.search62, ""+ rank)+"    "+PlayerViewUtil.formatNumber(Long.parseLong(bp))+" BP ("+"+"+ diffbp+")");
            // Rating
            holderSearch.ratingText.setText(rating);

            // 실시간 변동 순위
            if (delta > 0) {
                // A positive delta shows the up icon with the number as it is.
                holderSearch.performanceIcon.setImageResource(R.drawable.ic_liveperf_up);
                holderSearch.performanceText.setText(""+ delta);
                holderSearch.performanceIcon.setVisibility(View.VISIBLE);
                holderSearch.performanceText.setVisibility(View.VISIBLE);
            } else if (delta < 0) {
                holderSearch.performanceIcon.setImageResource(R.drawable.ic_liveperf_down);
                // A negative delta is negated for display, so -3 shows the down icon with "3".
                holderSearch.performanceText.setText(""+(delta*-1));
                holderSearch.performanceIcon.setVisibility(View.VISIBLE);
                holderSearch.performanceText.setVisibility(View.VISIBLE);
            } else {
                // Resource id 0 clears the icon, so a zero delta leaves nothing from a recycled
                // row.
                holderSearch.performanceIcon.setImageResource(0);
                holderSearch.performanceText.setText("");
                holderSearch.performanceIcon.setVisibility(View.GONE);
                holderSearch.performanceText.setVisibility(View.GONE);
            }

            // 클릭 이벤트를 달아보자.
            holderSearch.rootView.setOnClickListener((view)->{

                // The click passes only the spid captured when this row was bound.
                openPlayerInfo(spid, view);

            });

            holderSearch.rootView.setOnLongClickListener((view) -> {

                // Its return value decides whether the long press is consumed; showBookmarkDialog
                // always returns true.
                return showBookmarkDialog(spid, seasonId, playerImageId, playerName, view);

            });

        } catch (JSONException e) {
            Log.e("SearchResultAdapter2", Log.getStackTraceString(e));
            // Pending image loads are cancelled so that a load started for a previous row cannot
            // land in the cleared views.
            Picasso.get().cancelRequest(holderSearch.playerImage);
            Picasso.get().cancelRequest(holderSearch.seasonImage);
            holderSearch.playerImage.setImageResource(R.drawable.player);
            holderSearch.seasonImage.setImageDrawable(null);
            holderSearch.playerName.setText("");
            holderSearch.positionText.setText("");
            holderSearch.ovrText.setText("");
            holderSearch.teamText.setText("");
            holderSearch.physicalText.setText("");
            holderSearch.bpText.setText("");
            holderSearch.ratingText.setText("");
            holderSearch.performanceIcon.setVisibility(View.GONE);
            holderSearch.performanceText.setVisibility(View.GONE);
            // Listeners are removed so that a row whose data failed to parse cannot open or
            // bookmark a previous row's player.
            holderSearch.rootView.setOnClickListener(null);
            holderSearch.rootView.setOnLongClickListener(null);
        }
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_searchresult3, viewGroup, false);
        SearchResultViewHolder viewHolder = new SearchResultViewHolder(view);
        return viewHolder;
    }

    /**
     * Looks up each child view once per holder, so binding only sets values and does not call
     * findViewById again.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        ImageView playerImage = null;
        ImageView seasonImage = null;
        TextView playerName = null;
        TextView positionText = null;
        TextView ovrText = null;
        TextView teamText = null;
        TextView physicalText = null;
        TextView bpText = null;
        TextView ratingText = null;
        ImageView performanceIcon = null;
        TextView performanceText = null;
        View rootView = null;

        public SearchResultViewHolder(@NonNull View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.playerImage = this.rootView.findViewById(R.id.img);
            this.seasonImage = this.rootView.findViewById(R.id.season);
            this.playerName = this.rootView.findViewById(R.id.playername);
            this.teamText = this.rootView.findViewById(R.id.team);
            this.physicalText = this.rootView.findViewById(R.id.physical);
            this.positionText = this.rootView.findViewById(R.id.position);
            this.ovrText = this.rootView.findViewById(R.id.ovr);
            CheckBox chkCompare = this.rootView.findViewById(R.id.chk);
            this.performanceIcon = this.rootView.findViewById(R.id.ic_performance);
            this.performanceText = this.rootView.findViewById(R.id.performance);
            this.bpText = this.rootView.findViewById(R.id.bp);
            this.ratingText = this.rootView.findViewById(R.id.rating);
        }
    }
}
