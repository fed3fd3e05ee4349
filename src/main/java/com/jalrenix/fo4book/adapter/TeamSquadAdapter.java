/*
 * Binds each squad entry of one team to a list row and wires that row's taps to editing actions. A
 * row shows the photo, season badge, name, position, rating, str and level badges, salary, an
 * optional bp text and team-color emblems. A tap opens an edit dialog that can change str and
 * level, swap positions with another squad member, delete the entry, open a comparison, or list
 * other seasons of the same player. A long tap opens the player detail screen. Delete and swap
 * write to the local myteam_dtl tables on a background thread, then post back to the UI thread so
 * the hosting fragment reloads and restores its scroll position. Season changes make two encrypted
 * network calls, one to list the alternatives and one to fetch the chosen one, and then rewrite
 * the row.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.cardmaker.TeamSquadFragment;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * Array adapter over the squad list. The Context passed in must be an Activity, because the
 * long-tap, compare, delete and swap paths cast it to Activity to start screens, turn off
 * transitions and post work to the UI thread.
 */
public class TeamSquadAdapter extends ArrayAdapter<PlayerInfo> {
    LayoutInflater inflater;
    Context context;
    TeamSquadFragment teamManager;
    /**
     * The same list that is handed to the superclass. showEditDialog reads it to offer every other
     * squad member as a swap or compare target.
     */
    List<PlayerInfo> players;


    /**
     * Keeps the fragment so later database actions can get the team id, the scroll position and a
     * reload hook from it.
     */
    public TeamSquadAdapter(Context context, int resourceId, List<PlayerInfo> players, TeamSquadFragment fragment) {
        super(context, resourceId, players);
        this.context = context;
        this.teamManager = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.players = players;
        List<Integer> playerIdxs = new ArrayList<Integer>();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the view-holder pattern. A new row inflates its layout and caches its child views
        // in the tag, and a recycled row reuses that cache, so findViewById runs only once per
        // inflated row.
        ViewHolder h = null;
        View v = convertView;
        PlayerInfo player = getItem(position);
        if (v == null) {
            v = inflater.inflate(R.layout.item_teamsquad, parent, false);

            h = new ViewHolder();
            h.img   = (ImageView) v.findViewById(R.id.img);
            h.season   = (ImageView) v.findViewById(R.id.season);
            h.playername   = (TextView) v.findViewById(R.id.playername);
            h.str   = (TextView) v.findViewById(R.id.str);
            h.level   = (TextView) v.findViewById(R.id.level);
            h.position   = (TextView) v.findViewById(R.id.position);
            h.ovr   = (TextView) v.findViewById(R.id.ovr);
            h.salary   = (TextView) v.findViewById(R.id.salary);
            h.bp   = (TextView) v.findViewById(R.id.bp);
            h.teamColor_layout   = (LinearLayout) v.findViewById(R.id.teamColor_layout);


            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }

        // Both image URLs come from format strings filled with the player's photo and season
        // values. The photo shows a placeholder drawable until the load finishes.
        Picasso.get().load(context.getString(R.string.player_url, player.getPhoto())).placeholder(R.drawable.player).into(h.img);
        Picasso.get().load(context.getString(R.string.season_url, player.getSeason())).into(h.season);

        h.playername.setText(player.getName());
        // The rating and position label depend on the sign of positionId. A value of 0 or more
        // uses positionId itself, in white. A value of -1 shows the team11 label around
        // positionId2, in gray04. Anything below -1 shows team12 around positionId2, in brown01.
        // positionId must parse as an integer, or parseInt throws and the row cannot be drawn.
        if (Integer.parseInt(player.getPositionId()) >= 0) {
            h.position.setText(PlayerViewUtil.getPositionName(Integer.parseInt(player.getPositionId())));
            h.position.setTextColor(PlayerViewUtil.getPositionColor(Integer.parseInt(player.getPositionId())));

            h.ovr.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(player.getPositionId()), player.getStr(), player.getLevel()));
            h.ovr.setTextColor(PlayerViewUtil.getColorCompat(getContext(), android.R.color.white));

        } else if (Integer.parseInt(player.getPositionId()) == -1) {
            h.position.setText(getContext().getString(R.string.team11, PlayerViewUtil.getPositionName(Integer.parseInt(player.getPositionId2()))));
            h.position.setTextColor(PlayerViewUtil.getColorCompat(getContext(), R.color.gray04));

            h.ovr.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(player.getPositionId2()), player.getStr(), player.getLevel()));
            h.ovr.setTextColor(PlayerViewUtil.getColorCompat(getContext(), R.color.gray04));

        } else if (Integer.parseInt(player.getPositionId()) < -1) {
            h.position.setText(getContext().getString(R.string.team12, PlayerViewUtil.getPositionName(Integer.parseInt(player.getPositionId2()))));
            h.position.setTextColor(PlayerViewUtil.getColorCompat(getContext(), R.color.brown01));

            h.ovr.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(player.getPositionId2()), player.getStr(), player.getLevel()));
            h.ovr.setTextColor(PlayerViewUtil.getColorCompat(getContext(), R.color.brown01));

        }
        // str chooses the badge style. A value of 1, or any value outside 2..10, keeps str1.
        // Values 2–4 use str2, 5–7 use str5 and 8–10 use str8. For example, str 6 gets the str5
        // background and str5t text color.
        h.str.setText(getContext().getString(R.string.team13, player.getStr() + ""));
        int strColor = R.drawable.str1;
        int strTextColor = PlayerViewUtil.getColorCompat(getContext(), R.color.str1t);
        if (player.getStr() == 2 || player.getStr() == 3 || player.getStr() == 4) {
            strColor = R.drawable.str2;
            strTextColor = PlayerViewUtil.getColorCompat(getContext(), R.color.str2t);
        } else if (player.getStr() == 5 || player.getStr() == 6 || player.getStr() == 7) {
            strColor = R.drawable.str5;
            strTextColor = PlayerViewUtil.getColorCompat(getContext(), R.color.str5t);
        } else if (player.getStr() == 8 || player.getStr() == 9 || player.getStr() == 10) {
            strColor = R.drawable.str8;
            strTextColor = PlayerViewUtil.getColorCompat(getContext(), R.color.str8t);
        }
        h.str.setBackgroundResource(strColor);
        h.str.setTextColor(strTextColor);

        // level is stored zero-based, so a stored 0 is shown as 1. This matches the edit dialog's
        // level spinner, whose positions 0..4 are labelled 1..5.
        h.level.setText(getContext().getString(R.string.team14, ( player.getLevel()+1 ) + ""));

        h.salary.setText(getContext().getString(R.string.pinfo62, player.getSalary() + ""));

        // A blank bp collapses its view with GONE so it takes no space. The visibility has to be
        // set in both branches because a recycled row may carry the other state.
        if (StringUtil.isBlank(player.getBp())) {
            h.bp.setText(" ");
            h.bp.setVisibility(View.GONE);
        } else {
            h.bp.setText(player.getBp());
            h.bp.setVisibility(View.VISIBLE);
        }

        // Emblems from a previous use of a recycled row must be cleared before this player's
        // emblems are added.
        h.teamColor_layout.removeAllViews();
        if (player.getTeamColor() != null) {
            try {
                // Expected shape: an "ovr" integer plus a "teamColor" object whose values each
                // hold "name", "image" and "skill". An entry with a blank name is skipped and adds
                // no emblem.
                JSONObject jo = player.getTeamColor();
                int totalPoint = jo.getInt("ovr");
                JSONObject teamColors = jo.getJSONObject("teamColor");
                Iterator colorKeys = teamColors.keys();
                while (colorKeys.hasNext()) {
                    JSONObject teamColor = teamColors.getJSONObject((String) colorKeys.next());
                    if (StringUtil.isBlank(teamColor.getString("name")))
                        continue;

                    String emblemUrl = teamColor.getString("image");
                    String colorDesc = teamColor.getString("skill");

                    LinearLayout colorLayout = (LinearLayout) inflater.inflate(R.layout.item_teamcolorbysquad, parent, false);
                    Picasso.get().load(emblemUrl).into((ImageView) colorLayout.findViewById(R.id.emblem));

                    h.teamColor_layout.addView(colorLayout);
                }
                // When team-color data exists, its ovr replaces the rating computed above. If
                // parsing throws before this point, the computed rating stays and any emblems
                // already added remain.
                h.ovr.setText("" + totalPoint);
            } catch (JSONException e) {
                Log.d("debug", Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }

        // Listeners are reattached on every bind because a recycled row would otherwise still
        // point at the player it showed earlier.
        v.setOnClickListener((view) -> onSquadClick(player,view));
        v.setOnLongClickListener((view) -> onSquadLongClick(player,view));
        return v;
    }

    private void onSquadClick(PlayerInfo player, View view) {
        showEditDialog(player);
    }

    /**
     * Sends spid, str and level to the detail screen with no transition animation. Returning true
     * consumes the long press, so the short-tap edit dialog does not also open.
     */
    private boolean onSquadLongClick(PlayerInfo player, View view) {
        Intent intent = new Intent((Activity)context, PlayerInfoActivity.class);
        intent.putExtra("spid", player.getSpid());
        intent.putExtra("str", player.getStr());
        intent.putExtra("level", player.getLevel());
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
        return true;
    }

    private static class ViewHolder {
        ImageView   img;
        ImageView   season;
        TextView    playername;
        TextView    str;
        TextView    level;
        TextView    position;
        TextView    ovr;
        TextView    salary;
        TextView    bp;
        LinearLayout teamColor_layout;
    }

    /**
     * Builds and shows the edit dialog for one squad member. The positive button swaps or saves
     * str and level, the neutral button deletes, the negative button is rebound to compare, and
     * the "other class" button loads alternative seasons.
     */
    private void showEditDialog(PlayerInfo player) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_teamplayer, null);
        Spinner   str       = (Spinner)customView.findViewById(R.id.str);
        Spinner   level     = (Spinner)customView.findViewById(R.id.level);
        Spinner   playerlist     = (Spinner)customView.findViewById(R.id.playerlist);
        LinearLayout btn_otherClass = (LinearLayout) customView.findViewById(R.id.btn_otherClass);


        // str choices are labelled "+1" to "+10", so spinner position p stands for str p+1. Level
        // choices are labelled "1" to "5", so position p stands for stored level p.
        String[] arSpinner = new String[10];
        for (int i=0; i<arSpinner.length; i++) {
            arSpinner[i] = "+"+(i+1);
        }
        String[] arSpinner2 = new String[5];
        for (int i=0; i<arSpinner2.length; i++) {
            arSpinner2[i] = ""+(i+1);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), R.layout.item_spinner, arSpinner);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        str.setAdapter(adapter);
        PlayerViewUtil.clearSpinner(str, 6);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(
                getContext(), R.layout.item_spinner, arSpinner2);
        adapter2.setDropDownViewResource(R.layout.item_spinner);
        level.setAdapter(adapter2);
        PlayerViewUtil.clearSpinner(level, 6);

        // Index 0 holds a placeholder entry (spid "-1"), followed by every squad member whose spid
        // differs from the edited player. Spinner positions therefore map straight to this list,
        // and position 0 means that no target is chosen.
        List<PlayerInfo> playerInfos = new ArrayList<PlayerInfo>();

        PlayerInfo info = new PlayerInfo();
        info.setSpid("-1");
        info.setPositionId("0");
        info.setName(getContext().getString(R.string.team21));
        playerInfos.add(info);

        for (PlayerInfo p : players) {
            if (!p.getSpid().equals(player.getSpid())) {
                playerInfos.add(p);
            }
        }

        PlayerSpinnerAdapter playeradapter = new PlayerSpinnerAdapter(getContext(), R.layout.item_playerspinner, playerInfos);
        playerlist.setAdapter(playeradapter);
        PlayerViewUtil.clearSpinner(playerlist, 6);

        // Preselects the current values. For example, str 4 and level 2 select "+4" and "3". This
        // needs str in 1..10 and level in 0..4 to land inside the spinners.
        str.setSelection( player.getStr()-1 );
        level.setSelection( player.getLevel() );

        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);

        // Masks off the alpha byte so only RGB goes into the HTML font tag. For example,
        // 0xFF3366CC becomes 0x3366CC, which gives "#3366cc".
        int color = ContextCompat.getColor(getContext(), R.color.point1) & 0x00ffffff;
        String hexColor = "#" + Integer.toHexString(color);
        dlg.setTitle(Html.fromHtml("<font color='"+hexColor+"'>"+ player.getName() +"</font>"));
        dlg.setView(customView);
        dlg.setNegativeButton(getContext().getString(R.string.search22), null);
        // The neutral and positive buttons keep AlertDialog's default behaviour of closing the
        // dialog after their handler runs. The loading dialog shown by each handler then covers
        // the background work.
        dlg.setNeutralButton(getContext().getString(R.string.team_delete_player), (cdlg,i) -> {
            onDeleteClick(player,cdlg,i);
        });
        dlg.setPositiveButton(getContext().getString(R.string.comm04), (cdlg,i) -> {
            onSwapClick(playerlist,playerInfos,player,str,level,cdlg,i);
        });
        final AlertDialog aldlg = dlg.create();
        // The negative button can only be fetched once the dialog is shown. Replacing its click
        // listener here stops it from closing the dialog, so the user can compare and stay in the
        // editor.
        aldlg.setOnShowListener(dialogInterface -> bindCompareButton(aldlg,playerlist,player,playerInfos,dialogInterface));
        aldlg.show();

        // Set after show() because the listener needs the created dialog, which is dismissed once
        // the alternatives list opens.
        btn_otherClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSeasonChanges(player, aldlg, v);
            }
        });

    }

    /**
     * Lists the season alternatives returned by the server, one table row each. Row field r1 gives
     * the season badge, r2 the name and r0 the spid that tapping the row switches to. The title
     * includes the player's name and the number of alternatives.
     */
    private void showSeasonChangeDialog(PlayerInfo player, JSONArray ja) {
        Log.d("debug", player.getSeq() + "\t" + player.getSpid());
        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);

        int color = ContextCompat.getColor(getContext(), R.color.point1) & 0x00ffffff;
        String hexColor = "#" + Integer.toHexString(color);
        dlg.setTitle(Html.fromHtml("<font color='"+hexColor+"'>"+ context.getString(R.string.team80, player.getName(), "" + ja.length()) +"</font>"));

        LayoutInflater v = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = v.inflate(R.layout.pop_teamcolorable, null);

        TableLayout tableLayout = (TableLayout) customView.findViewById(R.id.tableLayout);

        dlg.setView(customView);
        dlg.setPositiveButton(context.getString(R.string.comm62),null);
        AlertDialog aldlg = dlg.create();
        // The positive button is rebound once the dialog is shown. Its new listener only dismisses
        // the dialog, which has the same effect as the default.
        aldlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                aldlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        aldlg.dismiss();
                    }
                });
            }
        });


        // An element that fails to parse is logged and left out of the table. The other rows are
        // still shown.
        for (int i=0;i<ja.length();i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                TableRow tableRow = (TableRow) v.inflate(R.layout.item_seasonchange, null);
                Picasso.get().load(context.getString(R.string.season_url,jo.getString("r1"))).into((ImageView) tableRow.findViewById(R.id.season));
                ((TextView)tableRow.findViewById(R.id.name)).setText(jo.getString("r2"));
                // Captured as a local value so each row's listener keeps its own target spid.
                String changeSpid = jo.getString("r0");
                ((LinearLayout)tableRow.findViewById(R.id.btn_playerchange)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applySeasonChange(aldlg, changeSpid, player, view);
                    }
                });
                tableLayout.addView(tableRow);
            } catch (JSONException e) {
                Log.d("debug", Log.getStackTraceString(e));
            }
        }
        aldlg.show();
    }

    /**
     * Runs on the UI thread after the background delete. It reloads the fragment's data, scrolls
     * by the position saved before the delete, and then hides the loading dialog that
     * onDeleteClick opened.
     */
    private void reloadAfterDelete(int index) {
        teamManager.reloadTeamData();
        teamManager.smoothScrollBy(index);
        LoadingDialog.dismissLoadingDialog();
    }

    /**
     * Runs on a worker thread. The scroll position is read first so the list can return to it
     * after reloading. Deleting by seq removes this squad row, and deleting by spid also removes
     * the team's myteam_dtl_person rows for that spid.
     */
    private void deletePlayer(PlayerInfo player) {
        int index = teamManager.getScrollPosition();

        DatabaseHelper db = new DatabaseHelper();
        db.openWithAttachments().execSQL("delete from myteam_dtl where tid = ? and seq = ? ;",
                new Object[]{teamManager.getTeamId(), player.getSeq()});
        db.openWithAttachments().execSQL("DELETE FROM myteam_dtl_person where tid = ? and spid = ?",
                new Object[]{teamManager.getTeamId(), player.getSpid()});
        db.close();

        ((Activity)context).runOnUiThread(() -> reloadAfterDelete(index));
    }

    private void onDeleteClick(PlayerInfo p, DialogInterface dialogInterface, int i) {
        LoadingDialog.showLoadingDialog(getContext());

        // Database work runs off the UI thread. Every UI change after it goes back through
        // runOnUiThread.
        Thread th = new Thread(() -> deletePlayer(p));
        th.start();
    }


    private void reloadAfterSwap(int index) {
        teamManager.reloadTeamData();
        teamManager.smoothScrollBy(index);
        LoadingDialog.dismissLoadingDialog();
    }

    /**
     * Runs on a worker thread. If a target is chosen (spinner position not 0), the two rows
     * exchange positionid, lx and ly, both get participation1 and participation2 set to 2, and
     * both spids' myteam_dtl_person rows are deleted. In every case the edited player's str and
     * level are then saved from the spinners.
     */
    private void swapPlayers(Spinner spinner, List<PlayerInfo> playerInfos, PlayerInfo p,  Spinner str, Spinner level) {
        int index = teamManager.getScrollPosition();

        DatabaseHelper db = new DatabaseHelper();
        if (spinner.getSelectedItemPosition() != 0) {
            PlayerInfo p2 = playerInfos.get(spinner.getSelectedItemPosition());

            // The duplicate check below only runs when exactly one of the two players has
            // positionId of -1 or more. In that case tmpSpid2 is the one leaving that group and
            // tmpSelect2 adds the one joining it.
            boolean p1Rider = (Integer.parseInt(p.getPositionId()) >= -1) ? true : false;
            boolean p2Rider = (Integer.parseInt(p2.getPositionId()) >= -1) ? true : false;

            String tmpSpid2 = "";
            String tmpSelect2 = "";
            String alertPid = "";
            if (p1Rider != p2Rider) {
                if (p1Rider) {
                    tmpSpid2 = p.getSpid();
                    tmpSelect2 = "union all select "+p2.getSpid()+", "+p2.getPlayerId();
                    alertPid = p2.getName();
                } else {
                    tmpSpid2 = p2.getSpid();
                    tmpSelect2 = "union all select "+p.getSpid()+", "+p.getPlayerId();
                    alertPid = p.getName();
                }
            }

            // Counts the playerids that would occur more than once among the team's rows with
            // positionid of -1 or more, once the leaving spid is excluded and the joining spid and
            // playerid are appended. For example, if the joining player's playerid already belongs
            // to another such row, its group has cmmcnt 2, cnt becomes 1, and the swap is refused.
            if (!"".equals(tmpSpid2)) {
                // Refuse the swap when the same player would appear twice in the active squad
                String toastQuery = "select\n" +
                        "      count (1) cnt\n" +
                        "from (      \n" +
                        "  SELECT\n" +
                        "        playerid\n" +
                        "        , count(1) cmmcnt\n" +
                        "  from (      \n" +
                        "    SELECT\n" +
                        "         spid\n" +
                        "         , playerid\n" +
                        "    FROM\n" +
                        "        MYTEAM_DTL\n" +
                        "    WHERE\n" +
                        "         TID = ?\n" +
                        "         AND POSITIONID >= -1\n" +
                        "         and spid != ?\n" +
                        tmpSelect2+
                        "  )\n" +
                        "  group by\n" +
                        "        playerid\n" +
                        ")\n" +
                        "where\n" +
                        "     cmmcnt > 1           ";
                // The aggregate query always returns one row, so moveToFirst needs no check here.
                Cursor checkC = db.openWithAttachments().rawQuery(toastQuery, new String[]{teamManager.getTeamId(), tmpSpid2});
                checkC.moveToFirst();
                int dupCnt = checkC.getInt(checkC.getColumnIndex("cnt"));
                checkC.close();
                // On a refusal nothing has been written. The toast names the joining player, and
                // the runnable hides the loading dialog because reloadAfterSwap is not reached on
                // this path.
                if (dupCnt != 0) {
                    final String duplicateName = alertPid;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(context,  context.getString(R.string.team08, duplicateName), Toast.LENGTH_SHORT );
                            toast.setGravity( Gravity.CENTER, 0, 0 );
                            toast.show();
                            LoadingDialog.dismissLoadingDialog();
                        }
                    });
                    db.close();
                    return;
                }

            }

            // Each row is updated by its own seq with the other player's values, which were read
            // before either write. Running the second update after the first is therefore fine.
            db.openWithAttachments().execSQL("update myteam_dtl set positionid = ?, lx = ?, ly = ? where tid = ? and seq = ? ;",
                    new Object[]{p2.getPositionId(), p2.getLx(), p2.getLy(),
                            teamManager.getTeamId(), p.getSeq()});

            db.openWithAttachments().execSQL("update myteam_dtl set positionid = ?, lx = ?, ly = ? where tid = ? and seq = ? ;",
                    new Object[]{p.getPositionId(), p.getLx(), p.getLy(),
                            teamManager.getTeamId(), p2.getSeq()});

            db.openWithAttachments().execSQL("UPDATE myteam_dtl set participation1 = 2, participation2 = 2 where tid = ? and seq = ?",
                    new Object[]{teamManager.getTeamId(), p.getSeq()});
            db.openWithAttachments().execSQL("UPDATE myteam_dtl set participation1 = 2, participation2 = 2 where tid = ? and seq = ?",
                    new Object[]{teamManager.getTeamId(), p2.getSeq()});

            db.openWithAttachments().execSQL("DELETE FROM myteam_dtl_person where tid = ? and spid = ?", new Object[]{teamManager.getTeamId(), p.getSpid()});
            db.openWithAttachments().execSQL("DELETE FROM myteam_dtl_person where tid = ? and spid = ?", new Object[]{teamManager.getTeamId(), p2.getSpid()});
        }

        // The spinners are converted back to stored values: str is position+1 and level is the
        // position itself. For example, choosing "+7" and "4" stores str 7 and level 3.
        db.openWithAttachments().execSQL("update myteam_dtl set str = ?, level = ? where tid = ? and seq = ? ;",
                new Object[]{""+(str.getSelectedItemPosition()+1), ""+level.getSelectedItemPosition(),
                        teamManager.getTeamId(), p.getSeq()});
        db.close();

        ((Activity)context).runOnUiThread(() -> reloadAfterSwap(index));
    }

    private void onSwapClick(Spinner spinner, List<PlayerInfo> playerInfos, PlayerInfo p,  Spinner str, Spinner level,DialogInterface dialogInterface, int i ) {
        LoadingDialog.showLoadingDialog(getContext());

        Thread th = new Thread(() -> swapPlayers(spinner,playerInfos,p,str,level));
        th.start();
    }

    /**
     * Position 0 is the placeholder, so it shows a toast instead of opening the comparison. Any
     * other position opens CompareActivity with both spids.
     */
    private void openCompare(Spinner spinner, PlayerInfo p, List<PlayerInfo> playerInfos,View v) {
        if (spinner.getSelectedItemPosition() == 0) {
            Toast toast = Toast.makeText(context,  context.getString(R.string.team60), Toast.LENGTH_LONG );
            toast.setGravity( Gravity.CENTER, 0, 0 );
            toast.show();
        } else {
            Intent intent = new Intent(context, CompareActivity.class);
            intent.putExtra("spid1", p.getSpid());
            intent.putExtra("spid2", playerInfos.get(spinner.getSelectedItemPosition()).getSpid());
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(0, 0);

        }
    }

    /**
     * Asks the server for this spid's other seasons, sending the spid encrypted. The loading
     * dialog is hidden in every outcome: through finally on a response, or directly on failure.
     */
    private void loadSeasonChanges(PlayerInfo player, AlertDialog aldlg, View view) {
        LoadingDialog.showLoadingDialog(context);
        CryptoHelper.createDataClient()
                .create(PlayerApi.class)
                .getPlayerClassList(CryptoHelper.encryptAes(player.getSpid()))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            // handleErrorResponse returning true means the server reported an
                            // error, and nothing more is done here. With org.json, getJSONArray
                            // throws when "r0" is missing, so that case ends in the network-error
                            // toast rather than the empty check.
                            if (!PlayerViewUtil.handleErrorResponse(json)) {
                                JSONArray ja = json.getJSONArray("r0");
                                if (ja == null || ja.length() == 0) {
                                    PlayerViewUtil.showToast(context.getString(R.string.team78));
                                    return;
                                }

                                // The edit dialog is closed only once the alternatives dialog has
                                // been built. An empty list or an error leaves the editor open.
                                showSeasonChangeDialog(player, ja);
                                aldlg.dismiss();
                            }

                        } catch (Exception e) {
                            Log.d("debug", Log.getStackTraceString(e));
                            PlayerViewUtil.showNetworkError();
                            Log.e("error", Log.getStackTraceString(e));
                        } finally {
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        PlayerViewUtil.showNetworkError();
                        LoadingDialog.dismissLoadingDialog();
                    }
                });
    }

    /**
     * Called from the edit dialog's show listener. It replaces the negative button's default
     * dismiss with the compare action.
     */
    private void bindCompareButton(AlertDialog aldlg, Spinner spinner, PlayerInfo player,List<PlayerInfo> playerInfos, DialogInterface dialogInterface) {
        Button buttonCompare = aldlg.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonCompare.setOnClickListener((v) -> openCompare(spinner, player, playerInfos, v));
    }

    /**
     * Fetches full data for the chosen spid and rewrites this squad row, found by seq, with that
     * player's identity, attributes, photo and salary. Position, coordinates, str and level are
     * left unchanged. Only the first element of r0 is used.
     */
    private void applySeasonChange(AlertDialog aldlg, String playerPid,PlayerInfo player, View v) {
        aldlg.dismiss();
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getPlayerInfoList(CryptoHelper.encryptAes(playerPid));

        LoadingDialog.showLoadingDialog(context);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());

                    if (!PlayerViewUtil.handleErrorResponse(json)) {

                        JSONArray ja = json.getJSONArray("r0");
                        if (ja != null && ja.length() > 0) {
                            PlayerInfo newP = new PlayerInfo(ja.getJSONObject(0));


                            DatabaseHelper db = new DatabaseHelper();
                            // The fetched player's positionId is written into positionid2, so the
                            // row's own positionid, which sets its current slot, does not change.
                            db.openWithAttachments().execSQL("update myteam_dtl set \tseason = ? \t, spid = ? \t, playerid = ? \t, playername = ? \t, sprintspeed = ? \t, acceleration = ? \t, finishing = ? \t, shotpower = ? \t, longshots = ? \t, positioning = ? \t, volleys = ? \t, penalties = ? \t, shortpassing = ? \t, vision = ? \t, crossing = ? \t, longpassing = ? \t, freekickaccuracy = ? \t, curve = ? \t, dribbling = ? \t, ballcontrol = ? \t, agility = ? \t, balance = ? \t, reactions = ? \t, marking = ? \t, standingtackle = ? \t, interceptions = ? \t, headingaccuracy = ? \t, slidingtackle = ? \t, strength = ? \t, stamina = ? \t, aggression = ? \t, jumping = ? \t, composure = ? \t, gkdiving = ? \t, gkhandling = ? \t, gkkicking = ? \t, gkreflexes = ? \t, gkpositioning = ? \t, photo = ? \t, salary = ? \t, positionid2 = ? where \ttid = ? \tand seq = ? ",
                                    new Object[] {
                                            newP.getSeason(),
                                            newP.getSpid(),
                                            newP.getPlayerId(),
                                            newP.getName(),

                                            newP.getSprintSpeed(),
                                            newP.getAcceleration(),
                                            newP.getFinishing(),
                                            newP.getShotPower(),
                                            newP.getLongShots(),
                                            newP.getPositioning(),
                                            newP.getVolleys(),
                                            newP.getPenalties(),
                                            newP.getShortPassing(),
                                            newP.getVision(),
                                            newP.getCrossing(),
                                            newP.getLongPassing(),
                                            newP.getFreeKickAccuracy(),
                                            newP.getCurve(),
                                            newP.getDribbling(),
                                            newP.getBallControl(),
                                            newP.getAgility(),
                                            newP.getBalance(),
                                            newP.getReactions(),
                                            newP.getMarking(),
                                            newP.getStandingTackle(),
                                            newP.getInterceptions(),
                                            newP.getHeadingAccuracy(),
                                            newP.getSlidingTackle(),
                                            newP.getStrength(),
                                            newP.getStamina(),
                                            newP.getAggression(),
                                            newP.getJumping(),
                                            newP.getComposure(),
                                            newP.getGkDiving(),
                                            newP.getGkHandling(),
                                            newP.getGkKicking(),
                                            newP.getGkReflexes(),
                                            newP.getGkPositioning(),
                                            newP.getPhoto(),
                                            newP.getSalary(),
                                            newP.getPositionId(),
                                            teamManager.getTeamId(), player.getSeq()
                                    });
                            db.close();

                            // The fragment reloads right after the write, so the list shows the
                            // new season at once, followed by a confirmation toast.
                            teamManager.reloadTeamData();
                            PlayerViewUtil.showToast(context.getString(R.string.comm108));
                        }
                    }
                } catch (Exception e) {
                    // Any parse or database exception, including a missing body, ends here as a
                    // network-error toast. The finally block still hides the loading dialog.
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                    e.printStackTrace();
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });

    }
}
