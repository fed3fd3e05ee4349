/*
 * Lists team colors as RecyclerView rows with an image, a name and an effect text. Tapping a row
 * sends the row's "r0" key, AES-encrypted through CryptoHelper, to TeamColorApi. A loading dialog
 * stays up until the callback finishes. A non-empty reply builds a dialog with one table row per
 * level; when the first level's "r3" is positive, the dialog also offers a button that opens
 * SearchActivity with the key. Any failure while handling the reply, or of the request itself,
 * shows the network error notice.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.TeamColorApi;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	
	Activity activity;
	/**
	 * Rows are typed Object but onBindViewHolder casts each one to JSONObject.
	 */
	List<Object> items;
	
	boolean busy;
	
	public TeamColorAdapter(Activity activity, List<Object> items, String th) {
		this.activity = activity;
		this.items = items;
		
	}
	
	@Override
	public int getItemCount() {
		return this.items.size();
	}
	
	// 자세히보기
	private void onItemClick(String data, String title, View v) {
		
		this.loadTeamColors(data, title);
		
	}
	
	// 인자값 -> 일종의 조회용 key 값이다.
	public void loadTeamColors(String data, String title) {
		
		
		// A new client and API instance are built on each call, and the key is encrypted before it
		// is sent.
		TeamColorApi api = CryptoHelper.createDataClient().create(TeamColorApi.class);
		
		final String d = CryptoHelper.encryptAes(data);
		
		Call<ResponseBody> call = api.getTeamColorInfo(d);
		
		
		// The loading dialog is shown before enqueue, and both callbacks dismiss it, so it closes
		// on success, error or failure.
		LoadingDialog.showLoadingDialog(this.activity);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				
				try {
					JSONObject obj = new JSONObject(response.body().string());
					// An early return here still runs the finally block, so the loading dialog is
					// dismissed.
					if (PlayerViewUtil.handleErrorResponse(obj)) return;
					
					JSONArray ja = obj.getJSONArray("r0");
					
					// An empty "r0" array shows a centered toast instead of the dialog.
					if (ja.length() == 0) {
						Toast toast = Toast.makeText(TeamColorAdapter.this.activity, TeamColorAdapter.this.activity.getString(R.string.forum02), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeamColorAdapter.this.activity, R.style.AppTheme_Dialog);
						
						// The alpha byte is dropped so only RGB goes into the font tag, e.g.
						// 0xFF1E88E5 gives "#1e88e5".
						String code = "#" + Integer.toHexString((ContextCompat.getColor(TeamColorAdapter.this.activity, R.color.point1) & 0xffffff));
						String temp = "<font color='" + code + "'>" + title + "</font>";
						alertDialogBuilder.setTitle(Html.fromHtml(temp));
						
						
						LayoutInflater li = (LayoutInflater) TeamColorAdapter.this.activity.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
						View dlgView = li.inflate(R.layout.pop_teamcolorinfo, null);
						
						TableLayout t = dlgView.findViewById(R.id.tableLayout);
						
						// Only the first entry's "r3" decides whether the search button appears;
						// later entries are ignored for this.
						int hasAvata = 0;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j_avata = ja.getJSONObject(i);
							
							if (i == 0) {
								hasAvata = j_avata.getInt("r3");
							}
							
							// Each level becomes a table row of level, headcount and effect, with
							// commas in the effect turned into line breaks, e.g. "A,B" shows on
							// two lines.
							TableRow r = (TableRow) li.inflate(R.layout.item_teamcolorinfo, null);
							((TextView) r.findViewById(R.id.level)).setText(j_avata.getString("r0") + " 단계");
							((TextView) r.findViewById(R.id.personnel)).setText(j_avata.getString("r1") + " 명");
							((TextView) r.findViewById(R.id.effect)).setText(j_avata.getString("r2").replaceAll(",", "\n"));
							
							t.addView(r);
						}
						
						
						alertDialogBuilder.setView(dlgView);
						alertDialogBuilder.setPositiveButton(TeamColorAdapter.this.activity.getString(R.string.comm62), null);
						
						// The neutral button is added only when the first entry's "r3" is above
						// zero.
						if (hasAvata > 0) alertDialogBuilder.setNeutralButton(TeamColorAdapter.this.activity.getString(R.string.teamcolor13), null);
						
						final AlertDialog alertDialog = alertDialogBuilder.create();
						// Buttons can only be fetched after the dialog is shown, so their click
						// handlers are attached in the show listener.
						alertDialog.setOnShowListener(dialog -> {
							
							Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							// The positive button was added with a null listener, so this handler
							// is what dismisses the dialog.
							btn.setOnClickListener(v -> alertDialog.dismiss());
							
							// 검색 화면으로 이동
							Button btnSearch = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
							// The search button opens SearchActivity with the raw, unencrypted
							// key, and the dialog stays open behind it.
							btnSearch.setOnClickListener(v -> {
								Intent intent = new Intent(TeamColorAdapter.this.activity, SearchActivity.class);
								intent.putExtra("TEAMCOLORID", data);
								TeamColorAdapter.this.activity.startActivity(intent);
							});
							
						});
						alertDialog.show();
					}
				} catch (Exception e) {
					// Any exception here, including a null body or a missing JSON field, is
					// reported as a network error.
					PlayerViewUtil.showNetworkError();
					Log.e("error", Log.getStackTraceString(e));
				} finally {
					// busy is cleared on both callback paths, next to the dialog dismissal.
					TeamColorAdapter.this.busy = false;
					
					LoadingDialog.dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				
				TeamColorAdapter.this.busy = false;
				PlayerViewUtil.showNetworkError();
				LoadingDialog.dismissLoadingDialog();
			}
			
			
		});
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		
		
		try {
			
			// Each item is expected to be a JSONObject; other types throw ClassCastException,
			// which this catch does not handle.
			JSONObject item = (JSONObject) this.items.get(position);
			
			TeamColorHolder viewholder = (TeamColorHolder) holder;
			
			final String r0 = item.getString("r0");
			final String name = item.getString("r3");
			String imgurl = item.getString("r4");   // 이미지
			String effect = item.getString("r6");    // 이팩트
			
			Picasso.get().load(imgurl).into(viewholder.img);
			viewholder.name.setText(name);
			// Commas in the effect become line breaks before it is formatted into teamcolor08.
			viewholder.effect.setText(this.activity.getString(R.string.teamcolor08, effect.replaceAll(",", "\n")));
			
			// The tap sends the row's "r0" key and display name ("r3") to loadTeamColors.
			viewholder.rootView.setOnClickListener(v -> this.onItemClick(r0, name, v));
			
		} catch (JSONException e) {
			Log.e("error", Log.getStackTraceString(e));
		}
		
		
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teamcolor, parent, false);
		return new TeamColorHolder(view, viewType);
	}
	
	public static class TeamColorHolder extends RecyclerView.ViewHolder {
		View rootView;
		
		ImageView img;
		TextView name;
		TextView effect;
		
		public TeamColorHolder(View v, int viewType) {
			super(v);
			this.rootView = v;
			
			
			this.img = v.findViewById(R.id.img);
			this.name = v.findViewById(R.id.name);
			this.effect = v.findViewById(R.id.effect);
			
			
		}
	}
}
