/*
 * Lists stored notification history from the local NOTIFI_HISTORY table, newest first by senddt,
 * and lets the user delete every entry or mark all as read. loadHistory reads the table on a
 * background thread and turns each row into a JSONObject. Back on the UI thread, it refills the
 * shared items list that NotifiHistoryAdapter was built over. Both menu actions change the table
 * synchronously in their dialog's confirm handler and then call loadHistory, so the list is
 * rebuilt from the changed table. Back always returns to MainActivity rather than the previous
 * screen.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.NotifiHistoryAdapter;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifiHistoryActivity extends BaseActivity {

    /********************************************************************************
     * 멤버 변수 선언
     ********************************************************************************/

    Toolbar toolbar;        //상단 툴바
    SwipeRefreshLayout swipeRefresh;    //swipe refresh
    RecyclerView.Adapter adapter;       //리사이클러 뷰 어댑터
    RecyclerView recyclerView;          //리사이클러 뷰
    RecyclerView.LayoutManager layoutManager;   //리사이클러 뷰 레이아웃 매니저
    /**
     * The same list instance is given to NotifiHistoryAdapter, so loadHistory clears and refills
     * it instead of reassigning it.
     */
    List<JSONObject> items;      //내역



    /********************************************************************************
     * 최초 액티비티 생성시 수행 메소드 onCreate
     ********************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifihistory);
        initAds2();

        initViews();
    }



    /********************************************************************************
     * 뷰 초기화 및 선언
     ********************************************************************************/
    private void initViews() {
        /********************************************************************************
         * 상단 메뉴 설정
         ********************************************************************************/
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.notifi00));
        setSupportActionBar(toolbar);      //사용할 액션바를 설정
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);      //뒤로가기 버튼 활성화


        /********************************************************************************
         * 리사이클러 뷰 생성
         ********************************************************************************/
        recyclerView = (RecyclerView)findViewById(R.id.mRecyclerView);


        /********************************************************************************
         * swipe refresh 설정
         ********************************************************************************/
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is hidden at once because loadHistory shows its own
                // LoadingDialog for the duration of the read.
                swipeRefresh.setRefreshing(false);
                loadHistory();
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.black);            //로딩바의 색상 설정
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.front1);  //백그라운드 색상 설정


        /********************************************************************************
         * 리사이클러 뷰 설정
         ********************************************************************************/
        items = new ArrayList<JSONObject>();
        adapter = new NotifiHistoryAdapter(this, items);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        //내역 읽어오기
        loadHistory();
    }



    /********************************************************************************
     * 이력 읽어오기
     ********************************************************************************/
    public void loadHistory() {
        //로딩 다이얼로그 띄우기
        LoadingDialog.showLoadingDialog(this);

        // The database read runs off the UI thread. Only the list change, the toast and the notify
        // go back through runOnUiThread, because RecyclerView data must change on the main thread.
        new Thread(new Runnable() {
            public void run() {
                //디비에서 알림 이력 읽어오기
                DatabaseHelper dbhelper = new DatabaseHelper();
                SQLiteDatabase db = dbhelper.openWithAttachments();
                Cursor results = db.rawQuery("SELECT * FROM NOTIFI_HISTORY ORDER BY senddt DESC;", null);
                // moveToFirst on an empty cursor finds no row, so the do/while below is guarded by
                // the count check and never reads a row that does not exist.
                results.moveToFirst();
                final List<JSONObject> history = new ArrayList<JSONObject>();
                // Captured before the cursor is closed, because the UI runnable runs later and
                // cannot ask the cursor then.
                final boolean noRows = results.getCount() <= 0;
                if(results.getCount() > 0) {
                    do {
                        JSONObject jobdata = new JSONObject();
                        try {
                            // Each column is copied by name into a JSON key of the same name. If a
                            // put throws, the row is still added with the keys set so far.
                            jobdata.put("seq", results.getInt(results.getColumnIndex("seq")));
                            jobdata.put("flag", results.getString(results.getColumnIndex("flag")));
                            jobdata.put("id", results.getString(results.getColumnIndex("id")));
                            jobdata.put("message", results.getString(results.getColumnIndex("message")));
                            jobdata.put("senddt", results.getString(results.getColumnIndex("senddt")));
                            jobdata.put("readyn", results.getString(results.getColumnIndex("readyn")));
                        }
                        catch (JSONException e) { Log.getStackTraceString(e); }
                        history.add(jobdata);
                    } while (results.moveToNext());
                }

                // The cursor and helper are closed on the worker thread before the results are
                // handed over, so the UI side only uses the copied history list.
                results.close();
                dbhelper.close();

                //히스토리 데이터 세팅
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notifi01 is shown for an empty table and notifi20 otherwise, so each
                        // load ends with exactly one toast.
                        String message = noRows ? getString(R.string.notifi01) : getString(R.string.notifi20);

                        //데이터 세팅
                        items.clear();
                        items.addAll(history);

                        final Toast toast = Toast.makeText(NotifiHistoryActivity.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // The toast is cancelled after 1200 ms, earlier than LENGTH_SHORT would
                        // end it, through a Handler created on the UI thread.
                        new Handler().postDelayed(new Runnable() { public void run() { toast.cancel(); }}, 1200);

                        // The adapter is notified only after the items list has been refilled, and
                        // the loading dialog closes last.
                        adapter.notifyDataSetChanged(); //새로고침
                        LoadingDialog.dismissLoadingDialog();
                    }
                });
            }
        }).start();
    }



    /********************************************************************************
     * 메뉴 설정
     ********************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notify, menu);
        return true;
    }


    /********************************************************************************
     * 메뉴 선택시 이벤트 처리
     ********************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event, and other ids fall back to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete:
                showDeleteDialog();
                return true;
            case R.id.action_done:
                showReadAllDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /********************************************************************************
     * 전체 삭제
     ********************************************************************************/
    private void showDeleteDialog() {
        //색상 16진수 구하기
        int intColor = ContextCompat.getColor(NotifiHistoryActivity.this, R.color.point1);
        // Masking with 0xffffff drops the alpha byte to leave an RGB hex value. For example,
        // 0xFF3366CC gives "3366cc", and the title becomes <font color='#3366cc'>.
        String hexColor = "#" + Integer.toHexString(intColor & 0xffffff);

        //삭제 확인 다이얼로그 보여주기
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        // The title text is wrapped in a font tag so that Html.fromHtml renders it in the point1
        // color.
        dialog.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.comm30) + "</font>"));
        dialog.setMessage(getString(R.string.notifi06));
        dialog.setPositiveButton(getString(R.string.comm30), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //데이터 삭제
                DatabaseHelper dbhelper = new DatabaseHelper();
                // This runs on the UI thread inside the click handler, unlike the threaded read in
                // loadHistory.
                SQLiteDatabase db = dbhelper.openWithAttachments();
                // No WHERE clause, so every history row is removed.
                db.execSQL("DELETE FROM NOTIFI_HISTORY ");
                dbhelper.close();

                //삭제 완료 표시
                final Toast toast = Toast.makeText(NotifiHistoryActivity.this, getString(R.string.notifi05), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                //시간 지난후 종료
                new Handler().postDelayed(new Runnable() { public void run() { toast.cancel(); }}, 1200);

                // The reload empties the list and, with the table now empty, shows the notifi01
                // toast after the completion toast.
                loadHistory();
            }
        });
        // Cancelling only dismisses the dialog and leaves the table as it is.
        dialog.setNegativeButton(getString(R.string.comm03),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }


    /********************************************************************************
     * 모두 읽음 처리
     ********************************************************************************/
    private void showReadAllDialog() {
        //색상 16진수 구하기
        int intColor = ContextCompat.getColor(NotifiHistoryActivity.this, R.color.point1);
        String hexColor = "#" + Integer.toHexString(intColor & 0xffffff);

        //읽음 확인 다이얼로그 보여주기
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        dialog.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.notifi15) + "</font>"));
        dialog.setMessage(getString(R.string.notifi16));
        dialog.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //모두 읽음으로 변경
                DatabaseHelper dbhelper = new DatabaseHelper();
                SQLiteDatabase db = dbhelper.openWithAttachments();
                // Sets readyn to 'Y' on every row, whatever its current value.
                db.execSQL("UPDATE NOTIFI_HISTORY set readyn = 'Y'");
                dbhelper.close();

                //읽음 완료 표시
                final Toast toast = Toast.makeText(NotifiHistoryActivity.this, getString(R.string.notifi_read_all_done), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                //시간 지난후 종료
                new Handler().postDelayed(new Runnable() { public void run() { toast.cancel(); }}, 1200);

                // Reloads so that the adapter receives the updated readyn values for every row.
                loadHistory();
            }
        });
        dialog.setNegativeButton(getString(R.string.comm01),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }



    /********************************************************************************
     * keyback event
     ********************************************************************************/
    @Override
    public void onBackPressed() {
        //메인으로 돌아가기
        Intent nextIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity in this task to the
        // front and closes the activities above it, instead of stacking a new copy.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(nextIntent);

        //종료
        finish();
        // Zero enter and exit animations make the switch back to MainActivity immediate.
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }
}
