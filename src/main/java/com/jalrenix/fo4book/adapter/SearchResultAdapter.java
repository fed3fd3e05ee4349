/*
 * Lists search results that mix player rows stored as JSONObjects with Facebook and AdMob native
 * ads, and lets the user open, select or queue players. The mode read from
 * SearchActivity.getPrevCode in the constructor decides the layout: at -1 there is no footer and
 * ads get their own layouts; otherwise one footer row follows the data and every non-footer row
 * uses item_searchresult2. getItemViewType maps each position to 0 for a player, 1 for a Facebook
 * ad, 3 for an AdMob ad or 99 for the footer, and both onCreateViewHolder and onBindViewHolder
 * branch on those codes. Checkbox taps build the selected map, which callers read through
 * getSelected, and long presses hand a player to SearchActivity.sendTeamToResults.
 */
package com.jalrenix.fo4book.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor casts this to SearchActivity, so the adapter can only be built from that
     * activity.
     */
    Activity activity;
    /**
     * Holds JSONObject rows and native ad objects in display order; the caller's list is kept
     * itself, not copied.
     */
    List<Object> items;
    /**
     * Checked players keyed by spid, kept in the order they were checked, so readers of
     * getSelected see that order.
     */
    LinkedHashMap<String, PlayerInfo> selected;
    /**
     * Set once in the constructor. At -1 there is no footer; 0 also enables the selection
     * checkbox; and any value other than -1 hides the third position rating.
     */
    int mode = -1;

    public SearchResultAdapter(Activity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
        selected = new LinkedHashMap<String, PlayerInfo>();
        mode = ((SearchActivity)activity).getPrevCode();
    }

    @Override
    public int getItemCount() {
        // With a footer the count is one past the data: 5 entries give 6 rows, and position 5 is
        // the footer.
        if (mode != -1) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mode != -1) {
            // The footer check must come first, since items.get(items.size()) would throw.
            if (position == items.size()) {
                return 99;
            }
            Object object = items.get(position);
            // Anything that is not one of the two ad classes is treated as a player row and is
            // later cast to JSONObject.
            if (object instanceof NativeAd) {
                return 1;
            } else if (object instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                return 3;
            } else {
                return 0;
            }
        } else {
            Object object = items.get(position);
            if (object instanceof NativeAd) {
                return 1;
            } else if (object instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                return 3;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type decides how the holder is cast below, so it must match what onCreateViewHolder
        // built for this position.
        int type = getItemViewType(position);
        try {
            if (type == 0) {
                JSONObject obj = (JSONObject) items.get(position);
                SearchResultHolder holder0 = (SearchResultHolder) holder;
                // A previous failed bind may have left this root INVISIBLE, so it is shown again
                // here.
                holder0.root.setVisibility(View.VISIBLE);

                String spid = obj.getString("r0");
                // The values of r1 and r5 are discarded, but getString and getInt still throw if
                // the keys are missing, so a row without them ends in the catch block.
                obj.getString("r1");
                String name = obj.getString("r2");
                String nameSeason = obj.getString("r3");
                int age = obj.getInt("r4");
                obj.getInt("r5");
                int h = obj.getInt("r6");
                int w = obj.getInt("r7");
                int bodyType = obj.getInt("r8");
                String ovr1 = obj.getString("r9");
                String ovr1Position = obj.getString("r10");
                String spidPlayer = obj.getString("r11");
                int fmode = obj.getInt("r12");
                int ofmode = obj.getInt("r13");
                String spidTeam = obj.getString("r14");
                int menu = obj.getInt("r15");
                String bp = obj.getString("r16");
                String bpbonus = obj.getString("r17");
                String rank = obj.getString("r18");
                String detailStat1Value = obj.getString("r19");
                String detailStat2Value = obj.getString("r20");

                String ovr2 = "";
                String ovr3 = "";
                String ovr2Position = "";
                String ovr3Position = "";

                // r21 through r24 are optional; absent keys stay empty, which later hides the
                // second and third position ratings.
                if (obj.has("r21")) {
                    ovr2 = obj.getString("r21");
                }
                if (obj.has("r22")) {
                    ovr3 = obj.getString("r22");
                }
                if (obj.has("r23")) {
                    ovr2Position = obj.getString("r23");
                }
                if (obj.has("r24")) {
                    ovr3Position = obj.getString("r24");
                }

                // This text goes through Html.fromHtml, so &nbsp; is used to keep spacing that
                // plain spaces would collapse. For example, h=180 and w=75 start the text with
                // "180cm 75kg".
                String physical = h + "cm " + w + "kg&nbsp;&nbsp;&nbsp;" + PlayerViewUtil.getBodyTypeName(bodyType);

                // fmode 1 and 2 append the two foot ratings, with one foot fixed at a highlighted
                // 5 and the other set to ofmode; any other fmode leaves the foot part out. For
                // example, fmode 2 with ofmode 3 shows 5 after the first foot label and 3 after
                // the second.
                if (fmode == 1) {
                    physical += "&nbsp;&nbsp;&nbsp;왼발 " + ofmode + " 오른발 <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>5</font>";
                } else if (fmode == 2){
                    physical += "&nbsp;&nbsp;&nbsp;왼발 <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>5</font> 오른발 " + ofmode;
                }

                Picasso.get().load(activity.getString(R.string.player_url, spidPlayer)).placeholder(R.drawable.player).into(holder0.playerImage);
                Picasso.get().load(activity.getString(R.string.season_url, nameSeason)).into(holder0.seasonImage);

                holder0.playerName.setText(name);

                // No team badge is shown for a blank team id or for -1; otherwise the view is made
                // visible again, because a recycled row may have hidden it.
                if ( (StringUtil.isBlank(spidTeam.trim()) == true) || ("-1".equals(spidTeam)) ) {
                    holder0.teamImage.setVisibility(View.GONE);
                } else {
                    holder0.teamImage.setVisibility(View.VISIBLE);
                    Picasso.get().load(activity.getString(R.string.team_url2, spidTeam)).into(holder0.teamImage);
                }

                holder0.physical.setText(Html.fromHtml(physical));
                // bp must parse as a long; the age is formatted through the search62 string, and
                // the bonus is shown as received after a plus sign.
                holder0.bp.setText(activity.getString(R.string.search62, age + "") + "   " + PlayerViewUtil.formatNumber(Long.parseLong(bp)) + " BP (+" + bpbonus + ")");
                holder0.rating.setText(rank);

                // The first position rating is required, and its integer also colors the
                // overallrating detail stat further down.
                int intOvr1 = Integer.parseInt(ovr1);
                holder0.ovr1.setText(PlayerViewUtil.getPositionName(intOvr1));
                holder0.ovr1.setTextColor(PlayerViewUtil.getPositionColor(intOvr1));
                holder0.ovr1Position.setText(ovr1Position);

                // Each optional rating is shown or hidden on every bind, so recycled rows never
                // keep the previous player's values.
                if (!StringUtil.isBlank(ovr2)) {
                    int intOvr2 = Integer.parseInt(ovr2);
                    holder0.ovr2.setText(PlayerViewUtil.getPositionName(intOvr2));
                    holder0.ovr2.setTextColor(PlayerViewUtil.getPositionColor(intOvr2));
                    holder0.ovr2Position.setText(ovr2Position);
                    holder0.ovr2.setVisibility(View.VISIBLE);
                    holder0.ovr2Position.setVisibility(View.VISIBLE);
                } else {
                    holder0.ovr2.setVisibility(View.GONE);
                    holder0.ovr2Position.setVisibility(View.GONE);
                }

                // The third rating shows only when it is present and mode is -1; every other case
                // hides it.
                if (!StringUtil.isBlank(ovr3)) {
                    if (mode == -1) {
                        int intOvr3 = Integer.parseInt(ovr3);
                        holder0.ovr3.setText(PlayerViewUtil.getPositionName(intOvr3));
                        holder0.ovr3.setTextColor(PlayerViewUtil.getPositionColor(intOvr3));
                        holder0.ovr3Position.setText(ovr3Position);
                        holder0.ovr3.setVisibility(View.VISIBLE);
                        holder0.ovr3Position.setVisibility(View.VISIBLE);
                    } else {
                        holder0.ovr3.setVisibility(View.GONE);
                        holder0.ovr3Position.setVisibility(View.GONE);
                    }
                } else {
                    holder0.ovr3.setVisibility(View.GONE);
                    holder0.ovr3Position.setVisibility(View.GONE);
                }

                // menu is shown as a signed change: positive uses the up icon, negative uses the
                // down icon with the sign dropped (-3 shows 3), and zero clears and hides both
                // views.
                if (menu > 0) {
                    holder0.performanceIcon.setImageResource(R.drawable.ic_liveperf_up);
                    holder0.performance.setText(menu + "");
                    holder0.performanceIcon.setVisibility(View.VISIBLE);
                    holder0.performance.setVisibility(View.VISIBLE);
                } else if (menu < 0) {
                    holder0.performanceIcon.setImageResource(R.drawable.ic_liveperf_down);
                    holder0.performance.setText("" + menu * -1);
                    holder0.performanceIcon.setVisibility(View.VISIBLE);
                    holder0.performance.setVisibility(View.VISIBLE);
                } else {
                    holder0.performanceIcon.setImageResource(0);
                    holder0.performance.setText("");
                    holder0.performanceIcon.setVisibility(View.GONE);
                    holder0.performance.setVisibility(View.GONE);
                }

                // The stat each slot shows comes from AppPreferences, read on every bind, so a
                // preference change appears on the next rebind.
                bindDetailStat(holder0.detailStat1, AppPreferences.getDetailStat1(), detailStat1Value, intOvr1);
                bindDetailStat(holder0.detailStat2, AppPreferences.getDetailStat2(), detailStat2Value, intOvr1);

                // In mode 0 the checkbox state is restored from selected, because a recycled view
                // may have been checked for another player. An OnClickListener is used instead of
                // a checked-change listener, so the setChecked calls here are not treated as user
                // taps.
                if (mode == 0) {
                    if (selected.containsKey(spid)) {
                        holder0.checkBox.setChecked(true);
                    } else {
                        holder0.checkBox.setChecked(false);
                    }

                    holder0.checkBox.setOnClickListener(v -> {
                        onCheckChanged(spid, name, v);
                    });
                }

                // A tap opens the player's detail screen and a long press queues the player in
                // SearchActivity; both lambdas capture this row's values.
                holder0.root.setOnClickListener(v -> {
                    openPlayer(spid, v);
                });

                holder0.root.setOnLongClickListener(v -> {
                   return queuePlayer(spid, nameSeason, spidPlayer, v);
                });
            } else if (type == 3) {
                // AdMob rows leave all view filling to NativeAdLoader, whose holder type
                // onCreateViewHolder created for view type 3.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                NativeAdLoader.populateAdView(nativeAd, ((NativeAdLoader.AdViewHolder) holder).getAdView());
            } else {
                if (type == 1) {
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    NativeAdHolder holder1 = (NativeAdHolder) holder;
                    // The Facebook ad path reads nothing from JSON, so it cannot reach the catch
                    // block.
                    holder1.underline.setVisibility(View.VISIBLE);

                    NativeAdLayout adView = holder1.adLayout;
                    MediaView icon = holder1.icon;
                    TextView adTitle = holder1.title;
                    TextView adSocialContext = holder1.socialContext;
                    TextView adBody = holder1.body;
                    Button adCallToAction = holder1.callToAction;
                    LinearLayout adChoicesContainer = holder1.adChoicesContainer;
                    MediaView nativeAdMedia = holder1.media;
                    TextView sponsoredLabel = holder1.sponsoredLabel;

                    if (true) {
                        adTitle.setText(nativeAd.getAdvertiserName());
                        adSocialContext.setText(nativeAd.getAdSocialContext());
                        adBody.setText(nativeAd.getAdBodyText());
                        adCallToAction.setText(nativeAd.getAdCallToAction());
                        // A missing call to action makes its button INVISIBLE rather than GONE, so
                        // the layout keeps its space.
                        adCallToAction.setVisibility(
                                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                        // The container is emptied first; otherwise a recycled view would gain
                        // another AdOptionsView on each bind.
                        adChoicesContainer.removeAllViews();

                        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
                        adOptionsView.setIconColor(PlayerViewUtil.getColorCompat(activity,android.R.color.white));
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Create a list of clickable views
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adCallToAction);
                        clickableViews.add(icon);
                        clickableViews.add(nativeAdMedia);

                        // Only the call-to-action button, icon and media go into the clickable
                        // list; the layout, title, social context, body, sponsored label and the
                        // two noClickable containers are set non-clickable and unselected.
                        adView.setClickable(false);
                        holder1.noClickable1.setClickable(false);
                        holder1.noClickable2.setClickable(false);
                        adTitle.setClickable(false);
                        adSocialContext.setClickable(false);
                        adBody.setClickable(false);
                        sponsoredLabel.setClickable(false);
                        nativeAdMedia.setClickable(false);

                        adView.setSelected(false);
                        holder1.noClickable1.setSelected(false);
                        holder1.noClickable2.setSelected(false);
                        adTitle.setSelected(false);
                        adSocialContext.setSelected(false);
                        adBody.setSelected(false);
                        sponsoredLabel.setSelected(false);
                        nativeAdMedia.setSelected(false);

                        // Hands the layout, icon, media and clickable list to the ad object, which
                        // handles interaction with them from then on.
                        nativeAd.registerViewForInteraction(adView, icon, nativeAdMedia, clickableViews);
                    }
                } else {
                    // Footer rows (type 99) have nothing to bind.
                    return;
                }
            }
        } catch (JSONException e) {
            // Only player rows can throw JSONException here. The row is made INVISIBLE, so it
            // keeps its height, and its handlers are removed so a broken row cannot open, select
            // or queue a player.
            Log.e("SearchResultAdapter", Log.getStackTraceString(e));
            if (holder instanceof SearchResultHolder) {
                SearchResultHolder badHolder = (SearchResultHolder) holder;
                badHolder.root.setOnClickListener(null);
                badHolder.root.setOnLongClickListener(null);
                badHolder.checkBox.setOnClickListener(null);
                badHolder.root.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        // With mode -1 the ad types get their own layouts and holders; there is no footer layout
        // in this branch because getItemViewType never returns 99 in that mode.
        if (mode == -1) {
            if (viewType == 1) {
                view = layoutInflater.inflate(R.layout.item_native_ad1, parent, false);
                holder = new NativeAdHolder(view);
            } else if (viewType == 3) {
                view = layoutInflater.inflate(R.layout.item_native_ad_admob, parent, false);
                holder = new NativeAdLoader.AdViewHolder(view);
            } else {
                view = layoutInflater.inflate(R.layout.item_searchresult, parent, false);
                holder = new SearchResultHolder(view);
            }
        } else {
            if (viewType == 99) {
                view = layoutInflater.inflate(R.layout.footer_80dp, parent, false);
                holder = new FooterHolder(view);
            } else {
                view = layoutInflater.inflate(R.layout.item_searchresult2, parent, false);
                holder = new SearchResultHolder(view);
            }
        }
        return holder;
    }

    /**
     * Returns the map itself, not a copy, so later checkbox taps keep changing what the caller
     * holds.
     */
    public LinkedHashMap<String, PlayerInfo> getSelected() {
        return selected;
    }

    /**
     * Checking adds or replaces the entry for spid with a PlayerInfo holding only spid and name,
     * and unchecking removes it. PlayerViewUtil.showToastFor then reports the new count with a
     * 500L duration, and notifyDataSetChanged rebinds every row so all checkboxes match the map.
     */
    private void onCheckChanged(String spid, String name, View v) {
        if (((CheckBox)v).isChecked()) {
            PlayerInfo player = new PlayerInfo();
            player.setSpid(spid);
            player.setName(name);
            selected.put(spid, player);
        } else {
            selected.remove(spid);
        }

        if (selected != null) {
            PlayerViewUtil.showToastFor(activity.getString(R.string.team70, selected.size() + ""), 500L);
        }

        notifyDataSetChanged();
    }

    private void openPlayer(String spid, View v) {
        // Starts PlayerInfoActivity with only the spid and no transition animation.
        Intent intent = new Intent(activity, PlayerInfoActivity.class);
        intent.putExtra("spid", spid);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Builds a PlayerInfo with spid, season id and player id for SearchActivity.sendTeamToResults. The
     * name is not set here.
     */
    private boolean queuePlayer(String spid, String idSpidSeason, String idSpidPlayer, View v) {

        PlayerInfo player = new PlayerInfo();
        player.setSpid(spid);
        player.setSeasonId(idSpidSeason);
        player.setPlayerId(idSpidPlayer);

        ((SearchActivity)activity).sendTeamToResults(player);

        // Returning true consumes the long press, so the tap handler does not also open the
        // player.
        return true;
    }

    /**
     * Footer rows carry no views to bind.
     */
    private static class FooterHolder extends
            RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private static class NativeAdHolder extends RecyclerView.ViewHolder {

        View root;
        NativeAdLayout adLayout;
        MediaView icon;
        TextView title;
        TextView socialContext;
        TextView body;
        Button callToAction;
        LinearLayout adChoicesContainer;
        TextView sponsoredLabel;
        MediaView media;
        View underline;
        LinearLayout noClickable1;
        LinearLayout noClickable2;

        NativeAdHolder(View v) {
            super(v);

            root = v;
            // The layout's root view must itself be a NativeAdLayout, because it is cast here.
            adLayout = (NativeAdLayout) v;
            icon = v.findViewById(R.id.native_ad_icon);
            title = v.findViewById(R.id.native_ad_title);
            socialContext = v.findViewById(R.id.native_ad_social_context);
            body = v.findViewById(R.id.native_ad_body);
            callToAction = v.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = v.findViewById(R.id.ad_choices_container);
            sponsoredLabel = v.findViewById(R.id.native_ad_sponsored_label);
            media = v.findViewById(R.id.native_ad_media);

            underline = v.findViewById(R.id.underline1);
            noClickable1 = v.findViewById(R.id.noclickable1);
            noClickable2 = v.findViewById(R.id.noclickable2);
        }
    }

    /**
     * Views of one player row; the same holder serves item_searchresult and item_searchresult2, so
     * both layouts must use these ids.
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView playerImage;
        ImageView seasonImage;
        TextView playerName;
        ImageView teamImage;
        TextView physical;
        CheckBox checkBox;
        ImageView performanceIcon;
        TextView performance;
        TextView bp;
        TextView rating;
        TextView ovr1;
        TextView ovr2;
        TextView ovr3;
        TextView ovr1Position;
        TextView ovr2Position;
        TextView ovr3Position;
        TextView detailStat1;
        TextView detailStat2;

        public SearchResultHolder(View v) {
            super(v);
            root = v;
            playerImage = (ImageView) v.findViewById(R.id.img);
            seasonImage = (ImageView) v.findViewById(R.id.season);
            playerName = (TextView) v.findViewById(R.id.playername);
            teamImage = (ImageView) v.findViewById(R.id.team);
            physical = (TextView) v.findViewById(R.id.physical);
            checkBox = (CheckBox) v.findViewById(R.id.chk);
            performanceIcon = (ImageView) v.findViewById(R.id.ic_performance);
            performance = (TextView) v.findViewById(R.id.performance);
            bp = (TextView) v.findViewById(R.id.bp);
            rating = (TextView) v.findViewById(R.id.rating);
            ovr1 = (TextView) v.findViewById(R.id.ovr1);
            ovr2 = (TextView) v.findViewById(R.id.ovr2);
            ovr3 = (TextView) v.findViewById(R.id.ovr3);
            ovr1Position = (TextView) v.findViewById(R.id.ovr1_1);
            ovr2Position = (TextView) v.findViewById(R.id.ovr2_1);
            ovr3Position = (TextView) v.findViewById(R.id.ovr3_1);
            detailStat1 = v.findViewById(R.id.detailStat1);
            detailStat2 = v.findViewById(R.id.detailStat2);
        }
    }

    /**
     * Shows one configurable detail stat. The four text-valued types clear the 0x20 paint flag
     * bit, keep the other flags, and write the value as text; overallrating also puts the position
     * name first in its position color and shows the value in white. Every other type must hold an
     * integer value, which applyPlayerStatViewAlt renders.
     */
    private void bindDetailStat(TextView tv, String type, String value, int rawOvr1) {
        if ("overallrating".equals(type) || "salary".equals(type) || "height".equals(type) || "weight".equals(type)) {
            tv.setPaintFlags(tv.getPaintFlags() & (~0x20));
            if ("overallrating".equals(type)) {
                tv.setText(Html.fromHtml("<font color='" + PlayerViewUtil.getPositionColorHex(rawOvr1) + "'>" + PlayerViewUtil.getPositionName(rawOvr1) + "</font>&nbsp;<font color='#FFFFFF'>" + value + "</font>"));
            } else {
                tv.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));
                tv.setText(value);
            }
        } else {
            PlayerViewUtil.applyPlayerStatViewAlt(Integer.parseInt(value), 1, tv);
        }
    }
}
