/*
 * Lists the users who voted for one player in a comparison and lets the current user withdraw
 * their own vote. Each row binds a user's name and avatar from the JSONArray. A tap on the
 * logged-in user's row opens a confirm dialog, and its positive button calls sendVote with the
 * pair held in requestParams. A tap on anyone else's row opens that user's info dialog. The result
 * is shown as a toast, and both the confirm dialog and parentDialog, the comparison popup holding
 * this list, are closed.
 */
package com.jalrenix.fo4book.adapter;

import retrofit2.Call;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Activity activity;
    JSONArray users;
    /**
     * Holds "spid", "cspid", "str", "cstr" and "positionid" as strings; every row's remove request
     * reads the same map.
     */
    Map<String, String> requestParams;
    /**
     * The popup that contains this list; it is closed after any remove attempt.
     */
    AlertDialog parentDialog;

    public static class UserHolder extends RecyclerView.ViewHolder{

        View root;
        ImageView userIcon;
        TextView userName;
        TextView noImage;

        public UserHolder(View v, int viewType) {
            super(v);
            root = v;
            userIcon = (ImageView) v.findViewById(R.id.usericon);
            noImage = v.findViewById(R.id.no_image);
            TextView userLevel = (TextView) v.findViewById(R.id.usergrade);

            userName = (TextView) v.findViewById(R.id.name);

        }
    }

    public VoteUserAdapter(Activity activity, JSONArray users, Map<String, String> requestParams, AlertDialog parentDialog){
        this.activity = activity;
        this.users = users;

        this.requestParams = requestParams;
        this.parentDialog = parentDialog;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_voteuserinfo, parent, false);

        return new UserHolder(v, viewType);
    }

    /**
     * Asks the server to remove p0's vote. Only spid is encrypted, and the device's Android id is
     * sent too. Every outcome dismisses the loading dialog, the confirm dialog and parentDialog;
     * the finally block repeats the dismissals so they also happen when catch returns.
     */
    private void sendVote(String spid, String cspid, String str, String cstr, String positionid, String p0, AlertDialog parentDialog, DialogInterface dialogInterface, int which){
        Call<ResponseBody> call = CryptoHelper.createDataClient()
                .create(PlayerApi.class)
                .removePlayerVote(CryptoHelper.encryptAes(spid), cspid, str, cstr, positionid, p0, PlayerViewUtil.getAndroidId(this.activity));
        LoadingDialog.showLoadingDialog(activity);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                t.printStackTrace();
                LoadingDialog.dismissLoadingDialog();
                dialogInterface.dismiss();
                parentDialog.dismiss();
            }

            @Override
            public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

                try{

                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);

                    if(!PlayerViewUtil.handleErrorResponse(jsonObject)){
                        String code = jsonObject.getString("r0");
                        // Code "D" gets the pinfo50 toast and any other code gets comm07; both
                        // branches close the dialogs.
                        if("D".equals(code)){
                            String message = activity.getString(R.string.pinfo50);
                            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            dialogInterface.dismiss();
                            parentDialog.dismiss();
                        }else{
                            String message = activity.getString(R.string.comm07);
                            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            dialogInterface.dismiss();
                            parentDialog.dismiss();
                        }
                    }

                }catch(Exception e){
                    try{
                        dialogInterface.dismiss();
                        parentDialog.dismiss();
                        PlayerViewUtil.showNetworkError();
                        e.printStackTrace();
                        return;
                    }catch(NullPointerException e1){
                        dialogInterface.dismiss();
                        parentDialog.dismiss();
                    }
                }finally {
                    LoadingDialog.dismissLoadingDialog();
                    dialogInterface.dismiss();
                    parentDialog.dismiss();
                }
            }

        });
    }

    /**
     * Compares the row's id with the stored user id: the user's own row leads to the remove
     * confirmation, and any other row opens that user's info dialog.
     */
    private void onUserClick(String p0, View v){
        if(p0.equals(AppPreferences.getKakaoUserId())){
            showVoteConfirm(parentDialog,
                    requestParams.get("spid"),
                    requestParams.get("cspid"),
                    requestParams.get("str"),
                    requestParams.get("cstr"),
                    requestParams.get("positionid"),
                    p0
            );
        }else{
            PlayerViewUtil.showUserInfoDialog(activity, p0);
        }
    }

    /**
     * The positive button runs sendVote with the confirm dialog as dialogInterface. The negative
     * button only cancels it, leaving the popup open.
     */
    public void showVoteConfirm(AlertDialog parentDialog, String spid, String cspid, String str, String cstr, String positionid, String p0){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.point1) & 0x00ffffff);

        builder.setTitle(Html.fromHtml("<font color='"+hexColor+"'>"+activity.getString(R.string.compare02)+"</font>"));
        builder.setMessage(activity.getString(R.string.compare11));

        builder.setPositiveButton(activity.getString(R.string.comm00),
                (dialog, id) -> sendVote(spid, cspid, str, cstr, positionid, p0, parentDialog, dialog, id));
        builder.setNegativeButton(activity.getString(R.string.comm01), (dialog, id) -> dialog.cancel());


        builder.show();
    }

    @Override
    public int getItemCount() { return users.length(); }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // A missing "p0", "p1", "g0", "g1" or "g2" throws, which stops binding at that point;
            // the holder keeps whatever it showed before.
            JSONObject item = users.getJSONObject(position);
            UserHolder userHolder = ((UserHolder)holder);

            String p0 = item.getString("p0");

            String p1 = item.getString("p1");
            // Read only as a check: a missing or non-numeric "g0" throws and skips the rest of the
            // bind.
            item.getInt("g0");
            // Fallback when "p3" is absent; it has no dot, so the rename below leaves it
            // unchanged.
            String p3 = "https://blank";
            if(item.has("p3")){
                p3 = item.getString("p3");
            }

            int iDot = p3.lastIndexOf(".");

            // swap the character before the extension for "l" to request the large image
            if(iDot>-1) {
                // Example: ".../pic_s.jpg" has its last dot before the extension; dropping the one
                // character before that dot and adding "l" gives ".../pic_l.jpg".
                String fileName = p3.substring(0, iDot-1);
                String fileExt = p3.substring(iDot);
                p3 = fileName + "l" + fileExt;
            }

            // The noImage label shows only for users without "p3".
            if(!item.has("p3")){
                userHolder.noImage.setVisibility(View.VISIBLE);
            }else{
                userHolder.noImage.setVisibility(View.GONE);
            }

            // A white placeholder shows while the image loads.
            Picasso.get().load(p3).placeholder(android.R.color.white).into(userHolder.userIcon);
            String g1 = item.getString("g1");
            String g2 = item.getString("g2");
            PlayerViewUtil.setBorderedText(
                    userHolder.userName,
                    p1,
                    g1,
                    g2
            );

            userHolder.userName.setText(p1);
            // Single line, marquee ellipsis and selected state make long names scroll instead of
            // wrapping.
            userHolder.userName.setSingleLine(true);
            userHolder.userName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            userHolder.userName.setSelected(true);

            // Bound on each bind so the click carries this row's user id.
            userHolder.root.setOnClickListener(v -> onUserClick(p0, v));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
