/*
 * Shows and edits one team's tactics: eight seek bars, each paired with a number label, and three
 * two-choice radio groups, all bound in onCreateView. onActivityCreated attaches the listeners and
 * then calls loadTactics, which reads the MYTEAM_TACTICS row for the host's team id into the
 * controls. Moving a bar updates its label through onProgressChanged. The save button reads every
 * control and, after a confirmation dialog, writes the values back to the same row. The host must
 * be a TeamInfoActivity, since the team id is always fetched by casting to it, and the menu's team
 * item opens FormationActivity for that id.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.FormationActivity;
import com.jalrenix.fo4book.activity.TeamInfoActivity;
import com.jalrenix.fo4book.helper.DatabaseHelper;

public class TeamTacticsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Number labels, each showing the current progress of the seek bar with the same prefix.
     */
    TextView speedText, pass1Text, pass2Text, crossingText, shootText, pressureText, initiativeText, spacingText;

    SeekBar speedBar, pass1Bar, pass2Bar, crossingBar, shootBar, pressureBar, initiativeBar, spacingBar;

    /**
     * Each group has its yes choice as child 0 and its no choice as child 1; loadTactics depends
     * on that order, and onClick depends on the position?_n ids.
     */
    RadioGroup position1Group, position2Group, position3Group;

    FloatingActionButton saveButton;

    /**
     * Context kept by onAttach, which getHostActivity uses when getActivity() returns null.
     */
    Activity activity = null;

    /**
     * Reads the eleven tactics columns for the host's team id and pushes them into the bars,
     * labels and radio groups; if no row matches, the controls keep their layout defaults.
     */
    private void loadTactics() {
        DatabaseHelper helper = new DatabaseHelper();
        SQLiteDatabase database = helper.openWithAttachments();
        String sql = "select speed, pass1, position1, pass2, crossing, shoot, position2, pressure, ";
        sql += "initiative, spacing, position3 from MYTEAM_TACTICS where tid = ?";
        // The team id is passed as a bound argument rather than spliced into the SQL text.
        final Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(((TeamInfoActivity) getHostActivity()).getTeamId())});
        cursor.moveToFirst();
        // Only the first row is read; any further rows with the same tid are ignored.
        if (cursor.getCount() > 0) {
            // This is called from onActivityCreated on the main thread, so runOnUiThread runs the
            // body at once instead of queueing it, and the cursor is read before the close below.
            getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    int speed = cursor.getInt(cursor.getColumnIndex("speed"));
                    int pass1 = cursor.getInt(cursor.getColumnIndex("pass1"));
                    String position1 = cursor.getString(cursor.getColumnIndex("position1"));
                    int pass2 = cursor.getInt(cursor.getColumnIndex("pass2"));
                    int crossing = cursor.getInt(cursor.getColumnIndex("crossing"));
                    int shoot = cursor.getInt(cursor.getColumnIndex("shoot"));
                    String position2 = cursor.getString(cursor.getColumnIndex("position2"));
                    int pressure = cursor.getInt(cursor.getColumnIndex("pressure"));
                    int initiative = cursor.getInt(cursor.getColumnIndex("initiative"));
                    int spacing = cursor.getInt(cursor.getColumnIndex("spacing"));
                    String position3 = cursor.getString(cursor.getColumnIndex("position3"));

                    // setProgress fires onProgressChanged only when the value changes, so each
                    // label is also set directly to stay right when the stored value equals the
                    // current one.
                    speedBar.setProgress(speed); // speed
                    speedText.setText("" + speed);
                    pass1Bar.setProgress(pass1); // pass1
                    pass1Text.setText("" + pass1);
                    // 'Y' checks the first button; any other value, null included, checks the
                    // second.
                    if ("Y".equals(position1)) { // position1
                        ((RadioButton) position1Group.getChildAt(0)).setChecked(true);
                        // Skips the check animation so the loaded state appears at once.
                        position1Group.getChildAt(0).jumpDrawablesToCurrentState();
                    } else {
                        ((RadioButton) position1Group.getChildAt(1)).setChecked(true);
                        position1Group.getChildAt(1).jumpDrawablesToCurrentState();
                    }

                    pass2Bar.setProgress(pass2); // pass2
                    pass2Text.setText("" + pass2);
                    crossingBar.setProgress(crossing); // crossing
                    crossingText.setText("" + crossing);
                    shootBar.setProgress(shoot); // shoot
                    shootText.setText("" + shoot);
                    if ("Y".equals(position2)) { // position2
                        ((RadioButton) position2Group.getChildAt(0)).setChecked(true);
                        position2Group.getChildAt(0).jumpDrawablesToCurrentState();
                    } else {
                        ((RadioButton) position2Group.getChildAt(1)).setChecked(true);
                        position2Group.getChildAt(1).jumpDrawablesToCurrentState();
                    }

                    pressureBar.setProgress(pressure); // pressure
                    pressureText.setText("" + pressure);
                    initiativeBar.setProgress(initiative); // initiative
                    initiativeText.setText("" + initiative);
                    spacingBar.setProgress(spacing); // spacing
                    spacingText.setText("" + spacing);
                    if ("Y".equals(position3)) { // position3
                        ((RadioButton) position3Group.getChildAt(0)).setChecked(true);
                        position3Group.getChildAt(0).jumpDrawablesToCurrentState();
                    } else {
                        ((RadioButton) position3Group.getChildAt(1)).setChecked(true);
                        position3Group.getChildAt(1).jumpDrawablesToCurrentState();
                    }
                }
            });
        }
        // The cursor and helper are released whether or not a row was found.
        cursor.close();
        helper.close();
    }

    /**
     * Falls back to the activity kept in onAttach when getActivity() returns null.
     */
    private Activity getHostActivity() {
        return (getActivity() == null) ? activity : getActivity();
    }

    public String getTeamId() {
        return ((TeamInfoActivity) getHostActivity()).getTeamId();
    }

    /**
     * Passes the team id as the 'tid' extra and uses request code 2.
     */
    public void openFormation() {
        Intent intent = new Intent(getHostActivity(), FormationActivity.class);
        intent.putExtra("tid", getTeamId());
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached before loadTactics, so the loaded values also pass through
        // onProgressChanged.
        speedBar.setOnSeekBarChangeListener(this);
        pass1Bar.setOnSeekBarChangeListener(this);
        pass2Bar.setOnSeekBarChangeListener(this);
        crossingBar.setOnSeekBarChangeListener(this);
        shootBar.setOnSeekBarChangeListener(this);
        pressureBar.setOnSeekBarChangeListener(this);
        initiativeBar.setOnSeekBarChangeListener(this);
        spacingBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this);
        loadTactics();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Every control is copied into a final local that the dialog's callback captures, so
            // the values written are the state at the click.
            final String uid = ((TeamInfoActivity) getHostActivity()).getTeamId();
            final int speed = speedBar.getProgress();
            final int pass1 = pass1Bar.getProgress();
            String posi1 = "Y";
            // Only a checked no button gives 'N'; any other state, including no button checked,
            // saves 'Y'.
            if (position1Group.getCheckedRadioButtonId() == R.id.position1_n) {
                posi1 = "N";
            }
            final String position1 = posi1;
            final int pass2 = pass2Bar.getProgress();
            final int crossing = crossingBar.getProgress();
            final int shoot = shootBar.getProgress();
            String posi2 = "Y";
            if (position2Group.getCheckedRadioButtonId() == R.id.position2_n) {
                posi2 = "N";
            }
            final String position2 = posi2;
            final int pressure = pressureBar.getProgress();
            final int initiative = initiativeBar.getProgress();
            final int spacing = spacingBar.getProgress();
            String posi3 = "Y";
            if (position3Group.getCheckedRadioButtonId() == R.id.position3_n) {
                posi3 = "N";
            }
            final String position3 = posi3;
            AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);
            // Masks off the alpha byte and writes the RGB as hex for the HTML font color:
            // 0xFF336699 becomes 0x336699, giving '#336699'.
            String color = "#" + Integer.toHexString(0xffffff & ContextCompat.getColor(getHostActivity(), R.color.point1));
            alert.setTitle(Html.fromHtml("<font color='" + color + "'>" + getString(R.string.comm46) + "</font>"));
            alert.setMessage(getString(R.string.comm47));
            alert.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseHelper helper = new DatabaseHelper();
                    SQLiteDatabase database = helper.openWithAttachments();
                    // Updates the existing tid row in place, with bound arguments in the same
                    // order as the Object array below; no row is inserted when none has this tid.
                    String updateQry = "update MYTEAM_TACTICS set speed = ?, pass1 = ?, position1 = ?, pass2 = ?, crossing = ?, ";
                    updateQry += "shoot = ?, position2 = ?, pressure = ?, initiative = ?, spacing = ?, position3 = ? where tid = ?";
                    database.execSQL(updateQry, new Object[]{speed, pass1, position1, pass2, crossing, shoot, position2, pressure, initiative, spacing, position3, uid});
                    helper.close();
                    Toast toast = Toast.makeText(getHostActivity(), getString(R.string.comm48), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            alert.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_teaminfo is inflated whole, and this tab shows only its second item and hides the
        // first.
        inflater.inflate(R.menu.menu_teaminfo, menu);
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_teamtactics, container, false);
        speedText = view.findViewById(R.id.speedTxt);
        speedBar = view.findViewById(R.id.speed);
        pass1Text = view.findViewById(R.id.pass1Txt);
        pass1Bar = view.findViewById(R.id.pass1);
        position1Group = view.findViewById(R.id.position1);
        pass2Text = view.findViewById(R.id.pass2Txt);
        pass2Bar = view.findViewById(R.id.pass2);
        crossingText = view.findViewById(R.id.crossingTxt);
        crossingBar = view.findViewById(R.id.crossing);
        shootText = view.findViewById(R.id.shootTxt);
        shootBar = view.findViewById(R.id.shoot);
        position2Group = view.findViewById(R.id.position2);
        pressureText = view.findViewById(R.id.pressureTxt);
        pressureBar = view.findViewById(R.id.pressure);
        initiativeText = view.findViewById(R.id.initiativeTxt);
        initiativeBar = view.findViewById(R.id.initiative);
        spacingText = view.findViewById(R.id.spacingTxt);
        spacingBar = view.findViewById(R.id.spacing);
        position3Group = view.findViewById(R.id.position3);
        saveButton = view.findViewById(R.id.btn_save);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The team item opens the formation screen; any other item goes to the default
            // handling.
            case R.id.btn_team:
                openFormation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Mirrors each bar's progress into its label, for user drags and setProgress calls alike; any
     * other seek bar is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == speedBar) {
            speedText.setText(progress + "");
        } else if (seekBar == pass1Bar) {
            pass1Text.setText(progress + "");
        } else if (seekBar == pass2Bar) {
            pass2Text.setText(progress + "");
        } else if (seekBar == crossingBar) {
            crossingText.setText(progress + "");
        } else if (seekBar == shootBar) {
            shootText.setText(progress + "");
        } else if (seekBar == pressureBar) {
            pressureText.setText(progress + "");
        } else if (seekBar == initiativeBar) {
            initiativeText.setText(progress + "");
        } else if (seekBar == spacingBar) {
            spacingText.setText(progress + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the host's menu so onCreateOptionsMenu applies this tab's item visibility again
        // when the fragment resumes.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Touch start and stop need no action because labels update on every progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
