/*
 * Shows a RecyclerView list of blocked users, one JSONObject per row, and lets the user open a
 * profile or lift the block. onBindViewHolder copies the item's fields into a BlockUserHolder and
 * attaches two listeners. A tap opens the user info dialog, and a long press opens a confirm
 * dialog. Confirming removes the block from AppPreferences, deletes the row from the items list
 * and rebinds every row. The items list is the one the caller passed in, held by reference, so
 * removals here also change the caller's list.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	Activity activity;
	/**
	 * The same list object the caller passed in; onDeleteConfirmed removes entries from it
	 * directly.
	 */
	List<JSONObject> items;
	
	public BlockUserAdapter(Activity activity, List<JSONObject> items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	// 유저정보 조회
	private void onItemClick(String gm2, View v) {
		
		// The key received here is the row's "r6" value, as wired in onBindViewHolder.
		PlayerViewUtil.showUserInfoDialog(this.activity, gm2);
	}
	
	// 차단해제 처리
	private boolean showDeleteDialog(String messengerId, String checkKey, int position, View v) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
		
		// Masking with 0xffffff drops the alpha byte so only RGB is written, e.g. 0xFF1E88E5
		// becomes "#1e88e5" for the HTML font tag.
		String code = "#" + Integer.toHexString((ContextCompat.getColor(this.activity, R.color.point1) & 0xffffff));
		String temp = "<font color='" + code + "'>" + this.activity.getString(R.string.comm85) + "</font>";
		alertDialogBuilder.setTitle(Html.fromHtml(temp));
		
		// comm84 is formatted with the user's messenger id, so the prompt names the user being
		// unblocked.
		alertDialogBuilder.setMessage(this.activity.getString(R.string.comm84, messengerId));
		
		// Only the positive button runs the unblock, passing the key, row index and name captured
		// when the row was bound.
		alertDialogBuilder.setPositiveButton(this.activity.getString(R.string.comm00), (dialog, which) -> this.onDeleteConfirmed(checkKey, position, messengerId, dialog, which));
		alertDialogBuilder.setNegativeButton(this.activity.getString(R.string.comm01), (dialog, which) -> dialog.cancel());
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
		
		// Returning true consumes the long click, so the row's click (the profile) does not follow.
		return true;
	} // end of showDeleteDialog (java)
	
	private void onDeleteConfirmed(String checkKey, int position, String name, DialogInterface dialog, int which) {
		// The stored block entry is removed first, then the in-memory row, so the list matches
		// preferences before the toast and redraw.
		AppPreferences.removeBlockUser(checkKey);
		this.items.remove(position);
		PlayerViewUtil.showToast(this.activity.getString(R.string.comm86, name));
		// A full rebind is used because removing an index shifts every later row down by one, and
		// each row's listeners captured its index at bind time.
		this.notifyDataSetChanged();
		dialog.cancel();
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		
		
		try {
			// onCreateViewHolder only ever creates BlockUserHolder, so this cast holds for every
			// row.
			BlockUserHolder viewholder = (BlockUserHolder) holder;
			
			JSONObject item = this.items.get(position);
			String messengerId = item.getString("r0"); // 메신저아이디
			int grade = item.getInt("g0");
			String fwFlag = item.getString("r2"); // 경고
			String blindFlag = item.getString("r3"); // 블라인드
			int blindCount = item.getInt("r4"); //블라인드 횟수
			// "r5" is optional; when it is missing a default without a dot is used, so the rewrite
			// below leaves it unchanged.
			String iconUrl = item.has("r5") ? item.getString("r5") : "https://blank"; // 프로필 아이콘 url
			String checkKey = item.getString("r6"); // 차단해제 요청용 값
			
			
			// The character just before the last dot is replaced with "l", e.g. "ab.png" gives idx
			// 2 and becomes "al.png".
			int idx = iconUrl.lastIndexOf(".");
			if (idx > -1) {
				iconUrl = iconUrl.substring(0, idx - 1) + "l" + iconUrl.substring(idx);
			}
			
			// The no-image marker depends only on whether "r5" exists, not on whether the Picasso
			// load below succeeds.
			if (!item.has("r5")) {
				viewholder.noImage.setVisibility(View.VISIBLE);
				
			} else {
				viewholder.noImage.setVisibility(View.GONE);
			}
			
			
			// The icon path is formatted into the player_url string, and the same default drawable
			// is shown while loading and on error.
			Picasso.get().load(this.activity.getString(R.string.player_url, iconUrl))
				.placeholder(R.drawable.player)
				.error(R.drawable.player)
				.into(viewholder.userIcon);
			
			
			PlayerViewUtil.setBorderedText(viewholder.name, messengerId, item.getString("g1"), item.getString("g2"));
			
			// The warning flag is checked before the blind flag, so a row with both "r2" and "r3"
			// set to "Y" shows the warning text and color.
			if ("Y".equals(fwFlag)) {
				viewholder.status.setText(this.activity.getString(R.string.comm69));
				viewholder.status.setTextColor(PlayerViewUtil.getColorCompat(this.activity, R.color.FW));
			} else if ("Y".equals(blindFlag)) {
				viewholder.status.setText(this.activity.getString(R.string.comm68));
				viewholder.status.setTextColor(PlayerViewUtil.getColorCompat(this.activity, R.color.USER_BLIND));
			} else {
				viewholder.status.setText(this.activity.getString(R.string.comm67));
				viewholder.status.setTextColor(PlayerViewUtil.getColorCompat(this.activity, android.R.color.white));
				
				
			}
			
			// The integer count is turned into a string by concatenation before it is formatted
			// into setting28.
			viewholder.blindCount.setText(this.activity.getString(R.string.setting28, blindCount + ""));
			
			viewholder.rootView.setOnClickListener(v -> this.onItemClick(checkKey, v));
			viewholder.rootView.setOnLongClickListener(v -> this.showDeleteDialog(messengerId, checkKey, position, v));
			
			
		} catch (JSONException e) {
			Log.e("BlockUserAdapter", Log.getStackTraceString(e));
			// Clearing both listeners stops a recycled row from keeping the handlers of the item
			// it showed before.
			holder.itemView.setOnClickListener(null);
			holder.itemView.setOnLongClickListener(null);
		}
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blockuserinfo, parent, false);
		return new BlockUserHolder(view);
	}
	
	/**
	 * Caches each row's child views once at creation so binding needs no further lookups.
	 */
	public static class BlockUserHolder extends RecyclerView.ViewHolder {
		
		View rootView;
		ImageView userIcon;
		TextView name;
		TextView status;
		TextView blindCount;
		TextView noImage;
		
		public BlockUserHolder(View v) {
			super(v);
			this.rootView = v;
			this.userIcon = v.findViewById(R.id.usericon);
			TextView usergrade = v.findViewById(R.id.usergrade);
			this.noImage = v.findViewById(R.id.no_image);
			this.name = v.findViewById(R.id.name);
			this.status = v.findViewById(R.id.status);
			this.blindCount = v.findViewById(R.id.blindcnt);
		}
	}
}
