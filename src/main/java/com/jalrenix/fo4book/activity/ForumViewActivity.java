/*
 * Shows one forum post and its comments. loadForumView fetches the post, rewrites its HTML for a
 * WebView and renders the comment list sent with it; loadComments refetches only the comments
 * after a write, edit, reply, delete or manual refresh. renderComments builds one view per comment
 * row and attaches like, report, reply, profile and long-press handlers. Writing a comment is
 * handled here, while editing and replying go through the Edit* and Reply* listener classes, which
 * share this activity's submitting flag, forumId and loadComments. Reactions, post deletion, local
 * bookmarking and reporting are reached from the bottom bar and the toolbar menu.
 */
package com.jalrenix.fo4book.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.ForumApi;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.helper.FullscreenChromeClient;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollScrollView;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * onClick dispatches by view identity for the like layout, bad icon, save button, author name and
 * refresh layout registered in initViews and loadForumView.
 */
public class ForumViewActivity extends BaseActivity implements View.OnClickListener{

    Toolbar toolbar;

    /**
     * Replaced in initViews by the "fid" intent extra. It is sent encrypted to the detail,
     * comment-list, post-delete and comment-delete calls, and as is to the reaction, write, edit
     * and reply calls and the bookmark table.
     */
    String forumId      = "";

    TextView titleView     = null;
    ImageView userIcon    = null;
    TextView userName      = null;

    TextView regDate       = null;


    TextView commentCount  = null;

    TextView viewCount  = null;
    ImageView viewIcon    = null;

    /**
     * Displays the post body; long presses are swallowed and image taps open ImageViewerActivity.
     */
    WebView contentView = null;

    LinearLayout bottomLayout = null;
    LinearLayout likeLayout = null;
    TextView likeCount = null;
    ImageView badIcon  = null;
    TextView badCount  = null;

    FastScrollScrollView scrollView = null;

    /**
     * Holds a new top-level comment; read by showWriteCommentDialog and checked by onBackPressed
     * before leaving.
     */
    EditText commentInput  = null;
    RelativeLayout saveButton = null;

    TextView noCommentView = null;
    LinearLayout commentList = null;
    LinearLayout refreshLayout = null;

    /**
     * The post HTML from "r2" before the image and iframe rewriting; it feeds the image list for
     * the viewer and the modify screen, and it stays null until loadForumView succeeds.
     */
    String contentHtml = null;

    /**
     * Set from "r12"; it picks the toolbar label, whether the bottom bar and author menu items
     * appear (through isNeutralGrade), and the flag stored with a bookmark.
     */
    String forumFlag = null;

    // 더블클릭 방지 flag
    boolean submitting = true;

    /**
     * Rebuilds commentList from a JSON array of comment rows on the UI thread. Each row becomes
     * one child view: a blocked-user view when "r5" belongs to a blocked user, item_playercomment
     * with a reply button when "r10" is 0, and item_playercomment2 otherwise. A JSONException
     * stops the loop, leaving the rows added so far on screen.
     */
    private void renderComments(final JSONArray data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Cleared first so a reload replaces the old rows instead of appending to them.
                commentList.removeAllViews();
                try {

                    for(int i = 0; i < data.length(); i++) {

                        final JSONObject obj = data.getJSONObject(i);

                        View commentView = null;

                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                        if(AppPreferences.isBlockedUser(obj.getString("r5"))) {
                            // With blockUserVisible "Y", an empty View is added, so the comment
                            // takes no visible space; otherwise item_blockuser3 is shown in its
                            // place.
                            if ("Y".equals(AppPreferences.getPref("blockUserVisible"))) {
                                commentView = new View(ForumViewActivity.this);
                            }
                            else {
                                commentView = inflater.inflate(R.layout.item_blockuser3, null);
                            }
                        }
                        else {

                            boolean isMain = false;

                            // Any non-zero "r10" picks the reply layout, which has no R.id.cmt
                            // button; replyButton is then null, which is why each use of it sits
                            // behind isMain.
                            if(obj.getInt("r10") == 0) {
                                isMain = true;
                            }

                            if(isMain) {
                                commentView = inflater.inflate(R.layout.item_playercomment, null);
                            }
                            else {
                                commentView = inflater.inflate(R.layout.item_playercomment2, null);
                            }

                            final TextView comment = (TextView) commentView.findViewById(R.id.cont);
                            final ImageView userIcon = (ImageView) commentView.findViewById(R.id.ic_user);
                            TextView userGrade = (TextView) commentView.findViewById(R.id.usergrade);
                            TextView userName = (TextView) commentView.findViewById(R.id.username);
                            TextView regDate = (TextView) commentView.findViewById(R.id.regdt);
                            final LinearLayout likeButton  = (LinearLayout) commentView.findViewById(R.id.ic_like);
                            final LinearLayout warnButton = (LinearLayout) commentView.findViewById(R.id.warn);
                            final ImageView likeIcon = (ImageView) commentView.findViewById(R.id.like_icon);
                            final TextView likeCount = (TextView) commentView.findViewById(R.id.like_cnt);
                            final LinearLayout replyButton = isMain ? (LinearLayout) commentView.findViewById(R.id.cmt) : null;


                            int ug = obj.getInt("g0");
                            String ti = "";


                            comment.setText(obj.getString("r1"));
                            comment.setTextColor(Color.parseColor(obj.getString("r2")));

                            // "r9" is optional; when it is absent, loadUserIcon gets "".
                            if (obj.has("r9")) {
                                ti = obj.getString("r9");
                            }

                            PlayerViewUtil.loadUserIcon(ForumViewActivity.this,
                                    userIcon, ug, ti);

                            PlayerViewUtil.setBorderedText(userName,
                                    obj.getString("r3"),
                                    obj.getString("g1"),
                                    obj.getString("g2"));

                            String ct = obj.getString("r4");
                            String ut = "";

                            if(obj.has("r8")) {
                                ut = obj.getString("r8");
                            }

                            // A non-blank "r8" replaces "r4" as the shown time and adds the
                            // forum07 label; with "r8" missing or blank, only the "r4" time is
                            // shown.
                            if (!StringUtil.isBlank(ut)) {
                                ct = ut;
                            }

                            regDate.setText(" · " + PlayerViewUtil.formatRelativeTime(ct, App.getAppContext()) + (StringUtil.isBlank(ut) ? "" : " " + App.getAppContext().getString(R.string.forum07)));


                            // Own comments ("r5" equal to the current user id) and rows with "r6"
                            // "Y" lose the report button; "r6" "Y" also hides like and reply
                            // below.
                            if (obj.getString("r5").equals(AppPreferences.getKakaoUserId()) || "Y".equals(obj.getString("r6"))) {
                                warnButton.setVisibility(View.GONE);
                            }

                            if ("Y".equals(obj.getString("r6"))) {
                                likeButton.setVisibility(View.GONE);
                            }

                            if(isMain) {
                                if ("Y".equals(obj.getString("r6"))) {
                                    replyButton.setVisibility(View.GONE);
                                }
                                else {
                                    replyButton.setVisibility(View.VISIBLE);
                                }
                            }

                            int point1Color = PlayerViewUtil.getColorCompat(ForumViewActivity.this, R.color.point1);
                            int front2Color = PlayerViewUtil.getColorCompat(ForumViewActivity.this, R.color.front2);

                            // An "r12" of 0 tints the icon as "N"; any other number tints it as
                            // "Y".
                            PlayerViewUtil.applyYesTint(ForumViewActivity.this, likeIcon, obj.getInt("r12") == 0 ? "N" : "Y");
                            likeCount.setText(obj.getString("r11"));
                            // Counts above 9 use point1, e.g. 10 turns point1 while 9 stays
                            // front2.
                            likeCount.setTextColor(obj.getInt("r11") > 9 ? point1Color : front2Color);

                            // The listeners below capture obj and read its fields at tap time.
                            commentView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {

                                    try {

                                        // An own comment with "r6" "N" opens the edit/delete
                                        // options and consumes the press. Someone else's with "r6"
                                        // "N" shows forum04 and returns false. Any other "r6" does
                                        // nothing.
                                        if(obj.getString("r5").equals(AppPreferences.getKakaoUserId()) && "N".equals(obj.getString("r6"))) {
                                            showCommentOptionsDialog(obj.getString("r0"), obj.getString("r1"));
                                            return true;
                                        }
                                        else if(!obj.getString("r5").equals(AppPreferences.getKakaoUserId()) && "N".equals(obj.getString("r6"))) {

                                            Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.forum04), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }

                                    } catch (JSONException ex) {
                                        Log.e("error", Log.getStackTraceString(ex));
                                    }


                                    return false;

                                }
                            });

                            warnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {

                                        PlayerViewUtil.showReportDialog(ForumViewActivity.this,
                                                obj.getString("r5"),
                                                obj.getString("r3"),
                                                obj.getString("r0"));

                                    } catch (JSONException ex) {
                                        Log.e("error", Log.getStackTraceString(ex));
                                    }

                                }
                            });

                            userName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        PlayerViewUtil.showUserInfoDialog(ForumViewActivity.this, obj.getString("r5"));
                                    }
                                    catch(JSONException ex) {
                                        Log.e("error", Log.getStackTraceString(ex));
                                    }

                                }
                            });

                            likeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {

                                        PlayerViewUtil.likeComment(ForumViewActivity.this, obj.getString("r0"),
                                                likeIcon, likeCount);

                                    }
                                    catch(JSONException ex) {
                                        Log.e("error", Log.getStackTraceString(ex));
                                    }

                                }
                            });

                            if(isMain) {

                                replyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {

                                            showReplyDialog(obj.getString("r0"));

                                        } catch (JSONException ex) {
                                            Log.e("error", Log.getStackTraceString(ex));
                                        }

                                    }
                                });
                            }

                        }


                        // Blocked and normal rows are both added, so without an exception the
                        // child count equals data.length().
                        commentList.addView(commentView);

                    }


                } catch (JSONException ex) {
                    Log.e("error", Log.getStackTraceString(ex));
                }

            }
        });


    }

    /**
     * Refetches the comment list for forumId, sets commentCount to the number of rows returned and
     * re-renders the list. It is called by EditCommentCallback, ReplyCallback, a successful write
     * or comment delete, and the refresh button; it is package-private, so those classes can reach
     * it.
     */
    final void loadComments() {

        final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class).getForumComments(
                CryptoHelper.encryptAes(forumId), AppPreferences.getKakaoUserId());


        LoadingDialog.showLoadingDialog(ForumViewActivity.this);

        transfer.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    String res = response.body().string();
                    JSONObject obj = new JSONObject(res);

                    if (!PlayerViewUtil.handleErrorResponse(obj)) {

                        JSONArray list = obj.getJSONArray("r0");

                        int cmtCnt = list.length();

                        // The count is the array length, so it includes every row the server
                        // returned, blocked-user rows too.
                        commentCount.setText(cmtCnt + "");

                        // With 0 rows renderComments is not called; old rows stay in commentList,
                        // but the list is hidden behind noCommentView.
                        if (cmtCnt > 0) {

                            renderComments(list);

                            noCommentView.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);

                        } else {

                            noCommentView.setVisibility(View.VISIBLE);
                            commentList.setVisibility(View.GONE);

                        }

                    }

                } catch (Exception e){

                    // Covers a null body, unparsable JSON and a missing "r0".
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));

                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }

            }
        });

    }

    /**
     * Fetches the post detail and fills the header, the WebView body, the counts, the comments in
     * "l0" and the menu. Any exception while handling the reply, including a missing required key,
     * shows forum06 and calls onBackPressed. It runs from initViews and again when
     * ForumWriteActivity returns RESULT_OK.
     */
    private void loadForumView() {

        final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class).getForumDetail(
                CryptoHelper.encryptAes(forumId),
                AppPreferences.getKakaoUserId());


        LoadingDialog.showLoadingDialog(ForumViewActivity.this);

        transfer.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();

            }

            @Override
            public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    String res = response.body().string();
                    JSONObject obj = new JSONObject(res);

                    if (!PlayerViewUtil.handleErrorResponse(obj)) {

                        // r0 must be present
                        obj.getString("r0");
                        String ct = obj.getString("r1");
                        String htmlCt = obj.getString("r2");

                        // Saved before the rewriting below, so the image viewer and the modify
                        // screen get the HTML as received.
                        contentHtml = htmlCt;

                        int ug = obj.getInt("g0");
                        // kid ("r4") is the author's user id: updateMenu compares it with the
                        // current user, and it is used for the profile and report actions. wid
                        // ("r5") is the name shown.
                        String kid = obj.getString("r4");
                        String wid = obj.getString("r5");
                        String dt = obj.getString("r6");

                        String mt = "";

                        // "r7" is optional; when non-blank, it replaces "r6" as the shown date and
                        // adds the forum07 label, as with comments.
                        if(obj.has("r7")) {
                            mt = obj.getString("r7");
                        }

                        int cm = obj.getInt("r8");
                        String view = obj.getString("r9");
                        String like = obj.getString("r10");
                        String bad = obj.getString("r11");
                        forumFlag = obj.getString("r12");

                        // Set again because initViews ran while forumFlag was still null.
                        toolbar.setTitle(PlayerViewUtil.getForumLabel(forumFlag));

                        String likeYn = "";

                        if(obj.has("r13")) {
                            likeYn = obj.getString("r13");
                        }

                        String regDt = dt;

                        if(!StringUtil.isBlank(mt)) {
                            regDt = mt;
                        }

                        titleView.setText(ct);

                        String tu = "";

                        if(obj.has("r14")) {
                            tu = obj.getString("r14");
                        }

                        PlayerViewUtil.loadUserIcon(ForumViewActivity.this,
                                userIcon, ug, tu);

                        PlayerViewUtil.setBorderedText(userName,
                                wid,
                                obj.getString("g1"),
                                obj.getString("g2"));

                        regDate.setText(" · " + PlayerViewUtil.formatRelativeTime(regDt, App.getAppContext()) + (StringUtil.isBlank(mt) ? "" : " " + getString(R.string.forum07)));

                        // These tags hold the author name and id for onClick and the report menu
                        // item; they are unset until this line runs.
                        userName.setTag(wid);

                        viewCount.setText(view);
                        viewCount.setTag(kid);

                        Document doc = Jsoup.parse(htmlCt);
                        Elements imgs = doc.select("img");

                        for(int i = 0; i < imgs.size(); i++) {
                            Element e = imgs.get(i);
                            // Makes each image at most the page width and at least half of it,
                            // each on its own line.
                            e.attr("style", "max-width:100%; min-width:50%; display:block;");
                        }

                        // The count is taken once, but each pass selects again because the
                        // previous iframe was removed. Each iframe is swapped in place for a
                        // wrapper holding its copy, so the count stays the same and index i lands
                        // on the next unprocessed iframe.
                        int videoCnt = doc.select("iframe").size();

                        for(int i = 0; i < videoCnt; i++) {
                            Element e = doc.select("iframe").get(i);
                            e.attr("style", "position:absolute;top:0;left:0;");
                            // 56.25% is 9/16, so the wrapper keeps a 16:9 box whose height follows
                            // its width, e.g. 360 px wide gives 202.5 px; the iframe is pinned to
                            // its top-left corner.
                            e.before("<div class=\"inner_youtube\" " + "style=\"" + "position:relative;padding-bottom:56.25%;height:0;" + "\">" + e.outerHtml() + "</div>");
                            e.remove();
                        }

                        Document docAfter = Jsoup.parse(doc.html());

                        // The same white-text style block goes at the start of the body and again
                        // ahead of the whole document in secondData.
                        String wb = "<style type=\"text/css\">body {color: white;}</style>";

                        docAfter.body().prepend(wb);

                        StringBuffer secondData = new StringBuffer();

                        secondData.append(wb);
                        secondData.append(docAfter.html());

                        // The base URL is null; taps on links are routed by
                        // shouldOverrideUrlLoading set in initViews.
                        contentView.loadDataWithBaseURL(null,
                                secondData.toString(), null, "text/html; charset=UTF-8", "UTF-8");

                        contentView.setBackgroundColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.bg1));

                        // For neutral-grade flags, bottomLayout keeps its layout visibility, no
                        // comment rows are rendered, and the like and bad controls get no
                        // listener.
                        if(!PlayerViewUtil.isNeutralGrade(forumFlag)) {

                            bottomLayout.setVisibility(View.VISIBLE);

                            commentCount.setText(cm + "");

                            likeCount.setText(like);
                            badCount.setText(bad);

                            // "l0" is read only when cm > 0, so a reply with cm 0 and no "l0" does
                            // not throw.
                            if(cm > 0) {
                                // COMMENT
                                JSONArray list = obj.getJSONArray("l0");

                                renderComments(list);

                                noCommentView.setVisibility(View.GONE);
                                commentList.setVisibility(View.VISIBLE);

                            }

                            likeLayout.setOnClickListener(ForumViewActivity.this);
                            badIcon.setOnClickListener(ForumViewActivity.this);

                            updateLikeButton(likeYn);

                        }

                        // Called for every flag; updateMenu itself skips neutral-grade ones.
                        updateMenu(kid);


                    }

                } catch (Exception e){

                    // Reached by any exception, including the JSONException from a missing "r0".
                    // The screen is then left through onBackPressed, via the discard prompt if the
                    // comment box holds text.
                    android.util.Log.d("debug", Log.getStackTraceString(e));
                    Toast toast = Toast.makeText(ForumViewActivity.this, getString(R.string.forum06), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    onBackPressed();

                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }

            }
        });

    }

    /**
     * Binds views, reads the "fid" extra, configures the WebView and touch handling, registers
     * click listeners and finally starts loadForumView. It must run after setContentView, as
     * onCreate does.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // forumFlag is still null at this point; loadForumView sets the real label.
        toolbar.setTitle(PlayerViewUtil.getForumLabel(forumFlag));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        forumId = getIntent().getStringExtra("fid");

        titleView =  (TextView) findViewById(R.id.title);
        userIcon =  (ImageView) findViewById(R.id.ic_user);
        TextView userGrade =  (TextView) findViewById(R.id.usergrade);
        userName =  (TextView) findViewById(R.id.username);

        regDate =  (TextView) findViewById(R.id.regdt);

        commentCount =(TextView) findViewById(R.id.comment_cnt);

        viewCount =  (TextView) findViewById(R.id.view_cnt);
        viewIcon =  (ImageView) findViewById(R.id.ic_view);

        ImageView commentIcon =  (ImageView) findViewById(R.id.ic_comment);

        likeLayout =  (LinearLayout) findViewById(R.id.ic_like);
        likeCount   =  (TextView) findViewById(R.id.like_cnt);
        badIcon   =  (ImageView) findViewById(R.id.ic_bad);
        badCount   =  (TextView) findViewById(R.id.bad_cnt);

        contentView = (WebView) findViewById(R.id.cont);

        bottomLayout =  (LinearLayout) findViewById(R.id.bottom_layout);
        LinearLayout bodyLayout =  (LinearLayout) findViewById(R.id.layout_body);


        scrollView = (FastScrollScrollView) findViewById(R.id.root_scrollview);

        commentInput =  (EditText) findViewById(R.id.forum_comment);
        saveButton = (RelativeLayout) findViewById(R.id.btn_commentsave);

        noCommentView =  (TextView) findViewById(R.id.nocomment_txt);
        commentList =  (LinearLayout) findViewById(R.id.forum_comment_list);

        refreshLayout =  (LinearLayout) findViewById(R.id.refresh_cmt);

        // 글자수 제한
        commentInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});

        // 복사방지 처리 ..
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click keeps the WebView from starting text selection.
                return true;
            }
        });

        contentView.setLongClickable(false);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP is examined, and every case returns false, so the WebView still
                // scrolls and handles taps itself.
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    WebView.HitTestResult hr = ((WebView)v).getHitTestResult();

                    if(hr.getType() == WebView.HitTestResult.IMAGE_TYPE) {

                        // For IMAGE_TYPE, getExtra is the tapped image's URL.
                        String ef = hr.getExtra();

                        // Parses contentHtml rather than the rewritten page, so the list follows
                        // the post's images in their received order.
                        Document doc = Jsoup.parse(contentHtml);
                        Elements images = doc.select("img");

                        ArrayList<String> list = new ArrayList<String>();

                        for(int i = 0; i < images.size(); i++) {
                            Element img = images.get(i);

                            String desc = img.attr("alt");

                            String path = img.attr("src");

                            // A blank alt falls back to src. For example, a.jpg without alt and
                            // b.jpg with alt "Goal" give ["a.jpg", "Goal"], and tapping b.jpg
                            // sends thisPath "Goal"; if no src matches, thisPath stays the raw
                            // URL.
                            desc = StringUtil.isBlank(desc) ? path : desc;

                            list.add(desc);

                            if(path.equals(ef)) {
                                ef = desc;
                            }

                        }

                        Intent intent = new Intent(ForumViewActivity.this, ImageViewerActivity.class);
                        intent.putStringArrayListExtra("pathList", list);
                        intent.putExtra("thisPath", ef);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                }

                return false;
            }
        });

        contentView.setVerticalScrollBarEnabled(false);
        contentView.setHorizontalScrollBarEnabled(false);

        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link leaves the app as an ACTION_VIEW intent; returning true keeps the
                // WebView from loading it.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(urlIntent);
                } catch (ActivityNotFoundException e) {
                    // Without an app to handle the link, the tap only logs.
                    Log.e("error", Log.getStackTraceString(e));
                }
                return true;
            }
        });

        contentView.setWebChromeClient(new FullscreenChromeClient(ForumViewActivity.this));

        WebSettings settings = contentView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // let the comment box take its own touches inside the scroll view
        commentInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                // Disallow ScrollView to intercept touch events.
                scrollView.requestDisallowInterceptTouchEvent(true);

                // Interception is handed back to scrollView only on ACTION_UP; until then, drags
                // inside the comment box stay with the EditText.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                }

                // Handle editText's touch events.
                return false;

            }
        });

        saveButton.setOnClickListener(this);

        userName.setOnClickListener(this);

        refreshLayout.setOnClickListener(this);

        PlayerViewUtil.tintImageView(viewIcon, PlayerViewUtil.getColorCompat(this, R.color.point1));

        // Last, so every view and listener exists before the reply fills them in.
        loadForumView();

    }

    /**
     * Shows menu items by position, not id: items 0 and 1 for the post's author, item 2 for
     * everyone else, and none for neutral-grade flags. It relies on the item order in
     * R.menu.menu_forumview and on the menu being inflated before the detail reply arrives.
     */
    private void updateMenu(String writerId) {

        Menu menuNav = toolbar.getMenu();

        if(!PlayerViewUtil.isNeutralGrade(forumFlag)) {

            if(writerId.equals(AppPreferences.getKakaoUserId())) {

                // A one-element list, so the author sees items 0 and 1 only.
                List<Integer> ids = Arrays.asList(0);

                for(int id : ids) {
                    MenuItem item = menuNav.getItem(id);
                    item.setVisible(true);
                }

                MenuItem item = menuNav.getItem(1);
                item.setVisible(true);
            }
            else {
                MenuItem item = menuNav.getItem(2);
                item.setVisible(true);
            }
        }

    }


    /**
     * Posts an "L" or "B" reaction for the post with the device id from getAndroidId. It then
     * shows the counts from the reply: "r0" into likeCount, "r1" into badCount, and "r2" passed to
     * updateLikeButton; only the user id is encrypted.
     */
    private void sendReaction(String mode) {

        final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class).regForumLike(
                CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()),
                forumId,
                mode,
                PlayerViewUtil.getAndroidId(this));


        LoadingDialog.showLoadingDialog(ForumViewActivity.this);

        transfer.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();

            }

            @Override
            public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    String res = response.body().string();
                    JSONObject obj = new JSONObject(res);

                    if (!PlayerViewUtil.handleErrorResponse(obj)) {

                        String likeCt = obj.getString("r0");
                        String badCt = obj.getString("r1");
                        String selMode = obj.getString("r2");

                        likeCount.setText(likeCt);
                        badCount.setText(badCt);

                        updateLikeButton(selMode);

                    }

                } catch (Exception e){

                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));

                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }

            }
        });


    }

    /* comment */
    private void showWriteCommentDialog() {

        // Asks for confirmation, then validates commentInput and posts it with regForumComment.
        // The checks run in order: empty (comm27), under two trimmed characters (main11),
        // checkBannedWords, the elapsed value against 12, then the shared submitting flag. The
        // flag is touched only after every other check passes, so rejected input needs no reset.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ForumViewActivity.this, R.style.AppTheme_Dialog);

        int titleColor = ContextCompat.getColor(this, R.color.point1);

        // Drops the alpha byte for an HTML font color, e.g. 0xFFE91E63 gives "#e91e63".
        String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

        builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.forum09) + "</font>"));
        builder.setMessage(getString(R.string.forum12));

        builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if("".equals(commentInput.getText().toString().trim())) {
                    Toast toast = Toast.makeText(ForumViewActivity.this, getString(R.string.comm27), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                else if(commentInput.getText().toString().trim().length() < 2){
                    Toast toast = Toast.makeText(ForumViewActivity.this, getString(R.string.main11), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                else if(PlayerViewUtil.checkBannedWords(commentInput.getText().toString(), false, ForumViewActivity.this)) {

                    long minutes = PlayerViewUtil.getElapsedSecondsSinceLaunch();

                    // A value of 5 shows comm18 with 12 - 5 = 7; at 12 or more the comment is
                    // sent.
                    if(minutes < 12) {

                        final Toast toast = Toast.makeText(ForumViewActivity.this,
                                getString(R.string.comm18, Long.valueOf(12L - minutes)), Toast.LENGTH_SHORT);

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Cuts the toast short at 1200 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1200);

                        return;

                    }
                    else {

                        // 더블클릭 방지
                        if(submitting) {

                            // While a request is pending, confirming again does nothing; the flag
                            // comes back through onFailure or the finally block below.
                            submitting = false;

                            final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class).regForumComment(
                                    CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()),
                                    forumId,
                                    commentInput.getText().toString().trim(),
                                    PlayerViewUtil.getAndroidId(ForumViewActivity.this));


                            LoadingDialog.showLoadingDialog(ForumViewActivity.this);

                            transfer.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                    PlayerViewUtil.showNetworkError();
                                    LoadingDialog.dismissLoadingDialog();

                                    // Reopens the shared guard after a transport failure.
                                    submitting = true;

                                }

                                @Override
                                public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

                                    try {

                                        String res = response.body().string();
                                        JSONObject obj = new JSONObject(res);

                                        if (!PlayerViewUtil.handleErrorResponse(obj)) {

                                            String succ = obj.getString("r0");

                                            Toast toast;

                                            // Only "S" clears commentInput and reloads comments;
                                            // the other codes only choose the message, and the
                                            // toast is shown once after the chain.
                                            if ("S".equals(succ)) {

                                                toast = Toast.makeText(ForumViewActivity.this,
                                                        ForumViewActivity.this.getString(R.string.comm08), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);

                                                commentInput.setText("");
                                                loadComments();

                                            } else if ("B".equals(succ)) {
                                                toast = Toast.makeText(ForumViewActivity.this,
                                                        ForumViewActivity.this.getString(R.string.comm17), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);

                                            }
                                            else if ("BL".equals(succ)) {
                                                toast = Toast.makeText(ForumViewActivity.this,
                                                        ForumViewActivity.this.getString(R.string.comm36), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);

                                            }
                                            else if ("W".equals(succ)) {
                                                toast = Toast.makeText(ForumViewActivity.this,
                                                        ForumViewActivity.this.getString(R.string.comm59), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);

                                            }
                                            else {
                                                toast = Toast.makeText(ForumViewActivity.this,
                                                        ForumViewActivity.this.getString(R.string.comm07), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);

                                            }

                                            toast.show();

                                            // Stored for every code once handleErrorResponse has
                                            // returned false.
                                            long timeInMillis = (Calendar.getInstance().getTime()).getTime();
                                            AppPreferences.putPref(AppPreferences.regTime, timeInMillis + "");

                                        }

                                    } catch (Exception e){

                                        PlayerViewUtil.showNetworkError();
                                        Log.e("error", Log.getStackTraceString(e));

                                    } finally {
                                        LoadingDialog.dismissLoadingDialog();
                                        // Runs after success and after the catch path alike.
                                        submitting = true;
                                    }

                                }
                            });

                        }

                    }

                }

            }
        });

        builder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Confirms, then calls removeForum with the encrypted forumId. On "S" it returns RESULT_OK and
     * finishes; "F" shows forum15; any other code shows comm07 and the screen stays open.
     */
    private void showDeleteDialog() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(ForumViewActivity.this, R.style.AppTheme_Dialog);

        int titleColor = ContextCompat.getColor(this, R.color.point1);

        String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

        builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.forum_delete_post) + "</font>"));
        builder.setMessage(getString(R.string.forum13));

        builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class).removeForum
                        (CryptoHelper.encryptAes(forumId), AppPreferences.getKakaoUserId());

                LoadingDialog.showLoadingDialog(ForumViewActivity.this);

                transfer.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        PlayerViewUtil.showNetworkError();
                        LoadingDialog.dismissLoadingDialog();

                    }

                    @Override
                    public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            String res = response.body().string();
                            JSONObject obj = new JSONObject(res);

                            if (!PlayerViewUtil.handleErrorResponse(obj)) {

                                String succ = obj.getString("r0");

                                Toast toast;

                                if ("S".equals(succ)) {

                                    toast = Toast.makeText(ForumViewActivity.this,
                                            ForumViewActivity.this.getString(R.string.forum_post_deleted), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Intent intent = new Intent(ForumViewActivity.this, ForumActivity.class);
                                    // RESULT_OK goes back to whichever activity started this one
                                    // for a result.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(0, 0);

                                } else if("F".equals(succ)) {
                                    toast = Toast.makeText(ForumViewActivity.this,
                                            ForumViewActivity.this.getString(R.string.forum15), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                }
                                else {
                                    toast = Toast.makeText(ForumViewActivity.this,
                                            ForumViewActivity.this.getString(R.string.comm07), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                }

                            }

                        } catch (Exception e){

                            PlayerViewUtil.showNetworkError();
                            Log.e("error", Log.getStackTraceString(e));

                        } finally {
                            LoadingDialog.dismissLoadingDialog();
                        }

                    }
                });

            }
        });

        builder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Resets the thumb icon and its bg1 tint on every call, then sets the background from the
     * state. "L" uses selector_btn_pointer; "B" returns and keeps the current background; anything
     * else, "" included, uses selector_btn_front2. The icon must be likeLayout's first child.
     */
    private void updateLikeButton(String likeYn) {

        final ImageView img = (ImageView) likeLayout.getChildAt(0);
        img.setImageResource(R.drawable.ic_thumb_up_white_18dp);
        PlayerViewUtil.tintImageView(img, PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.bg1));

        if("L".equals(likeYn)) {
            likeLayout.setBackgroundResource(R.drawable.selector_btn_pointer);
        }
        else if("B".equals(likeYn)) {
            return;
        }
        else {
            likeLayout.setBackgroundResource(R.drawable.selector_btn_front2);
        }

    }

    /**
     * Builds the edit dialog with the comment's current text and leaves button handling to
     * EditCommentShowListener. Both buttons get null listeners here; the show listener replaces
     * them once the dialog is visible, so a failed validation does not close it.
     */
    private void showEditCommentDialog(final String cmtId, final String origin) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

        int titleColor = ContextCompat.getColor(this, R.color.point1);

        String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

        builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.comment_edit) + "</font>"));

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);

        final EditText text = (EditText)layout.findViewById(R.id.player_comment);
        text.setText(origin);
        // Puts the cursor after the last character, e.g. "hello" puts it at 5.
        text.setSelection(origin.length());

        text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});

        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.comm02), null);
        builder.setNegativeButton(getString(R.string.comm03), null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new EditCommentShowListener(ForumViewActivity.this, dialog, text, cmtId));
        dialog.show();

    }

    /**
     * After a login check, opens an empty reply dialog for the given top-level comment id;
     * ReplyDialogShowListener wires its buttons.
     */
    public void showReplyDialog(final String commentId){

        if(!AppPreferences.isLoggedIn()) {
            Toast toast = Toast.makeText(this, getString(R.string.comm05), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

        int titleColor = ContextCompat.getColor(this, R.color.point1);

        String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

        builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.pinfo97) + "</font>"));

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);

        final EditText text = (EditText)layout.findViewById(R.id.player_comment);
        text.setHint(getString(R.string.pinfo98));
        text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});

        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.comm02), null);
        builder.setNegativeButton(getString(R.string.comm03), null);

        final AlertDialog dialog = builder.create();
        // Back presses and outside taps cannot dismiss it, so leaving goes through
        // ReplyCancelListener and its discard prompt.
        dialog.setCancelable(false);
        dialog.setOnShowListener(new ReplyDialogShowListener(ForumViewActivity.this, dialog, text, commentId));
        dialog.show();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, requestCode, data);

        // 6 is the request code used by the modify menu item, so a RESULT_OK from
        // ForumWriteActivity reloads the whole post.
        if(requestCode == 6 && resultCode == RESULT_OK) {

            loadForumView();

        }

    }

    /**
     * Guards unsent text in commentInput with a discard prompt. Confirming clears the box and
     * calls onBackPressed again, which then takes the leaving branch.
     */
    @Override
    public void onBackPressed() {

        if(!StringUtil.isBlank(commentInput.getText().toString())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ForumViewActivity.this, R.style.AppTheme_Dialog);

            int titleColor = ContextCompat.getColor(this, R.color.point1);
            String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

            builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.comm29) + "</font>"));
            builder.setMessage(getString(R.string.comm28));

            builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    commentInput.setText("");
                    onBackPressed();

                }
            });

            builder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();

        }
        else {

            // The screen closes with no transition animation before the default back handling
            // runs.
            finish();
            overridePendingTransition(0, 0);
            super.onBackPressed();
        }

    }

    /**
     * Each branch matches one of the views registered with this listener.
     */
    @Override
    public void onClick(View view) {

        if(view == likeLayout) {
            // Reactions check only for a non-blank user id, while saving a comment checks
            // isLoggedIn.
            if(!StringUtil.isBlank(AppPreferences.getKakaoUserId())) {
                sendReaction("L");
            }
            else {
                Toast toast = Toast.makeText(this, getString(R.string.comm05), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        else if(view == badIcon) {
            if(!StringUtil.isBlank(AppPreferences.getKakaoUserId())) {
                sendReaction("B");
            }
            else {
                Toast toast = Toast.makeText(this, getString(R.string.comm05), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        else if(view == saveButton) {

            if(AppPreferences.isLoggedIn()) {
                showWriteCommentDialog();
            }
            else {
                Toast toast = Toast.makeText(this, getString(R.string.comm05), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
        else if(view == userName) {

            // Uses the author id that loadForumView put on viewCount's tag, so it needs the detail
            // load to have finished.
            PlayerViewUtil.showUserInfoDialog(ForumViewActivity.this, viewCount.getTag().toString());

        }
        else if(view == refreshLayout) {

            // A value of 3 shows comm76 with 7 - 3 = 4 and skips the reload; at 7 or more it
            // reloads and stores the current time under refreshTime.
            long minutes = PlayerViewUtil.getElapsedSecondsSinceSync();

            if(minutes < 7) {

                final Toast toast = Toast.makeText(ForumViewActivity.this,
                        getString(R.string.comm76, Long.valueOf(7L - minutes)), Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1200);

                return;

            }
            else {
                loadComments();
                long timeInMillis = (Calendar.getInstance().getTime()).getTime();
                AppPreferences.putPref(AppPreferences.refreshTime, timeInMillis + "");
            }

        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setContentView must come before initViews, which looks up views in that layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forumview);

        initAds2();

        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forumview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_bookmark) {

            // Bookmarking needs a non-blank forumId.
            if(!StringUtil.isBlank(forumId)) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(ForumViewActivity.this, R.style.AppTheme_Dialog);

                int titleColor = ContextCompat.getColor(this, R.color.point1);

                String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

                builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.pinfo01) + "</font>"));
                builder.setMessage(getString(R.string.forum36));

                builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        DatabaseHelper dbHelper = new DatabaseHelper();

                        // Counts rows with this contid first: 0 inserts (forumId, forumFlag) and
                        // shows pinfo41; otherwise nothing is written and pinfo42 is shown, so
                        // this path stores a post at most once.
                        Cursor cursor = dbHelper.openWithAttachments().rawQuery("SELECT COUNT(1) CNT FROM FORUM_BOOKMARK WHERE contid = ?;", new String[] {forumId});
                        cursor.moveToFirst();

                        // The column is found by the CNT alias given in the query.
                        int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                        cursor.close();

                        String resStr = "";

                        if(cnt == 0) {

                            SQLiteDatabase db = dbHelper.openWithAttachments();
                            db.execSQL("INSERT INTO FORUM_BOOKMARK (contid, flag) VALUES (?, ?);", new String[]{forumId, forumFlag});

                            resStr = getString(R.string.pinfo41);
                        }
                        else {
                            resStr = getString(R.string.pinfo42);
                        }

                        dbHelper.close();

                        final Toast toast = Toast.makeText(ForumViewActivity.this, resStr, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1200);

                    }
                });

                builder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.show();


            }

            return true;

        }
        else if (id == R.id.action_modify) {

            // The edit screen gets contentHtml as received; its result returns through
            // onActivityResult with request code 6.
            Intent intent = new Intent(ForumViewActivity.this, ForumWriteActivity.class);
            intent.putExtra("fid", forumId);
            intent.putExtra("title", titleView.getText().toString());
            intent.putExtra("cont", contentHtml);
            intent.putExtra("flag", forumFlag);

            startActivityForResult(intent, 6);
            overridePendingTransition(0, 0);

            return true;
        }
        else if(id == R.id.action_delete) {


            showDeleteDialog();

            return true;

        }
        else if (id == R.id.action_warn) {

            // Reports the post author with the id and name from the tags set by loadForumView,
            // with forumId as the target.
            PlayerViewUtil.showReportDialog(ForumViewActivity.this,
                    viewCount.getTag().toString(),
                    userName.getTag().toString(),
                    forumId);

            return true;
        }
        else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Offers edit (neutral button) or delete (positive button) for one of the user's own comments;
     * it is reached by long-pressing the comment in renderComments. Delete calls
     * removeForumCommentList with the encrypted forumId; "S" shows forum23 and reloads, and any
     * other code shows comm07, each toast cut to 1200 ms.
     */
    public void showCommentOptionsDialog(final String commentId, final String origin){

        final AlertDialog.Builder builder = new AlertDialog.Builder(ForumViewActivity.this, R.style.AppTheme_Dialog);

        int titleColor = ContextCompat.getColor(this, R.color.point1);

        String colorHex = "#" + Integer.toHexString(titleColor & 0x00ffffff);

        builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>" + getString(R.string.forum21) + "</font>"));
        builder.setMessage(getString(R.string.forum22));


        builder.setNeutralButton(App.getAppContext().getString(R.string.comm31), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Closes this dialog before opening the edit dialog with the original text.
                dialog.cancel();
                showEditCommentDialog(commentId, origin);

            }
        });

        builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class)
                        .removeForumCommentList(CryptoHelper.encryptAes(forumId), commentId, AppPreferences.getKakaoUserId());


                LoadingDialog.showLoadingDialog(ForumViewActivity.this);

                transfer.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        PlayerViewUtil.showNetworkError();
                        LoadingDialog.dismissLoadingDialog();

                    }

                    @Override
                    public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            String res = response.body().string();
                            JSONObject obj = new JSONObject(res);

                            if (!PlayerViewUtil.handleErrorResponse(obj)) {

                                String succ = obj.getString("r0");

                                String msg = "";

                                if ("S".equals(succ)) {

                                    msg = getString(R.string.forum23);
                                    loadComments();
                                }
                                else {
                                    msg = getString(R.string.comm07);
                                }

                                final Toast toast = Toast.makeText(ForumViewActivity.this, msg, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 1200);

                            }

                        } catch (Exception e){

                            PlayerViewUtil.showNetworkError();
                            Log.e("error", Log.getStackTraceString(e));

                        } finally {
                            LoadingDialog.dismissLoadingDialog();
                        }

                    }
                });

            }
        });
        builder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        builder.show();
    }

}
