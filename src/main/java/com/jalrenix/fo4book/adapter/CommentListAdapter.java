/*
 * Turns one list of mixed objects into RecyclerView rows: JSON comments about players, Facebook
 * native ads and AdMob UnifiedNativeAd ads. getItemViewType sorts each element into a numeric
 * type, and onCreateViewHolder and onBindViewHolder branch on the same numbers, so the three must
 * stay in step. Comments whose "r9" user id is in the AppPreferences block list get a separate
 * blocked-user row instead of the normal comment row. Bound comment rows wire three click targets
 * to helper methods. Each helper rereads the element at the bound position and opens
 * PlayerInfoActivity, a report dialog or a user-info dialog.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. Comments use the literal 0 and Facebook ads use
     * the literal 1, so any new code must avoid 0, 1, 3 and 9.
     */
    private static int TYPE_UNIFIED_AD = 3;
    private static int TYPE_BLOCK_USER = 9;


    /**
     * The adapter keeps the caller's list itself rather than a copy, so item count and types
     * follow whatever the list holds when RecyclerView asks.
     */
    Activity activity;
    List<Object> items;

    public CommentListAdapter(Activity activity, List<Object> items) {

        this.activity = activity;
        this.items = items;

    }

    /**
     * Opens PlayerInfoActivity for the commented player, passing the element's "r0" value as
     * "spid" and a "cmt" flag of "Y". overridePendingTransition(0,0) turns off the switch
     * animation. If "r0" is missing, the error is only logged and nothing opens.
     */
    private void openCommentDetail(int position, View view) {

        try {

            JSONObject comment = (JSONObject) items.get(position);

            Intent intent = new Intent(activity, PlayerInfoActivity.class);
            intent.putExtra("spid", comment.getString("r0")); //선수코드
            intent.putExtra("cmt", "Y"); //코멘트 정보

            activity.startActivity(intent);
            activity.overridePendingTransition(0,0);

        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }

    }


    /**
     * Hands the comment's "r9", "r5" and "r1" values to PlayerViewUtil.showReportDialog. If any
     * key is missing, the exception is logged and no dialog appears.
     */
    private void showCommentDialog(int position, View view) {

        try  {

            JSONObject comment = (JSONObject) items.get(position);
            PlayerViewUtil.showReportDialog(this.activity, comment.getString("r9"), comment.getString("r5"), comment.getString("r1"));

        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }

    }

    /**
     * Shows the user-info dialog for the comment's "r9" user id, and only logs if that key is
     * missing.
     */
    private void openUserProfile(int position, View view) {

        try {
            JSONObject comment = (JSONObject) items.get(position);
            PlayerViewUtil.showUserInfoDialog(activity,comment.getString("r9"));
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Classifies the element at position by its runtime type, and casts anything that is not one
     * of the two ad classes to JSONObject. A comment is checked against the block list on every
     * call, so blocking a user changes its type the next time the row is created or rebound.
     */
    @Override
    public int getItemViewType(int position) {

        Object object = items.get(position);
        if (object instanceof com.facebook.ads.NativeAd) {
            return 1;
        } else if (object instanceof UnifiedNativeAd) {
            return TYPE_UNIFIED_AD;
        } else {

            JSONObject comment = (JSONObject) object;
            String userId = "";
            try {
                userId = comment.getString("r9");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean isBlockedUser = AppPreferences.isBlockedUser(userId);
            if (isBlockedUser) {
                return TYPE_BLOCK_USER;
            }

            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is worked out again from the element rather than read from the holder, and each
        // branch casts both the element and the holder to match it. A JSONException in any branch
        // ends binding at that point and is logged.
        int viewType = getItemViewType(position);

        try {

            if (viewType == 0) {

                JSONObject comment = (JSONObject) items.get(position);
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;

                String seasonCode = comment.getString("r4");
                String spCode = comment.getString("r3");

                // Player and season images load asynchronously through Picasso from URLs built
                // from the "r3" and "r4" values. The player image shows R.drawable.player until it
                // loads, and the season image has no placeholder.
                Picasso.get()
                        .load(this.activity.getString(R.string.player_url, spCode))
                        .placeholder(R.drawable.player)
                        .into(commentViewHolder.playerImage);

                Picasso.get()
                        .load(this.activity.getString(R.string.season_url, seasonCode))
                        .into(commentViewHolder.seasonImage);


                //선수명
                commentViewHolder.playerName.setText(comment.getString("r8"));


                // The "g0" value is kept for the loadUserIcon call further down.
                int score = comment.getInt("g0");
                String cont = comment.getString("r2");

                commentViewHolder.contentView.setText(cont);


                //닉네임
                PlayerViewUtil.setBorderedText(commentViewHolder.userName, comment.getString("r5"), comment.getString("g1"), comment.getString("g2"));

                String nickName = comment.getString("r5");

                commentViewHolder.userName.setText(nickName);


                //신고 아이콘 표시 여부
                String userId = comment.getString("r9");
                // The report icon is hidden when the comment's "r9" equals the current user id, so
                // users get no report action on their own comments.
                String kakaoUserId = AppPreferences.getKakaoUserId();

                if(userId.equals(kakaoUserId)) {
                    commentViewHolder.warnIcon.setVisibility(View.GONE);
                } else {
                    commentViewHolder.warnIcon.setVisibility(View.VISIBLE);
                }


                //등록일
                String regDate = comment.getString("r6");

                // The shown date uses "r10" in place of "r6" when "r10" exists and is not blank,
                // and only then appends the forum07 string after a space. For example, with "r10"
                // present the row reads " · " + relative time of "r10" + " " + forum07 text;
                // without it the row reads " · " + relative time of "r6".
                String gBuzzS = "";
                String updDate = "";
                if (comment.has("r10")) {
                    updDate = comment.getString("r10");
                }

                if (!StringUtil.isBlank(updDate)) {
                    regDate = updDate;
                }

                String resultDate = PlayerViewUtil.formatRelativeTime(regDate, App.getAppContext());

                if (StringUtil.isBlank(updDate))
                    gBuzzS = "";
                else
                    gBuzzS = " " + App.getAppContext().getString(R.string.forum07);

                commentViewHolder.regDateView.setText(" · " + resultDate + gBuzzS);

                // The "r11" icon value is optional and stays empty when the key is absent.
                String userIcon = "";

                if (comment.has("r11")) {
                    userIcon = comment.getString("r11");
                }

                PlayerViewUtil.loadUserIcon(this.activity, commentViewHolder.userIcon, score, userIcon);


                // Each lambda captures the position this row was bound at, and the helper it calls
                // rereads items at that index when tapped.
                commentViewHolder.rootView.setOnClickListener(view -> {
                    openCommentDetail(position, view);
                });

                commentViewHolder.warnIcon.setOnClickListener(view -> {
                    showCommentDialog(position, view);
                });

                commentViewHolder.userName.setOnClickListener(view -> {
                    openUserProfile(position, view);
                });

            } else if (viewType == TYPE_UNIFIED_AD) {
                // AdMob rows are filled entirely by NativeAdLoader.populateAdView on the holder's
                // ad view.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                NativeAdLoader.UnifiedAdViewHolder viewHolder = (NativeAdLoader.UnifiedAdViewHolder) holder;
                NativeAdLoader.populateAdView(nativeAd, viewHolder.getAdView());
            } else if (viewType == TYPE_BLOCK_USER) {
                // blocked users' rows have nothing to bind
            } else {
                // Facebook ad row. unregisterView runs first because the holder may be recycled
                // from another ad, and the ad is registered again at the end of this branch.
                com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) items.get(position);
                nativeAd.unregisterView();

                NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;

                MediaView iconView = viewHolder.iconView;
                TextView titleView = viewHolder.titleView;
                TextView socialContextView = viewHolder.socialContextView;
                TextView bodyView = viewHolder.bodyView;
                Button callToActionButton = viewHolder.callToActionButton;
                LinearLayout adChoicesContainer = viewHolder.adChoicesContainer;
                MediaView mediaView = viewHolder.mediaView;
                TextView sponsoredLabel = viewHolder.sponsoredLabel;
                View underline = viewHolder.underline;

                underline.setVisibility(View.VISIBLE);

                titleView.setText(nativeAd.getAdvertiserName());
                socialContextView.setText(nativeAd.getAdSocialContext());
                bodyView.setText(nativeAd.getAdBodyText());
                callToActionButton.setText(nativeAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                callToActionButton.setVisibility(
                        nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // dynamically create the ad options view
                adChoicesContainer.removeAllViews();
                // Emptying the container first keeps exactly one AdOptionsView in it across
                // repeated binds of a recycled holder. The new view is tied to this ad and to
                // adLayout, and its icon is tinted white.
                AdOptionsView adOptionsView = new AdOptionsView(this.activity, nativeAd, viewHolder.adLayout);
                int iconColor = PlayerViewUtil.getColorCompat(this.activity, android.R.color.white);
                adOptionsView.setIconColor(iconColor);
                adChoicesContainer.addView(adOptionsView, 0);

                // The ad layout, its two wrapper layouts, and the text and media views are made
                // non-clickable and unselected. The three views in clickableViews are the click
                // targets passed to registerViewForInteraction.
                viewHolder.adLayout.setClickable(false);
                viewHolder.noClickable1.setClickable(false);
                viewHolder.noClickable2.setClickable(false);
                titleView.setClickable(false);
                socialContextView.setClickable(false);
                bodyView.setClickable(false);
                sponsoredLabel.setClickable(false);
                mediaView.setClickable(false);

                viewHolder.adLayout.setSelected(false);
                viewHolder.noClickable1.setSelected(false);
                viewHolder.noClickable2.setSelected(false);
                titleView.setSelected(false);
                socialContextView.setSelected(false);
                bodyView.setSelected(false);
                sponsoredLabel.setSelected(false);
                mediaView.setSelected(false);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(callToActionButton);
                clickableViews.add(iconView);
                clickableViews.add(mediaView);

                nativeAd.registerViewForInteraction(viewHolder.adLayout, iconView, mediaView, clickableViews);

            }

        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }

    }

    /**
     * Inflates the layout for each type code: 1 and 3 get the two ad layouts, 9 gets a
     * blocked-user row, and every other code gets the comment layout item_playerallcomment.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View nativeAdLayout = inflater.inflate(R.layout.item_native_ad1, parent, false);
            return new NativeAdViewHolder(nativeAdLayout);
        } else if (viewType == TYPE_UNIFIED_AD) {
            View nativeAdLayout = inflater.inflate(R.layout.item_native_ad_admob, parent, false);
            return new NativeAdLoader.UnifiedAdViewHolder(nativeAdLayout);
        } else if (viewType == TYPE_BLOCK_USER) {

            View blockUserLayout;

            // When the "blockUserVisible" preference is "Y", the blocked row is a bare View with
            // no content; otherwise item_blockuser2 is inflated. The preference is read only when
            // a holder is created, so holders that already exist keep their earlier form.
            if("Y".equals(AppPreferences.getPref("blockUserVisible"))) {
                blockUserLayout = new View(this.activity);
            } else {
                blockUserLayout = inflater.inflate(R.layout.item_blockuser2, parent, false);
            }

            return new BlockUserViewHolder(blockUserLayout);

        } else {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playerallcomment, parent, false);

            return new CommentViewHolder(view);
        }

    }


    /**
     * Looks up each comment row's child views once per holder, so binding does not search the view
     * tree again. rootView is the whole row and takes the tap that opens player details.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView playerImage;
        ImageView seasonImage;

        TextView playerName;
        TextView contentView;

        ImageView userIcon;
        TextView userName;
        TextView regDateView;
        ImageView warnIcon;


        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            this.rootView = itemView;

            playerImage = (ImageView) itemView.findViewById(R.id.player_img);
            seasonImage = (ImageView) itemView.findViewById(R.id.season);

            playerName = (TextView) itemView.findViewById(R.id.playername); //선수명
            contentView = (TextView) itemView.findViewById(R.id.cont); //코멘트

            userIcon = (ImageView) itemView.findViewById(R.id.ic_user); //아이콘
            TextView userGradeView = (TextView) itemView.findViewById(R.id.usergrade);

            userName = (TextView) itemView.findViewById(R.id.username); //닉네임
            regDateView = (TextView) itemView.findViewById(R.id.regdt); //등록일
            warnIcon = (ImageView) itemView.findViewById(R.id.warn); //신고
        }
    }

    /**
     * The root of item_native_ad1 is cast to NativeAdLayout, so that layout must have a
     * NativeAdLayout at its top. noClickable1 and noClickable2 are the wrapper layouts that
     * binding makes non-clickable.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        View root;
        NativeAdLayout adLayout;
        LinearLayout noClickable1;
        LinearLayout noClickable2;
        MediaView iconView;
        TextView titleView;
        TextView socialContextView;
        TextView bodyView;
        LinearLayout adChoicesContainer;
        Button callToActionButton;
        View underline;
        TextView sponsoredLabel;
        MediaView mediaView;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            adLayout = (NativeAdLayout) itemView;

            iconView = (MediaView) itemView.findViewById(R.id.native_ad_icon);
            titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
            socialContextView = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            bodyView = (TextView) itemView.findViewById(R.id.native_ad_body);
            callToActionButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            sponsoredLabel = (TextView) itemView.findViewById(R.id.native_ad_sponsored_label);
            mediaView = (MediaView) itemView.findViewById(R.id.native_ad_media);

            underline = (View) itemView.findViewById(R.id.underline1);
            noClickable1 = (LinearLayout) itemView.findViewById(R.id.noclickable1);
            noClickable2 = (LinearLayout) itemView.findViewById(R.id.noclickable2);

        }
    }

    /**
     * Holds no child views, since onBindViewHolder binds no data to blocked rows.
     */
    private static class BlockUserViewHolder extends RecyclerView.ViewHolder {
        BlockUserViewHolder(@NonNull View item_blockuser)  {
            super(item_blockuser);
        }
    }

}
