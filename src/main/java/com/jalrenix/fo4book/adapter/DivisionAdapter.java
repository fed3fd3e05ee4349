/*
 * Shows a user's division achievements in a RecyclerView, one row per object in a JSON array. Each
 * bind reads the row's matchType and division numbers and resolves their labels from lookup tables
 * held by the UserSearchInfoActivity. It loads an icon with Picasso from a URL built from both
 * numbers and shows the achievement date. Every bind casts the activity, so the adapter must be
 * given a UserSearchInfoActivity.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.UserSearchInfoActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity for resources and lookup tables, and the items array by reference; its length
 * is the row count.
 */
public class DivisionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    JSONArray items;

    public static class DivisionViewHolder extends RecyclerView.ViewHolder {
        ImageView divisionIcon;
        TextView matchTypeText, divisionText, dateText;

        public DivisionViewHolder(View view) {
            super(view);
            matchTypeText = view.findViewById(R.id.matchType);
            divisionIcon = view.findViewById(R.id.divisionImg);
            divisionText = view.findViewById(R.id.division);
            dateText = view.findViewById(R.id.achievementDate);
        }
    }

    public DivisionAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usersearch_division, parent, false);
        return new DivisionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            DivisionViewHolder divisionHolder = (DivisionViewHolder) holder;

            // Any of these tables may be null. A null table skips that label, and the view stays
            // empty.
            JSONArray matchTypes = ((UserSearchInfoActivity) activity).getMatchTypes();
            JSONArray divisions = ((UserSearchInfoActivity) activity).getDivisions();
            JSONArray specialDivisions = ((UserSearchInfoActivity) activity).getSpecialDivisions();

            // Both labels are cleared first, so a recycled holder shows empty text instead of the
            // previous row's label when no table entry matches.
            divisionHolder.matchTypeText.setText("");
            divisionHolder.divisionText.setText("");
            if (matchTypes != null) {
                // Linear scan with no break. If several entries match, the last one wins; if none
                // match, the text stays empty.
                for (int i = 0; i < matchTypes.length(); i++) {
                    JSONObject matchType = matchTypes.getJSONObject(i);
                    if (item.getInt("matchType") == matchType.getInt("matchtype")) {
                        divisionHolder.matchTypeText.setText(matchType.getString("desc"));
                    }
                }
            }

            // Match types below 200 take the division name from the regular table and all others
            // from the special table. For example, matchType 50 looks up its division in
            // divisions, while matchType 214 looks it up in specialDivisions.
            if (item.getInt("matchType") < 200) {
                if (divisions != null) {
                    for (int i = 0; i < divisions.length(); i++) {
                        JSONObject division = divisions.getJSONObject(i);
                        if (item.getInt("division") == division.getInt("divisionId")) {
                            divisionHolder.divisionText.setText(division.getString("divisionName"));
                        }
                    }
                }
            } else {
                if (specialDivisions != null) {
                    for (int i = 0; i < specialDivisions.length(); i++) {
                        JSONObject division = specialDivisions.getJSONObject(i);
                        if (item.getInt("division") == division.getInt("divisionId")) {
                            divisionHolder.divisionText.setText(division.getString("divisionName"));
                        }
                    }
                }
            }

            // The icon URL is a string resource formatted with the match type and the division as
            // strings. Picasso loads it asynchronously into the image view.
            Picasso.get().load(activity.getString(R.string.usersearch_division_icon_url, item.getInt("matchType") + "", item.getInt("division") + "")).into(divisionHolder.divisionIcon);
            // Each 'T' in the date-time string becomes a tab, which puts the date and the time
            // apart on the row.
            divisionHolder.dateText.setText(activity.getString(R.string.usersearch06, item.getString("achievementDate").replaceAll("T", "\t")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
