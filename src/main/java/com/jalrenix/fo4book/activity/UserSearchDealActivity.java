/*
 * Shows a paged list of trade records for a search keyword passed in the launching intent under
 * "key", filtered by a buy/sell spinner. Each page is fetched in two steps. A search call returns
 * up to 50 rows, then a second call sends their spid/grade pairs, and its reply fills in name,
 * photo and current price before the rows reach the adapter. The loading, endReached and page
 * fields gate every fetch, and a scroll listener asks for the next page once the last row is
 * visible and scrolling stops. The trade type lists, the keyword and the spinner position are kept
 * across recreation through the saved-instance bundle.
 */
package com.jalrenix.fo4book.activity;

import adapter.DealListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.ApiClient;
import network.DealApi;
import network.SearchApi;
import network.ServiceHelper;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;

import com.jalrenix.fo4book.util.LoadingDialog;
import util.UserPrefs;
import util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSearchDealActivity extends BaseActivity {

	Toolbar toolbar;
	String searchKeyword;
	Spinner tradeTypeSpinner = null;
	List tradeTypeIds = null;
	List tradeTypeTexts = null;
	/**
	 * Set by onPause and by restore, and cleared when a search reply arrives; onResume rebuilds
	 * the trade types only while it is false or the id list is empty.
	 */
	boolean paused = false;
	
	FastScrollRecyclerView recyclerView;
	RecyclerView.OnScrollListener scrollListener = null;
	List items;
	RecyclerView.Adapter adapter;
	RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Last spinner position seen by the listener; a new selection is compared against it so that
	 * picking the same type again does not restart paging.
	 */
	int selectedTradeType = 0;
	int page = 1; // 사용자 검색은 1페이지부터 조회
	/**
	 * True while the last adapter row is visible; it is read only when scrolling goes idle.
	 */
	boolean nearBottom = false;
	/**
	 * Set once a page comes back empty or short; loadPage does nothing while it holds, until a
	 * spinner change clears it.
	 */
	boolean endReached = false;
	/**
	 * Stays true across both network calls of one page, so scroll events cannot start an
	 * overlapping fetch.
	 */
	boolean loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersearchdeal);
		initCommon();
		initViews();
	}

	/*--------------------------------------------------------------
	 * View 초기화
	 *-------------------------------------------------------------*/
	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.usersearch34));
		setSupportActionBar(toolbar);

		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(
				true);
		// getStringExtra gives null when the intent carries no "key" extra, and that null is sent
		// on to the search call as is.
		searchKeyword = getIntent().getStringExtra("key");

		tradeTypeIds = new ArrayList();
		tradeTypeTexts = new ArrayList();

		tradeTypeSpinner = (Spinner) findViewById(R.id.tradetype);

		recyclerView = (FastScrollRecyclerView) findViewById(R.id.mRecyclerView);
		items = new ArrayList();
		adapter = new DealListAdapter(this, (ArrayList) items);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		
		tradeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Only a real change resets paging. The first callback at position 0 matches the
				// starting value 0, so it does not start a second load on top of the one from
				// loadTradeTypes.
				if(selectedTradeType != position) {
					page = 1;
					endReached = false;
					loadPage();
				}
				selectedTradeType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
		    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		    	// Loads only once scrolling has settled, so reaching the bottom triggers one
		    	// request rather than one per scroll frame.
		    	if(newState == RecyclerView.SCROLL_STATE_IDLE && nearBottom) {
		    		loadPage();
		    	}
		    }
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
		    	int total = layoutManager.getItemCount();
		    	int last = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
		    	// With 120 rows the flag turns on once position 119 is the last visible one; an
		    	// empty list or no visible row keeps it off.
		    	if(total > 0 && last != RecyclerView.NO_POSITION && (total - 1) <= last)
		    		nearBottom = true;
		    	else
		    		nearBottom = false;
		    }
		};
	}

	/**
	 * Ids and texts are filled in parallel, so one spinner position indexes both lists; clearing
	 * them first keeps repeated resumes from adding the same entries again.
	 */
	public void loadTradeTypes() {
		tradeTypeIds.clear();
		tradeTypeTexts.clear();
		tradeTypeIds.add("buy");	tradeTypeTexts.add(getString(R.string.usersearch11));
		tradeTypeIds.add("sell");	tradeTypeTexts.add(getString(R.string.usersearch12));
		
		ArrayAdapter ad = new ArrayAdapter( this, R.layout.item_spinner, tradeTypeTexts );
		ad.setDropDownViewResource(R.layout.item_spinner);
		tradeTypeSpinner.setAdapter(ad);
		Utils.setSpinnerSelection(tradeTypeSpinner, 0);
		loadPage();
	}
	
	public void loadPage() {
		// The spinner position indexes tradeTypeIds, so the lists must be filled before this runs.
		final int tradetypePos = tradeTypeSpinner.getSelectedItemPosition();
		if (loading || endReached) return;
		
		loading = true;
		String tradetype = tradeTypeIds.get(tradetypePos) + "";
		// Offset-based paging: page 3 asks for offset (3-1)*50 = 100 and a count of 50 rows.
		String limitstart = "" + ((page-1) * 50);
		String limitend = "50";

		Call<ResponseBody> call = ApiClient.getInstance().getService(SearchApi.class).search(searchKeyword, tradetype, limitstart, limitend);
		
		LoadingDialog.showLoadingDialog(this);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
				// Cleared here but set again just before the detail call below, so the page only
				// counts as done once merging ends.
				loading = false;
				paused = false;
				
				try {
					// A null body throws NullPointerException here, which the handler below treats
					// as no results.
					JSONArray responseContent = new JSONArray(response.body().string());
					// On the first page an empty array clears the list and shows the no-results
					// message. On any page it stops paging.
					if(responseContent.length() == 0) {
						if(page == 1) {
							for(int i = items.size() - 1; i >= 0; i--)
								items.remove(i);
							adapter.notifyDataSetChanged();

							Toast toast = Toast.makeText(UserSearchDealActivity.this, getString(R.string.forum02), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
						// Detaching the listener stops further bottom-reach loads for this search.
						recyclerView.removeOnScrollListener(scrollListener);
						endReached = true;
						LoadingDialog.dismissLoadingDialog();
						return;
					}
					
					if(page == 1) {
						// 새로 page 1을 읽으면 List 초기화
						for(int i = items.size() - 1; i >= 0; i--)
							items.remove(i);
					}
					
					JSONObject mcsticker = null;
					JSONArray mcstickers = new JSONArray();
					// Builds the detail request: one object per row holding its spid and its grade
					// under the key "str". The rows in responseContent are kept for merging later.
					for(int i = 0;  i < responseContent.length(); i++) {
						mcsticker = responseContent.getJSONObject(i);
						
						JSONObject mcstickerTmp = new JSONObject();
						mcstickerTmp.put("spid", mcsticker.getString("spid"));
						mcstickerTmp.put("str", mcsticker.getInt("grade"));
						
						mcstickers.put(mcstickerTmp);
					}
					
					// A short page means no more data. For example, 37 rows ends paging, while
					// exactly 50 keeps the listener attached.
					if(responseContent.length() < 50) {
						recyclerView.removeOnScrollListener(scrollListener);
						endReached = true;
						Utils.showToast(getString(R.string.comm87), 500L);
					} else {
						// Removing before adding keeps the listener from being registered twice
						// across pages.
						recyclerView.removeOnScrollListener(scrollListener);
						recyclerView.addOnScrollListener(scrollListener);
					}

					// spid/등급별 이름, 사진, 현재 시세 조회
					if(mcstickers.length() > 0) {
						// Sends all spid/grade pairs, with the stored user token as a bearer
						// header.
						Call<ResponseBody> saveCall = ServiceHelper.getInstance().getService(DealApi.class).saveTrades(ServiceHelper.bearer(UserPrefs.getToken()), mcstickers.toString());
						loading = true;
						saveCall.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
								try {
									JSONObject responseSave = new JSONObject(response.body().string());
									if(!Utils.hasError(responseSave)) {
										JSONArray resultlist = responseSave.getJSONArray("l0");
										JSONObject mcsticker, result;
										String spid, grade, rst_id, rst_grade;
										// Each row is checked against every result, matching on
										// spid and grade compared as strings; a row with no match
										// is still added, just without name, photo or nowPrice.
										for(int i = 0; i < responseContent.length(); i++) {
											mcsticker = responseContent.getJSONObject(i);
											for(int j = 0; j < resultlist.length(); j++) {
												result = resultlist.getJSONObject(j);
												rst_id = result.getString("r0");
												rst_grade = result.getString("r4");
												
												spid = mcsticker.getString("spid");
												grade = mcsticker.getString("grade");
												
												if(spid.equals(rst_id) && grade.equals(rst_grade)) {
													mcsticker.put("name", result.getString("r1"));
													mcsticker.put("photo", result.getString("r2"));
													mcsticker.put("nowPrice", result.getLong("r3"));
												}
											}
											
											mcsticker.put("tradetype", tradetype);
											items.add(mcsticker);
										}
										adapter.notifyDataSetChanged();
										
										// page advances only after rows are added, so a failed
										// detail call leaves the same page to be fetched on the
										// next bottom reach.
										page++;
										
										UserPrefs.saveLastSearch(searchKeyword);
									}
				
								} catch(Exception e) {
									Utils.showNetworkError();
									e.printStackTrace();
								} finally {
									// Releases the guard and the dialog whether merging succeeded,
									// threw, or hasError reported an error.
									loading = false;
									LoadingDialog.dismissLoadingDialog();
								}
							}
					
							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								loading = false;
								Utils.showNetworkError();
								t.printStackTrace();
								LoadingDialog.dismissLoadingDialog();
							}
						});
					} else {
						adapter.notifyDataSetChanged();
						page++;
						LoadingDialog.dismissLoadingDialog();
					}
					
				} catch (NullPointerException npe) {
					// Reached when the body is null or a null turns up while parsing; it is
					// handled like an empty result and ends paging.
					Toast toast = Toast.makeText(UserSearchDealActivity.this, getString(R.string.forum02), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					recyclerView.removeOnScrollListener(scrollListener);
					endReached = true;
					LoadingDialog.dismissLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showNetworkError();
					LoadingDialog.dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				loading = false;
				
				Utils.showToast(getString(R.string.usersearch35));
				t.printStackTrace();
				// A failed search call closes the screen rather than keeping it open for a retry.
				finish();
			}
		});
	}
	
	/*--------------------------------------------------------------
	 * 상태 유지 관련
	 *-------------------------------------------------------------*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lists are copied into ArrayLists so they can be stored as Serializable values.
		outState.putString("key", searchKeyword);
		outState.putInt("selectedTradeType", tradeTypeSpinner.getSelectedItemPosition());

		if (tradeTypeIds != null && !tradeTypeIds.isEmpty()) {
			ArrayList tradetypes = new ArrayList();
			for (String s : (List<String>) tradeTypeIds)
				tradetypes.add(s);
			outState.putSerializable("tradetypeId", tradetypes);
		}

		if (tradeTypeTexts != null && !tradeTypeTexts.isEmpty()) {
			ArrayList tradetypes = new ArrayList();
			for (String s : (List<String>) tradeTypeTexts)
				tradetypes.add(s);
			outState.putSerializable("tradetypeTxt", tradetypes);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Marking paused keeps the onResume that follows restore from rebuilding the trade
			// types, as long as the restored id list is not empty.
			paused = true;
			searchKeyword = savedInstanceState.getString("key");

			if (savedInstanceState.containsKey("tradetypeId")) {
				ArrayList<String> data = (ArrayList<String>) savedInstanceState.getSerializable("tradetypeId");
				tradeTypeIds.clear();
				for (String s : data)
					tradeTypeIds.add(s);
			}

			if (savedInstanceState.containsKey("tradetypeTxt")) {
				ArrayList<String> data = (ArrayList<String>) savedInstanceState.getSerializable("tradetypeTxt");
				tradeTypeTexts.clear();
				for (String s : data)
					tradeTypeTexts.add(s);
			}

			selectedTradeType = savedInstanceState.getInt("selectedTradeType");
			
			ArrayAdapter ad = new ArrayAdapter(this, R.layout.item_spinner, tradeTypeTexts);
			ad.setDropDownViewResource(R.layout.item_spinner);
			tradeTypeSpinner.setAdapter(ad);
			Utils.setSpinnerSelection(tradeTypeSpinner, 0);

			// selectedTradeType already holds this position, so the listener callback it causes
			// does not reset paging.
			if (selectedTradeType > 0)
				tradeTypeSpinner.setSelection(selectedTradeType);

			// The recreated activity starts at page 1 with an empty list, since items are not
			// saved, so the first page is fetched again.
			if (!tradeTypeIds.isEmpty())
				loadPage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume always builds the lists and loads page 1; later resumes keep the
		// current list unless the ids were lost.
		if (!paused || tradeTypeIds.isEmpty()) {
			loadTradeTypes();
		}
	}


}
