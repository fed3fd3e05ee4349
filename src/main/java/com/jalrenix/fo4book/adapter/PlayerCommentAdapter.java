/*
 * Adapts one mixed list of comment JSON objects and two kinds of native ad to a RecyclerView,
 * picking a row layout per entry from its class and its string fields. getItemViewType sorts each
 * entry into notice, popular, blocked-user, top-level comment, reply, or one of two ad rows, and
 * onCreateViewHolder and onBindViewHolder branch on those same numbers. Notice and popular rows
 * share an expandable holder whose open or closed state lives in the adapter's selectedItems and
 * selectedPosition, so taps on one row can change another. Comment-row actions (report, profile,
 * like, long press, more) hand the entry's ids to PlayerViewUtil or to the host activity, which
 * must be a PlayerInfoActivity for the long-press and more actions.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class PlayerCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for Google UnifiedNativeAd rows; the other type numbers (0, 1, 2, 4, 5) appear
     * only as literals in this class.
     */
    private static int TYPE_ADMOB = 3;
    /**
     * View type for comments whose r5 id AppPreferences reports as blocked; such rows get no
     * binding.
     */
    private static int TYPE_BLOCK_USER = 9;
    /**
     * Entries are NativeAd, UnifiedNativeAd or JSONObject; any other class would fail the
     * JSONObject cast in getItemViewType.
     */
    List<Object> items;
    Activity activity;
    /**
     * Maps an adapter position to true when that notice or popular row is expanded; the code keeps
     * at most one true entry, because every put clears selectedPosition first.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Position last touched by selection logic, -1 until the first selection; it can still name a
     * row that has since been collapsed.
     */
    private int selectedPosition = -1;

    /**
     * The list is held as given, so changes made to it by the caller show up here once the adapter
     * is notified.
     */
    public PlayerCommentAdapter(Activity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ad classes are checked first because only JSON entries carry the string keys read below.
        Object obj = items.get(position);
        if (obj instanceof NativeAd) {
            return 1;
        } else if (obj instanceof UnifiedNativeAd) {
            return TYPE_ADMOB;
        } else {
            // Order matters: the notice and popular prefixes win over the blocked-user check, so
            // such rows are never hidden as blocked.
            JSONObject item = (JSONObject)obj;
            try {
                // A missing r0 or r10 throws into the outer catch and falls back to type 0, the
                // top-level comment layout.
                String id = item.getString("r0");
                //[공지]
                if (id.startsWith("PLAYER_CMT_NOTICE")) {
                    return 2;
                }
                //[추천수 높은]
                if (id.startsWith("POPULAR")) {
                    return 5;
                }

                // A missing r5 is only logged, and the empty string is then checked against the
                // block list.
                String regUserId = "";
                try {
                    regUserId = item.getString("r5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (AppPreferences.isBlockedUser(regUserId)) {
                    return TYPE_BLOCK_USER;
                }

                // r10 picks the layout: 0 gives a top-level comment (type 0), any other value
                // gives a reply row (type 4); for example r10 = 2 yields 4.
                int depth = item.getInt("r10");
                if (depth == 0) {
                    return 0;
                } else {
                    return 4;
                }

            } catch (JSONException e) {
                // Falling back to 0 makes onBindViewHolder treat the row as a top-level comment.
                return 0;
            }
        }
    }

    /**
     * Returns true, consuming the long press, only when the row's r5 equals the current user id
     * and r6 is "N"; then the activity gets r0 and r1 through updateSearchQuery. When r6 is "N"
     * but the author differs, a centered toast is shown and false is returned; any other r6 value
     * does nothing.
     */
    private boolean onCommentLongClick(int position, View v) {
        try {
            JSONObject item = (JSONObject) items.get(position);
            if (item.getString("r5").equals(AppPreferences.getKakaoUserId()) && "N".equals(item.getString("r6"))) {
                ((PlayerInfoActivity)activity).updateSearchQuery(item.getString("r0"), item.getString("r1"));
                return true;
            } else if (!item.getString("r5").equals(AppPreferences.getKakaoUserId()) && "N".equals(item.getString("r6"))) {
                Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.forum04), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Opens the report dialog with the author id r5, the display name r3 and the comment id r0 of
     * the row's entry.
     */
    private void onReportClick(int position, View v) {
        try {
            JSONObject item = (JSONObject) items.get(position);
            PlayerViewUtil.showReportDialog(activity, item.getString("r5"), item.getString("r3"), item.getString("r0"));

        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * Opens the author's info dialog keyed by r5.
     */
    private void onProfileClick(int position, View v) {
        try {
            JSONObject item = (JSONObject) items.get(position);
            PlayerViewUtil.showUserInfoDialog(activity, item.getString("r5"));
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * Takes the entry and holder captured at bind time, so the like call updates that holder's
     * icon and count views directly.
     */
    private void onIconClick(JSONObject item, CommentViewHolder holder, View v) {
        try {
            PlayerViewUtil.likeComment(activity, item.getString("r0"), holder.likeIcon, holder.likeCount);
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * Hands r0 and the adapter position to the activity, which must be a PlayerInfoActivity.
     */
    private void onMoreClick(int position, View v) {
        try {
            JSONObject item = (JSONObject) items.get(position);
            ((PlayerInfoActivity)activity).updateSearchItem(item.getString("r0"), position);
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * Holder for both notice rows (type 2) and popular rows (type 5); it is an inner class because
     * its click handlers read items and change the adapter's selection state.
     */
    public class PopularCommentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView summary;
        TextView content;
        ImageView userIcon;
        TextView username;
        TextView regDate;
        LinearLayout warnLayout;
        LinearLayout likeLayout;
        ImageView likeIcon;
        TextView likeCount;
        LinearLayout expandLayout;
        RelativeLayout bottomLayout;
        ImageView arrowIcon;

        /**
         * The usergrade lookup result is never kept in a field.
         */
        public PopularCommentViewHolder(View view) {
            super(view);
            rootView = view;
            summary = (TextView) view.findViewById(R.id.summary);
            content = (TextView) view.findViewById(R.id.cont);
            userIcon = (ImageView) view.findViewById(R.id.ic_user);
            TextView usergrade = (TextView) view.findViewById(R.id.usergrade);
            username = (TextView) view.findViewById(R.id.username);
            regDate = (TextView) view.findViewById(R.id.regdt);
            warnLayout = (LinearLayout) view.findViewById(R.id.warn);
            likeLayout = (LinearLayout) view.findViewById(R.id.ic_like);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            likeCount = (TextView) view.findViewById(R.id.like_cnt);
            expandLayout = (LinearLayout) view.findViewById(R.id.expend_layout);
            bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);
            arrowIcon = (ImageView) view.findViewById(R.id.ic_arrow);
        }

        /**
         * Swaps the arrow icon and shows or hides expandLayout; bind calls it last so the row
         * matches selectedItems on every rebind.
         */
        private void setExpanded(boolean isExpanded) {
            if (isExpanded) {
                arrowIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.round_expand_less_white_18));
                expandLayout.setVisibility(View.VISIBLE);
            } else {
                arrowIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.round_expand_more_white_18));
                expandLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Reports using the popular entry's r5 and r3 but the id with its POPULAR prefix removed.
         */
        private void onWarnClick(int position, String cmtId, View v) {
            try {
                JSONObject item = (JSONObject) items.get(position);
                PlayerViewUtil.showReportDialog(activity, item.getString("r5"), item.getString("r3"), cmtId);
            } catch (JSONException e) {
                Log.e("error", Log.getStackTraceString(e));
            }
        }

        private void onNameClick(int position, View v) {
            try {
                JSONObject item = (JSONObject) items.get(position);
                PlayerViewUtil.showUserInfoDialog(activity, item.getString("r5"));
            } catch (JSONException e) {
                Log.e("error", Log.getStackTraceString(e));
            }
        }

        /**
         * Passes the prefix-stripped id to PlayerViewUtil.likeComment together with this holder's
         * icon and count views.
         */
        private void onLikeClick(String cmtId, View v) {
            PlayerViewUtil.likeComment(activity, cmtId, likeIcon, likeCount);
        }

        /**
         * Toggles single-row expansion: tapping the expanded row collapses it, tapping another row
         * clears the old one and marks this one. Example: row 3 is open and row 5 is tapped, so 3
         * is deleted, 5 is put, rows 3 and 5 are both rebound and selectedPosition becomes 5.
         */
        private void onRootClick(int position, View v) {
            if (selectedItems.get(position)) {
                selectedItems.delete(position);
            } else {
                selectedItems.delete(selectedPosition);
                selectedItems.put(position, true);
            }

            // Rebinding the old row is what makes it collapse, since setExpanded runs only inside
            // bind.
            if (selectedPosition != -1) notifyItemChanged(selectedPosition);
            notifyItemChanged(position);
            selectedPosition = position;
        }

        /**
         * Both branches build a summary line of a colored label followed by the text in its own r2
         * color, and the full text below; only popular rows fill in the author, date and like
         * parts.
         */
        void bind(JSONObject item, int position, int viewType) {
            try {
                if (viewType == 2) {
                    String text = item.getString("r1");
                    // ContextCompat.getColor gives an ARGB int; masking with 0xffffff drops alpha
                    // for the HTML font tag, for example 0xFFFF8800 becomes "#ff8800".
                    String colorRgb = "#" + Integer.toHexString( ContextCompat.getColor(activity, R.color.FORUM_N) & 0xffffff );
                    String notice = activity.getString(R.string.forum26);
                    // The comment text is HTML-escaped so markup in it is shown as typed, while r2
                    // goes straight into the font color attribute.
                    summary.setText(Html.fromHtml("<font color='"+ colorRgb +"'>"+ notice +"</font> <font color='"+ item.getString("r2") +"'>"+ TextUtils.htmlEncode(text) +"</font>"));
                    content.setText(text);
                    content.setTextColor(Color.parseColor(item.getString("r2")));
                    bottomLayout.setVisibility(View.GONE);

                    // While nothing has been selected yet, the first notice row bound marks itself
                    // selected, so it opens expanded; once selectedPosition is set, later notices
                    // start collapsed.
                    if (selectedPosition == -1) {
                        if (selectedItems.get(position)) {
                            selectedItems.delete(position);
                        } else {
                            selectedItems.delete(selectedPosition);
                            selectedItems.put(position, true);
                        }
                        selectedPosition = position;
                    }

                } else if (viewType == 5) {

                    // Popular entries prefix the real comment id with POPULAR; replaceAll strips
                    // it, so "POPULAR123" becomes "123" for tags, reports and likes.
                    String cmtId = item.getString("r0").replaceAll("POPULAR", "");
                    String text = item.getString("r1");
                    String colorRgb = "#" + Integer.toHexString( ContextCompat.getColor(activity, R.color.FORUM_P) & 0xffffff );
                    String popular = activity.getString(R.string.forum32);
                    summary.setText(Html.fromHtml("<font color='"+ colorRgb +"'>"+ popular +"</font> <font color='"+ item.getString("r2") +"'>"+ TextUtils.htmlEncode(text) +"</font>"));
                    content.setText(text);
                    content.setTextColor(Color.parseColor(item.getString("r2")));
                    bottomLayout.setVisibility(View.VISIBLE);

                    // The report button is hidden when r5 equals the current user's id, so users
                    // cannot report their own comment.
                    rootView.setTag(cmtId);
                    int point = item.getInt("g0");
                    PlayerViewUtil.setBorderedText(username, item.getString("r3"), item.getString("g1"), item.getString("g2"));
                    username.setText(item.getString("r3"));
                    if (item.getString("r5").equals(AppPreferences.getKakaoUserId())) {
                        warnLayout.setVisibility(View.GONE);
                    } else {
                        warnLayout.setVisibility(View.VISIBLE);
                    }
                    String baseDate = item.getString("r4");
                    // When r8 is present and not blank it replaces r4 as the shown time, and the
                    // forum07 label is appended to mark the edit.
                    String updateDate = item.has("r8") ? item.getString("r8") : "";
                    if (!StringUtil.isBlank(updateDate)) {
                        baseDate = updateDate;
                    }
                    regDate.setText(" · "+ PlayerViewUtil.formatRelativeTime(baseDate, App.getAppContext()) + (StringUtil.isBlank(updateDate) ? "" : " "+ App.getAppContext().getString(R.string.forum07)));
                    String imageUrl = item.has("r9") ? item.getString("r9") : "";
                    PlayerViewUtil.loadUserIcon(activity, userIcon, point, imageUrl);
                    int point1 = PlayerViewUtil.getColorCompat(activity, R.color.point1);
                    int front2 = PlayerViewUtil.getColorCompat(activity, R.color.front2);
                    // A nonzero r12 tints the like icon as already liked.
                    PlayerViewUtil.applyYesTint(activity, likeIcon, item.getInt("r12") == 0 ? "N" : "Y");
                    likeCount.setText(item.getString("r11"));
                    // Counts up to 9 use front2; from 10 on the count switches to point1.
                    likeCount.setTextColor(item.getInt("r11") <= 9 ? front2 : point1);
                    // Listeners capture position and cmtId at bind time, so they act on the entry
                    // that was at this position when the row was last bound.
                    warnLayout.setOnClickListener(v -> onWarnClick(position, cmtId, v));
                    username.setOnClickListener(v -> onNameClick(position, v));
                    likeLayout.setOnClickListener(v -> onLikeClick(cmtId, v));
                }
                // Set for both notice and popular rows, so either kind toggles expansion.
                rootView.setOnClickListener(v -> onRootClick(position, v));
                setExpanded(selectedItems.get(position));
            } catch (Exception e) {
                // The broad catch also covers IllegalArgumentException from Color.parseColor on a
                // bad r2, leaving the row partly bound.
                Log.e("error", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Inflates a layout per view type; notice and popular share one layout, and every type not
     * matched falls to the top-level comment layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_native_ad1, parent, false);
            return new NativeAdViewHolder(view);
        }else if (viewType == TYPE_ADMOB) {
            View view = inflater.inflate(R.layout.item_native_ad_admob, parent, false);
            return new NativeAdLoader.AdViewHolder(view);
        } else if (viewType == TYPE_BLOCK_USER) {
            View view = null;
            // With the blockUserVisible preference set to "Y" a bare View is used, so the blocked
            // entry takes up no visible row; otherwise a placeholder layout is shown.
            if ("Y".equals(AppPreferences.getPref("blockUserVisible"))) {
                view = new View(activity);
            } else {
                view = inflater.inflate(R.layout.item_blockuser3, parent, false);
            }
            return new BlockUserViewHolder(view);
        } else if (viewType == 5 || viewType == 2) {
            View view = inflater.inflate(R.layout.item_playercomment_popular, parent, false);
            return new PopularCommentViewHolder(view);
        } else if (viewType == 4) {
            // Replies (type 4) use their own layout but the same CommentViewHolder as top-level
            // comments.
            View view = inflater.inflate(R.layout.item_playercomment2, parent, false);
            return new CommentViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_playercomment, parent, false);
            return new CommentViewHolder(view);
        }
    }

    /**
     * Recomputes the view type from the entry rather than asking the holder; the holder casts
     * below rely on that matching onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final int viewType = getItemViewType(position);

        try {
            // Notice and popular rows are fully handled by the holder's bind.
            if (viewType == 2 || viewType == 5) {
                JSONObject item = (JSONObject) items.get(position);
                ((PopularCommentViewHolder) viewHolder).bind(item, position, viewType);
                return;
            }
            if (viewType == 0 || viewType == 4) {
                final JSONObject item = (JSONObject) items.get(position);
                final CommentViewHolder holder = (CommentViewHolder) viewHolder;
                // The comment id is stored as the row's tag, the same way popular rows tag their
                // stripped id.
                holder.rootView.setTag(item.getString("r0"));
                holder.content.setText(item.getString("r1"));
                holder.content.setTextColor(Color.parseColor(item.getString("r2")));
                int point = item.getInt("g0");
                PlayerViewUtil.setBorderedText(holder.username, item.getString("r3"), item.getString("g1"), item.getString("g2"));
                holder.username.setText(item.getString("r3"));

                // Report is hidden for the user's own comments and whenever r6 is "Y"; r6 "Y" also
                // hides the like button.
                if (item.getString("r5").equals(AppPreferences.getKakaoUserId()) || "Y".equals(item.getString("r6"))) {
                    holder.warnLayout.setVisibility(View.GONE);
                } else {
                    holder.warnLayout.setVisibility(View.VISIBLE);
                }
                if ("Y".equals(item.getString("r6"))) {
                    holder.likeLayout.setVisibility(View.GONE);
                } else {
                    holder.likeLayout.setVisibility(View.VISIBLE);
                }
                // Only top-level comments have a commentLayout; replies skip both its visibility
                // and its click listener.
                if (viewType == 0) {
                    if ("Y".equals(item.getString("r6"))) {
                        holder.commentLayout.setVisibility(View.GONE);
                    } else {
                        holder.commentLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Same date choice as popular rows: a non-blank r8 wins over r4 and adds the
                // forum07 label.
                String baseDate = item.getString("r4");
                String updateDate = item.has("r8") ? item.getString("r8") : "";
                if (!StringUtil.isBlank(updateDate)) {
                    baseDate = updateDate;
                }
                holder.regDate.setText(" · "+ PlayerViewUtil.formatRelativeTime(baseDate, App.getAppContext()) + (StringUtil.isBlank(updateDate) ? "" : " "+ App.getAppContext().getString(R.string.forum07)));
                String imageUrl = item.has("r9") ? item.getString("r9") : "";
                PlayerViewUtil.loadUserIcon(activity, holder.userIcon, point, imageUrl);

                int point1 = PlayerViewUtil.getColorCompat(activity, R.color.point1);
                int front2 = PlayerViewUtil.getColorCompat(activity, R.color.front2);
                PlayerViewUtil.applyYesTint(activity, holder.likeIcon, item.getInt("r12") == 0 ? "N" : "Y");
                holder.likeCount.setText(item.getString("r11"));
                // Ten or more likes switch the count color from front2 to point1.
                holder.likeCount.setTextColor(item.getInt("r11") <= 9 ? front2 : point1);

                holder.bottomLayout.setVisibility(View.VISIBLE);
                // Each binding replaces the listeners, so a recycled holder never keeps handlers
                // for its previous entry.
                holder.rootView.setOnLongClickListener(v -> onCommentLongClick(position, v));
                holder.warnLayout.setOnClickListener(v -> onReportClick(position, v));
                holder.username.setOnClickListener(v -> onProfileClick(position, v));
                holder.likeLayout.setOnClickListener(v -> onIconClick(item, holder, v));

                if (viewType == 0) {
                    holder.commentLayout.setOnClickListener(v -> onMoreClick(position, v));
                }
            } else if (viewType == TYPE_ADMOB) {
                // The ad view is filled by NativeAdLoader, which owns the AdMob row holder and its
                // view.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                NativeAdLoader.populateAdView(nativeAd, ((NativeAdLoader.AdViewHolder)viewHolder).getAdView());
            } else if (viewType == TYPE_BLOCK_USER) {

            } else {
                // Any other type here is treated as a Facebook NativeAd row (type 1).
                NativeAd nativeAd = (NativeAd) items.get(position);
                // Detaches this ad from views it was registered with earlier, before it is
                // registered with this holder below.
                nativeAd.unregisterView();

                NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;
                holder.underlineView.setVisibility(View.VISIBLE);
                MediaView nativeAdIcon = holder.iconView;
                TextView nativeAdTitle = holder.titleView;
                TextView nativeAdSocialContext = holder.socialContextView;
                TextView nativeAdBody = holder.bodyView;
                Button nativeAdCallToAction = holder.callToActionButton;
                LinearLayout adChoicesContainer = holder.adChoicesContainer;
                MediaView nativeAdMedia = holder.mediaView;
                TextView sponsoredLabel = holder.sponsoredLabel;

                // Set the text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
                // same with or without a call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Add adChoices icon
                adChoicesContainer.removeAllViews();
                // The container is emptied just before so a recycled row never holds more than one
                // AdOptionsView.
                AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, holder.adLayout);
                adOptionsView.setIconColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                adChoicesContainer.addView(adOptionsView, 0);

                // These views are made non-clickable and unselected so taps on text or the
                // surrounding layout do not trigger the ad; clicks are meant to go to the views
                // registered below.
                holder.adLayout.setClickable(false);
                holder.noClickable1.setClickable(false);
                holder.noClickable2.setClickable(false);
                nativeAdTitle.setClickable(false);
                nativeAdSocialContext.setClickable(false);
                nativeAdBody.setClickable(false);
                sponsoredLabel.setClickable(false);
                nativeAdMedia.setClickable(false);

                holder.adLayout.setSelected(false);
                holder.noClickable1.setSelected(false);
                holder.noClickable2.setSelected(false);
                nativeAdTitle.setSelected(false);
                nativeAdSocialContext.setSelected(false);
                nativeAdBody.setSelected(false);
                sponsoredLabel.setSelected(false);
                nativeAdMedia.setSelected(false);

                // Register the CTA button, icon and media to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdMedia);
                // Registers the ad with the whole ad layout, its icon and media views, listing
                // only the call-to-action, icon and media as clickable.
                nativeAd.registerViewForInteraction(holder.adLayout, nativeAdIcon, nativeAdMedia, clickableViews);
            }
        } catch (JSONException e) {
            // Only JSONException is caught; other exceptions during binding propagate to
            // RecyclerView.
            Log.e("error", Log.getStackTraceString(e));
        }


    }


    /**
     * Holder for top-level comments (type 0) and replies (type 4); it is static and keeps no
     * adapter state, so its click handling lives in the adapter.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView content;
        ImageView userIcon;
        TextView username;
        TextView regDate;
        LinearLayout warnLayout;
        LinearLayout commentLayout;
        LinearLayout likeLayout;
        ImageView likeIcon;
        TextView likeCount;
        RelativeLayout bottomLayout;

        /**
         * Reply layouts may lack the cmt view, leaving commentLayout null; the bind code only
         * touches it for type 0.
         */
        public CommentViewHolder(View view) {
            super(view);
            rootView = view;
            content = (TextView) view.findViewById(R.id.cont);
            userIcon = (ImageView) view.findViewById(R.id.ic_user);
            TextView usergrade = (TextView) view.findViewById(R.id.usergrade);
            username = (TextView) view.findViewById(R.id.username);
            regDate = (TextView) view.findViewById(R.id.regdt);
            warnLayout = (LinearLayout) view.findViewById(R.id.warn);
            commentLayout = (LinearLayout) view.findViewById(R.id.cmt);
            likeLayout = (LinearLayout) view.findViewById(R.id.ic_like);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            likeCount = (TextView) view.findViewById(R.id.like_cnt);
            bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);
        }
    }

    /**
     * Holder for Facebook native ad rows; its root view must be a NativeAdLayout.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdLayout adLayout;
        View underlineView;
        MediaView iconView;
        TextView titleView;
        TextView socialContextView;
        TextView bodyView;
        Button callToActionButton;
        LinearLayout adChoicesContainer;
        MediaView mediaView;
        TextView sponsoredLabel;
        View itemView;
        LinearLayout noClickable1;
        LinearLayout noClickable2;

        NativeAdViewHolder(View view) {
            super(view);
            itemView = view;
            // The root is cast directly, so item_native_ad1 must have a NativeAdLayout as its root
            // element.
            adLayout = (NativeAdLayout) itemView;
            iconView = itemView.findViewById(R.id.native_ad_icon);
            titleView = itemView.findViewById(R.id.native_ad_title);
            socialContextView = itemView.findViewById(R.id.native_ad_social_context);
            bodyView = itemView.findViewById(R.id.native_ad_body);
            callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            mediaView = itemView.findViewById(R.id.native_ad_media);
            underlineView = itemView.findViewById(R.id.underline2);
            noClickable1 = (LinearLayout) itemView.findViewById(R.id.noclickable1);
            noClickable2 = (LinearLayout) itemView.findViewById(R.id.noclickable2);
        }
    }

    /**
     * Holds either the placeholder layout or the empty View from onCreateViewHolder;
     * onBindViewHolder leaves it untouched.
     */
    private static class BlockUserViewHolder extends RecyclerView.ViewHolder {
        BlockUserViewHolder(View view) {
            super(view);
        }

    }
}
