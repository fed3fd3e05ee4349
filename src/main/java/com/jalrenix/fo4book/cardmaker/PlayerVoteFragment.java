/*
 * Shows a paged list of vote entries for the player whose id the hosting PlayerInfoActivity
 * supplies, fetched 50 rows at a time through PlayerApi into one items list that backs the
 * adapter. Loads start from onResume, from a swipe refresh that restarts at page 1, and from
 * scrolling: a scroll listener loads when the list settles with its last row visible, and the fast
 * scroller loads when dragged fully down. All these triggers share page, loading and allLoaded,
 * which loadNextPage checks first so only one request runs at a time. The options menu adds a
 * bookmark action that inserts or updates the player's row in the local BOOKMARK table.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.adapter.PlayerVoteAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.jalrenix.fo4book.helper.fastscroller.FastScroller;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class PlayerVoteFragment extends Fragment {
	
	FastScrollRecyclerView recyclerView;
	SwipeRefreshLayout refreshLayout;
	RecyclerView.Adapter adapter;
	RecyclerView.LayoutManager layoutManager;
	/**
	 * Kept from onAttach so safeActivity still has an Activity when getActivity returns null.
	 */
	Activity activity = null;
	String playerId = "";
	/**
	 * The adapter holds this same list instance, so it is cleared and appended in place, never
	 * replaced.
	 */
	List<JSONObject> items = null;
	/**
	 * Created in onActivityCreated but attached only after a full page arrives; removed once a
	 * short page marks the end.
	 */
	RecyclerView.OnScrollListener scrollListener = null;
	/**
	 * One-based number of the next page to request; advanced after each parsed page and reset to 1
	 * by refresh and onResume.
	 */
	int page = 1;
	/**
	 * Written by onScrolled and read when scrolling settles.
	 */
	boolean atListEnd = false;
	/**
	 * Set by loadNextPage and cleared in both callback paths, so only one request is in flight.
	 */
	boolean loading = false;
	/**
	 * Starts true so the first onResume loads page 1; nothing here sets it true again, so later
	 * resumes keep the current list.
	 */
	boolean needsReload = true;
	/**
	 * Set when a page returns fewer than 50 rows; blocks loading until refresh or reload clears
	 * it.
	 */
	boolean allLoaded = false;

	private Activity safeActivity() {
		if (getActivity() == null) return activity;
		else return getActivity();
	}

	public void loadNextPage() {
		// Overlapping triggers return here, leaving page unchanged.
		if (loading || allLoaded) return;
		loading = true;

		// With no player id there is nothing to query, so the hosting activity is closed.
		if (StringUtil.isBlank(playerId)) {
			safeActivity().finish();
			return;
		}

		PlayerApi service = CryptoHelper.createDataClient().create(PlayerApi.class);
		// The id is sent encrypted by CryptoHelper; page and page size go as strings, for example
		// "2" and "50".
		Call<ResponseBody> playerCall = service.getPlayerVoteList(CryptoHelper.encryptAes(playerId), "" + page, "50");
		// Shown before the async call and dismissed in either callback.
		LoadingDialog.showLoadingDialog(safeActivity());

		playerCall.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject responseObject = new JSONObject(response.body().string());
					// Rows under r0 are read only when handleErrorResponse reports no error.
					if (!PlayerViewUtil.handleErrorResponse(responseObject)) {
						JSONArray newItems = responseObject.getJSONArray("r0");
						// Clearing happens only after a successful page 1 response, so on refresh
						// the old rows stay visible until the new first page arrives.
						if (page == 1) items.clear();

						List<JSONObject> nextItems = new ArrayList<JSONObject>();
						for (int itemIndex=0; itemIndex<newItems.length(); itemIndex++) {
							nextItems.add(newItems.getJSONObject(itemIndex));
						}

						// The toast appears only when the first page is empty; an empty later page
						// just ends paging.
						if (nextItems.size() == 0 && page == 1) {
							Toast toast = Toast.makeText(safeActivity(), safeActivity().getString(R.string.compare08), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						items.addAll(nextItems);

						// A page shorter than the requested 50 entries is the last one
						if (newItems.length() < 50) {
							recyclerView.removeOnScrollListener(scrollListener);
							allLoaded = true;
							// Example: 120 votes come back as 50, 50 and 20 rows; the third page
							// sets allLoaded and, since page is 3, shows the end toast.
							if (page != 1) {
								PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
							}
						} else {
							// Removing before adding keeps the listener from being registered
							// twice after consecutive full pages.
							recyclerView.removeOnScrollListener(scrollListener);
							recyclerView.addOnScrollListener(scrollListener);
						}
						// Page advances only after a parsed success, so a failed request retries
						// the same page next time.
						page++;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception exception) {
					// Parse and read failures, including a body without r0, land here; finally
					// still clears loading and dismisses the dialog.
					PlayerViewUtil.showNetworkError();
					exception.printStackTrace();
				} finally {
					loading = false;
					LoadingDialog.dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// A network failure leaves items and page untouched.
				loading = false;
				t.printStackTrace();
				PlayerViewUtil.showNetworkError();
				LoadingDialog.dismissLoadingDialog();
			}
		});
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The hosting activity must be a PlayerInfoActivity, or this cast throws.
		playerId = ((PlayerInfoActivity)safeActivity()).getPlayerId();
		items = new ArrayList<>();
		adapter = new PlayerVoteAdapter(safeActivity(), items, playerId);
		layoutManager = new LinearLayoutManager(safeActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				// Example: with 50 rows and last visible position 49, 49 <= 49 sets atListEnd;
				// NO_POSITION, returned when nothing is laid out, is excluded.
				if (totalItemCount > 0 && lastVisibleItem != RecyclerView.NO_POSITION && (totalItemCount-1) <= lastVisibleItem) {
					atListEnd = true;
				} else {
					atListEnd = false;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Loading waits until the scroll settles, so one gesture triggers at most one
				// request.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && atListEnd) {
					loadNextPage();
				}
			}
		};
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is hidden at once; the loading dialog shows progress instead.
				refreshLayout.setRefreshing(false);
				// A refresh during a running request is ignored, so it cannot reset page
				// mid-request.
				if (loading) return;
				page=1;
				allLoaded=false;
				loadNextPage();
			}
		});

	    refreshLayout.setColorSchemeResources(android.R.color.black);
	    refreshLayout.setProgressBackgroundColorSchemeResource(R.color.front1);

		recyclerView.getFastScrollDelegate().setOnFastScrollListener(new FastScroller.FastScrollListener() {
			@Override
			public void onFastScrolled(View view, FastScroller scroller, int touchDeltaY, int viewScrollDeltaY, float scrollPercent) {
				// Truncation means 0.999 gives 99 and only a full 1.0 loads; repeated 100 events
				// are absorbed by the loading guard.
				int percent = (int) (scrollPercent * 100);
				if (percent == 100 && !allLoaded) {
					loadNextPage();
				}

				Log.d("OnFastScrollListener", "onFastScrolled touchDeltaY->" + touchDeltaY + " viewScrollDeltaY->" + viewScrollDeltaY + " scrollPercent->" + scrollPercent);
			}

			@Override
			public void onFastScrollStart(View view, FastScroller fastScroller) {
				Log.d("OnFastScrollListener", "onFastScrollStart");
			}

			@Override
			public void onFastScrollEnd(View view, FastScroller fastScroller) {
				Log.d("OnFastScrollListener", "onFastScrollEnd");
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof Activity){
			this.activity = (Activity) context;
		}
	}

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_playerinfo, menu);
		// Positions 0 and 2 through 5 of menu_playerinfo are hidden; position 1 and any beyond 5
		// stay visible.
		menu.getItem(0).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(3).setVisible(false);
		menu.getItem(4).setVisible(false);
		menu.getItem(5).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Both views are captured here because onActivityCreated, which runs later, configures
		// them.
		View v = inflater.inflate(R.layout.tab_playervote, container, false);
		recyclerView = v.findViewById(R.id.mRecyclerView);
		refreshLayout = v.findViewById(R.id.swipeContainer);
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.btn_bookmark:
				final PlayerInfo info = ((PlayerInfoActivity)safeActivity()).getPlayer();

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(safeActivity(), R.style.AppTheme_Dialog);
				// Masking with 0x00ffffff drops the alpha byte, so 0xFF1E88E5 becomes "1e88e5" and
				// the font color "#1e88e5".
				String colorString = "#" + Integer.toHexString(ContextCompat.getColor(safeActivity(), R.color.point1) & 0x00ffffff);
				String tString = "<font color='" + colorString + "'>" + getString(R.string.pinfo01) + "</font>";
				alertDialogBuilder.setTitle(Html.fromHtml(tString));
				alertDialogBuilder.setMessage(getString(R.string.pinfo40, info.getPlayerName()));
				alertDialogBuilder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String spId = info.getSpId();
						String season = info.getSeason();
						DatabaseHelper helper = new DatabaseHelper();
						// The row count decides between INSERT and UPDATE; matching is on SPID
						// alone, so an existing row gets its season overwritten.
						Cursor c = helper.openWithAttachments().rawQuery("SELECT COUNT(1) CNT FROM BOOKMARK WHERE SPID = ?;", new String[] { spId });
						c.moveToFirst();
						int count = c.getInt(c.getColumnIndex("CNT"));

						c.close();
						// The preferred foot is shown as 5, the other foot with its weak-foot level
						String additionalInfo = "";
						// Preferred foot 1 or 2 builds the HTML foot text; any other value stores
						// an empty FOOT column.
						if (info.getPreferredFoot() == 1) {
							additionalInfo += "&nbsp;&nbsp;" + "왼발 " + info.getWeakFoot() + " 오른발 <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>5</font>";
						} else if (info.getPreferredFoot() == 2) {
							additionalInfo += "&nbsp;&nbsp;" + "왼발 <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>5</font> 오른발 " + info.getWeakFoot();
						}

						String message = "";
						if (count == 0) {
							// Bind values follow the column list in order, with numbers passed as
							// strings.
							helper.openWithAttachments().execSQL("INSERT INTO BOOKMARK (SPID, SEASON, POS, OVR, HEIGHT, WEIGHT, BODY, FOOT, PHOTO, PLAYERNAME, TEAMNAME, SALARY, FAME) "
											+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
									new String[]{spId, season, info.getPosition(), info.getOvr() + "", info.getHeight() + "", info.getWeight() + "",
											PlayerViewUtil.getBodyTypeName(info.getBody()), additionalInfo,
											info.getPhoto(), info.getPlayerName(), info.getTeamName(),
											info.getSalary() + "", PlayerViewUtil.getPlayerTypeName(info.getFame())});
							message = getString(R.string.pinfo41);
						} else {
							helper.openWithAttachments().execSQL("UPDATE BOOKMARK SET SEASON = ?, POS = ?, OVR = ?, HEIGHT = ?, WEIGHT = ?, BODY = ?, FOOT = ?, PHOTO = ?, PLAYERNAME = ?, TEAMNAME = ?, SALARY = ?, FAME = ? "
											+ "WHERE SPID = ?;",
									new String[]{season, info.getPosition(), info.getOvr() + "", info.getHeight() + "", info.getWeight() + "",
											PlayerViewUtil.getBodyTypeName(info.getBody()), additionalInfo,
											info.getPhoto(), info.getPlayerName(), info.getTeamName(),
											info.getSalary() + "", PlayerViewUtil.getPlayerTypeName(info.getFame()), spId});
							message = getString(R.string.pinfo42);
						}
						// One close covers the count query and the write.
						helper.close();

						final Toast toast = Toast.makeText(safeActivity(), message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// The handler posts to the current thread's looper and cancels the toast
						// after 1200 ms, before LENGTH_SHORT would end it.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								toast.cancel();
							}
						}, 1200);
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Declining closes the dialog without touching the database.
						dialogInterface.cancel();
					}
				});
				alertDialogBuilder.show();
				return true;
		}
		// Other menu items fall back to default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the options menu so this fragment's hidden items apply when it becomes visible.
		getActivity().invalidateOptionsMenu();

		if (needsReload) {
			page = 1;
			allLoaded = false;
			// The list jumps to the top before page 1 is requested again.
			recyclerView.scrollToPosition(0);
			loadNextPage();
			needsReload = false;
		}
    }
	
}
