/*
 * Lists the user's saved teams from a list of maps, lets the user reorder them by dragging a
 * handle and saves the new order, and offers delete and rename through a long-press dialog. The
 * hosting activity must be a TeamActivity that also implements ViewHolderListener: the constructor
 * and several handlers cast to both, and edit mode and the search query are read from it. A drag
 * starts when onDragTouch hands a holder to the activity's onHolderSelected. After that, the
 * DragTouchCallback.DragListener callbacks arrive: onItemMoved shifts rows in the list while
 * dragging, and onDragEnded stores each row's index as orderseq. A footer row always follows the
 * last team.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.TeamActivity;
import com.jalrenix.fo4book.activity.TeamInfoActivity;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragTouchCallback.DragListener {

    Activity activity;
    List<Map<String, Object>> items;
    /**
     * Set by casting the activity, so construction fails with ClassCastException if the activity
     * does not implement ViewHolderListener.
     */
    ViewHolderListener dragStarter;

    public TeamListAdapter(Activity activity, List<Map<String, Object>> items) {
        this.activity = activity;
        this.items = items;
        dragStarter = (ViewHolderListener) activity;
    }

    private void openTeamInfo(Map item, View view) {

        Intent intent = new Intent(activity, TeamInfoActivity.class);
        // Both values are cast to String, so the maps must hold them as strings or null.
        intent.putExtra("tid", (String) item.get("tid"));
        intent.putExtra("myteamname", (String) item.get("myteamname"));
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * A long press opens the delete and rename choices, except in edit mode. It returns true
     * when the dialog is shown, so the long press is consumed, and false in edit mode.
     */
    private boolean showDeleteMenu(Map item, int pos, View view) {

        if(((TeamActivity) activity).isEditMode()){
            return false;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        String color = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.point1) & 0xffffff);
        alertDialog.setTitle(Html.fromHtml("<font color='" + color + "'>" + activity.getString(R.string.team05) + "</font>"));

        alertDialog.setMessage(activity.getString(R.string.team06));

        alertDialog.setPositiveButton(activity.getString(R.string.comm00),
                (dialog, which) -> deleteTeam(item, pos, dialog, which));
        alertDialog.setNegativeButton(activity.getString(R.string.comm01),
                (dialog, which) -> dialog.cancel());
        alertDialog.setNeutralButton(activity.getString(R.string.team66),
                (dialog, which) -> onRenameSelected(item, pos, dialog, which));

        alertDialog.show();

        return true;
    }

    /**
     * Deletes the team's rows from the three detail tables before the myteam row itself, then
     * removes pos from the list. pos is the holder position taken when the long press happened,
     * and notifyDataSetChanged rebinds every row.
     */
    private void deleteTeam(Map item, int pos, DialogInterface dialog, int which) {

        DatabaseHelper dbHelper = new DatabaseHelper();

        dbHelper.openWithAttachments().execSQL("delete from myteam_dtl_person where tid = ?",
                new Object[]{item.get("tid")});
        dbHelper.openWithAttachments().execSQL("delete from myteam_dtl where tid = ?",
                new Object[]{item.get("tid")});
        dbHelper.openWithAttachments().execSQL("delete from myteam_tactics where tid = ?",
                new Object[]{item.get("tid")});
        dbHelper.openWithAttachments().execSQL("delete from myteam where tid = ?",
                new Object[]{item.get("tid")});

        dbHelper.close();

        items.remove(pos);
        notifyDataSetChanged();

        Toast myToast = Toast.makeText(activity, activity.getString(R.string.team07), Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    private void onRenameSelected(Map item, int pos, DialogInterface dialog, int which) {
        dialog.cancel();
        // Concatenating with "" turns tid into its text form, so a null tid becomes "null".
        showRenameDialog("" + item.get("tid"),pos);
    }

    private void showRenameDialog(String tid, int pos) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        String color = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.point1) & 0xffffff);
        alertDialog.setTitle(Html.fromHtml("<font color='" + color + "'>" + activity.getString(R.string.team66) + "</font>"));

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.pop_teamname, null);
        EditText teamName = view.findViewById(R.id.teamname);

        alertDialog.setView(view);
        // The typed name is read when the button is pressed, not when the dialog is built.
        alertDialog.setPositiveButton(activity.getString(R.string.comm04),
                (dialog, which) -> renameTeam(tid, teamName, pos, dialog, which));
        alertDialog.setNegativeButton(activity.getString(R.string.comm03),
                (dialog, which) -> dialog.cancel());
        alertDialog.show();

    }

    private void renameTeam(String tid, EditText teamName, int pos, DialogInterface dialog, int which) {

        //새팀명 처리
        DatabaseHelper dbHelper = new DatabaseHelper();

        // An empty name is stored as it is, and onBindViewHolder then hides myTeamNameView because
        // the name is blank.
        dbHelper.openWithAttachments().execSQL(
                "update MYTEAM set myteamname = ? where tid = ?",
                new Object[]{teamName.getText().toString(), tid});
        dbHelper.close();
        // The in-memory map gets the same name so the row shows it without reloading from the
        // database.
        items.get(pos).put("myteamname", teamName.getText().toString());

        notifyDataSetChanged();

        Toast myToast = Toast.makeText(activity, activity.getString(R.string.comm35), Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    @Override
    public void onDragStarted(TeamHolder holder) {

    }

    @Override
    public void onItemMoved(int from, int to) {

        //리스트 항목 이동
        if (from < to) {

            if (items.size() > to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(items, i, i + 1);
                }
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        notifyItemMoved(from, to);
    }

    @Override
    public void onDragEnded(TeamHolder holder) {
        //순서 데이터베이스 업데이트
        DatabaseHelper dbHelper = new DatabaseHelper();
        // Writes each row's list index as orderseq, so after a drag the stored order runs from 0
        // to n-1, exactly as shown.
        for(int i=0; i<items.size(); i++) {
            Map item = items.get(i);

            dbHelper.openWithAttachments().execSQL(
                    "update myteam set orderseq = ? where tid = ?",
                    new Object[]{i, item.get("tid")});
        }
        dbHelper.close();
    }

    @Override
    public int getItemCount() {

        // Adds one position for the footer row.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {

        // Position items.size() is the footer with type 99, and every team row is type 0.
        if(position == items.size())  return 99;

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        int adapterPosition = pos;
        int viewType = getItemViewType(adapterPosition);

        try {

        if (viewType == 0) {
            TeamHolder vh = (TeamHolder) holder;
            Map item = items.get(pos);
            // The logo URL comes from the team_url string formatted with the row's teamid.
            Picasso.get().load(activity.getString(R.string.team_url, item.get("teamid"))).into(vh.logoView);

            if( StringUtil.isBlank((String) item.get("myteamname"))) {
                vh.myTeamNameView.setVisibility(View.GONE);
            } else {
                vh.myTeamNameView.setText((String) item.get("myteamname"));
                vh.myTeamNameView.setVisibility(View.VISIBLE);
            }
            vh.teamNameView.setText((String) item.get("teamname"));
            vh.leagueNameView.setText((String) item.get("leaguename"));

            // fw, mf and df must be stored as Integer. Anything else throws, and the catch at the
            // end logs the error and leaves the rest of the row as it was.
            int avg_fw = (int) item.get("fw");
            int avg_mf = (int) item.get("mf");
            int avg_df = (int) item.get("df");
            vh.statusView.setText(PlayerViewUtil.buildLineupSummary(avg_fw, avg_mf, avg_df, true));

            // The formation text comes from the team57 format with the team's formation, its
            // salary and the stored totalSalary preference.
            vh.formationView.setText( activity.getString(R.string.team57,
                                     (String) item.get("formation"),
                                     (String) item.get("salary"),
                                     AppPreferences.getPref("totalSalary")
                    ) );

            // In edit mode the checkbox takes the place of the reorder handle.
            if(((TeamActivity) activity).isEditMode()){
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.reorderHandle.setVisibility(View.GONE);
            }else{
                vh.checkBox.setVisibility(View.GONE);
                vh.reorderHandle.setVisibility(View.VISIBLE);
            }

            // The presence of the "checked" key marks a row as selected, and its value is never
            // read.
            if(item.containsKey("checked")){
                vh.checkBox.setChecked(true);
            }else{
                vh.checkBox.setChecked(false);
            }

            vh.clickLayout.setOnClickListener(p -> {openTeamInfo(item, p);});
            vh.checkBox.setOnClickListener(p -> {onCheckToggled(item, p);});
            vh.reorderHandle.setOnTouchListener((v, event) -> onDragTouch(vh,v,event));
            vh.clickLayout.setOnLongClickListener(v -> showDeleteMenu(item, vh.getAdapterPosition(), v)); // rows moved by a drag are not rebound
        }
        }catch (Exception e) {
            // Any exception while binding is only logged, so the row stays partly filled.
            Log.e("error", Log.getStackTraceString(e));
        }

    }

    private void onCheckToggled(Map item, View view) {

        // The checked state is kept in the row's map rather than in the recycled view.
        // notifyDataSetChanged then rebinds every row so each checkbox follows its map.
        if(((CheckBox)view).isChecked()){
            item.put("checked",true);
        }else{
            item.remove("checked");
        }
        notifyDataSetChanged();
    }

    private boolean onDragTouch(TeamHolder holder, View v, MotionEvent event) {

        // A non-blank search query blocks dragging and shows a toast instead.
        String teamName = ((TeamActivity)activity).getQuery();

        if (MotionEvent.ACTION_DOWN == event.getAction()) {

            //검색중에는 이동기능 잠김 토스트 표시
            if(StringUtil.isBlank(teamName)) {
                dragStarter.onHolderSelected(holder);
            }else{
                Toast myToast = Toast.makeText(activity, activity.getString(R.string.team76), Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.CENTER, 0, 0);
                myToast.show();
            }
        }

        // Returning false leaves the touch unconsumed, so the handle's other touch handling still
        // runs.
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 99 is the footer, matching getItemViewType.
        if(type == 99) {
            //하단 버튼 공간
            View view = inflater
                    .inflate(R.layout.footer_80dp, parent, false);
            return new FooterHolder(view);

        } else {

            View view = inflater.inflate(R.layout.item_teamlist, parent, false);
            return new TeamHolder(view);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder{
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Public because the DragTouchCallback.DragListener callbacks take a TeamHolder as their
     * parameter.
     */
    public static class TeamHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView logoView;
        TextView myTeamNameView;
        TextView teamNameView;
        TextView leagueNameView;
        TextView statusView;
        TextView formationView;
        ImageView reorderHandle;
        LinearLayout clickLayout;
        CheckBox checkBox;

        public TeamHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logoView = itemView.findViewById(R.id.img);
            myTeamNameView = itemView.findViewById(R.id.myteamname);
            teamNameView = itemView.findViewById(R.id.teamname);
            leagueNameView = itemView.findViewById(R.id.leaguename);
            statusView = itemView.findViewById(R.id.teamstatus);
            formationView = itemView.findViewById(R.id.formation);
            reorderHandle = itemView.findViewById(R.id.reorder);
            clickLayout = itemView.findViewById(R.id.clickLayout);
            checkBox = itemView.findViewById(R.id.chk);
        }
    }

}
