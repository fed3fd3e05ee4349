/*
 * Shows a user's trade records from a remote API as a paged list, filtered by buy or sell. Each
 * spinner selection resets paging and calls loadNextPage, which requests 100 entries at offset
 * (page - 1) * 100 and appends them to the JSONArray that TradeAdapter renders. The scroll
 * listener is attached only after a full page arrives, and it calls loadNextPage once the list
 * rests on its last row. A short or empty page marks the end of the data. The host must be a
 * UserSearchInfoActivity, which supplies the user's access id.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.UserSearchInfoActivity;
import com.jalrenix.fo4book.adapter.TradeAdapter;
import com.jalrenix.fo4book.api.NexonApi;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;

public class UserSearchDealFragment extends Fragment {

    FastScrollRecyclerView recyclerView;

    RecyclerView.Adapter adapter;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Data shared with TradeAdapter; after onActivityCreated it is changed in place and the
     * adapter is notified, and the field is never reassigned.
     */
    JSONArray items;

    Activity activity = null;

    Spinner tradeTypeSpinner = null;

    /**
     * Parallel lists: the key at an index is sent to the API, and the name at the same index is
     * shown in the spinner.
     */
    List<String> tradeTypeKeys = null;

    List<String> tradeTypeNames = null;

    /**
     * One-based number of the next page to fetch; it advances only after a non-empty page is
     * appended.
     */
    int page = 1;

    // atBottom: the last item is visible; lastPageLoaded: no more pages to fetch; loading: a request is running
    boolean atBottom = false, lastPageLoaded = false, loading = false;

    RecyclerView.OnScrollListener scrollListener = null;

    private Activity getHostActivity() {
        return (getActivity() == null) ? activity : getActivity();
    }

    /**
     * Does nothing while a request is running, after the last page, or when the spinner's first
     * entry, the one with the blank key, is selected.
     */
    public void loadNextPage() {
        final int position = tradeTypeSpinner.getSelectedItemPosition();
        if (!loading && !lastPageLoaded && position > 0) {
            loading = true;
            int index = page - 1;
            String userId = ((UserSearchInfoActivity) activity).getAccessId();
            String tradeType = "" + tradeTypeKeys.get(position);
            // Offsets step by 100: page 3 gives index 2 and a start of '200', with '100' as the
            // count.
            String start = "" + index * 100;
            Call<ResponseBody> call = RetrofitClientFactory.createApiClient().create(NexonApi.class).getUserMarkets(userId, tradeType, start, "100");
            LoadingDialog.showLoadingDialog(activity);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable e) {
                    loading = false;
                    LoadingDialog.dismissLoadingDialog();
                    PlayerViewUtil.showNetworkError();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body throws NullPointerException here, which is handled below as
                        // no data.
                        JSONArray jsonBody = new JSONArray(response.body().string());
                        if (jsonBody.length() == 0) {
                            // Only a first page clears; an empty later page keeps what is shown.
                            for (int x = items.length() - 1; page == 1 && x >= 0; x--) {
                                items.remove(x);
                            }
                            adapter.notifyDataSetChanged();
                            Toast toast = Toast.makeText(activity, activity.getString(R.string.forum02), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // An empty page ends paging: the scroll listener is removed, and
                            // lastPageLoaded blocks further calls until a new selection resets it.
                            recyclerView.removeOnScrollListener(scrollListener);
                            lastPageLoaded = true;
                            LoadingDialog.dismissLoadingDialog();
                        } else {
                            // A first page replaces the rows left from an earlier trade type;
                            // later pages append.
                            if (page == 1) {
                                for (int x = items.length() - 1; x >= 0; x--) {
                                    items.remove(x);
                                }
                            }
                            for (int y = 0; y < jsonBody.length(); y++) {
                                items.put(jsonBody.getJSONObject(y));
                            }
                            // a page shorter than 100 entries is the last one
                            if (jsonBody.length() < 100) {
                                recyclerView.removeOnScrollListener(scrollListener);
                                lastPageLoaded = true;
                                PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                            } else {
                                // Removing before adding keeps the listener registered only once,
                                // however many full pages arrive.
                                recyclerView.removeOnScrollListener(scrollListener);
                                recyclerView.addOnScrollListener(scrollListener);
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    } catch (NullPointerException npe) {
                        Toast toast = Toast.makeText(activity, activity.getString(R.string.forum02), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        recyclerView.removeOnScrollListener(scrollListener);
                        lastPageLoaded = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PlayerViewUtil.showNetworkError();
                    } finally {
                        loading = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Builds three spinner entries: a prompt with a blank key at position 0, then 'buy' and
     * 'sell'. Both lists are cleared first so that repeated calls don't duplicate entries.
     */
    public void populateTradeTypes() {
        tradeTypeKeys.clear();
        tradeTypeNames.clear();
        tradeTypeKeys.add("");
        tradeTypeNames.add(activity.getString(R.string.usersearch10));
        tradeTypeKeys.add("buy");
        tradeTypeNames.add(activity.getString(R.string.usersearch11));
        tradeTypeKeys.add("sell");
        tradeTypeNames.add(activity.getString(R.string.usersearch12));
        ArrayAdapter<String> spinnerArrayAdaptor = new ArrayAdapter<>(getHostActivity(), R.layout.item_spinner, tradeTypeNames);
        spinnerArrayAdaptor.setDropDownViewResource(R.layout.item_spinner);
        tradeTypeSpinner.setAdapter(spinnerArrayAdaptor);
        PlayerViewUtil.clearSpinner(tradeTypeSpinner, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, before the spinner listener can call loadNextPage, because the network
        // callbacks write into items and adapter.
        items = new JSONArray();
        adapter = new TradeAdapter(getHostActivity(), items);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        tradeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new selection starts over at page 1 and clears the end marker; for position 0,
                // loadNextPage then does nothing.
                page = 1;
                lastPageLoaded = false;
                loadNextPage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads only when scrolling stops with the last row showing, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atBottom) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // With 100 rows, atBottom becomes true once position 99 is visible, since 100 - 1
                // <= 99.
                if (itemCount > 0 && lastVisibleItem != RecyclerView.NO_POSITION && itemCount - 1 <= lastVisibleItem) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once in onCreate so that populateTradeTypes clears and refills the same lists
        // the spinner adapter holds.
        tradeTypeKeys = new ArrayList<>();
        tradeTypeNames = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_usersearchdeal, container, false);
        tradeTypeSpinner = view.findViewById(R.id.tradetype);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        return view;
    }
}
