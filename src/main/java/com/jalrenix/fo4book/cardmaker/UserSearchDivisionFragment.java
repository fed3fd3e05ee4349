/*
 * Lists the records returned by the remote getMaxDivision call for the host's access id, rendered
 * through DivisionAdapter. onCreateView binds the list view, and onActivityCreated creates the
 * shared JSONArray and the adapter. Each loadDivisions call sends an async request whose callback
 * appends every returned object and refreshes the list.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.UserSearchInfoActivity;
import com.jalrenix.fo4book.adapter.DivisionAdapter;
import com.jalrenix.fo4book.api.NexonApi;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;

public class UserSearchDivisionFragment extends Fragment {

    FastScrollRecyclerView recyclerView;

    RecyclerView.Adapter adapter;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Shared with DivisionAdapter and filled in place; it must exist before any response arrives.
     */
    JSONArray items;

    Activity activity = null;

    private Activity getHostActivity() {
        return (getActivity() == null) ? activity : getActivity();
    }

    /**
     * Each call appends to items without clearing them first.
     */
    public void loadDivisions() {
        // The stored activity is cast directly, so the host must be a UserSearchInfoActivity.
        String userId = ((UserSearchInfoActivity) activity).getAccessId();
        Call<ResponseBody> call = RetrofitClientFactory.createApiClient().create(NexonApi.class).getMaxDivision(userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                PlayerViewUtil.showNetworkError();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body or text that is not a JSON array throws here and is reported as
                    // a network error, so objects appended before the failure stay in the list.
                    JSONArray jsonBody = new JSONArray(response.body().string());
                    for (int x = 0; x < jsonBody.length(); x++) {
                        items.put(jsonBody.getJSONObject(x));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    PlayerViewUtil.showNetworkError();
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The array and adapter are created before any load can run, because the response callback
        // writes into both.
        items = new JSONArray();
        adapter = new DivisionAdapter(getHostActivity(), items);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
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
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_usersearchdivision, container, false);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        return view;
    }

}
