/*
 * Spinner adapter that shows strength values as colored badges, for both the closed spinner and
 * its drop-down. Each item is a numeric string; getView parses it and picks a background and text
 * color by tier. It caches the badge view in a StrHolder tag for reuse.
 */
package com.jalrenix.fo4book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.PlayerViewUtil;

public class StrSpinnerAdapter extends ArrayAdapter<String> {
	
	LayoutInflater inflater;
	
	public StrSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows reuse getView so they look the same as the selected one.
		return this.getView(position, convertView, parent);
	}
	
	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		String item = this.getItem(position);
		
		StrHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_spinner_str, parent, false);
			holder = new StrHolder();
			holder.str = convertView.findViewById(R.id.str);
			convertView.setTag(holder);
		} else {
			holder = (StrHolder) convertView.getTag();
		}
		
		// Items must be integer strings; any other text throws NumberFormatException here.
		int str = Integer.parseInt(item);
		
		// Tiers: 2 to 4 use str2, 5 to 7 use str5, 8 to 10 use str8, and anything else keeps str1,
		// e.g. "9" gets str8 and "12" stays str1.
		int backgroundRes = R.drawable.str1;
		int textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str1t);
		
		if (str == 2 || str == 3 || str == 4) {
			backgroundRes = R.drawable.str2;
			textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str2t);
		} else if (str == 5 || str == 6 || str == 7) {
			backgroundRes = R.drawable.str5;
			textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str5t);
		} else if (str == 8 || str == 9 || str == 10) {
			backgroundRes = R.drawable.str8;
			textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str8t);
		}
		
		holder.str.setBackgroundResource(backgroundRes);
		holder.str.setTextColor(textColor);
		
		holder.str.setText(item);
		// Visibility is set on every bind so a reused view always shows its badge.
		holder.str.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	private static class StrHolder {
		TextView str;
	}
}
