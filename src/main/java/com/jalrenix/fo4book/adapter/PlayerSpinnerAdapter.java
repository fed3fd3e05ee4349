/*
 * Spinner adapter that draws PlayerInfo rows with a season icon, a strength badge, a position
 * label and a name, for both the closed spinner and its drop-down. Each row view is inflated once
 * and its children are kept in a PlayerHolder tag for reuse. The badge style comes from getStr()
 * in fixed tiers. The position text and colors depend on the row index and on the sign of
 * getPositionCode().
 */
package com.jalrenix.fo4book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayerSpinnerAdapter extends ArrayAdapter<PlayerInfo> {
	
	List<PlayerInfo> items;
	LayoutInflater inflater;
	
	public PlayerSpinnerAdapter(Context context, int textViewResourceId, List<PlayerInfo> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows are drawn by getView, so both views share one layout and style.
		return this.getView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayerInfo item = this.getItem(position);
		
		PlayerHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_playerspinner, parent, false);
			holder = new PlayerHolder();
			holder.seasonIcon = convertView.findViewById(R.id.season);
			holder.str = convertView.findViewById(R.id.str);
			holder.position = convertView.findViewById(R.id.position);
			holder.playerName = convertView.findViewById(R.id.playername);
			convertView.setTag(holder);
		} else {
			holder = (PlayerHolder) convertView.getTag();
		}
		
		// An spid of "-1" (TeamSquadAdapter's first entry) marks an entry with no player. Its season
		// icon and strength badge are made INVISIBLE, not GONE, so the row keeps its spacing.
		if (!"-1".equals(item.getSpid())) {
			// The season id is formatted into the season_url string to build the icon address that
			// Picasso loads.
			Picasso.get().load(this.getContext().getString(R.string.season_url, item.getSeasonId())).into(holder.seasonIcon);
			holder.str.setText(this.getContext().getString(R.string.team13, item.getStr() + ""));
			
			
			// The default style covers strength 1 and any value outside 2 to 10, e.g. 0 or 11;
			// strength 6 falls in the 5 to 7 tier and gets str5.
			int backgroundRes = R.drawable.str1;
			int textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str1t);
			
			if (item.getStr() == 2 || item.getStr() == 3 || item.getStr() == 4) {
				backgroundRes = R.drawable.str2;
				textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str2t);
			} else if (item.getStr() == 5 || item.getStr() == 6 || item.getStr() == 7) {
				backgroundRes = R.drawable.str5;
				textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str5t);
			} else if (item.getStr() == 8 || item.getStr() == 9 || item.getStr() == 10) {
				backgroundRes = R.drawable.str8;
				textColor = PlayerViewUtil.getColorCompat(this.getContext(), R.color.str8t);
			}
			
			holder.str.setBackgroundResource(backgroundRes);
			holder.str.setTextColor(textColor);
			holder.str.setVisibility(View.VISIBLE);
			holder.seasonIcon.setVisibility(View.VISIBLE);
		} else {
			holder.str.setVisibility(View.INVISIBLE);
			holder.seasonIcon.setVisibility(View.INVISIBLE);
		}
		
		
		String positionStr = "";
		// Parsed for every row, row 0 included, so a non-numeric code throws NumberFormatException
		// before the index check.
		int positionCode = Integer.parseInt(item.getPositionCode());
		// Here position is the list index: row 0 always gets an empty label, and its text colors
		// are left as they are, possibly from a recycled view.
		if (position != 0) {
			// A zero or positive code is named and colored by itself, and the player name turns
			// white.
			if (positionCode >= 0) {
				positionStr = PlayerViewUtil.getPositionName(positionCode);
				holder.playerName.setTextColor(PlayerViewUtil.getColorCompat(this.getContext(), android.R.color.white));
				holder.position.setTextColor(PlayerViewUtil.getPositionColor(positionCode));
			} else if (positionCode == -1) {
				positionStr = PlayerViewUtil.getPositionName(Integer.parseInt(item.getBasePosition()));
				holder.playerName.setTextColor(PlayerViewUtil.getColorCompat(this.getContext(), R.color.gray04));
				holder.position.setTextColor(PlayerViewUtil.getColorCompat(this.getContext(), R.color.gray04));
			} else if (positionCode < -1) {
				positionStr = PlayerViewUtil.getPositionName(Integer.parseInt(item.getBasePosition()));
				holder.playerName.setTextColor(PlayerViewUtil.getColorCompat(this.getContext(), R.color.brown01));
				holder.position.setTextColor(PlayerViewUtil.getColorCompat(this.getContext(), R.color.brown01));
			}
		}
		
		holder.position.setText(positionStr);
		// The name is set on every row, row 0 and the "-1" entry included.
		holder.playerName.setText(item.getName());
		
		
		return convertView;
	}
	
	private static class PlayerHolder {
		ImageView seasonIcon;
		TextView str;
		TextView position;
		TextView playerName;
	}
}
