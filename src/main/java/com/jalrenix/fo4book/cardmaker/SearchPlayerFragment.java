/*
 * Builds a player search form and turns every filter on it into a string map that it hands to
 * SearchActivity.showResults. The form is filled from two sources: fixed label and id arrays built
 * in onCreate, and class, league, continent and uniform-colour lists that loadOptions fetches from
 * the server. The lifecycle sets the order of work: onCreate builds the arrays and lists,
 * onCreateView binds the views, and onActivityCreated starts loadOptions and then wires the
 * checks, spinners and listeners. Spinner positions index parallel id and name arrays, and
 * position 0 means no filter. Picking a league or a continent fetches the matching team or nation
 * list, and the repeatable stat, trait and colour rows are read back in search() by walking each
 * row layout's children.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.CheckImageView;
import com.jalrenix.fo4book.helper.NumberFormatWatcher;
import com.jalrenix.fo4book.helper.autocomplate.CustomAutoCompleteView;
import com.jalrenix.fo4book.helper.autocomplate.PlayerNameWatcher;
import com.nex3z.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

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

public class SearchPlayerFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener {

    /**
     * Context saved in onAttach. getActivityOrFallback uses it when getActivity() returns null,
     * and loadOptions reads it directly to build the class image URL.
     */
    Activity activity = null;

    // 선수명
    CustomAutoCompleteView playerNameInput;
    /**
     * Starts as a one-element array so the adapter built in onActivityCreated has a list to show
     * before any suggestions arrive. updateSuggestions replaces it.
     */
    String[] suggestions = {""};
    /**
     * updateSuggestions replaces this adapter with a new one on every update rather than changing
     * the old one in place.
     */
    ArrayAdapter<String> suggestAdapter;
    ImageView clearButton;

    // 클래스
    LinearLayout classAllLayout;
    CheckBox classAllCheck;
    FlowLayout classLayout;
    /**
     * Raw class array from the loadOptions response. resetFilters keeps it so it can restore each
     * class's default check from its "r2" flag.
     */
    JSONArray classList;
    /**
     * Empty until the loadOptions response binds the class rows. search reads the value of each
     * checked entry, and resetFilters restores each entry.
     */
    List<CheckImageView> classChecks;

    // 포지션
    LinearLayout positionLayout;
    /**
     * Each CheckBox tag is the value search joins into the "position" parameter. The same holds
     * for formChecks and the "form" parameter.
     */
    List<CheckBox> positionChecks;

    // 폼
    FlowLayout formLayout;
    List<CheckBox> formChecks;

    // 연봉
    EditText salary1Input;
    EditText salary2Input;

    // OVR
    EditText ovr1Input;
    EditText ovr2Input;

    // 평점
    EditText rating1Input;
    EditText rating2Input;

    /**
     * statKeys and statNames are parallel: a stat spinner's selected position indexes statKeys to
     * get the key that is sent. Index 0 is the placeholder in both, so the two arrays must stay
     * the same length and order.
     */
    String[] statKeys = null;
    String[] statNames = null;
    /**
     * Child 0 is the row that comes with the layout, and its button becomes the "+" add button.
     * Each row that addStatRow appends after it carries its own remove button.
     */
    LinearLayout statLayout = null;
    TextView statAddButton = null;
    LinearLayout traitLayout = null;
    TextView traitAddButton = null;
    LinearLayout traitExcLayout = null;
    TextView traitExcAddButton = null;

    // 리그
    Spinner leagueSpinner;
    /**
     * Parallel id and name arrays built from the server's "r1" array. The league spinner's
     * position indexes leagueIds.
     */
    String[] leagueIds = null;
    String[] leagueNames = null;

    // 소속팀
    Spinner teamSpinner;
    /**
     * Lists rather than arrays because onItemSelected refills them for each league. After a reset
     * they hold only the "" / "-" placeholder.
     */
    List<String> teamIds;
    List<String> teamNames;

    // 소속팀 유니폼 색상
    LinearLayout teamColorLayout = null;
    TextView teamColorAddButton = null;
    /**
     * Parallel id and label arrays from the server's "r3" array. Uniform-colour rows use
     * teamColorNames as labels and teamColorIds as the values sent.
     */
    String[] teamColorIds;
    String[] teamColorNames;

    // 클럽커리어
    Switch clubCareerSwitch = null;

    // 대륙
    Spinner continentSpinner;
    String[] continentIds = null;
    String[] continentNames = null;

    // 국가
    Spinner nationSpinner;
    List<String> nationIds = null;
    List<String> nationNames = null;

    // 대표팀
    Switch nationalRepSwitch = null;

    /**
     * One id array serves both the include and the exclude trait spinners. traitNames and
     * traitExcNames differ only in their index 0 label, so the same position maps to the same id
     * in traitIds.
     */
    String[] traitIds = null;
    String[] traitNames = null;
    String[] traitExcNames = null;

    // 인기도
    Spinner fameSpinner;
    /**
     * Value sent for each fame spinner position, with "" at index 0. For example, position 2 sends
     * fameValues[2], which is "4", not the position itself.
     */
    String[] fameValues = null;
    String[] fameNames = null;

    // 스킬무브
    RatingBar skillMove1Bar;
    RatingBar skillMove2Bar;

    // 주발
    Spinner footSpinner;
    /**
     * Three labels for the foot spinner. search sends the selected position (1 or 2), not the
     * label, and position 0 means no filter.
     */
    String[] footNames = null;

    // 보조발
    Spinner weekFoot1Spinner;
    Spinner weekFoot2Spinner;
    /**
     * Labels for both weak-foot spinners. As with foot, search sends the selected position and
     * skips position 0.
     */
    String[] weekFootNames = null;

    // 신장
    EditText height1Input;
    EditText height2Input;

    // 몸무게
    EditText weight1Input;
    EditText weight2Input;

    // 생일
    EditText year1Input;
    EditText month1Input;
    EditText day1Input;
    EditText year2Input;
    EditText month2Input;
    EditText day2Input;

    // 전투력
    Spinner bpSpinner;
    EditText bp1Input;
    EditText bp2Input;
    /**
     * Ten labels, "+ 1" through "+ 10", built in onCreate. search sends the position plus one and
     * treats position 0 as no filter.
     */
    String[] bpLabels = null;

    FloatingActionButton searchButton;

    /**
     * toggleGroupChecks uses these four links' place in the view tree, not their identity, to find
     * the position group they control.
     */
    TextView allForwardsButton;
    TextView allMidfieldersButton;
    TextView allDefendersButton;
    TextView allKeepersButton;

    // 수치 설정 행 추가
    private void addStatRow() {
        // Builds one more stat row with its own adapter over statNames. The row is not recorded
        // anywhere else, because search and resetFilters find rows by walking statLayout's
        // children.
        LayoutInflater inflater = (LayoutInflater) getActivityOrFallback().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated with no parent and attached only at the end through addView. Until then the row
        // is not part of the form.
        final LinearLayout statRow = (LinearLayout)inflater.inflate(R.layout.include_searchstat, null, false);
        final Spinner statSpinner = statRow.findViewById(R.id.stat);
        final TextView button = statRow.findViewById(R.id.btn);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, statNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        statSpinner.setAdapter(adapter);
        // The spinner is set to index 0, the placeholder, so a fresh row adds nothing to
        // statParams until the user picks a stat.
        PlayerViewUtil.clearSpinner(statSpinner, 0);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener captures this exact row, so removing one row leaves the other rows
                // and their entries untouched.
                statLayout.removeView(statRow);
            }
        });

        statLayout.addView(statRow);
    }

    // 특성 설정 행 추가
    private void addTraitRow(final LinearLayout targetLayout) {
        LayoutInflater inflater = (LayoutInflater) getActivityOrFallback().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final LinearLayout traitRow = (LinearLayout)inflater.inflate(R.layout.include_searchtrait, null, false);
        final Spinner traitSpinner = traitRow.findViewById(R.id.trait);
        final TextView button = traitRow.findViewById(R.id.btn);

        ArrayAdapter<String> adapter = null;
        // Only these three layouts get an adapter, and onClick is the only caller, passing one of
        // the three.
        if (targetLayout == traitLayout) {
            adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, traitNames);
        } else if (targetLayout == traitExcLayout) {
            adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, traitExcNames);
        } else if (targetLayout == teamColorLayout) {
            adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, teamColorNames);
        }
        adapter.setDropDownViewResource(R.layout.item_spinner);

        traitSpinner.setAdapter(adapter);
        PlayerViewUtil.clearSpinner(traitSpinner, 0);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes from the layout the row was added to. For example, a colour row's remove
                // button removes it from teamColorLayout only.
                targetLayout.removeView(traitRow);
            }
        });

        targetLayout.addView(traitRow);
    }

    // 포지션 그룹 전체 체크
    private void toggleGroupChecks(View v) {
        // Relies on a fixed view nesting: the link's grandparent is the group container, child 1
        // of that container is a FlowLayout of rows, and child 0 of each row is a CheckBox.
        // Changing that nesting in the layout breaks these casts.
        LinearLayout layout = (LinearLayout) v.getParent().getParent();
        FlowLayout groupLayout = (FlowLayout) layout.getChildAt(1);

        boolean toggle = false;
        int uncheckCount = 0;
        for (int i=0; i<groupLayout.getChildCount(); i++) {
            LinearLayout tempLayout = (LinearLayout) groupLayout.getChildAt(i);
            CheckBox checkBox = (CheckBox) tempLayout.getChildAt(0);
            if (!checkBox.isChecked()) uncheckCount++;
        }
        // If any box in the group is unchecked, every box gets checked, and the group is cleared
        // only when all boxes were already checked. For example, with 3 of 4 checked, uncheckCount
        // is 1, so all 4 become checked, and a second press sees 0 unchecked and clears all 4.
        if (uncheckCount > 0) {
            toggle = true;
        }

        for (int i=0; i<groupLayout.getChildCount(); i++) {
            LinearLayout tempLayout = (LinearLayout) groupLayout.getChildAt(i);
            CheckBox checkBox = (CheckBox) tempLayout.getChildAt(0);
            checkBox.setChecked(toggle);
        }
    }

    /**
     * getActivity() returns null once the fragment is detached, so network callbacks fall back to
     * the Activity saved in onAttach. The result can still be null if onAttach never received an
     * Activity.
     */
    private Activity getActivityOrFallback() {
        if (getActivity() == null) {
            return activity;
        } else {
            return getActivity();
        }
    }

    // 선수 검색
    private void search() {
        // Every filter becomes a string. Unused filters stay as empty strings instead of being
        // left out, so every key below is always in the map. Multi-select groups are joined with
        // "," and repeatable rows with "|".
        String playerName = playerNameInput.getText().toString();

        // 클래스
        String classParams = "";
        for (CheckImageView checkImageView : classChecks) {
            if (checkImageView.isChecked()) {
                // Adds a comma only between values, so checking three classes yields "A,B,C" with
                // no leading or trailing separator.
                if (!StringUtil.isBlank(classParams)) classParams += ",";
                classParams += checkImageView.getValue();
            }
        }

        // 포지션
        String positionParams = "";
        for (CheckBox checkBox : positionChecks) {
            if (checkBox.isChecked()) {
                if (!StringUtil.isBlank(positionParams)) positionParams += ",";
                positionParams += checkBox.getTag().toString();
            }
        }

        // 폼
        String formParams = "";
        for (CheckBox checkBox : formChecks) {
            if (checkBox.isChecked()) {
                if (!StringUtil.isBlank(formParams)) formParams += ",";
                formParams += checkBox.getTag().toString();
            }
        }

        // 연봉
        String salary1 = salary1Input.getText().toString();
        String salary2 = salary2Input.getText().toString();

        // OVR
        String ovr1 = ovr1Input.getText().toString();
        String ovr2 = ovr2Input.getText().toString();

        // 평점
        String rating1 = rating1Input.getText().toString();
        String rating2 = rating2Input.getText().toString();

        // 수치
        String statParams = "";
        // Each stat row with a chosen stat becomes "key,min,max", with min and max taken as typed.
        // For example, position 1 with min 80 and an empty max gives "sprintspeed,80,". A second
        // row is appended after "|", and rows left on the placeholder are skipped.
        for (int i=0; i<statLayout.getChildCount(); i++) {
            final LinearLayout layout = (LinearLayout) statLayout.getChildAt(i);
            Spinner sp = layout.findViewById(R.id.stat);
            EditText min = layout.findViewById(R.id.stat1);
            EditText max = layout.findViewById(R.id.stat2);

            if (sp.getSelectedItemPosition() > 0) {
                if (!"".equals(statParams)) statParams += "|";
                statParams += statKeys[sp.getSelectedItemPosition()]+","+min.getText().toString()+","+max.getText().toString();
            }
        }

        // 특성 포함
        String traitParams = "";
        for (int i=0; i<traitLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) traitLayout.getChildAt(i);
            Spinner sp = layout.findViewById(R.id.trait);

            if (sp.getSelectedItemPosition() > 0) {
                if (!"".equals(traitParams)) traitParams += "|";
                // Uses traitIds for both include and exclude rows, which works because the two
                // label arrays list the traits in the same order after index 0.
                traitParams += traitIds[sp.getSelectedItemPosition()];
            }
        }

        // 특성 제외
        String traitExcParams = "";
        for (int i=0; i<traitExcLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) traitExcLayout.getChildAt(i);
            Spinner sp = layout.findViewById(R.id.trait);

            if (sp.getSelectedItemPosition() > 0) {
                if (!"".equals(traitExcParams)) traitExcParams += "|";
                traitExcParams += traitIds[sp.getSelectedItemPosition()];
            }
        }

        // 팀 유니폼 색상
        String teamColorParams = "";
        for (int i=0; i<teamColorLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) teamColorLayout.getChildAt(i);
            // Colour rows are built from the trait row layout, so their spinner is also found by
            // R.id.trait.
            Spinner sp = layout.findViewById(R.id.trait);

            if (sp.getSelectedItemPosition() > 0) {
                if (!"".equals(teamColorParams)) teamColorParams += "|";
                teamColorParams += teamColorIds[sp.getSelectedItemPosition()];
            }
        }

        // 리그 ID
        String leagueId = "";
        // Position 0 is treated as no filter, matching onItemSelected, which resets the team list
        // when the league spinner returns to 0.
        if (leagueSpinner.getSelectedItemPosition() > 0)
            leagueId = leagueIds[leagueSpinner.getSelectedItemPosition()];

        // 소속팀 ID
        String clubId = "";
        if (teamSpinner.getSelectedItemPosition() > 0)
            clubId = teamIds.get(teamSpinner.getSelectedItemPosition());

        // 클럽커리어 시즌만
        String clubCareer = "";
        // The switch only adds "Y" when on. When off, the parameter stays empty rather than being
        // sent as "N".
        if (clubCareerSwitch.isChecked())
            clubCareer = "Y";

        // 대륙 ID
        String continentId = "";
        if (continentSpinner.getSelectedItemPosition() > 0)
            continentId = continentIds[continentSpinner.getSelectedItemPosition()];

        // 국가 ID
        String nationId = "";
        if (nationSpinner.getSelectedItemPosition() > 0)
            nationId = nationIds.get(nationSpinner.getSelectedItemPosition());

        // 대표팀 선수만
        String nationalRep = "";
        if (nationalRepSwitch.isChecked())
            nationalRep = "Y";

        // 인기도
        String fameId = "";
        if (fameSpinner.getSelectedItemPosition() > 0)
            fameId = fameValues[fameSpinner.getSelectedItemPosition()];

        // 스킬무브
        String skillMove1 = "";
        // The rating is truncated to an int, so 3.5 sends "3". A value of 0 means unset and sends
        // "", and onActivityCreated caps the bars at six stars.
        if ((int)skillMove1Bar.getRating() > 0)
            skillMove1 = (int)skillMove1Bar.getRating()+"";
        String skillMove2 = "";
        if ((int)skillMove2Bar.getRating() > 0)
            skillMove2 = (int)skillMove2Bar.getRating()+"";

        // 주발
        String foot = "";
        // Sends the spinner position as the value, so position 1 sends "1". The weak-foot spinners
        // below work the same way.
        if (footSpinner.getSelectedItemPosition() > 0)
            foot = footSpinner.getSelectedItemPosition()+"";

        // 보조발
        String weekfoot1 = "";
        if (weekFoot1Spinner.getSelectedItemPosition() > 0)
            weekfoot1 = weekFoot1Spinner.getSelectedItemPosition()+"";
        String weekfoot2 = "";
        if (weekFoot2Spinner.getSelectedItemPosition() > 0)
            weekfoot2 = weekFoot2Spinner.getSelectedItemPosition()+"";

        // 신장
        String height1 = height1Input.getText().toString();
        String height2 = height2Input.getText().toString();

        // 몸무게
        String weight1 = weight1Input.getText().toString();
        String weight2 = weight2Input.getText().toString();

        // 생일
        String yyyy1 = year1Input.getText().toString();
        String mm1 = month1Input.getText().toString();
        String dd1 = day1Input.getText().toString();
        String yyyy2 = year2Input.getText().toString();
        String mm2 = month2Input.getText().toString();
        String dd2 = day2Input.getText().toString();

        // 전투력
        String bp1 = bp1Input.getText().toString().replaceAll(",","");
        String bp2 = bp2Input.getText().toString().replaceAll(",","");
        String bpStr = "";
        if (bpSpinner.getSelectedItemPosition() > 0)
            bpStr = (bpSpinner.getSelectedItemPosition()+1)+"";

        // 파라미터
        Map<String, String> params = new HashMap<>();
        // The map keys are the request parameter names. "sort" is always empty and "sort_swap" is
        // always "desc" from this form.
        params.put("playernm", playerName);
        params.put("season", classParams);
        params.put("position", positionParams);
        params.put("form", formParams);
        params.put("salary1", salary1);
        params.put("salary2", salary2);
        params.put("ovr1", ovr1);
        params.put("ovr2", ovr2);
        params.put("leagueid", leagueId);
        params.put("teamid", clubId);
        params.put("clubcareer", clubCareer);
        params.put("nationid", nationId);
        params.put("fameid", fameId);
        params.put("skillmove1", skillMove1);
        params.put("skillmove2", skillMove2);
        params.put("height1", height1);
        params.put("height2", height2);
        params.put("weight1", weight1);
        params.put("weight2", weight2);
        params.put("foot", foot);
        params.put("weekfoot1", weekfoot1);
        params.put("weekfoot2", weekfoot2);
        params.put("sort", "");
        params.put("continentid", continentId);
        params.put("nationalrep", nationalRep);
        params.put("teamColorParams", teamColorParams);
        params.put("bp1", bp1);
        params.put("bp2", bp2);
        params.put("statParams", statParams);
        params.put("traitParams", traitParams);
        params.put("traitExcParams", traitExcParams);
        params.put("bp_str", bpStr);
        params.put("yyyy1", yyyy1);
        params.put("mm1", mm1);
        params.put("dd1", dd1);
        params.put("yyyy2", yyyy2);
        params.put("mm2", mm2);
        params.put("dd2", dd2);
        params.put("rating1", rating1);
        params.put("rating2", rating2);
        params.put("sort_swap", "desc");

        // The cast requires the host to be SearchActivity. Any other host throws
        // ClassCastException here.
        SearchActivity activity = (SearchActivity) getActivityOrFallback();
        activity.showResults(params);
    }

    // 클래스 전체 체크
    private void setAllClassChecks(CompoundButton buttonView, boolean isChecked) {
        // Walks the inflated class rows directly (child 0 of each is the CheckImageView) instead
        // of classChecks. Both reach the same views once the rows are bound.
        for (int i=0; i<classLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) classLayout.getChildAt(i);
            CheckImageView checkImageView = (CheckImageView) layout.getChildAt(0);
            checkImageView.setChecked(isChecked);
        }
    }

    private void loadOptions() {
        // Makes one request with an encrypted empty payload. The response carries arrays "r0" to
        // "r3", whose objects hold an id in "r0" and a label in "r1". Class objects also hold a
        // default flag in "r2".
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getSearchData(CryptoHelper.encryptAes(""));

        // The loading dialog opens before the call and is dismissed on each exit path in the
        // handlers below. The colour-restore branch instead returns right after search() without
        // dismissing it here.
        LoadingDialog.showLoadingDialog(getActivityOrFallback());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body or malformed JSON throws here and lands in the catch block,
                    // which reports it as a network error.
                    JSONObject result = new JSONObject(response.body().string());
                    if (PlayerViewUtil.handleErrorResponse(result)) {
                        LoadingDialog.dismissLoadingDialog();
                        return;
                    }

                    JSONArray r0 = result.getJSONArray("r0"); // 클래스
                    JSONArray r1 = result.getJSONArray("r1"); // 리그
                    JSONArray r2 = result.getJSONArray("r2"); // 대륙
                    JSONArray r3 = result.getJSONArray("r3"); // 클럽 유니폼

                    // Kept for resetFilters. It is assigned before the class rows are bound, so
                    // classChecks is filled only after classList exists.
                    classList = r0;
                    for (int i=0; i<r0.length(); i++) {
                        JSONObject item = r0.getJSONObject(i);

                        // Inflates through the application context, which does not depend on the
                        // fragment still being attached when the response arrives.
                        LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_class, null);
                        CheckImageView checkImageView = (CheckImageView) layout.getChildAt(0);
                        TextView textView = (TextView) layout.getChildAt(1);

                        // Picasso loads the season image asynchronously into the check view. The
                        // URL is built from the class id with the R.string.season_url format.
                        Picasso.get().load(activity.getString(R.string.season_url, item.getString("r0"))).into(checkImageView);
                        checkImageView.setValue(item.getString("r0"));
                        textView.setText(item.getString("r1"));

                        // Classes flagged "Y" start checked. Any other flag leaves the check as it
                        // is and greys out the label.
                        if ("Y".equals(item.getString("r2")))
                            checkImageView.setChecked(true);
                        else
                            textView.setTextColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.gray05));

                        classLayout.addView(layout);
                    }

                    // 리그 옵션
                    leagueIds = new String[r1.length()];
                    leagueNames = new String[r1.length()];
                    for (int i=0; i<r1.length(); i++) {
                        JSONObject item = r1.getJSONObject(i);
                        leagueIds[i] = item.getString("r0");
                        leagueNames[i] = item.getString("r1");
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, leagueNames);
                    adapter.setDropDownViewResource(R.layout.item_spinner);
                    leagueSpinner.setAdapter(adapter);
                    PlayerViewUtil.clearSpinner(leagueSpinner, 0);

                    // 대륙 옵션
                    continentIds = new String[r2.length()];
                    continentNames = new String[r2.length()];
                    for (int i=0; i<r2.length(); i++) {
                        JSONObject item = r2.getJSONObject(i);
                        continentIds[i] = item.getString("r0");
                        continentNames[i] = item.getString("r1");
                    }

                    adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, continentNames);
                    adapter.setDropDownViewResource(R.layout.item_spinner);
                    continentSpinner.setAdapter(adapter);
                    PlayerViewUtil.clearSpinner(continentSpinner, 0);

                    // 클럽 유니폼 색상 옵션
                    teamColorIds = new String[r3.length()];
                    teamColorNames = new String[r3.length()];
                    for (int i=0; i<r3.length(); i++) {
                        JSONObject item = r3.getJSONObject(i);
                        teamColorIds[i] = item.getString("r0");
                        teamColorNames[i] = item.getString("r1");
                    }

                    // 유니폼 색상 추가
                    teamColorAddButton = teamColorLayout.findViewById(R.id.btn);
                    teamColorAddButton.setBackgroundResource(R.drawable.selector_btn_pointer);
                    teamColorAddButton.setText("+");
                    teamColorAddButton.setOnClickListener(SearchPlayerFragment.this);

                    Spinner spinnerUniformColor = teamColorLayout.findViewById(R.id.trait);
                    adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, teamColorNames);
                    adapter.setDropDownViewResource(R.layout.item_spinner);
                    spinnerUniformColor.setAdapter(adapter);
                    PlayerViewUtil.clearSpinner(spinnerUniformColor, 0);

                    // Collects the class check views into classChecks, which search and
                    // resetFilters read.
                    PlayerViewUtil.bindCheckImageRows(classLayout, classChecks);

                    // 팀 정보 출력이 완료되면 이어서 팀 선택정보를 이전 상태로 복구
                    SearchActivity activity = (SearchActivity) getActivityOrFallback();
                    String colorId = activity.getTeamColorId();
                    if (!StringUtil.isBlank(colorId)) {
                        for (int i=0; i<teamColorIds.length; i++) {
                            if (teamColorIds[i].equals(colorId)) {
                                spinnerUniformColor.setSelection(i);
                                search();
                                return;
                            }
                        }
                        LoadingDialog.dismissLoadingDialog();
                        return;
                    }

                    LoadingDialog.dismissLoadingDialog();
                } catch (Exception e) {
                    Log.d("debug", Log.getStackTraceString(e));
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Transport failure: nothing is populated, so the class, league, continent and
                // colour sections stay empty.
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Sets up the template rows that come with the layout: child 0 of the stat, include-trait and
     * exclude-trait sections. Their button becomes "+" and routes to onClick. It needs the label
     * arrays built in onCreate.
     */
    private void setupSpinners() {
        // 스탯 추가
        statAddButton = statLayout.findViewById(R.id.btn);
        statAddButton.setBackgroundResource(R.drawable.selector_btn_pointer);
        statAddButton.setText("+");
        statAddButton.setOnClickListener(this);
        Spinner statSpinner = statLayout.findViewById(R.id.stat);;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, statNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        statSpinner.setAdapter(adapter);
        PlayerViewUtil.clearSpinner(statSpinner, 0);

        // 특성 포함 추가
        traitAddButton = traitLayout.findViewById(R.id.btn);
        traitAddButton.setBackgroundResource(R.drawable.selector_btn_pointer);
        traitAddButton.setText("+");
        traitAddButton.setOnClickListener(this);

        Spinner traitSpinner = traitLayout.findViewById(R.id.trait);
        adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, traitNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        traitSpinner.setAdapter(adapter);
        PlayerViewUtil.clearSpinner(traitSpinner, 0);

        // 특성 제외 추가
        traitExcAddButton = traitExcLayout.findViewById(R.id.btn);
        traitExcAddButton.setBackgroundResource(R.drawable.selector_btn_pointer);
        traitExcAddButton.setText("+");
        traitExcAddButton.setOnClickListener(this);

        Spinner traitExcSpinner = traitExcLayout.findViewById(R.id.trait);
        adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, traitExcNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        traitExcSpinner.setAdapter(adapter);
        PlayerViewUtil.clearSpinner(traitExcSpinner, 0);

        // 주발
        ArrayAdapter tempAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, footNames);
        tempAdapter.setDropDownViewResource(R.layout.item_spinner);
        footSpinner.setAdapter(tempAdapter);
        PlayerViewUtil.clearSpinner(footSpinner, 0);

        // 보조발
        tempAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, weekFootNames);
        tempAdapter.setDropDownViewResource(R.layout.item_spinner);
        weekFoot1Spinner.setAdapter(tempAdapter);
        PlayerViewUtil.clearSpinner(weekFoot1Spinner, 0);

        tempAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, weekFootNames);
        tempAdapter.setDropDownViewResource(R.layout.item_spinner);
        weekFoot2Spinner.setAdapter(tempAdapter);
        PlayerViewUtil.clearSpinner(weekFoot2Spinner, 0);

        // 인기도
        tempAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, fameNames);
        tempAdapter.setDropDownViewResource(R.layout.item_spinner);
        fameSpinner.setAdapter(tempAdapter);
        PlayerViewUtil.clearSpinner(fameSpinner, 0);

        // 전투력
        tempAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, bpLabels);
        tempAdapter.setDropDownViewResource(R.layout.item_spinner);
        bpSpinner.setAdapter(tempAdapter);
        PlayerViewUtil.clearSpinner(bpSpinner, 0);
    }

    // 필터 초기화
    public void resetFilters() {
        // 선수명
        playerNameInput.setText("");

        // 클래스
        classAllCheck.setChecked(true);
        for (CheckImageView checkImageView : classChecks) {
            try {
                // Nested search by id, so each class costs one pass over classList. A JSON error
                // on one class is logged and the loop moves to the next class.
                for (int i=0; i<classList.length(); i++) {
                    JSONObject item = classList.getJSONObject(i);
                    if (item.getString("r0").equals(checkImageView.getValue())) {
                        if ("Y".equals(item.getString("r2")))
                            checkImageView.setChecked(true);
                        else
                            checkImageView.setChecked(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 포지션
        for (CheckBox checkBox : positionChecks)
            checkBox.setChecked(false);

        // 폼
        for (CheckBox checkBox : formChecks)
            checkBox.setChecked(false);

        // 연봉
        salary1Input.setText("");
        salary2Input.setText("");

        // 오버롤
        ovr1Input.setText("");
        ovr2Input.setText("");

        // 평점
        rating1Input.setText("");
        rating2Input.setText("");

        // 수치
        for (int i=statLayout.getChildCount()-1; i>=0; i--) {
            LinearLayout layout = (LinearLayout) statLayout.getChildAt(i);
            if (i > 0) {
                statLayout.removeView(layout);
            } else {
                ((Spinner) layout.findViewById(R.id.stat)).setSelection(0);
                ((TextView) layout.findViewById(R.id.stat1)).setText("");
                ((TextView) layout.findViewById(R.id.stat2)).setText("");
            }
        }

        // 포함 특성
        for (int i=traitLayout.getChildCount()-1; i>=0; i--) {
            LinearLayout layout = (LinearLayout) traitLayout.getChildAt(i);
            if (i > 0) {
                traitLayout.removeView(layout);
            } else {
                ((Spinner) layout.findViewById(R.id.trait)).setSelection(0);
            }
        }

        // 제외 특성
        for (int i=traitExcLayout.getChildCount()-1; i>=0; i--) {
            LinearLayout layout = (LinearLayout) traitExcLayout.getChildAt(i);
            if (i > 0) {
                traitExcLayout.removeView(layout);
            } else {
                ((Spinner) layout.findViewById(R.id.trait)).setSelection(0);
            }
        }

        // 유니폼 색상
        for (int i=teamColorLayout.getChildCount()-1; i>=0; i--) {
            LinearLayout layout = (LinearLayout) teamColorLayout.getChildAt(i);
            if (i > 0) {
                teamColorLayout.removeView(layout);
            } else {
                ((Spinner) layout.findViewById(R.id.trait)).setSelection(0);
            }
        }

        // 리그
        leagueSpinner.setSelection(0);

        // 클럽팀
        teamSpinner.setSelection(0);

        // 클럽커리어
        clubCareerSwitch.setChecked(false);

        // 대륙
        continentSpinner.setSelection(0);

        // 국가
        nationSpinner.setSelection(0);

        // 대표팀
        nationalRepSwitch.setChecked(false);

        // 인기도
        fameSpinner.setSelection(0);

        // 스킬무브
        skillMove1Bar.setRating(0);
        skillMove2Bar.setRating(0);

        // 주발
        footSpinner.setSelection(0);

        // 보조발
        weekFoot1Spinner.setSelection(0);
        weekFoot2Spinner.setSelection(0);

        // 신장
        height1Input.setText("");
        height2Input.setText("");

        // 몸무게
        weight1Input.setText("");
        weight2Input.setText("");

        // 생년월일
        year1Input.setText("");
        month1Input.setText("");
        day1Input.setText("");
        year2Input.setText("");
        month2Input.setText("");
        day2Input.setText("");

        // 전투력
        bp1Input.setText("");
        bp2Input.setText("");
        bpSpinner.setSelection(0);
    }

    // 자동완성 갱신
    public void updateSuggestions(String[] suggestions, String keyword) {
        this.suggestions = null;
        this.suggestions = suggestions;
        suggestAdapter.notifyDataSetChanged();

        suggestAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, this.suggestions);
        playerNameInput.setAdapter(suggestAdapter);
        clearButton.setVisibility(keyword.length()>0?View.VISIBLE:View.GONE);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the view fields exist, and after onCreate, so the label
        // arrays and lists exist.
        super.onActivityCreated(savedInstanceState);

        // These lists are created once in onCreate and outlive the view, so stale views from an
        // earlier view are cleared before new ones are bound.
        classChecks.clear();
        positionChecks.clear();
        formChecks.clear();
        // The request is asynchronous. Its handler runs after this method finishes, which is when
        // the class rows and colour add button get bound.
        loadOptions();

        // Expects child 1 of the position section to hold one group per row, with child 1 of each
        // group being the FlowLayout of position checks.
        LinearLayout tempLayout = (LinearLayout) positionLayout.getChildAt(1);
        for (int i=0; i<tempLayout.getChildCount(); i++) {
            LinearLayout tempLayout2 = (LinearLayout) tempLayout.getChildAt(i);
            FlowLayout flowLayout = (FlowLayout) tempLayout2.getChildAt(1);
            PlayerViewUtil.bindCheckRows(flowLayout, positionChecks);
        }
        PlayerViewUtil.bindCheckRows(formLayout, formChecks);
        setupSpinners();

        // 클래스 전체 선택
        classAllCheck.setOnCheckedChangeListener((buttonView, isChecked)->setAllClassChecks(buttonView, isChecked));
        // Binds the "all classes" row with a throwaway list, so its CheckBox never joins any list
        // that search reads.
        PlayerViewUtil.bindCheckRow(classAllLayout, new ArrayList<CheckBox>());

        // 스피너 이벤트 리스너 연결
        leagueSpinner.setOnItemSelectedListener(this);
        continentSpinner.setOnItemSelectedListener(this);

        // 검색 버튼 이벤트 리스너 연결
        searchButton.setOnClickListener(this);

        // 이름 입력창 엔터 이벤트 리스너 연결
        playerNameInput.setOnKeyListener(this);

        // 텍스트 변화 이벤트 리스너 연결(자동완성)
        playerNameInput.addTextChangedListener(new PlayerNameWatcher(this));

        // 자동완성 초기화
        suggestAdapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, suggestions);
        playerNameInput.setAdapter(suggestAdapter);

        // 콤마 표시 연결
        bp1Input.addTextChangedListener(new NumberFormatWatcher(bp1Input));
        bp2Input.addTextChangedListener(new NumberFormatWatcher(bp2Input));

        // 입력내역 삭제 버튼 이벤트 리스너 연결
        clearButton.setOnClickListener(this);

        // 공격수 전체 체크 링크 연결
        allForwardsButton.setOnClickListener(this);

        // 미드필더 전체 체크 링크 연결
        allMidfieldersButton.setOnClickListener(this);

        // 수비수 전체 체크 링크 연결
        allDefendersButton.setOnClickListener(this);

        // 골키퍼 전체 체크 링크 연결
        allKeepersButton.setOnClickListener(this);

        // 스킬무브 연결
        skillMove1Bar.setNumStars(6);
        skillMove2Bar.setNumStars(6);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Saved only if the context is an Activity, so the fallback stays null for any other
        // context.
        if (ctx instanceof Activity) activity = (Activity) ctx;
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click by view identity. The add branches cap each section's row count,
        // including the template row.
        if (view == searchButton) {
            search();
        } else if (view == statAddButton) {
            // For example, with 15 stat rows present the click is ignored. The colour section
            // stops at 5 rows.
            if (statLayout.getChildCount() < 15) addStatRow();
        } else if (view == traitAddButton) {
            if (traitLayout.getChildCount() < 15) addTraitRow(traitLayout);
        } else if (view == traitExcAddButton) {
            if (traitExcLayout.getChildCount() < 15) addTraitRow(traitExcLayout);
        } else if (view == teamColorAddButton) {
            if (teamColorLayout.getChildCount() < 5) addTraitRow(teamColorLayout);
        } else if (view == allForwardsButton || view == allMidfieldersButton || view == allDefendersButton || view == allKeepersButton) {
            toggleGroupChecks(view);
        } else if (view == clearButton) {
            // Clearing the text fires the name watcher like any other edit.
            playerNameInput.setText("");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu makes the fragment receive onCreateOptionsMenu and
        // onOptionsItemSelected.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Parallel with statNames and read by index in search. Index 0 is the placeholder with an
        // empty key.
        statKeys = new String[] {"", "sprintspeed","acceleration","finishing","shotpower","longshots","positioning","volleys","penalties","shortpassing","vision","crossing","longpassing","freekickaccuracy","curve","dribbling","ballcontrol","agility","balance","reactions","marking","standingtackle","interceptions","headingaccuracy","slidingtackle","strength","stamina","aggression","jumping","composure","gkdiving","gkhandling","gkkicking","gkreflexes","gkpositioning"};
        statNames = new String[] {"-","속력","가속력","골 결정력","슛 파워","중거리 슛","위치 선정","발리 슛","페널티 킥","짧은 패스","시야","크로스","긴 패스","프리킥","커브","드리블","볼 컨트롤","민첩성","밸런스","반응 속도","대인 수비","태클","가로채기","헤더","슬라이딩 태클","몸싸움","스태미너","적극성","점프","침착성","GK 다이빙","GK 핸들링","GK 킥","GK 반응속도","GK 위치선정"};

        traitIds = new String[] {"", "6","10","16","4","1","44","18","8","29","26","13","14","5","2","7","17","25","42","43","12","23","28","19","15","30","20","21","22","49","50","24"};
        traitNames = new String[] {"포함할 특성", "강철몸","개인 플레이 선호","긴 패스 선호","다이버","선호 포지션 고집","스위퍼 키퍼","스피드 드리블러","슬라이딩 태클 선호","승부욕","아웃사이드 슈팅/크로스","얼리 크로스 선호","예리한 감아차기","유리몸","장거리 스로인","주발 선호","중거리 슛 선호","초 장거리 스로인","칩슛 선호","테크니컬 드리블러","트러블 메이커","파워 헤더","패스 마스터","플레이 메이커","화려한 개인기","화려한 걷어내기","GK 공격 가담","GK 능숙한 펀칭","GK 멀리 던지기","GK 소극적 크로스 수비","GK 적극적 크로스 수비","GK 침착한 1:1 수비"};
        traitExcNames = new String[] {"제외할 특성", "강철몸","개인 플레이 선호","긴 패스 선호","다이버","선호 포지션 고집","스위퍼 키퍼","스피드 드리블러","슬라이딩 태클 선호","승부욕","아웃사이드 슈팅/크로스","얼리 크로스 선호","예리한 감아차기","유리몸","장거리 스로인","주발 선호","중거리 슛 선호","초 장거리 스로인","칩슛 선호","테크니컬 드리블러","트러블 메이커","파워 헤더","패스 마스터","플레이 메이커","화려한 개인기","화려한 걷어내기","GK 공격 가담","GK 능숙한 펀칭","GK 멀리 던지기","GK 소극적 크로스 수비","GK 적극적 크로스 수비","GK 침착한 1:1 수비"};

        fameValues = new String[] {"", "5","4","3","2","1"};
        fameNames = new String[] {"-", "레전더리", "월드클래스", "탑클래스", "유명선수", "일반선수"};

        // The three foot labels come from string resources. Only their positions are sent.
        footNames = new String[] {App.getAppContext().getString(R.string.search11), App.getAppContext().getString(R.string.search12), App.getAppContext().getString(R.string.search13)};
        weekFootNames = new String[] {App.getAppContext().getString(R.string.search18), "1", "2", "3", "4", "5"};

        // Created once per fragment instance, so view rebuilds reuse them after onActivityCreated
        // clears the check lists.
        classChecks = new ArrayList<>();
        positionChecks = new ArrayList<>();
        formChecks = new ArrayList<>();
        teamIds = new ArrayList<>();
        teamNames = new ArrayList<>();
        // Seeds the team and nation lists with the "" / "-" placeholder so their spinners have an
        // entry before any league or continent is chosen.
        teamIds.add("");
        teamNames.add("-");
        nationIds = new ArrayList<>();
        nationNames = new ArrayList<>();
        nationIds.add("");
        nationNames.add("-");

        // Produces "+ 1" to "+ 10", one label per index.
        bpLabels = new String[10];
        for (int i=0; i<bpLabels.length; i++) {
            bpLabels[i] = "+ "+(i+1);
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // Requires the refresh menu to have at least three items. Only the first is shown for this
        // tab.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view field. The layout's nesting must match what toggleGroupChecks,
        // onActivityCreated and the row handling expect.
        View view = inflater.inflate(R.layout.tab_searchplayer, container, false);

        playerNameInput = view.findViewById(R.id.player_name);
        clearButton = view.findViewById(R.id.btn_clear);
        searchButton = view.findViewById(R.id.btn_search);

        classAllLayout = view.findViewById(R.id.classAllCheckLayout);
        classAllCheck = view.findViewById(R.id.classAllCheck);
        classLayout = view.findViewById(R.id.class_layout);
        positionLayout = view.findViewById(R.id.position_layout);

        salary1Input = view.findViewById(R.id.salary1);
        salary2Input = view.findViewById(R.id.salary2);
        ovr1Input = view.findViewById(R.id.ovr1);
        ovr2Input = view.findViewById(R.id.ovr2);
        rating1Input = view.findViewById(R.id.rating1);
        rating2Input = view.findViewById(R.id.rating2);

        statLayout = view.findViewById(R.id.stat_layout);
        traitLayout = view.findViewById(R.id.trait_layout);
        traitExcLayout = view.findViewById(R.id.trait_exc_layout);

        leagueSpinner = view.findViewById(R.id.league);
        teamSpinner = view.findViewById(R.id.team);
        clubCareerSwitch = view.findViewById(R.id.clubcareer);
        continentSpinner = view.findViewById(R.id.continent);
        teamColorLayout = view.findViewById(R.id.teamColor_layout);
        nationSpinner = view.findViewById(R.id.nation);
        fameSpinner = view.findViewById(R.id.fame);
        skillMove1Bar = view.findViewById(R.id.skillmove1);
        skillMove2Bar = view.findViewById(R.id.skillmove2);
        footSpinner = view.findViewById(R.id.foot);
        weekFoot1Spinner = view.findViewById(R.id.weekfoot1);
        weekFoot2Spinner = view.findViewById(R.id.weekfoot2);

        formLayout = view.findViewById(R.id.form_layout);

        height1Input = view.findViewById(R.id.height1);
        height2Input = view.findViewById(R.id.height2);

        weight1Input = view.findViewById(R.id.weight1);
        weight2Input = view.findViewById(R.id.weight2);

        year1Input = view.findViewById(R.id.yyyy1);
        month1Input = view.findViewById(R.id.mm1);
        day1Input = view.findViewById(R.id.dd1);
        year2Input = view.findViewById(R.id.yyyy2);
        month2Input = view.findViewById(R.id.mm2);
        day2Input = view.findViewById(R.id.dd2);

        nationalRepSwitch = view.findViewById(R.id.nationalrep);
        bpSpinner = view.findViewById(R.id.bp_str);
        bp1Input = view.findViewById(R.id.bp1);
        bp2Input = view.findViewById(R.id.bp2);

        allForwardsButton = view.findViewById(R.id.btn_all_fw);
        allMidfieldersButton = view.findViewById(R.id.btn_all_mf);
        allDefendersButton = view.findViewById(R.id.btn_all_df);
        allKeepersButton = view.findViewById(R.id.btn_all_gk);

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
        // League and continent work the same way: position 0 resets the dependent list locally,
        // and any other position fetches it from the server.
        if (adapterView == leagueSpinner) {
            // Resets without a network call, leaving teamIds with only the placeholder that search
            // skips.
            if (position == 0) {
                teamIds.clear();
                teamNames.clear();
                teamIds.add("");
                teamNames.add("-");

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, teamNames);
                adapter.setDropDownViewResource(R.layout.item_spinner);
                teamSpinner.setAdapter(adapter);
                PlayerViewUtil.clearSpinner(teamSpinner, 0);

                return;
            }

            // Sends the encrypted id of the chosen league. The response's "r0" array lists teams
            // as id "r0" and label "r1".
            Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getTeamList(CryptoHelper.encryptAes(leagueIds[position]));

            LoadingDialog.showLoadingDialog(getActivityOrFallback());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        // On a handled error response this returns early, but the finally block
                        // below still closes the dialog.
                        if (PlayerViewUtil.handleErrorResponse(result)) return;

                        JSONArray r0 = result.getJSONArray("r0");

                        // Replaces the whole list, placeholder included, with the server's teams.
                        teamIds.clear();
                        teamNames.clear();
                        for (int i=0; i<r0.length(); i++) {
                            JSONObject item = r0.getJSONObject(i);

                            teamIds.add(item.getString("r0"));
                            teamNames.add(item.getString("r1"));
                        }

                        ArrayAdapter adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, teamNames);
                        adapter.setDropDownViewResource(R.layout.item_spinner);
                        teamSpinner.setAdapter(adapter);
                        PlayerViewUtil.clearSpinner(teamSpinner, 0);
                    } catch (Exception e) {
                        Log.d("debug", Log.getStackTraceString(e));
                        PlayerViewUtil.showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    } finally {
                        // Runs on success, on an early return and on an exception, so this dialog
                        // is never left open after a response.
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        } else if (adapterView == continentSpinner) {
            if (position == 0) {
                nationIds.clear();
                nationNames.clear();
                nationIds.add("");
                nationNames.add("-");

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, nationNames);
                adapter.setDropDownViewResource(R.layout.item_spinner);
                nationSpinner.setAdapter(adapter);
                PlayerViewUtil.clearSpinner(nationSpinner, 0);

                return;
            }

            // Sends the encrypted id of the chosen continent. The nation list comes back in the
            // same "r0" format as the team list.
            Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getNationList(CryptoHelper.encryptAes(continentIds[position]));

            LoadingDialog.showLoadingDialog(getActivityOrFallback());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        if (PlayerViewUtil.handleErrorResponse(result)) return;

                        JSONArray r0 = result.getJSONArray("r0");

                        // Replaces the placeholder with the server's nations, so the first nation
                        // sits at position 0, which search treats as no filter.
                        nationIds.clear();
                        nationNames.clear();
                        for (int i=0; i<r0.length(); i++) {
                            JSONObject item = r0.getJSONObject(i);

                            nationIds.add(item.getString("r0"));
                            nationNames.add(item.getString("r1"));
                        }
                        ArrayAdapter adapter = new ArrayAdapter<>(getActivityOrFallback(), R.layout.item_spinner, nationNames);
                        adapter.setDropDownViewResource(R.layout.item_spinner);
                        nationSpinner.setAdapter(adapter);
                        PlayerViewUtil.clearSpinner(nationSpinner, 0);
                    } catch (Exception e) {
                        Log.d("debug", Log.getStackTraceString(e));
                        PlayerViewUtil.showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    } finally {
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on key-up only, so one Enter press triggers a single search instead of one for down
        // and one for up.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (v == playerNameInput) {
                // Goes through onClick so Enter and the search button share one path.
                onClick(searchButton);
                return true;
            }
        }
        // Returns false for other keys so the field handles them normally.
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here. Any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.btn_refresh:
                resetFilters();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu on each resume, which reruns onCreateOptionsMenu and reapplies
        // this tab's item visibility.
        getActivity().invalidateOptionsMenu();
    }

}
