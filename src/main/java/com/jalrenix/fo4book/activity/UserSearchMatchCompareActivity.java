/*
 * Shows the two sides of one match in two columns, built from a JSON string passed in the
 * "jsonData" intent extra along with a "matchType" label. onCreate sets up ads and then calls
 * initViews, which parses the JSON, looks up the views and calls bindMatchInfo to fill each pair
 * from entries 0 and 1 of the "matchInfo" array. A parse error, or an array whose length is not
 * two, shows a toast and closes the screen. Tapping either side's layout sends that side's player
 * list to FormationViewerActivity.
 */
package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so both player layouts share one handler and are told
 * apart by reference in onClick.
 */
public class UserSearchMatchCompareActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;

    // json
    JSONObject jsonData = null;

    // view
    TextView matchTypeText = null;
    TextView matchDateText = null;
    TextView playerName1Text = null;
    TextView playerName2Text = null;
    TextView result1Text = null;
    TextView result2Text = null;
    TextView score1Text = null;
    TextView score2Text = null;
    TextView controller1Text = null;
    TextView controller2Text = null;
    TextView possession1Text = null;
    TextView possession2Text = null;
    TextView averageRating1Text = null;
    TextView averageRating2Text = null;

    /**
     * Clickable containers for the left and right sides; onClick compares the clicked view against
     * these exact references.
     */
    LinearLayout player1Layout = null;
    LinearLayout player2Layout = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersearchmatchcompare);
        // initAds2 has to run in onCreate because the inherited onPause, onResume and onDestroy
        // call the ad manager it creates.
        initAds2();

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in initViews, is routed through onBackPressed so it
            // closes the screen the same way as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.usersearch04));
        setSupportActionBar(toolbar);

        // setSupportActionBar just above installs the action bar, so requireNonNull passes here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // This local shadows the field of the same name; the parsed result is stored in
        // this.jsonData below.
        String jsonData = intent.getStringExtra("jsonData");
        String matchType = intent.getStringExtra("matchType");

        try {
            this.jsonData = new JSONObject(jsonData);
        } catch (JSONException e) {
            PlayerViewUtil.showToast(getString(R.string.usersearch14));
            // The return stops view binding, because bindMatchInfo would otherwise read the
            // still-null field.
            finish();
            return;
        }

        // view
        matchTypeText = (TextView) findViewById(R.id.matchType);
        matchDateText = (TextView) findViewById(R.id.matchDate);
        playerName1Text = (TextView) findViewById(R.id.playername1);
        playerName2Text = (TextView) findViewById(R.id.playername2);
        result1Text = (TextView) findViewById(R.id.result1);
        result2Text = (TextView) findViewById(R.id.result2);
        score1Text = (TextView) findViewById(R.id.score1);
        score2Text = (TextView) findViewById(R.id.score2);
        controller1Text = (TextView) findViewById(R.id.controller1);
        controller2Text = (TextView) findViewById(R.id.controller2);
        possession1Text = (TextView) findViewById(R.id.possession1);
        possession2Text = (TextView) findViewById(R.id.possession2);
        averageRating1Text = (TextView) findViewById(R.id.averageRating1);
        averageRating2Text = (TextView) findViewById(R.id.averageRating2);

        player1Layout = (LinearLayout) findViewById(R.id.btn1);
        player2Layout = (LinearLayout) findViewById(R.id.btn2);

        player1Layout.setOnClickListener(this);
        player2Layout.setOnClickListener(this);

        // input data
        matchTypeText.setText(matchType);

        // bind match info
        bindMatchInfo();
    }


    /**
     * Fills every view pair from the two "matchInfo" entries and the top-level "matchDate", where
     * each "T" is replaced with a tab so the date and time are shown with space between them. A
     * missing key or wrong type anywhere throws JSONException, which shows a toast and finishes
     * the activity.
     */
    public void bindMatchInfo() {
        try {
            // Exactly two entries are required because the screen has two columns; an array with
            // one or three entries closes the screen instead of showing partial data.
            if (jsonData.getJSONArray("matchInfo").length() != 2) {
                PlayerViewUtil.showToast(getString(R.string.usersearch26));
                finish();
                return;
            }

            JSONObject matchInfo1 = jsonData.getJSONArray("matchInfo").getJSONObject(0);
            JSONObject matchInfo2 = jsonData.getJSONArray("matchInfo").getJSONObject(1);

            // match date
            matchDateText.setText(jsonData.getString("matchDate").replaceAll("T", "\t"));

            // nickname.
            playerName1Text.setText(matchInfo1.getString("nickname"));
            playerName2Text.setText(matchInfo2.getString("nickname"));

            // result
            String resultString = matchInfo1.getJSONObject("matchDetail").getString("matchResult");
            // A matchEndType of 1 or 2 replaces the raw matchResult text with a fixed string
            // resource and colour; any other value keeps the text from the JSON.
            int endTypeNum = matchInfo1.getJSONObject("matchDetail").getInt("matchEndType");

            if (endTypeNum == 1) {
                resultString = getString(R.string.usersearch07);
                result1Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.point2));
            } else if (endTypeNum == 2) {
                resultString = getString(R.string.usersearch08);
                result1Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.usergradea));
            }

            // The text is compared with three literal values to pick a colour (point2, white or
            // usergradea). When the text comes from a resource and equals one of them, this
            // overrides the colour set above; text matching none keeps the earlier colour or the
            // view's default.
            if ("\uc2b9".equals(resultString)) {
                result1Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.point2));
            } else if ("\ubb34".equals(resultString)) {
                result1Text.setTextColor(PlayerViewUtil.getColorCompat(this, android.R.color.white));
            } else if ("\ud328".equals(resultString)) {
                result1Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.usergradea));
            }

            result1Text.setText(resultString);


            // The second side goes through the same end-type and colour steps as the first,
            // writing to result2Text.
            String resultString2 = matchInfo2.getJSONObject("matchDetail").getString("matchResult");
            int endTypeNum2 = matchInfo2.getJSONObject("matchDetail").getInt("matchEndType");

            if (endTypeNum2 == 1) {
                resultString2 = getString(R.string.usersearch07);
                result2Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.point2));
            } else if (endTypeNum2 == 2) {
                resultString2 = getString(R.string.usersearch08);
                result2Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.usergradea));
            }

            if ("\uc2b9".equals(resultString2)) {
                result2Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.point2));
            } else if ("\ubb34".equals(resultString2)) {
                result2Text.setTextColor(PlayerViewUtil.getColorCompat(this, android.R.color.white));
            } else if ("\ud328".equals(resultString2)) {
                result2Text.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.usergradea));
            }

            result2Text.setText(resultString2);

            // score
            score1Text.setText(matchInfo1.getJSONObject("shoot").getString("goalTotalDisplay"));
            // goalTotalDisplay is read as a string and shown unchanged.
            score2Text.setText(matchInfo2.getJSONObject("shoot").getString("goalTotalDisplay"));

            // controller
            controller1Text.setText(matchInfo1.getJSONObject("matchDetail").getString("controller"));
            controller2Text.setText(matchInfo2.getJSONObject("matchDetail").getString("controller"));

            // possession
            possession1Text.setText(matchInfo1.getJSONObject("matchDetail").getString("possession") + "%");
            // The percent sign is appended as text; possession is read as a string and not
            // formatted.
            possession2Text.setText(matchInfo2.getJSONObject("matchDetail").getString("possession") + "%");

            // average rating
            double averageRating = matchInfo1.getJSONObject("matchDetail").getDouble("averageRating");
            double averageRating2 = matchInfo2.getJSONObject("matchDetail").getDouble("averageRating");

            // Math.round returns a long, which is cast to double before dividing by 100, giving at
            // most two decimals; for example 6.4567 becomes 645.67, rounds to 646 and shows as
            // 6.46, while 6.5 shows as "6.5", not "6.50".
            averageRating1Text.setText(String.valueOf((double) Math.round((averageRating) * 100) / 100));
            averageRating2Text.setText(String.valueOf((double) Math.round((averageRating2) * 100) / 100));

        } catch (JSONException e) {
            PlayerViewUtil.showToast(getString(R.string.usersearch14));
            finish();
        }

    }


    /**
     * Rebuilds each entry of the side's "player" array into an object with keys spid, position and
     * str, copied from spId, spPosition and spGrade in the same order. It sends the array as a
     * JSON string together with the nickname. If any entry fails, the viewer is never started and
     * the error is only printed.
     */
    private void openFormationViewer(JSONObject matchInfo) {
        Intent intent;

        try {
            JSONArray playerArray = matchInfo.getJSONArray("player");
            JSONArray sendArray = new JSONArray();

            for (int i = 0; i < playerArray.length(); i++) {
                JSONObject jo = playerArray.getJSONObject(i);

                JSONObject sendObject = new JSONObject();
                sendObject.put("spid", jo.getString("spId"));
                sendObject.put("position", jo.getString("spPosition"));
                sendObject.put("str", jo.getString("spGrade"));

                sendArray.put(sendObject);
            }

            intent = new Intent(this, FormationViewerActivity.class);
            intent.putExtra("playerArray", sendArray.toString());
            intent.putExtra("playerName", matchInfo.getString("nickname"));

            startActivity(intent);
            // Zero animations match the no-transition exit used in onBackPressed.
            overridePendingTransition(0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * player1Layout maps to index 0 and player2Layout to index 1, the same entries bindMatchInfo
     * placed in the left and right columns.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == player1Layout) {
                openFormationViewer(jsonData.getJSONArray("matchInfo").getJSONObject(0));
            } else if (v == player2Layout) {
                openFormationViewer(jsonData.getJSONArray("matchInfo").getJSONObject(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
