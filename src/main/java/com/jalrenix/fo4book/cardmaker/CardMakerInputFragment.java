/*
 * Collects the inputs for a player card (class, position, a strength value from 1 to 10, league
 * and team, continent and nation, overall, salary, name, an image and a background color) and
 * hands them to the hosting CardMakerActivity as a string map. onCreate seeds the team and nation
 * lists with a "-" row whose id is empty, onCreateView binds the views, and onActivityCreated
 * starts the request that fills the class, league and continent spinners. Choosing a league or
 * continent fetches the matching teams or nations and rebuilds that spinner. The picked image is
 * copied into app storage, the color is kept as a hex string, and submitCard validates everything
 * before building the map off the UI thread.
 */
package com.jalrenix.fo4book.cardmaker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CardMakerActivity;
import com.jalrenix.fo4book.adapter.StrSpinnerAdapter;
import com.jalrenix.fo4book.adapter.TextSpinnerAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.imgur.DocumentHelper;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * One instance is the click listener for three views and the selection listener for two spinners,
 * so both callbacks tell callers apart by comparing the view reference.
 */
public class CardMakerInputFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    //Buttons
    FloatingActionButton searchButton;
    ImageView uploadButton;
    ImageView bgColorButton;
    //Spinners
    Spinner classSpinner, positionSpinner, strSpinner, leagueSpinner, teamSpinner, continentSpinner, nationSpinner;
    /**
     * Parallel lists: team spinner position i maps to teamIds.get(i). After onCreate, or after
     * league position 0 is picked, index 0 holds id "" with label "-", and validateInput treats a
     * blank id as no team chosen.
     */
    List<String> teamIds, teamNames;
    /**
     * Parallel lists that work the same way as the team lists, but for nations, driven by the
     * continent spinner.
     */
    List<String> nationIds, nationNames;
    //EditTexts
    EditText playerNameEdit, ovrEdit, salaryEdit;
    //TextViews
    TextView fileNameText, bgColorText;

    /**
     * Set in onAttach and returned by resolveActivity whenever getActivity() is null, for example
     * when a network callback arrives while the fragment is not attached.
     */
    Activity activity = null;
    /**
     * Raw class array from the initial response, null until it loads. submitCard checks it first
     * and reads fields r0, r2, r3 and r4 of the element at the class spinner position.
     */
    JSONArray classesJson = null;

    /**
     * Built from each class object's r1 field in array order, so one spinner position indexes both
     * classNames and classesJson.
     */
    String[] classNames = null;
    /**
     * Labels "1" to "10", built in onCreate. submitCard sends the position plus one, so position 0
     * becomes "1".
     */
    String[] strValues = null;
    /**
     * Parallel id and name arrays in server order. onItemSelected never sends position 0 to the
     * server; picking it only resets the dependent spinner.
     */
    String[] leagueIds = null, leagueNames = null;
    String[] continentIds = null, continentNames = null;

    /**
     * Path of the app-private copy of the picked image, not the original path. It is null until a
     * copy succeeds and is reset to null when a copy throws.
     */
    String selectedFilePath;
    /**
     * Uppercase "#RRGGBB" string, or null until a color is chosen; it goes into the parameter map
     * unchanged, null included.
     */
    String selectedColor;

    /**
     * Opens the picker preset to the current color when one exists. Auto close dismisses it right
     * after a pick, and the pick is stored through the callback.
     */
    private void showColorPicker() {
        ColorPicker dialog = new ColorPicker(resolveActivity());
        // parseColor would throw on a malformed string, but selectedColor is assigned only from
        // the format below, so it is always a valid six-digit hex here.
        if (!StringUtil.isBlank(selectedColor)) dialog.setColor(Color.parseColor(selectedColor));
        dialog.enableAutoClose();
        dialog.setCallback(new ColorPickerCallback() {
            @Override
            public void onColorChosen(@ColorInt int color) {
                // The 0xFFFFFF mask drops the alpha byte so the output is always six digits. For
                // example, opaque red 0xFFFF0000 becomes "#FF0000"; without the mask the negative
                // int would print as eight digits.
                selectedColor = String.format("#%06X", 0xFFFFFF & color);
                Log.d("debug", selectedColor);
                bgColorText.setText(getString(R.string.cardmaker15, selectedColor));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Prefers the live activity and falls back to the one cached in onAttach.
     */
    private Activity resolveActivity() {
        return (getActivity() == null) ? activity : getActivity();
    }

    /**
     * One request returns classes, leagues and continents together. The loading dialog opened here
     * is dismissed on every path: in the finally block on a response, and directly in onFailure.
     */
    private void loadInitialData() {
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getCardMakerData(CryptoHelper.encryptAes(""));
        LoadingDialog.showLoadingDialog(resolveActivity());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for unsuccessful HTTP responses. The resulting
                    // exception, like any parse error or missing key, falls into the catch below
                    // and shows a network error.
                    JSONObject result = new JSONObject(response.body().string());
                    // Spinners are filled only when handleErrorResponse returns false; otherwise
                    // they keep whatever they held before.
                    if (!PlayerViewUtil.handleErrorResponse(result)) {
                        JSONArray r0 = result.getJSONArray("r0");
                        JSONArray r1 = result.getJSONArray("r1");
                        JSONArray r2 = result.getJSONArray("r2");

                        // Keeps the raw array so validateInput and submitCard can read the team
                        // and font fields for the same spinner index.
                        classesJson = r0;
                        classNames = new String[r0.length()];
                        for (int i = 0; i < r0.length(); i++) {
                            JSONObject cur = r0.getJSONObject(i);
                            classNames[i] = cur.getString("r1");
                        }
                        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, classNames);
                        classAdapter.setDropDownViewResource(R.layout.item_spinner);
                        classSpinner.setAdapter(classAdapter);
                        PlayerViewUtil.clearSpinner(classSpinner, 0);

                        // League ids are later sent to getTeamList by spinner position, so ids and
                        // names must stay index-aligned.
                        leagueIds = new String[r1.length()];
                        leagueNames = new String[r1.length()];
                        for (int i = 0; i < r1.length(); i++) {
                            JSONObject cur = r1.getJSONObject(i);
                            leagueIds[i] = cur.getString("r0");
                            leagueNames[i] = cur.getString("r1");
                        }
                        ArrayAdapter<String> leagueAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, leagueNames);
                        leagueAdapter.setDropDownViewResource(R.layout.item_spinner);
                        leagueSpinner.setAdapter(leagueAdapter);
                        PlayerViewUtil.clearSpinner(leagueSpinner, 0);

                        // Continent ids feed getNationList by spinner position in the same way.
                        continentIds = new String[r2.length()];
                        continentNames = new String[r2.length()];
                        for (int i = 0; i < r2.length(); i++) {
                            JSONObject cur = r2.getJSONObject(i);
                            continentIds[i] = cur.getString("r0");
                            continentNames[i] = cur.getString("r1");
                        }
                        ArrayAdapter<String> continentAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, continentNames);
                        continentAdapter.setDropDownViewResource(R.layout.item_spinner);
                        continentSpinner.setAdapter(continentAdapter);
                        PlayerViewUtil.clearSpinner(continentSpinner, 0);
                    }
                } catch (Exception ex) {
                    // Any failure while reading or binding ends here. The spinners populated
                    // before the failure keep their new adapters.
                    Log.d("debug", Log.getStackTraceString(ex));
                    PlayerViewUtil.showNetworkError();
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The transport failed before any response arrived. The spinners keep their
                // previous state and the dialog still closes.
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    public CardMakerInputFragment() {
    }

    /**
     * Validation runs on the UI thread. The map is then built on a worker thread and posted back
     * to CardMakerActivity.setCardData on the UI thread. A null classesJson means the initial data
     * never loaded, so the same message as a build failure is shown.
     */
    public void submitCard() {
        // ====================== 인풋값 검증 ==================== //
        if (classesJson == null) {
            PlayerViewUtil.showToast(getString(R.string.cardmaker12));
            return;
        }
        if (!validateInput()) {
            return;
        }

        // Any exception on this thread, such as a missing class field or a spinner index past the
        // end of its list, is reported with the same toast, posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Indexing classesJson by the class spinner position works because classNames
                    // was built in the same order.
                    JSONObject cur_class = classesJson.getJSONObject(classSpinner.getSelectedItemPosition());
                    String class_id = cur_class.getString("r0");
                    String class_pic = cur_class.getString("r2");
                    String class_team = cur_class.getString("r3");
                    String class_font = cur_class.getString("r4");

                    Map<String,String> params = new HashMap<>();
                    params.put("ovr", ovrEdit.getText().toString());
                    params.put("salary", salaryEdit.getText().toString());
                    // positionNames also backs the position spinner adapter, so the selected
                    // position maps straight to its name.
                    params.put("position", AppConstants.positionNames[positionSpinner.getSelectedItemPosition()]);
                    params.put("playername", playerNameEdit.getText().toString());
                    params.put("classid", class_id);
                    params.put("bgPath", class_pic);
                    params.put("selectedFilePath", selectedFilePath);
                    params.put("nationId", nationIds.get(nationSpinner.getSelectedItemPosition()));
                    // Converts positions 0 to 9 into "1" to "10".
                    params.put("str", "" + (strSpinner.getSelectedItemPosition() + 1));
                    params.put("overFontColor", class_font);
                    params.put("selectedColor", selectedColor);
                    // A class team of "-1" means the user picks the team. Any other value is the
                    // class's fixed team id, and the team spinner is ignored.
                    if ("-1".equals(class_team)) {
                        String selectedTeamId = teamIds.get(teamSpinner.getSelectedItemPosition());
                        params.put("teamId", selectedTeamId);
                    } else {
                        params.put("teamId", class_team);
                    }
                    // Delivered on the main thread so the activity can update its views directly.
                    resolveActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CardMakerActivity)resolveActivity()).setCardData(params);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    resolveActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayerViewUtil.showToast(getString(R.string.cardmaker12));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns true only when read access is already granted. Otherwise it requests the permission
     * with code 1 and returns false, so onClick does not open the picker and the user must tap
     * upload again after granting.
     */
    public boolean checkStoragePermission() {
        boolean isGranted = true;
        if( ContextCompat.checkSelfPermission( resolveActivity(), Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ){
            isGranted = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale( resolveActivity(), Manifest.permission.READ_EXTERNAL_STORAGE ) ) {
                ActivityCompat.requestPermissions(resolveActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                ActivityCompat.requestPermissions( resolveActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        return isGranted;
    }

    /**
     * Checks fields in a fixed order (position, overall, salary, team when the class needs one,
     * nation, image, name) and shows a toast for only the first missing field. Returns true only
     * when every check passes.
     */
    public boolean validateInput() {
        String msg = "";
        // positionCodes is indexed in parallel with positionNames; a code of -1 marks the entry
        // that counts as no position chosen.
        if (AppConstants.positionCodes[positionSpinner.getSelectedItemPosition()] == -1) {
            msg = getString(R.string.cardmaker05);
        } else if (StringUtil.isBlank(ovrEdit.getText().toString())) {
            msg = getString(R.string.cardmaker06);
        } else if (StringUtil.isBlank(salaryEdit.getText().toString())) {
            msg = getString(R.string.cardmaker07);
        } else {
            try {
                // If the class lookup throws JSONException, the team check is skipped and
                // validation goes on with the nation check.
                JSONObject cur_class = classesJson.getJSONObject(classSpinner.getSelectedItemPosition());
                String cc_team = cur_class.getString("r3"); //Club Team

                // The team check needs its own early return because the checks below would
                // otherwise overwrite msg.
                if ("-1".equals(cc_team) && StringUtil.isBlank(teamIds.get(teamSpinner.getSelectedItemPosition()))) {
                    msg = getString(R.string.cardmaker08);
                    PlayerViewUtil.showToast(msg);
                    return false;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // A blank nation id is the "-" placeholder row, so no nation has been chosen.
            if (StringUtil.isBlank(nationIds.get(nationSpinner.getSelectedItemPosition()))) {
                msg = getString(R.string.cardmaker09);
            } else if (StringUtil.isBlank(selectedFilePath)) {
                msg = getString(R.string.cardmaker04);
            } else if (StringUtil.isBlank(playerNameEdit.getText().toString())) {
                msg = getString(R.string.cardmaker10);
            } else {
                return true;
            }
        }
        PlayerViewUtil.showToast(msg);
        return false;
    }

    /**
     * loadInitialData is asynchronous, so the class, league and continent spinners fill later. The
     * position and strength adapters are set right away from local data.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInitialData();
        TextSpinnerAdapter posAdapter = new TextSpinnerAdapter(resolveActivity(), R.layout.item_spinner, AppConstants.positionNames);
        positionSpinner.setAdapter(posAdapter);
        PlayerViewUtil.clearSpinner(positionSpinner, 6);
        StrSpinnerAdapter strAdapter = new StrSpinnerAdapter(resolveActivity(), R.layout.item_spinner_str, strValues);
        strSpinner.setAdapter(strAdapter);
        PlayerViewUtil.clearSpinner(strSpinner, 6);
        // Only league and continent changes trigger requests. The class, team, nation, position
        // and strength spinners are read only when the card is submitted.
        leagueSpinner.setOnItemSelectedListener(this);
        continentSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Handles request 1001, started from onClick. It checks the picked image, copies it into app
     * storage and, on any failure, shows a toast that names the reason.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == 1001 && resultCode == Activity.RESULT_OK)	{
            Uri selectedPictureUri = intent.getData();
            // The resolved path is used only for the existence, size and extension checks. The
            // bytes themselves are read through the ContentResolver from the Uri.
            String filePath = DocumentHelper.getPath(resolveActivity(), selectedPictureUri);

            boolean isFileLoaded = false;
            if (selectedPictureUri == null || filePath == null || filePath.isEmpty()) {
                isFileLoaded = false;
            } else {
                File originFile = new File(filePath);

                if (!originFile.exists()) {
                    isFileLoaded = false;
                } else {
                    long fileSize = originFile.length();
                    // The limit is 15 * 1024 * 1024 = 15,728,640 bytes. A larger file is rejected
                    // and reported with the comm88 message.
                    if (fileSize > 15 * 1024 * 1024) {
                        isFileLoaded = false;
                    } else {
                        // the copy is attempted here; its failures are logged and reported
                        isFileLoaded = true;
                        InputStream in = null;
                        try {
                            in = resolveActivity().getContentResolver().openInputStream(selectedPictureUri);
                            // The extension starts at the last dot, so "/x/photo.jpg" gives
                            // ".jpg". A path with no dot makes substring(-1) throw, which the
                            // catch below treats as a failed load.
                            String extension = filePath.substring(filePath.lastIndexOf("."));
                            // The copy always has the name localImgFile plus the extension, so
                            // each new pick with the same extension overwrites the previous copy.
                            File localFile = new File(resolveActivity().getApplicationContext().getFilesDir(), "localImgFile" + extension);
                            if (in != null) {
                                OutputStream out = new FileOutputStream(localFile);
                                try {
                                    byte[] buf = new byte[1024];
                                    int len;
                                    // read returns -1 at end of stream, so the loop copies the
                                    // data in chunks of up to 1024 bytes.
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                } finally {
                                    out.close();
                                }
                                in.close();
                            }
                            // The stored path points to the copy, while the label shows the
                            // original path the user picked.
                            selectedFilePath = localFile.getPath();
                            fileNameText.setText(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            isFileLoaded = false;
                            // Clearing the path makes validateInput reject submission until a
                            // later pick succeeds.
                            selectedFilePath = null;
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Reruns the earlier checks to choose the message: a missing Uri or path gives comm89,
            // a missing file gives comm72, and an oversized file or a failed copy gives comm88.
            if (!isFileLoaded) {
                Toast toast1 = null;
                if (selectedPictureUri == null || filePath == null || filePath.isEmpty()) {
                    // Uses the application context so the toast does not depend on the fragment
                    // being attached.
                    toast1 = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.comm89), Toast.LENGTH_SHORT);
                } else {
                    File originFile = new File(filePath);
                    if (!originFile.exists()) {
                        toast1 = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.comm72), Toast.LENGTH_SHORT);
                    } else {
                        toast1 = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.comm88), Toast.LENGTH_SHORT);
                    }
                }
                toast1.setGravity(Gravity.CENTER, 0, 0);
                toast1.show();
            }
        }
    }

    /**
     * Caches the host activity for resolveActivity when the context is an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            activity = (Activity) context;
        }
    }

    /**
     * Compares view references to tell the three click targets apart.
     */
    @Override
    public void onClick(View view) {
        if (view == uploadButton) {
            if (checkStoragePermission()) {
                // Asks for any image type; the result comes back to onActivityResult with request
                // code 1001.
                Intent getPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getPictureIntent.setType("image/*");
                startActivityForResult(getPictureIntent, 1001);
            }
        } else if (view == bgColorButton) {
            showColorPicker();
        } else if (view == searchButton) {
            submitCard();
        }
    }

    /**
     * Runs before onCreateView and onActivityCreated, so these lists and strValues already exist
     * when the adapters are built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        teamIds = new ArrayList<String>();
        teamNames = new ArrayList<String>();
        // Placeholder row with an empty id, which validateInput and submitCard treat as no team
        // until a league is loaded.
        teamIds.add("");
        teamNames.add("-");
        nationIds = new ArrayList<String>();
        nationNames = new ArrayList<String>();
        nationIds.add("");
        nationNames.add("-");

        // Ten strength labels, "1" to "10", for the strength spinner.
        strValues = new String[10];
        for (int i = 0; i < strValues.length; i++) {
            strValues[i] = "" + (i + 1);
        }
    }

    /**
     * Every view field used by the other methods is assigned here, so they are null until the view
     * has been created.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_cardmakerinput, container, false);

        classSpinner = v.findViewById(R.id.sp_class);
        positionSpinner = v.findViewById(R.id.sp_position);
        strSpinner = v.findViewById(R.id.sp_str);
        leagueSpinner = v.findViewById(R.id.league);
        teamSpinner = v.findViewById(R.id.team);
        continentSpinner = v.findViewById(R.id.continent);
        nationSpinner = v.findViewById(R.id.nation);
        uploadButton = v.findViewById(R.id.btn_upload);
        fileNameText = v.findViewById(R.id.fileName);
        bgColorButton = v.findViewById(R.id.action_bg_color);
        bgColorText = v.findViewById(R.id.txtBgColor);
        ovrEdit = v.findViewById(R.id.ovr);
        salaryEdit = v.findViewById(R.id.salary);
        playerNameEdit = v.findViewById(R.id.player_name);
        searchButton = v.findViewById(R.id.btn_search);

        // Routes all three clicks to onClick in this fragment.
        uploadButton.setOnClickListener(this);
        bgColorButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        return v;
    }

    /**
     * Drives the league-to-team and continent-to-nation cascades. Position 0 resets the dependent
     * list to the "-" placeholder locally, with no request. Any other position fetches the list
     * for leagueIds[position] or continentIds[position] and rebinds the dependent spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Call<ResponseBody> call = null;
        if (parent == leagueSpinner) {
            if (position == 0) {
                // The lists are cleared in place and rebuilt, then wrapped in a new adapter so the
                // spinner shows the reset contents.
                teamIds.clear();
                teamNames.clear();
                teamIds.add("");
                teamNames.add("-");
                ArrayAdapter<String> posAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, teamNames);
                posAdapter.setDropDownViewResource(R.layout.item_spinner);
                teamSpinner.setAdapter(posAdapter);
                PlayerViewUtil.clearSpinner(teamSpinner, 0);
            } else {
                call = CryptoHelper.createDataClient().create(PlayerApi.class).getTeamList(CryptoHelper.encryptAes(leagueIds[position]));
                LoadingDialog.showLoadingDialog(resolveActivity());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject result = new JSONObject(response.body().string());
                            if (!PlayerViewUtil.handleErrorResponse(result)) {
                                JSONArray r0 = result.getJSONArray("r0");
                                // The server list replaces the contents completely and no
                                // placeholder is added back, so a blank team id appears only if
                                // the server returns one.
                                teamIds.clear();
                                teamNames.clear();

                                for (int i = 0; i < r0.length(); i++) {
                                    JSONObject cur = r0.getJSONObject(i);
                                    teamIds.add(cur.getString("r0"));
                                    teamNames.add(cur.getString("r1"));
                                }
                                // A new adapter is bound so the team spinner shows the freshly
                                // loaded names.
                                ArrayAdapter<String> posAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, teamNames);
                                posAdapter.setDropDownViewResource(R.layout.item_spinner);
                                teamSpinner.setAdapter(posAdapter);
                                PlayerViewUtil.clearSpinner(teamSpinner, 0);
                            }
                        } catch (Exception ex) {
                            Log.d("debug", Log.getStackTraceString(ex));
                            PlayerViewUtil.showNetworkError();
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
        } else if (parent == continentSpinner) {
            // Same reset as the league case, applied to the nation lists.
            if (position == 0) {
                nationIds.clear();
                nationNames.clear();
                nationIds.add("");
                nationNames.add("-");
                ArrayAdapter<String> posAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, nationNames);
                posAdapter.setDropDownViewResource(R.layout.item_spinner);
                nationSpinner.setAdapter(posAdapter);
                PlayerViewUtil.clearSpinner(nationSpinner, 0);
            } else {
                call = CryptoHelper.createDataClient().create(PlayerApi.class).getNationList(CryptoHelper.encryptAes(continentIds[position]));
                LoadingDialog.showLoadingDialog(resolveActivity());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject result = new JSONObject(response.body().string());
                            if (!PlayerViewUtil.handleErrorResponse(result)) {
                                JSONArray r0 = result.getJSONArray("r0");
                                // As with teams, the server rows fully replace the nations and the
                                // "-" row is not added back.
                                nationIds.clear();
                                nationNames.clear();

                                for (int i = 0; i < r0.length(); i++) {
                                    JSONObject cur = r0.getJSONObject(i);
                                    nationIds.add(cur.getString("r0"));
                                    nationNames.add(cur.getString("r1"));
                                }
                                // A new adapter is bound so the nation spinner shows the freshly
                                // loaded names.
                                ArrayAdapter<String> posAdapter = new ArrayAdapter<String>(resolveActivity(), R.layout.item_spinner, nationNames);
                                posAdapter.setDropDownViewResource(R.layout.item_spinner);
                                nationSpinner.setAdapter(posAdapter);
                                PlayerViewUtil.clearSpinner(nationSpinner, 0);
                            }
                        } catch (Exception ex) {
                            // The nation lists may already be cleared here, so the spinner can
                            // keep showing the old adapter while submitCard indexes the shorter
                            // list and shows its toast.
                            Log.d("debug", Log.getStackTraceString(ex));
                            PlayerViewUtil.showNetworkError();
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
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
