/*
 * Shows manager cards in a RecyclerView from a list of JSON rows. Each bind reads the fields r0 to
 * r5 first. It then loads a photo keyed by r5 with Picasso, shows r1 and r2 as text, and turns the
 * bracketed lists in r3 and r4 into multi-line text.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ManagerViewHolder> {

    Activity activity;
    List<JSONObject> rows;

    public static class ManagerViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView nameText, teamText, formationText, traitText;
        View rootView;

        public ManagerViewHolder(View v) {
            super(v);
            rootView = v;
            photo = (ImageView) v.findViewById(R.id.img);
            nameText = (TextView) v.findViewById(R.id.name);
            teamText = (TextView) v.findViewById(R.id.team);
            formationText = (TextView) v.findViewById(R.id.formation);
            traitText = (TextView) v.findViewById(R.id.trait);
        }
    }

    public ManagerAdapter(Activity activity, List<JSONObject> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public void onBindViewHolder(ManagerViewHolder holder, int position) {
        String r0, r1, r2, r3, r4, r5;

        try {
            // All six strings are read before any view is set. A missing field therefore leaves
            // the whole row as its previous bind left it and only logs the error.
            JSONObject row = rows.get(position);
            r0 = row.getString("r0");
            r1 = row.getString("r1");
            r2 = row.getString("r2");
            r3 = row.getString("r3");
            r4 = row.getString("r4");
            r5 = row.getString("r5");

            // The photo URL is a string resource formatted with r5, and the placeholder drawable
            // shows until the load finishes.
            Picasso.get().load(activity.getString(R.string.player_url, r5)).placeholder(R.drawable.player).into(holder.photo);
            holder.nameText.setText(r1);
            holder.teamText.setText(r2);
            // Turns a bracketed list into lines: "][" becomes a newline and every remaining
            // bracket is removed. For example, "[4-4-2][4-3-3]" becomes "4-4-2" and "4-3-3" on two
            // lines.
            holder.formationText.setText(r3.replaceAll("]\\[", "\n").replaceAll("\\[", "").replaceAll("]",""));
            holder.traitText.setText(r4.replaceAll("]\\[", "\n").replaceAll("\\[", "").replaceAll("]",""));

        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    @Override
    public ManagerViewHolder onCreateViewHolder(ViewGroup pa, int vt) {
        View v = LayoutInflater.from(pa.getContext()).inflate(R.layout.item_manager, pa, false);
        return new ManagerViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
