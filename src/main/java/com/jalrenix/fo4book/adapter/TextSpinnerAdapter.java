/*
 * Spinner adapter that colors each text row by football position, for both the closed spinner and
 * its drop-down. getView looks the row text up in AppConstants.positionNames and passes the
 * matching code to PlayerViewUtil.getPositionColor. The TextView is cached in a TextHolder tag for
 * reuse.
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
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.PlayerViewUtil;

public class TextSpinnerAdapter extends ArrayAdapter<String> {
	
	LayoutInflater inflater;
	
	public TextSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return this.getView(position, convertView, parent);
	}
	
	
	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		String item = this.getItem(position);
		
		TextHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_spinner, parent, false);
			holder = new TextHolder();
			// The item_spinner layout's root is itself the TextView, so the inflated view is cast
			// directly.
			holder.text = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (TextHolder) convertView.getTag();
		}
		
		// 포지션 코드 매핑
		int positionCode = -1;
		// The loop does not stop at a match, so with duplicate names the last match wins; text
		// with no match keeps the code -1.
		for (int i = 0; i < AppConstants.positionNames.length; i++) {
			if (item.equals(AppConstants.positionNames[i])) {
				positionCode = AppConstants.positionCodes[i];
			}
		}
		
		holder.text.setText(item);
		// The color comes from the matched position code, or from -1 when the text is not a
		// position name.
		holder.text.setTextColor(PlayerViewUtil.getPositionColor(positionCode));
		
		return convertView;
	}
	
	private static class TextHolder {
		TextView text;
	}
}
