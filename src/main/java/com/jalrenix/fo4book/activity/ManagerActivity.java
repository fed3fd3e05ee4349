/*
 * Shows a searchable list of manager records fetched from a server, filtered by a free-text query,
 * a formation and a trait. initViews wires up the toolbar, search bar, two spinners and the
 * RecyclerView, then starts the first load. Every later change (a search submit, a spinner
 * selection, clearing the query on back) goes through loadItems. loadItems reads the current query
 * and spinner positions, sends one request, and on success refills the shared items list in place,
 * so the ManagerAdapter built over that list sees the new rows. The loading flag is set on entry
 * and cleared on every completion path, so at most one request is in flight.
 */
package com.jalrenix.fo4book.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.ManagerAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.ManagerApi;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * Implements OnItemSelectedListener so both spinners share one handler, onItemSelected, which
 * simply reloads.
 */
public class ManagerActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /********************************************************************************
     * 멤버 변수 선언
     ********************************************************************************/

    Toolbar toolbar;                    //상단 툴바
    /**
     * Held as the base RecyclerView.Adapter type, because only notifyDataSetChanged is called on
     * it after items changes.
     */
    RecyclerView.Adapter adapter;       //리사이클러 뷰 어댑터
    RecyclerView recyclerView;          //리사이클러 뷰
    RecyclerView.LayoutManager layoutManager;   //리사이클러 뷰 레이아웃 매니저
    Spinner formationSpinner = null;    //포메이션 spinner
    Spinner traitSpinner = null;     //특성 spinner
    MaterialSearchView searchView = null;   //검색바

    /**
     * Current search text, where an empty string means no text filter. It is set on submit, reset
     * to "" by onBackPressed, and read by loadItems and updateTitle.
     */
    String query = "";                  //검색어
    /**
     * Index 0 holds a label entry, not a real formation, so loadItems treats position 0 as no
     * formation filter.
     */
    String[] formations = null;         //포메이션 배열

    /**
     * Same layout as formations: index 0 is a label and means no trait filter.
     */
    String[] traits = null;             //특성 배열

    /**
     * The same list instance is handed to ManagerAdapter, so it must be cleared and refilled
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    List<JSONObject> items = null;      //내역
    /**
     * True from the start of loadItems until its callback finishes. Calls that arrive meanwhile
     * return at once, and their filter change is not requested.
     */
    boolean loading = false;            //로딩중 체크 - 중복호출방지



    /********************************************************************************
     * 최초 액티비티 생성시 수행 메소드 onCreate
     ********************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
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
        toolbar.setTitle(getString(R.string.main14));
        setSupportActionBar(toolbar);      //사용할 액션바를 설정
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);      //뒤로가기 버튼 활성화



        /********************************************************************************
         * 검색 화면 설정
         ********************************************************************************/
        searchView = (MaterialSearchView) findViewById(R.id.search_view);


        /********************************************************************************
         * 리사이클러 뷰 생성
         ********************************************************************************/
        recyclerView = (RecyclerView)findViewById(R.id.mRecyclerView);


        /********************************************************************************
         * spinner 생성
         ********************************************************************************/
        formationSpinner = (Spinner)findViewById(R.id.formation);
        traitSpinner = (Spinner)findViewById(R.id.trait);

        /********************************************************************************
         * 리사이클러 뷰 설정
         ********************************************************************************/
        items = new ArrayList<JSONObject>();
        // The adapter receives the items list created just above, and later loads change this
        // exact list.
        adapter = new ManagerAdapter(this, items);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        /********************************************************************************
         * 검색 엔터 이벤트 처리
         ********************************************************************************/
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String input) {
                // Stored before loading so that loadItems sends it and updateTitle can show it
                // once results arrive.
                query = input;
                loadItems();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String input) {
                return false;
            }
        });


        /********************************************************************************
         * 검색 메뉴가 띄워졌을때=오픈시 이벤트 처리 - 기존 검색어 다시 세팅
         ********************************************************************************/
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Reopening the search bar puts the last submitted query back into the field;
                // false passes it in without submitting again.
                if(!StringUtil.isBlank(query)) { searchView.setQuery(query, false); }
            }

            @Override
            public void onSearchViewClosed() {

            }
        });


        /********************************************************************************
         * 포메이션 spinner 설정
         ********************************************************************************/
        formations = new String[]{"포메이션", "4-1-3-2", "4-1-4-1", "4-2-3-1", "4-2-4", "4-3-1-2", "4-3-2-1", "4-3-3", "4-2-2-2", "4-1-2-1-2",
                "4-4-2", "4-4-1-1", "4-5-1", "3-4-1-2", "3-1-4-2", "3-4-3", "5-2-1-2", "5-2-3", "5-4-1",
                "4-2-2-1-1", "4-1-2-3", "4-2-1-3", "3-1-2-1-3", "3-2-2-1-2", "3-2-3-2", "5-3-2", "5-1-2-1-1"};

        //커스텀 레이아웃을 바인딩 처리한다.
        ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, formations);

        //뿌려질 옵션 리스트 화면 레이아웃을 설정한다.
        orderAdapter.setDropDownViewResource(R.layout.item_spinner);
        formationSpinner.setAdapter(orderAdapter);
        PlayerViewUtil.clearSpinner(formationSpinner, 0);


        /********************************************************************************
         * 특성 spinner 설정
         ********************************************************************************/
        traits = new String[]{"능력", "질주 속도", "가속도", "슛 정확도", "패스 정확도", "슛 속도", "패스 속도",
                "부상 빈도", "부상 강도", "골키퍼 능력", "압박 수비", "침투 능력", "높은 수비 라인", "역습 공간활용",
                "전체 공간 활용", "풀백 공격", "퍼스트 터치 실수"};

        //커스텀 레이아웃을 바인딩 처리한다.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, traits);

        //뿌려질 옵션 리스트 화면 레이아웃을 설정한다.
        categoryAdapter.setDropDownViewResource(R.layout.item_spinner);
        traitSpinner.setAdapter(categoryAdapter);
        PlayerViewUtil.clearSpinner(traitSpinner, 0);


        /********************************************************************************
         * spinner 리스너 등록
         ********************************************************************************/
        formationSpinner.setOnItemSelectedListener(this);
        traitSpinner.setOnItemSelectedListener(this);



        //내역 조회
        loadItems();

    }



    /********************************************************************************
     * 타이틀 변경
     ********************************************************************************/
    private void updateTitle() {
        //타이틀 변경
        if(!"".equals(query)) {
            // forum03 is formatted with the query as its argument, so the title names the active
            // search. An empty query restores the plain main14 title.
            toolbar.setTitle( getString(R.string.forum03, query) );
        } else {
            toolbar.setTitle(getString(R.string.main14));
        }
    }



    /********************************************************************************
     * 내역 읽어오기
     ********************************************************************************/
    public void loadItems() {
        //로딩중 체크
        if(loading) { return; }
        // Set before any request is built. Every exit path of the callback resets it (success,
        // early return on an error response, exception, failure), through the finally block or
        // onFailure.
        loading = true;

        //서버 호출하여 데이터 읽어오기
        ManagerApi api = CryptoHelper.createDataClient().create(ManagerApi.class);

        //요청
        String decFormation = "";
        // Position 0 is the label entry, so only positions 1 and up send a formation; otherwise an
        // empty string goes out. For example, selecting position 3 sends formations[3], "4-2-3-1".
        if(formationSpinner.getSelectedItemPosition() > 0) {
            decFormation = formations[formationSpinner.getSelectedItemPosition()];
        }

        String decTrait = "";
        if(traitSpinner.getSelectedItemPosition() > 0) {
            decTrait = traits[traitSpinner.getSelectedItemPosition()];
        }

        // The query passes through CryptoHelper.encryptAes, while formation and trait are sent as
        // the plain array strings.
        Call<ResponseBody> call = api.getManagerList(CryptoHelper.encryptAes(query), decFormation, decTrait);

        //로딩 다이얼로그 띄우기
        LoadingDialog.showLoadingDialog(this);

        //서버 연동
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    //응답 JSON 생성
                    JSONObject object = new JSONObject(response.body().string());
                    // When handleErrorResponse returns true, the list is left untouched. The
                    // return still runs the finally block, so loading and the dialog are cleared.
                    if(PlayerViewUtil.handleErrorResponse(object)) { return; }

                    //응답 정상
                    JSONArray jsonArray = object.getJSONArray("r0");

                    /********************************************************************************
                     * recyclerview 내역 부분만 업데이트
                     ********************************************************************************/
                    List<JSONObject> readitems = new ArrayList<JSONObject>();
                    // Rows are first copied into a separate list, so a parse failure partway
                    // through leaves items and the adapter unchanged.
                    for(int i=0; i<jsonArray.length(); i++) {
                        readitems.add(jsonArray.getJSONObject(i));
                    }

                    //데이터 없음 처리
                    if(readitems.size() == 0) {
                        final Toast toast = Toast.makeText(ManagerActivity.this, getString(R.string.forum02), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    //리사이클러 뷰 갱신
                    items.clear();
                    items.addAll(readitems);
                    adapter.notifyDataSetChanged();

                    //타이틀 변경
                    updateTitle();
                } catch (Exception e) {
                    // Any exception, including a null body or a missing "r0" array, ends here with
                    // the previous list kept on screen.
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                } finally {
                    loading = false;
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the cleanup matches the finally block above, and the list
                // is left as it was.
                loading = false;
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }



    /********************************************************************************
     * 메뉴 설정
     ********************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum, menu);
        // The shared forum menu is reused, with its help item hidden on this screen.
        MenuItem menuItem = menu.findItem(R.id.action_help);    //help menu 감추기
        menuItem.setVisible(false);

        //검색바 타이틀 세팅
        MenuItem item = menu.findItem(R.id.action_search);
        item.setTitle(getString(R.string.main14));
        // Binding the toolbar's search item lets MaterialSearchView open from that action.
        searchView.setMenuItem(item);
        return true;
    }


    /********************************************************************************
     * 메뉴 선택시 이벤트 처리
     ********************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /********************************************************************************
     * back button 이벤트 처리
     ********************************************************************************/
    @Override
    public void onBackPressed() {
        //검색 상태시
        if(searchView.isSearchOpen()) {
            // Back works in three stages. An open search bar is closed first; then an active query
            // is cleared and the unfiltered list reloaded. Only when there is no query does the
            // activity finish, with no transition animation.
            searchView.closeSearch();
        }
        //메인 화면에서
        else {
            //검색어가 있을경우 검색어를 초기화하고 다시 조회한다.
            if(!"".equals(query)) {
                query = "";
                loadItems();
            } else {
                finish();
                overridePendingTransition(0, 0);
                super.onBackPressed();
            }
        }
    }



    /********************************************************************************
     * spinner 핸들링
     ********************************************************************************/
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A change in either spinner reloads with both current selections. position and id are
        // unused because loadItems reads the spinners directly.
        loadItems();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
