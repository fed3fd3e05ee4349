/*
 * Spinner adapter for tactic entries, each a map with "code", "color", "title" and "desc" keys.
 * Closed and drop-down rows share one layout. getView inflates each row view once and keeps its
 * three text views in a TacticsHolder tag.
 */
package com.jalrenix.fo4book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrenix.fo4book.R;

import java.util.List;
import java.util.Map;

public class TacticsSpinnerAdapter extends ArrayAdapter<Map<String, String>> {
	
	List<Map<String, String>> items;
	LayoutInflater inflater;
	
	public TacticsSpinnerAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down reuses getView, so the list rows look the same as the selected row.
		return this.getView(position, convertView, parent);
	}
	
	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		Map<String, String> item = this.getItem(position);
		
		TacticsHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_spinner_tactics, parent, false);
			holder = new TacticsHolder();
			holder.code = convertView.findViewById(R.id.code);
			holder.title = convertView.findViewById(R.id.title);
			holder.desc = convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (TacticsHolder) convertView.getTag();
		}
		
		// Each key is read with Map.get, so a missing "code", "title" or "desc" shows as empty
		// text.
		holder.code.setText(item.get("code"));
		// The "color" value must be a format Color.parseColor accepts, such as "#RRGGBB";
		// otherwise it throws IllegalArgumentException and the row fails to draw.
		holder.code.setBackgroundColor(Color.parseColor(item.get("color")));
		holder.title.setText(item.get("title"));
		holder.desc.setText(item.get("desc"));
		
		return convertView;
	}
	
	private static class TacticsHolder {
		TextView code;
		TextView title;
		TextView desc;
	}
}
