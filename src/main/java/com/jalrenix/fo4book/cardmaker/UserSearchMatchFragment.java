/*
 * Shows a paged list of a user's matches, filtered by a match type chosen in a spinner. Choosing a
 * type resets paging and calls loadNextPage, which asks the API for up to 10 match IDs starting at
 * offset (page-1)*10. A background thread then fetches each match's details and posts them to the
 * UI thread, which appends them to the shared results array. A scroll listener, attached only
 * after a full page arrives, loads the next page once scrolling stops with the last row visible.
 * The loading and noMoreData flags stop requests from overlapping or running past the end, and the
 * host must be UserSearchInfoActivity, which supplies the access ID and match types.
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
import com.jalrenix.fo4book.adapter.UserSearchMatchAdapter;
import com.jalrenix.fo4book.api.NexonApi;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchMatchFragment extends Fragment {
    /**
     * Set in onAttach and used as the fallback when getActivity returns null, and as the context
     * for toasts, the loading dialog and UI-thread posts.
     */
    Activity activity = null;
    Spinner matchTypeSpinner = null;
    FastScrollRecyclerView resultList;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Parallel lists filled by loadMatchTypes, so spinner position i maps to matchTypes.get(i) and
     * matchDescs.get(i); position 0 is a placeholder whose type is -1.
     */
    List<Integer> matchTypes = null;
    List<String> matchDescs = null;

    /**
     * One-based page number; startNo is derived from it, and showPage increments it after each
     * page is shown.
     */
    int page = 1;
    /**
     * Updated by onScrolled and read when scrolling goes idle, so a load fires only once the list
     * has come to rest on its last row.
     */
    boolean atBottom = false;
    boolean noMoreData = false;
    boolean loading = false;

    /**
     * Emptied and refilled in place rather than replaced, so the array handed to the adapter here
     * stays the one being filled.
     */
    JSONArray results;

    RecyclerView.OnScrollListener scrollListener = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        results = new JSONArray();
        // Runs after onCreateView, so resultList and matchTypeSpinner are already bound here.
        adapter = new UserSearchMatchAdapter(resolveActivity(), results);
        layoutManager = new LinearLayoutManager(resolveActivity());
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);
        matchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resetting page and noMoreData makes a new type start at offset 0, and page 1
                // makes the next result replace the old rows.
                page = 1;
                noMoreData = false;
                loadNextPage();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atBottom) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItemPos = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();

                // Example: with 25 items the last index is 24, so atBottom becomes true once the
                // last visible position reaches 24; -1 means nothing is laid out yet.
                if (itemCount > 0 && lastVisibleItemPos != -1 && itemCount-1 <= lastVisibleItemPos) {
                    atBottom = true;
                }
                else{
                    atBottom = false;
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity)context;
        }
    }

    /**
     * Prefers the current host and falls back to the context captured in onAttach.
     */
    private Activity resolveActivity(){
        return(getActivity() == null)? activity : getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchTypes = new ArrayList<>();
        matchDescs = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_usersearchmatch, container, false);

        matchTypeSpinner = v.findViewById(R.id.matchType);
        resultList = v.findViewById(R.id.mRecyclerView);
        return v;
    }

    public void loadNextPage(){
        final int selectedTypeNo = matchTypeSpinner.getSelectedItemPosition();
        //if no item selected, do nothing
        if (loading || noMoreData || selectedTypeNo <=0) {
            return;
        }

        loading = true;

        //call search API
        String pno = ((UserSearchInfoActivity)activity).getAccessId();
        String mode = matchTypes.get(selectedTypeNo)+"";
        // Example: page 3 gives startNo 20 and limitNo 10, which asks for matches 21 to 30.
        String startNo = ((page-1) * 10) +"";
        String limitNo = 10+"";

        final NexonApi nexonApi = RetrofitClientFactory.createApiClient().create(NexonApi.class);
        Call<ResponseBody> call = nexonApi.getUserMatches(pno, mode, startNo, limitNo);
        LoadingDialog.showLoadingDialog(activity);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading = false;
                LoadingDialog.dismissLoadingDialog();
                PlayerViewUtil.showNetworkError();
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit delivers this callback on the main thread, so the per-match
                    // requests move to a new thread, where the blocking execute() calls are
                    // allowed.
                    JSONArray matchIDdList = new JSONArray(response.body().string());
                    if (matchIDdList.length() != 0){
                        new Thread(()-> fetchThreadsAsync(matchIDdList, nexonApi)).start();
                        return;
                    }
                    // Only a first page clears; an empty later page keeps what is shown.
                    for (int i = results.length() - 1; page == 1 && i >= 0; i--) {
                        results.remove(i);
                    }
                    adapter.notifyDataSetChanged();
                    Toast noResultNotice = Toast.makeText(activity, activity.getString(R.string.forum02), Toast.LENGTH_SHORT);
                    noResultNotice.setGravity(Gravity.CENTER, 0, 0);
                    noResultNotice.show();
                    //remove scroll listener
                    resultList.removeOnScrollListener(scrollListener);
                    // An empty reply ends paging until another type is selected.
                    noMoreData = true;
                    loading = false;
                    LoadingDialog.dismissLoadingDialog();
                } catch (Exception ex) {
                    activity.runOnUiThread(()-> {
                        PlayerViewUtil.showNetworkError();
                        LoadingDialog.dismissLoadingDialog();
                    });
                    ex.printStackTrace();
                    loading = false;
                }
            }

            // Fetches match details one at a time with blocking calls, keeping the order of the ID
            // list, and changes results and the adapter only on the UI thread. If any call or
            // parse throws, nothing from this page is added.
            private void fetchThreadsAsync(JSONArray matchIDdList, NexonApi nexonApi){
                try {
                    JSONArray fetched = new JSONArray();
                    for (int i=0; i<matchIDdList.length(); i++){
                        String matchID = matchIDdList.getString(i);
                        Call<ResponseBody> call = nexonApi.getMatch(matchID);
                        Response<ResponseBody> response = call.execute();
                        JSONObject matchResp = new JSONObject(response.body().string());
                        fetched.put(matchResp);
                    }
                    activity.runOnUiThread(()-> {
                        //if it's new search, then clear the results first
                        if (page == 1){
                            for (int i = results.length() - 1; i >= 0; i--) {
                                results.remove(i);
                            }
                        }
                        for (int i = 0; i < fetched.length(); i++) {
                            results.put(fetched.opt(i));
                        }
                        showPage(matchIDdList);
                    });
                } catch (Exception ex) {
                    activity.runOnUiThread(PlayerViewUtil::showNetworkError);
                    ex.printStackTrace();
                } finally {
                    // Cleared on the UI thread after showPage has moved to the next page.
                    activity.runOnUiThread(()-> {
                        // Keeping loading true until this point stops a scroll-triggered call from
                        // requesting the same page number a second time.
                        loading = false;
                        LoadingDialog.dismissLoadingDialog();
                    });
                }
            }

            private void showPage(JSONArray matchIDdList){
                // Fewer than 10 IDs means the server has no further page, so the listener is
                // detached and a toast is shown. A full page re-attaches the listener, and
                // removing it first ensures it is never registered twice.
                if (matchIDdList.length() < 10){
                    //remove event listener
                    resultList.removeOnScrollListener(scrollListener);
                    noMoreData = true;
                    PlayerViewUtil.showToastFor(getString(R.string.comm87), 500);
                } else {
                    //add event listener
                    resultList.removeOnScrollListener(scrollListener);
                    resultList.addOnScrollListener(scrollListener);
                }
                adapter.notifyDataSetChanged();
                page ++;
            }
        });
    }

    /**
     * Rebuilds the spinner from the host's match-type JSON, where each entry needs "matchtype" and
     * "desc". The placeholder at index 0 keeps loadNextPage idle until the user chooses a type. A
     * JSON error stops the loop but keeps the entries already read.
     */
    public void loadMatchTypes(){
        matchTypes.clear();
        matchDescs.clear();

        matchTypes.add(-1);
        matchDescs.add(activity.getString(R.string.usersearch09));

        //populate spinner
        JSONArray matchTypesJ = ((UserSearchInfoActivity)activity).getMatchTypes();
        try{
            for (int i=0; i < matchTypesJ.length(); i++){
                JSONObject typeJ = matchTypesJ.getJSONObject(i);
                matchTypes.add(typeJ.getInt("matchtype"));
                matchDescs.add(typeJ.getString("desc"));
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        ArrayAdapter<String> spinnerAdapt = new ArrayAdapter<>(resolveActivity(), R.layout.item_spinner, matchDescs);
        spinnerAdapt.setDropDownViewResource(R.layout.item_spinner);
        matchTypeSpinner.setAdapter(spinnerAdapt);
        PlayerViewUtil.clearSpinner(matchTypeSpinner, 0);
    }
}
