/*
 * Spinner adapter that shows each string next to one shared icon resource, using the same row
 * layout for the closed spinner and its drop-down list. getView inflates item_spinner_icon only
 * when no recycled view is given. It keeps the icon and text views in an IconHolder stored as the
 * view's tag, so reused views skip findViewById.
 */
package com.jalrenix.fo4book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrenix.fo4book.R;

import java.util.List;

public class IconSpinnerAdapter extends ArrayAdapter<String> {
	
	List<String> items;
	LayoutInflater inflater;
	/**
	 * One drawable resource shown on every row, whatever the text.
	 */
	int iconRes;
	
	public IconSpinnerAdapter(Context context, int textViewResourceId, List<String> objects, int iconRes) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.iconRes = iconRes;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down rows reuse getView, so they look the same as the selected row.
		return this.getView(position, convertView, parent);
	}
	
	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		String item = this.getItem(position);
		
		IconHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_spinner_icon, parent, false);
			holder = new IconHolder();
			holder.icon = convertView.findViewById(R.id.icon);
			holder.text = convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			// The tag was set when the view was first inflated, so a recycled view always carries
			// an IconHolder.
			holder = (IconHolder) convertView.getTag();
		}
		
		holder.text.setText(item);
		// The icon is set again on each bind even though it never changes, so a recycled view is
		// always fully refreshed.
		holder.icon.setImageResource(this.iconRes);
		
		return convertView;
	}
	
	private static class IconHolder {
		ImageView icon;
		TextView text;
	}
}
