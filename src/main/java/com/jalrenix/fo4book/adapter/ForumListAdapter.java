/*
 * Shows a mixed list of forum posts and native ads in a RecyclerView, and sends taps on posts to
 * the post viewer, the author's info dialog and, inside the bookmark screen, a delete-bookmark
 * dialog. Each element of the item list is a com.facebook.ads NativeAd, a Google UnifiedNativeAd
 * or a JSONObject post whose fields sit under short keys such as r0 to r14 and g0 to g2.
 * getItemViewType sorts each element into a view type, and onCreateViewHolder inflates a matching
 * layout and holder. onBindViewHolder calls getItemViewType again, so it casts the element and the
 * holder the same way. Posts from blocked users get a holder that onBindViewHolder never fills.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.activity.ForumBookmarkActivity;
import com.jalrenix.fo4book.activity.ForumViewActivity;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class ForumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. NativeAd elements use the literal 0, so none of these codes may be 0.
     */
    private static int TYPE_NOTICE = 1;
    private static int TYPE_ITEM = 2;
    private static int TYPE_ADMOB = 3;
    private static int TYPE_BLOCK_USER = 9;
    Activity activity;
    /**
     * Any element that is not one of the two ad classes is cast to JSONObject in getItemViewType,
     * so any other type fails there with ClassCastException.
     */
    List<Object> items;

    public ForumListAdapter(Activity activity, List<Object> items, String s) {
        this.activity = activity;
        this.items = items;
    }

    private void openForumView(String contid, View view) {

        Intent intent = new Intent(App.getAppContext(), ForumViewActivity.class);
        intent.putExtra("fid", contid);
        // Starts the post viewer with the post id under "fid" and request code 5, so the result
        // comes back to the hosting activity's onActivityResult.
        activity.startActivityForResult(intent, 5);
        activity.overridePendingTransition(0, 0);//애니메이션 없애기
    }

    private void openUserInfo(String userid, View view) {
        PlayerViewUtil.showUserInfoDialog(activity, userid);

    }

    private boolean showBookmarkMenu(String contid, View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        // Masking with 0xffffff drops the alpha byte of the theme colour, so only its RGB part
        // goes into the HTML font tag.
        String color = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.point1) & 0xffffff);
        alertDialog.setTitle(Html.fromHtml("<font color='" + color + "'>" + activity.getString(R.string.bookmark00) + "</font>"));
        alertDialog.setMessage(activity.getString(R.string.forum37));

        alertDialog.setPositiveButton(activity.getString(R.string.forum39),
                (dialog, which) -> deleteBookmark(contid, dialog, which));
        alertDialog.setNegativeButton(activity.getString(R.string.comm03),
                (dialog, which) -> dialog.cancel());
        alertDialog.create().show();
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }

    /**
     * The cast to ForumBookmarkActivity at the end holds because showBookmarkMenu is only attached
     * when the activity is a ForumBookmarkActivity. After the row is deleted, the method asks that
     * activity to reload.
     */
    private void deleteBookmark(String contid, DialogInterface dialog, int which) {

        DatabaseHelper dbHelper = new DatabaseHelper();

        // Removes the bookmark row for this post, with contid bound as the statement's only
        // argument.
        dbHelper.openWithAttachments().execSQL("DELETE FROM FORUM_BOOKMARK WHERE contid = ?", new String[]{contid});

        dbHelper.close();

        Toast myToast = Toast.makeText(activity, activity.getString(R.string.forum38), Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        // The Handler binds to the thread running the dialog callback, the UI thread. It cancels
        // the toast after 1200 ms, sooner than LENGTH_SHORT would hide it.
        final Handler handler = new Handler();
        myToast.show();
        handler.postDelayed(() -> myToast.cancel(), 1200);

        ((ForumBookmarkActivity) activity).reload();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first, since only post elements can be cast to JSONObject.
        Object item = items.get(position);
        if (item instanceof NativeAd) return 0;
        if (item instanceof UnifiedNativeAd) return TYPE_ADMOB;

        JSONObject json = (JSONObject) item;

        // A post without r11 keeps posGrade as null and is still classed by the two PlayerViewUtil
        // checks. An unreadable r11 is logged and handled the same way.
        String posGrade = null;
        if(json.has("r11")) {
            try {
                posGrade = json.getString("r11");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (PlayerViewUtil.isNeutralGrade(posGrade) ||
                PlayerViewUtil.isPlayerGrade(posGrade)) {
            return TYPE_NOTICE;

        } else {
            // If r10 is missing or unreadable, the blocked-user lookup runs with an empty id.
            String userid = "";
            try {
                userid = json.getString("r10");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 차단사용자인 경우 ViewType
            if (AppPreferences.isBlockedUser(userid)) {
                return TYPE_BLOCK_USER;
            }
            // 일반 ViewType
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int adapterPosition = position;

        // Recomputing the type here keeps the casts below in step with the holder that
        // onCreateViewHolder made for the same element.
        int viewType = getItemViewType(adapterPosition);

        try {
            if (viewType == TYPE_NOTICE || viewType == TYPE_ITEM) {  //게시글

                JSONObject json = (JSONObject) items.get(position);
                ForumItemHolder vh = (ForumItemHolder) holder;

                // Every getString and getInt call from here throws JSONException when its key is
                // missing, which jumps to the catch block and blanks the row. Only r13 and r14 are
                // optional and default to empty.
                String contid = json.getString("r0");
                String title = json.getString("r1");
                String username = json.getString("r2");
                int imgurl = json.getInt("g0");
                String regdt = json.getString("r4");
                String comment = json.getString("r5");
                String viewcnt = json.getString("r6");
                String likecnt = json.getString("r7");
                String badcnt = json.getString("r8");
                String contents = json.getString("r9");
                String userid = json.getString("r10");
                String posGrade = json.getString("r11");
                String attachFlag = json.getString("r12");
                String userFileName = "";
                String imgPathName = "";
                if (json.has("r13")) userFileName = json.getString("r13");
                if (json.has("r14")) imgPathName = json.getString("r14");

                int textColor1 = PlayerViewUtil.getColorCompat(activity, R.color.point1);
                int textColor2 = PlayerViewUtil.getColorCompat(activity, R.color.front2);

                // The post id rides on the row view as its tag.
                vh.itemView.setTag(contid);

                //게시판별 타이틀색 처리
                PlayerViewUtil.setForumTag(posGrade, title, vh.titleView);

                vh.viewCountView.setText(viewcnt);

                // More than 49 views turns the count to the point1 colour, so 50 is highlighted
                // and 49 stays front2. viewcnt must be a decimal integer string.
                int viewcnt_num = Integer.parseInt(viewcnt);
                int colorResId1 = viewcnt_num > 49 ? textColor1 : textColor2;
                vh.viewCountView.setTextColor(colorResId1);

                //첨부 이미지
                if("Y".equals(attachFlag)) {
                    // Both branches set the drawables because holders are recycled. Without the
                    // reset, a post without an attachment could keep the icon of an earlier post.
                    vh.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.attach_img, 0);
                }else{
                    vh.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // Notice holders skip this block, because their user views were never looked up
                // and are null.
                if (vh.showUserInfo) {

                    PlayerViewUtil.loadUserIcon(activity, vh.userIconView,
                            imgurl, userFileName);

                    //닉네임 포맷
                    String badge = json.getString("g1");
                    String badgeColor = json.getString("g2");
                    PlayerViewUtil.setBorderedText(vh.userNameView, username, badge, badgeColor);

                    vh.regDateView.setText(" · " + PlayerViewUtil.formatRelativeTime(regdt,App.getAppContext()));

                    //댓글수 처리
                    vh.commentCountView.setText(comment);
                    // Comment, like and dislike counts switch to point1 above 9, so 10 is
                    // highlighted and 9 is not.
                    int comment_num = Integer.parseInt(comment);
                    int colorResId2 = comment_num > 9 ? textColor1 : textColor2;
                    vh.commentCountView.setTextColor(colorResId2);

                    //추천수 처리
                    vh.likeCountView.setText(likecnt);
                    int likecnt_num = Integer.parseInt(likecnt);
                    int colorResId3 = likecnt_num > 9 ? textColor1 : textColor2;
                    vh.likeCountView.setTextColor(colorResId3);

                    //비추수 처리
                    vh.badCountView.setText(badcnt);
                    int badcnt_num = Integer.parseInt(badcnt);
                    int colorResId4 = badcnt_num > 9 ? textColor1 : textColor2;
                    vh.badCountView.setTextColor(colorResId4);

                    vh.summaryView.setText(contents);

                    //이모티콘인 경우 이모지 표시
                    if ("Z".equals(posGrade) && !StringUtil.isBlank(imgPathName)) {
                        Picasso.get().load(imgPathName).into(vh.thumbnailView);
                        vh.thumbnailView.getLayoutParams().height = PlayerViewUtil.dpToPx(38);
                        vh.thumbnailView.getLayoutParams().width = PlayerViewUtil.dpToPx(38);

                    } else {
                        vh.thumbnailView.setImageResource(0);
                        vh.thumbnailView.getLayoutParams().height = PlayerViewUtil.dpToPx(38);
                        vh.thumbnailView.getLayoutParams().width = 0;
                    }
                    // A tap on the author name opens the info dialog for the r10 user instead of
                    // the post.
                    vh.userNameView.setOnClickListener(view -> openUserInfo(userid, view));
                }

                vh.itemView.setOnClickListener(view -> openForumView(contid, view));

                // The long-press delete is wired only in the bookmark screen, which is what makes
                // the cast in deleteBookmark hold.
                if (activity instanceof ForumBookmarkActivity) {
                    vh.itemView.setOnLongClickListener(v -> showBookmarkMenu(contid, v));
                }
            } else if (viewType == TYPE_ADMOB) {
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                // NativeAdLoader fills the holder's ad view with the AdMob ad's content.
                NativeAdLoader.populateAdView(nativeAd, ((NativeAdLoader.AdViewHolder) holder).getAdView());

            }else if (viewType != TYPE_BLOCK_USER) {
                NativeAd ad = (NativeAd) items.get(position);
                // Unregister any view previously bound to this ad
                ad.unregisterView();

                // Setup the Native Ad View
                NativeAdHolder adHolder = (NativeAdHolder) holder;

                MediaView nativeAdIcon = adHolder.iconView;
                TextView nativeAdTitle = adHolder.titleView;
                TextView nativeAdSocialContext = adHolder.socialContextView;
                TextView nativeAdBody = adHolder.bodyView;
                Button nativeAdCallToAction = adHolder.ctaButton;
                LinearLayout adChoicesContainer = adHolder.choicesContainer;
                MediaView nativeAdMedia = adHolder.mediaView;
                TextView sponsoredLabel = adHolder.sponsoredView;

                // Set the Text.
                nativeAdTitle.setText(ad.getAdvertiserName());
                nativeAdSocialContext.setText(ad.getAdSocialContext());
                nativeAdBody.setText(ad.getAdBodyText());
                nativeAdCallToAction.setText(ad.getAdCallToAction());
                nativeAdCallToAction.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                sponsoredLabel.setText(ad.getSponsoredTranslation());

                // Create a AdOptionsView
                adChoicesContainer.removeAllViews();
                // The container is emptied first so a recycled holder does not stack a second
                // options view. The new view goes in at index 0.
                AdOptionsView adOptionsView = new AdOptionsView(activity, ad, adHolder.adView);
                adOptionsView.setIconColor(
                        PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                adChoicesContainer.addView(adOptionsView, 0);

                // These views are made non-clickable and unselected so that only the three views
                // registered below respond to taps on the ad.
                adHolder.adView.setClickable(false);
                adHolder.noClickView1.setClickable(false);
                adHolder.noClickView2.setClickable(false);
                adHolder.titleView.setClickable(false);
                adHolder.socialContextView.setClickable(false);
                adHolder.bodyView.setClickable(false);
                adHolder.sponsoredView.setClickable(false);
                adHolder.mediaView.setClickable(false);

                adHolder.adView.setSelected(false);
                adHolder.noClickView1.setSelected(false);
                adHolder.noClickView2.setSelected(false);
                adHolder.titleView.setSelected(false);
                adHolder.socialContextView.setSelected(false);
                adHolder.bodyView.setSelected(false);
                adHolder.sponsoredView.setSelected(false);
                adHolder.mediaView.setSelected(false);

                // Register the CTA button, icon and media to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdMedia);

                ad.registerViewForInteraction(
                        adHolder.adView, nativeAdIcon, nativeAdMedia, clickableViews);

            }
        } catch (JSONException e) {
            // When a JSON field is missing, the row is blanked and its listeners are dropped, so a
            // recycled holder does not keep the text or click targets of the post it showed
            // before. The user views are touched only when showUserInfo is true, since notice
            // holders leave them null.
            Log.e("ForumListAdapter", Log.getStackTraceString(e));
            if (holder instanceof ForumItemHolder) {
                ForumItemHolder vh = (ForumItemHolder) holder;
                vh.itemView.setTag(null);
                vh.itemView.setOnClickListener(null);
                vh.itemView.setOnLongClickListener(null);
                vh.titleView.setText("");
                vh.viewCountView.setText("");
                if (vh.showUserInfo) {
                    vh.userNameView.setOnClickListener(null);
                    vh.userNameView.setText("");
                    vh.summaryView.setText("");
                }
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The type codes mirror getItemViewType. For blocked users, the row is a bare empty View
        // when the blockUserVisible preference is "Y", and the item_blockuser layout otherwise.
        // That preference is read only when a holder is created.
        if (viewType == 0) {
            //Native AD
            View view = inflater.inflate(R.layout.item_native_ad1, parent, false);
            return new NativeAdHolder(view);

        } else if (viewType == TYPE_ADMOB) {
            //AdMob Native AD
            View view = inflater.inflate(R.layout.item_native_ad_admob, parent, false);
            return new NativeAdLoader.AdViewHolder(view);

        } else if (viewType == TYPE_BLOCK_USER) {
            // 차단사용자 보기
            View view = "Y".equals(AppPreferences.getPref("blockUserVisible")) ?
                    new View(activity) :
                    inflater.inflate(R.layout.item_blockuser, parent, false);
            return new BlockUserHolder(view);

        }else {
            View view = inflater.inflate(viewType == TYPE_NOTICE ? R.layout.item_forum_notice : R.layout.item_forum, parent, false);
            return new ForumItemHolder(view, viewType);
        }
    }

    // 차단사용자 보기
    private static class BlockUserHolder extends RecyclerView.ViewHolder {
        BlockUserHolder(View itemView) {
            super(itemView);
        }
    }

    //Native Ad Holder
    private static class NativeAdHolder extends RecyclerView.ViewHolder {
        /**
         * Looks up the ad row's views once per inflated item_native_ad1. The root is cast to
         * NativeAdLayout, so that layout's root must be a NativeAdLayout.
         */
        View itemView;
        NativeAdLayout adView;

        MediaView iconView;
        TextView titleView;
        TextView socialContextView;
        TextView bodyView;
        Button ctaButton;
        LinearLayout choicesContainer;
        TextView sponsoredView;
        MediaView mediaView;
        LinearLayout noClickView1;
        LinearLayout noClickView2;

        NativeAdHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            adView = (NativeAdLayout) itemView;
            iconView = itemView.findViewById(R.id.native_ad_icon);
            titleView = itemView.findViewById(R.id.native_ad_title);
            socialContextView = itemView.findViewById(R.id.native_ad_social_context);
            bodyView = itemView.findViewById(R.id.native_ad_body);
            ctaButton = itemView.findViewById(R.id.native_ad_call_to_action);
            choicesContainer = itemView.findViewById(R.id.ad_choices_container);
            sponsoredView = itemView.findViewById(R.id.native_ad_sponsored_label);
            mediaView = itemView.findViewById(R.id.native_ad_media);
            noClickView1 = itemView.findViewById(R.id.noclickable1);
            noClickView2 = itemView.findViewById(R.id.noclickable2);
        }
    }

    public static class ForumItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;
        TextView viewCountView;
        /**
         * Set to false for notice holders, whose constructor returns before the user views are
         * found. onBindViewHolder and its error path check this flag before touching those views.
         */
        boolean showUserInfo = true;
        ImageView userIconView;
        TextView userNameView;
        TextView regDateView;
        TextView commentCountView;
        TextView likeCountView;
        TextView badCountView;
        TextView summaryView;
        ImageView thumbnailView;

        public ForumItemHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.title);
            viewCountView = itemView.findViewById(R.id.view_cnt);

            ImageView viewCount = itemView.findViewById(R.id.ic_view);

            if (viewType == TYPE_NOTICE) {
                showUserInfo = false;
                return;
            }

            showUserInfo = true;
            userIconView = itemView.findViewById(R.id.ic_user);
            TextView usergrade = itemView.findViewById(R.id.usergrade);
            userNameView = itemView.findViewById(R.id.username);
            regDateView = itemView.findViewById(R.id.regdt);
            commentCountView = itemView.findViewById(R.id.comment_cnt);
            likeCountView = itemView.findViewById(R.id.like_cnt);
            badCountView = itemView.findViewById(R.id.bad_cnt);
            summaryView = itemView.findViewById(R.id.summary);

            ImageView commentCount = itemView.findViewById(R.id.ic_comment);
            ImageView likeCount = itemView.findViewById(R.id.ic_like);
            ImageView badCount = itemView.findViewById(R.id.ic_bad);
            thumbnailView = itemView.findViewById(R.id.thumbnail);

        }
    }

}
