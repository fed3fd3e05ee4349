/*
 * Static helpers shared by the app's screens: unit and color conversions, tables that turn game
 * codes (positions, traits, grades, player types) into labels and colors, a per-position rating
 * formula, and small Android UI chores such as centered toasts, image loading with fallbacks and
 * binding check rows. Many methods reach resources through App.getAppContext, so they assume the
 * application object already exists. Each network helper shows LoadingDialog before enqueuing a
 * Retrofit call and dismisses it in the callback. The JSON-reading callbacks pass server replies
 * through handleErrorResponse before reading fields. AppPreferences supplies the login id that
 * gates user actions and the epoch-millisecond times read by the elapsed-seconds helpers.
 */
package com.jalrenix.fo4book.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.TeamInfoActivity;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.DataCenterApi;
import com.jalrenix.fo4book.api.MainApi;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.api.UserApi;
import com.jalrenix.fo4book.helper.BorderTextView;
import com.jalrenix.fo4book.helper.CheckImageView;
import com.nex3z.flowlayout.FlowLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;

public class PlayerViewUtil {
    /**
     * toYoutubeEmbedUrl tries these in order after the host is stripped, and group 1 of each is
     * the video id. They match, in turn, a v or vi query parameter, a v parameter after watch?, a
     * segment after embed/, v/ or vi/, and finally a bare leading run of letters, digits and
     * hyphens.
     */
    static final String[] youtubePatterns = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};

    /**
     * Scales length by value/1040 and truncates. For example, length 1080 and value 100 give
     * 108000/1040 = 103.8, returned as 103. A zero length short-circuits to 0.
     */
    public static int scaleBy1040(int length, int value) {
        return length != 0 ? (int) ((((float) length) * ((float) value)) / 1040.0f) : 0;
    }

    /**
     * Uses densityDpi/160 as the dp-to-pixel factor and truncates the result, so 10 dp on a 480
     * dpi screen becomes 30 px.
     */
    public static int dpToPx(int dp) {
        return (int) (((float) dp) * (((float) App.getAppContext().getResources().getDisplayMetrics().densityDpi) / 160.0f));
    }

    /**
     * Returns percent of length, truncated: length 350 at 15 percent gives 52.5, returned as 52.
     */
    public static int percentOf(int length, int percent) {
        return length != 0 ? (int) ((((float) length) * ((float) percent)) / 100.0f) : 0;
    }

    // Adds the stat bonus that belongs to the given enhancement grade.
    public static int adjustByGrade(int stat, int grade) {
        // The bonus grows with grade: +1, +2, +4, +6, +8, +11, +15, +19 and +24 for grades 2
        // through 10. Grade 1 and any other value leave the stat unchanged, so a stat of 90 at
        // grade 5 becomes 96.
        if (grade == 2) {
            stat++;
        } else if (grade == 3) {
            stat += 2;
        } else if (grade == 4) {
            stat += 4;
        } else if (grade == 5) {
            stat += 6;
        } else if (grade == 6) {
            stat += 8;
        } else if (grade == 7) {
            stat += 11;
        } else if (grade == 8) {
            stat += 15;
        } else if (grade == 9) {
            stat += 19;
        } else if (grade == 10) {
            stat += 24;
        }
        return stat;
    }

    /**
     * Writes the grade-adjusted stat into textView and colors it by band: below 50, 50–69, 70–79,
     * 80–89, 90–99, 100–119, and 120 and up. Only stats of 90 or more set fake-bold, and every
     * other band clears that flag, so a reused view never keeps bold from an earlier value. For
     * example, stat 85 at grade 1 stays 85, falls to the final else and gets stat3 without bold.
     */
    public static void applyPlayerStatView(int stat, int grade, TextView textView) {
        int color;
        Context appContext = App.getAppContext();
        stat = adjustByGrade(stat, grade);
        int paintFlags;
        if (stat < 50) {
            color = getColorCompat(appContext, R.color.stat0);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        } else if (stat < 70) {
            color = getColorCompat(appContext, R.color.stat1);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        } else if (stat < 80) {
            color = getColorCompat(appContext, R.color.stat2);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        } else if (stat >= 90) {
            if (stat < 100) {
                color = getColorCompat(appContext, R.color.stat4);
            } else if (stat < 120) {
                color = getColorCompat(appContext, R.color.stat12);
            } else {
                color = getColorCompat(appContext, R.color.stat5);
            }
            paintFlags = textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG;
        } else {
            color = getColorCompat(appContext, R.color.stat3);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        }
        textView.setPaintFlags(paintFlags);
        textView.setText(stat + "");
        textView.setTextColor(color);
    }

    /**
     * Uses the same bands as applyPlayerStatViewAlt but returns the color as hex digits without
     * '#' or alpha, for placing after '#' in an HTML font tag as buildPositionSpan does. The mask
     * with 16777215 (0xFFFFFF) strips the alpha byte.
     */
    public static String getStatColorHex(int stat, int grade) {
        stat = adjustByGrade(stat, grade);
        int colorRes;
        if (stat < 50) {
            colorRes = R.color.stat6;
        } else if (stat < 70) {
            colorRes = R.color.stat7;
        } else if (stat < 80) {
            colorRes = R.color.stat8;
        } else if (stat < 90) {
            colorRes = R.color.stat9;
        } else if (stat < 100) {
            colorRes = R.color.stat10;
        } else if (stat < 110) {
            colorRes = R.color.stat11;
        } else if (stat < 120) {
            colorRes = R.color.stat12;
        } else if (stat >= 120) {
            colorRes = R.color.stat13;
        } else {
            return "";
        }
        return Integer.toHexString(ContextCompat.getColor(App.getAppContext(), colorRes) & 16777215);
    }

    /**
     * Variant of applyPlayerStatView using the stat6–stat13 palette, with an extra 100–109 band.
     * Its thresholds match getStatColorHex, so a text view and an HTML span built from the same
     * stat get the same color. Bold again applies only from 90 up.
     */
    public static void applyPlayerStatViewAlt(int stat, int grade, TextView textView) {
        int color;
        Context appContext = App.getAppContext();
        stat = adjustByGrade(stat, grade);
        int paintFlags;
        if (stat < 50) {
            color = getColorCompat(appContext, R.color.stat6);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        } else if (stat < 70) {
            color = getColorCompat(appContext, R.color.stat7);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        } else if (stat < 80) {
            color = getColorCompat(appContext, R.color.stat8);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        } else if (stat >= 90) {
            if (stat < 100) {
                color = getColorCompat(appContext, R.color.stat10);
            } else if (stat < 110) {
                color = getColorCompat(appContext, R.color.stat11);
            } else if (stat < 120) {
                color = getColorCompat(appContext, R.color.stat12);
            } else {
                color = getColorCompat(appContext, R.color.stat13);
            }
            paintFlags = textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG;
        } else {
            color = getColorCompat(appContext, R.color.stat9);
            paintFlags = textView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
        }
        textView.setPaintFlags(paintFlags);
        textView.setText(stat + "");
        textView.setTextColor(color);
    }

    /**
     * Posts the lineup to the data-center service to get team colors, then writes each matched
     * player's result back into the PlayerInfo objects in list. Only players whose position parses
     * to zero or more are sent; negative positions are skipped both when building the request and
     * when matching the reply. A position that is not a number throws before any call is made and
     * lands in the outer catch, which shows the team71 toast.
     */
    public static void submitTeamInfo(final Context context, final List<PlayerInfo> list) {
        try {
            JSONObject squad = new JSONObject();
            List players = new ArrayList();
            for (PlayerInfo playerInfo : list) {
                int positionId = Integer.parseInt(playerInfo.getPosition());
                if (positionId >= 0) {
                    JSONObject player = new JSONObject();
                    player.put("pid", playerInfo.getPid());
                    player.put("spid", playerInfo.getSpid());
                    // role is the lowercased short position name, so position 25 is sent as "st".
                    player.put("role", getPositionName(positionId).toLowerCase());
                    player.put("buildUp", playerInfo.getBuildUp());
                    players.add(player);
                }
            }
            squad.put("squadName", "");
            // playerNum is the number of players sent, capped at 11: fourteen positioned players
            // still report 11, while the players array keeps all fourteen.
            squad.put("playerNum", players.size() > 11 ? "11" : Integer.valueOf(players.size()));
            squad.put("adap", "5");
            squad.put("players", new JSONArray(players));
            squad.put("playersAverage", new JSONObject());
            squad.put("ovr", new JSONObject());
            squad.put("teamSt", new JSONObject());
            // The whole squad is serialized into one string argument; the call is only prepared
            // here and does not run until enqueue.
            Call<ResponseBody> squadTeamColorInfo = RetrofitClientFactory.createWebClient().create(DataCenterApi.class).setSquadTeamColorInfo(squad.toString());
            if (context != null) {
                // With a null context the request still runs, only without a loading dialog.
                LoadingDialog.showLoadingDialog(context);
            }
            squadTeamColorInfo.enqueue(new retrofit2.Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The body is wrapped in an HTML page, parsed with Jsoup and its body
                        // markup taken back out, then &quot; entities are turned into double
                        // quotes so the remaining text can be parsed as JSON.
                        String json = Jsoup.parse("<html><body>" + response.body().string() + "</body></html>").select("body").html()
                                .replaceAll("&quot;", "\"");
                        JSONObject result = new JSONObject(json);
                        JSONArray colorPlayers = result.getJSONArray("players");
                        for (PlayerInfo playerInfo : list) {
                            if (Integer.parseInt(playerInfo.getPosition()) >= 0) {
                                // Matching compares spid strings and scans the whole reply array
                                // for each player, so if the reply holds the same spid twice, the
                                // later entry's ovr and teamColor stay on the player.
                                for (int i = 0; i < colorPlayers.length(); i++) {
                                    JSONObject item = colorPlayers.getJSONObject(i);
                                    if (playerInfo.getSpid().equals(item.getString("spid"))) {
                                        JSONObject teamColor = new JSONObject();
                                        teamColor.put("ovr", item.getInt("ovr"));
                                        teamColor.put("teamColor", item.getJSONObject("teamColor"));
                                        playerInfo.setTeamColor(teamColor);
                                    }
                                }
                            }
                        }
                        JSONObject totalTeamColor = result.getJSONObject("totalTeamColor");
                        // Only a TeamInfoActivity receives the overall team color; for any other
                        // context only the per-player colors are set on the list.
                        if (context instanceof TeamInfoActivity) {
                            ((TeamInfoActivity) context).setTotalTeamColor(totalTeamColor);
                        }
                    } catch (Exception e) {
                        // Any failure here shows the generic network error and the finally block
                        // still closes the loading dialog. This includes a null body or a missing
                        // players or totalTeamColor key.
                        showNetworkError();
                        e.printStackTrace();
                    } finally {
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                // A transport failure shows the team71 message rather than the generic network
                // error.
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showToast(App.getAppContext().getString(R.string.team71));
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showToast(App.getAppContext().getString(R.string.team71));
        }
    }

    /**
     * Maps a trait id to its display name through two index-aligned arrays of 31 entries each. The
     * ids skip some numbers, such as 3, 9, 11, 27 and 31–41. An unknown or null id matches nothing
     * and returns an empty string.
     */
    public static String getTraitName(String traitId) {
        String[] traitIds = new String[]{"1", "2", "4", "5", "6", "7", "8", "10", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "28", "29", "30", "42", "43", "44", "49", "50"};
        String[] traitNames = new String[]{"선호 포지션 고집", "장거리 스로인", "다이버", "유리몸", "강철몸", "주발 선호", "슬라이딩 태클 선호", "개인 플레이 선호", "트러블 메이커", "얼리 크로스 선호", "예리한 감아차기", "화려한 개인기", "긴 패스 선호", "중거리 슛 선호", "스피드 드리블러", "플레이 메이커", "GK 공격 가담", "GK 능숙한 펀칭", "GK 멀리 던지기", "파워 헤더", "GK 침착한 1:1 수비", "초 장거리 스로인", "아웃사이드 슈팅/크로스", "패스 마스터", "승부욕", "화려한 걷어내기", "칩슛 선호", "테크니컬 드리블러", "스위퍼 키퍼", "GK 소극적 크로스 수비", "GK 적극적 크로스 수비"};
        for (int i = 0; i < traitIds.length; i++) {
            if (traitIds[i].equals(traitId)) {
                return traitNames[i];
            }
        }
        return "";
    }

    /**
     * Inverse of dpToPx: 30 px on a 480 dpi screen gives 10 dp, with fractions truncated.
     */
    public static int pxToDp(float px) {
        return (int) (px / (((float) App.getAppContext().getResources().getDisplayMetrics().densityDpi) / 160.0f));
    }

    /**
     * Groups thousands with the default locale's separator and has no fraction digits, so 1234567
     * becomes "1,234,567" in an English locale.
     */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,###").format(number);
    }

    /**
     * Type codes are 1-based: 1 gives the first name and 5 the last. Zero, negatives and values
     * above 5 index outside the array; the exception is swallowed and an empty string is returned.
     */
    public static String getPlayerTypeName(int type) {
        String[] names = new String[]{"일반선수", "유명선수", "탑클래스", "월드클래스", "레전더리"};
        try {
            return names[type - 1];
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Same 1-based lookup as getPlayerTypeName over three names. Codes other than 1–3 return an
     * empty string.
     */
    public static String getBodyTypeName(int type) {
        String[] names = new String[]{"마름", "보통", "건장"};
        try {
            return names[type - 1];
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Server replies report failures through an errMsg key. When the key is present, the message
     * is shown as a toast and true is returned, which callers treat as "already handled, stop".
     * Otherwise nothing is shown and false lets the caller read the payload.
     */
    public static boolean handleErrorResponse(JSONObject response) {
        if (!response.has("errMsg")) {
            return false;
        }
        try {
            showToast(response.getString("errMsg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Resolves a color resource to "#" plus hex digits for use in HTML font tags. The mask with
     * 16777215 removes the alpha byte.
     */
    public static String getHexColor(int colorRes) {
        return "#" + Integer.toHexString(ContextCompat.getColor(App.getAppContext(), colorRes) & 16777215);
    }

    /**
     * Counts only type 0 and type 1 (ConnectivityManager.TYPE_MOBILE and TYPE_WIFI) as connected.
     * No active network, or any other type such as Ethernet, yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        int type = activeNetworkInfo.getType();
        if (type == 0) {
            return true;
        }
        if (type != 1) {
            return false;
        }
        return true;
    }

    // Returns the price +10% and -10%, rounded to the precision of the given price.
    public static long[] getPriceRange(long price) {
        String digits = String.valueOf(price);
        // Index 0 holds the upper bound (+10%) and index 1 the lower bound (-10%); the double
        // products are truncated to long before the rounding below.
        long[] range = new long[]{(long) (((double) price) * 1.1d), (long) (((double) price) * 0.9d)};
        int zeros = 0;
        // Counts trailing zeros in the price's digits to find the precision to round the bounds
        // to.
        for (int pos = digits.length() - 1; pos >= 0 && digits.charAt(pos) == '0'; pos--) {
            zeros++;
        }
        // When every digit after the first is zero, the precision steps one digit finer. For
        // example, 10000 drops from four zeros to three, so its bounds 11000 and 9000 are kept
        // whole rather than rounded to tens of thousands.
        if (zeros == digits.length() - 1) {
            zeros--;
        }
        // Rounds each bound to 10^zeros. For 15000 the bounds 16500 and 13500, rounded to
        // thousands with halves going up, become 17000 and 14000. For 0 the string "0" has one
        // zero and both bounds stay 0.
        range[0] = (long) (((double) Math.round(((double) range[0]) / Math.pow(10.0d, (double) zeros))) * Math.pow(10.0d, (double) zeros));
        range[1] = (long) (((double) Math.round(((double) range[1]) / Math.pow(10.0d, (double) zeros))) * Math.pow(10.0d, (double) zeros));
        return range;
    }

    /**
     * Position ids are 0-based indices into 28 names: 0 is GK, 1–8 the back line, 9–19 midfield
     * and 20–27 attack. getPositionColor, getPositionColorHex and buildPositionSpan use the same
     * ranges. Out-of-range ids return an empty string.
     */
    public static String getPositionName(int positionId) {
        String[] names = new String[]{"GK", "SW", "RWB", "RB", "RCB", "CB", "LCB", "LB", "LWB", "RDM", "CDM", "LDM", "RM", "RCM", "CM", "LCM", "LM", "RAM", "CAM", "LAM", "RF", "CF", "LF", "RW", "RS", "ST", "LS", "LW"};
        try {
            return names[positionId];
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Returns the group color as an int, and -1 gives white. Any id outside -1 to 27 returns 0, a
     * fully transparent color; getPositionColorHex instead falls back to white for every unmatched
     * id.
     */
    public static int getPositionColor(int positionId) {
        String hex;
        if (positionId == 0) {
            hex = "#FF9800";
        } else if (positionId >= 1 && positionId <= 8) {
            hex = "#3F51B5";
        } else if (positionId >= 9 && positionId <= 19) {
            hex = "#4CAF50";
        } else if (positionId >= 20 && positionId <= 27) {
            hex = "#F44336";
        } else if (positionId == -1) {
            hex = "#FFFFFF";
        } else {
            return 0;
        }
        return Color.parseColor(hex);
    }

    public static String getPositionColorHex(int positionId) {
        if (positionId == 0) {
            return "#FF9800";
        }
        if (positionId >= 1 && positionId <= 8) {
            return "#3F51B5";
        }
        if (positionId >= 9 && positionId <= 19) {
            return "#4CAF50";
        }
        if (positionId >= 20 && positionId <= 27) {
            return "#F44336";
        }
        return "#FFFFFF";
    }

    /**
     * Returns an integer in [min, max], both ends included. For min 1 and max 6, size is 6, and
     * Math.random() in [0, 1) scaled and truncated gives 0–5, shifted to 1–6.
     */
    public static int randomInRange(int min, int max) {
        double random = Math.random();
        double size = (double) ((max - min) + 1);
        return ((int) (size * random)) + min;
    }

    /**
     * Sends a like on a comment for the logged-in user and updates the count and icon from the
     * server's reply. Without a stored login id only the comm05 toast is shown; a blank comment id
     * does nothing at all. The first character of the id is sent as a separate kind field, and the
     * blank check guarantees that character exists.
     */
    public static void likeComment(final Context context, String commentId, final ImageView likeIcon, final TextView likeCount) {
        if (StringUtil.isBlank(AppPreferences.getKakaoUserId())) {
            showToast(context.getString(R.string.comm05));
        } else if (!StringUtil.isBlank(commentId)) {
            String commentKind = commentId.substring(0, 1);
            PlayerApi playerApi = CryptoHelper.createDataClient().create(PlayerApi.class);
            LoadingDialog.showLoadingDialog(context);
            // The user id is AES-encrypted through CryptoHelper before sending, and the device's
            // Android ID goes with it.
            playerApi.regCommentLike(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), commentId, commentKind, getAndroidId(context)).enqueue(new retrofit2.Callback<ResponseBody>() {
                public void onFailure(Call<ResponseBody> call, Throwable th) {
                    showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }

                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        if (!handleErrorResponse(result)) {
                            // r0 carries the new like count and r2 the current like state.
                            // applyYesTint tints the icon only when r2 is "Y", so any other reply
                            // clears the tint.
                            String count = result.getString("r0");
                            String liked = result.getString("r2");
                            likeCount.setText(count);
                            applyYesTint(context, likeIcon, liked);
                        }
                    } catch (Exception e) {
                        showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    } finally {
                        LoadingDialog.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Uses ContextCompat.getColor from API 23 on and reads the resource directly on older devices;
     * both resolve the same color resource.
     */
    public static int getColorCompat(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(context, colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    /**
     * Reads Settings.Secure's android_id; any exception thrown by the lookup yields an empty
     * string instead.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Multiplies the icon by the point1 color only when flag is exactly "Y". Any other value,
     * including null, removes the filter, so a reused view drops an earlier tint.
     */
    public static void applyYesTint(Context context, ImageView imageView, String flag) {
        if ("Y".equals(flag)) {
            imageView.setColorFilter(getColorCompat(context, R.color.point1), PorterDuff.Mode.MULTIPLY);
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * Margins are in pixels, given in left, top, right, bottom order.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(int width, int height, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    /**
     * Prepends pad once per missing character, so "7" at width 3 with "0" gives "007". Text
     * already at or past width is returned unchanged. With a multi-character pad the result grows
     * by pad's length at each step.
     */
    public static String padLeft(String text, int width, String pad) {
        int missing = width - text.length();
        for (int k = 0; k < missing; k++) {
            text = pad + text;
        }
        return text;
    }

    /**
     * Builds the "FW n MF n DF n" line as HTML, with three non-breaking spaces between groups and
     * a trailing run of three. When colored is true, the labels use the same red, green and blue
     * that getPositionColor uses for attackers, midfielders and defenders.
     */
    public static Spanned buildLineupSummary(int forwards, int midfielders, int defenders, boolean colored) {
        StringBuilder stringBuilder;
        String defenderLabel;
        if (colored) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='#F44336'>FW</font>&nbsp;");
            stringBuilder.append(forwards);
            stringBuilder.append("&nbsp;&nbsp;&nbsp;<font color='#4CAF50'>MF</font>&nbsp;");
            stringBuilder.append(midfielders);
            defenderLabel = "&nbsp;&nbsp;&nbsp;<font color='#3F51B5'>DF</font>&nbsp;";
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font>FW</font>&nbsp;");
            stringBuilder.append(forwards);
            stringBuilder.append("&nbsp;&nbsp;&nbsp;<font>MF</font>&nbsp;");
            stringBuilder.append(midfielders);
            defenderLabel = "&nbsp;&nbsp;&nbsp;<font>DF</font>&nbsp;";
        }
        stringBuilder.append(defenderLabel);
        stringBuilder.append(defenders);
        stringBuilder.append("&nbsp;&nbsp;&nbsp;");
        return Html.fromHtml(stringBuilder.toString());
    }

    /**
     * Turns a grade code into a bracketed label such as "[label]". "ALL" returns its label without
     * brackets, and any other unknown code, including null, returns an empty string. The R and H
     * branches only choose labelRes and share the closing append at the end.
     */
    public static String getGradeTag(String grade) {
        StringBuilder stringBuilder;
        int labelRes;
        if ("ALL".equals(grade)) {
            return App.getAppContext().getString(R.string.notifi02);
        }
        if ("F".equals(grade)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            stringBuilder.append(App.getAppContext().getString(R.string.main34));
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else if ("T".equals(grade)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            stringBuilder.append(App.getAppContext().getString(R.string.main35));
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else if ("Q".equals(grade)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            stringBuilder.append(App.getAppContext().getString(R.string.main36));
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else if ("Z".equals(grade)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            stringBuilder.append(App.getAppContext().getString(R.string.main37));
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else if ("R".equals(grade)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            labelRes = R.string.main50;
        } else if (!"H".equals(grade)) {
            return "";
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            labelRes = R.string.main54;
        }
        stringBuilder.append(App.getAppContext().getString(labelRes));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * True for "P" alone or any two-character code starting with P, such as "P1"; "P12" and null
     * are false.
     */
    public static boolean isPlayerGrade(String grade) {
        return "P".equals(grade) || (grade != null && grade.length() == 2 && grade.startsWith("P"));
    }

    /**
     * Same rule as isPlayerGrade for the N family: "N" or a two-character code starting with N.
     */
    public static boolean isNeutralGrade(String grade) {
        return "N".equals(grade) || (grade != null && grade.length() == 2 && grade.startsWith("N"));
    }

    /**
     * Prefixes text with a colored grade label and sets the result as HTML. The exact codes F, T,
     * Q, Z, R and H are checked first, then the N family, then the P family. Any other grade,
     * including null, sets text as plain text with no label.
     */
    public static void setForumTag(String grade, String text, TextView textView) {
        Context appContext = App.getAppContext();
        StringBuilder stringBuilder;
        int labelRes;
        if ("F".equals(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_F) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum27;
        } else if ("T".equals(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_T) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum28;
        } else if ("Q".equals(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_Q) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum29;
        } else if ("Z".equals(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_Z) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum30;
        } else if ("R".equals(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_R) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum46;
        } else if ("H".equals(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_H) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum48;
        } else if (isNeutralGrade(grade)) {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_N) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum26;
        } else if (!isPlayerGrade(grade)) {
            textView.setText(text);
            return;
        } else {
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(appContext, R.color.FORUM_P) & 16777215);
            stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='");
            stringBuilder.append(hexColor);
            stringBuilder.append("'>");
            labelRes = R.string.forum32;
        }
        stringBuilder.append(appContext.getString(labelRes));
        stringBuilder.append("</font> ");
        stringBuilder.append(text);
        textView.setText(Html.fromHtml(stringBuilder.toString()));
    }

    /**
     * Returns the plain label for a grade code. An empty string maps to main38 and "W" to main64.
     * null, or any code matched by no branch, returns an empty string.
     */
    public static String getForumLabel(String grade) {
        Context appContext = App.getAppContext();
        if ("F".equals(grade)) {
            return appContext.getString(R.string.main06);
        }
        if ("T".equals(grade)) {
            return appContext.getString(R.string.main32);
        }
        if ("Q".equals(grade)) {
            return appContext.getString(R.string.main31);
        }
        if ("Z".equals(grade)) {
            return appContext.getString(R.string.main33);
        }
        if ("R".equals(grade)) {
            return appContext.getString(R.string.main50);
        }
        if (isNeutralGrade(grade)) {
            return appContext.getString(R.string.forum25);
        }
        if ("H".equals(grade)) {
            return appContext.getString(R.string.main54);
        }
        if ("".equals(grade)) {
            return appContext.getString(R.string.main38);
        }
        return "W".equals(grade) ? appContext.getString(R.string.main64) : "";
    }

    /**
     * Copies the bitmap one pixel narrower and shorter, then redraws that copy onto itself through
     * a LightingColorFilter. The filter multiplies each channel by the matching channel of color
     * and adds the color int 1, that is, 1 on the blue channel only.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 1));
        new Canvas(tinted).drawBitmap(tinted, 0.0f, 0.0f, paint);
        return tinted;
    }

    /**
     * The view's current drawable must be a BitmapDrawable; any other drawable type makes the cast
     * throw ClassCastException.
     */
    public static void tintImageView(ImageView imageView, int color) {
        imageView.setImageBitmap(tintBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(), color));
    }

    /**
     * Loads a player picture with Picasso and falls back through other URLs when a load fails.
     * spid packs a season above its last six digits and the player id in them, so 101000123 splits
     * into season "101" and player "123". spid must parse as an int, or parseInt throws.
     */
    public static void loadPlayerImage(final Context context, final ImageView imageView, final String spid) {
        final String seasonId = String.valueOf(Integer.parseInt(spid) / 1000000);
        final String playerId = String.valueOf(Integer.parseInt(spid) % 1000000);
        // Seasons 300–330 and the six listed ids try playerImg with the full spid, then with the
        // bare player id. Every other season tries four URLs in order: action image by spid, plain
        // image by spid, action image by player id, then plain image by player id.
        if ((Integer.parseInt(seasonId) >= 300 && Integer.parseInt(seasonId) <= 330) || "201".equals(seasonId) || "207".equals(seasonId) || "206".equals(seasonId) || "214".equals(seasonId) || "295".equals(seasonId) || "296".equals(seasonId)) {
            Picasso.get().load(context.getString(R.string.playerImg, new Object[]{spid})).into(imageView, new Callback() {
                public void onSuccess() {
                }

                public void onError(Exception exception) {
                    // Only the last attempt of each chain sets the player placeholder, which
                    // Picasso shows while that load is in progress.
                    Picasso.get().load(context.getString(R.string.playerImg, new Object[]{playerId})).placeholder(R.drawable.player).into(imageView);
                }
            });
        } else {
            Picasso.get().load(context.getString(R.string.playerActionImg, new Object[]{spid})).into(imageView, new Callback() {
                public void onSuccess() {
                }

                public void onError(Exception exception) {
                    Picasso.get().load(context.getString(R.string.playerImg, new Object[]{spid})).into(imageView, new Callback() {
                        public void onSuccess() {
                        }

                        public void onError(Exception exception) {
                            Picasso.get().load(context.getString(R.string.playerActionImg, new Object[]{playerId})).into(imageView, new Callback() {
                                public void onSuccess() {
                                }

                                public void onError(Exception exception) {
                                    Picasso.get().load(context.getString(R.string.playerImg, new Object[]{playerId})).placeholder(R.drawable.player).into(imageView);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    // Converts an sRGB color to scaled Lab values.
    public static int[] rgbToLab(int red, int green, int blue) {
        // Channels are expected in 0–255. Each channel is first linearized with the sRGB transfer
        // curve: values up to 0.04045 are divided by 12.92, and larger ones become ((v +
        // 0.055)/1.055)^2.4.
        float redValue = ((float) red) / 255.0f;
        float greenValue = ((float) green) / 255.0f;
        float blueValue = ((float) blue) / 255.0f;
        double d = (double) redValue;
        float linearRed;
        if (d <= 0.04045d) {
            linearRed = redValue / 12.92f;
        } else {
            linearRed = (float) Math.pow((d + 0.055d) / 1.055d, 2.4d);
        }
        d = (double) greenValue;
        float linearGreen;
        if (d <= 0.04045d) {
            linearGreen = greenValue / 12.92f;
        } else {
            linearGreen = (float) Math.pow((d + 0.055d) / 1.055d, 2.4d);
        }
        d = (double) blueValue;
        float linearBlue;
        if (d <= 0.04045d) {
            linearBlue = blueValue / 12.92f;
        } else {
            linearBlue = (float) Math.pow((d + 0.055d) / 1.055d, 2.4d);
        }
        // Maps linear RGB to XYZ with the D50-adapted sRGB matrix and divides by the D50 white
        // point (0.964221, 1.0, 0.825211), so white comes out at about x = y = z = 1.
        float x = ((0.43605202f * linearRed) + (0.3850816f * linearGreen) + (0.14308742f * linearBlue)) / 0.964221f;
        float y = ((0.22249159f * linearRed) + (0.71688604f * linearGreen) + (0.060621485f * linearBlue)) / 1.0f;
        float z = ((linearRed * 0.013929122f) + (linearGreen * 0.097097f) + (linearBlue * 0.7141855f)) / 0.825211f;
        // Applies CIE Lab's piecewise function. Above 0.008856 it takes the cube root; at or below
        // that it uses the linear segment (903.3·t + 16)/116, which joins the cube-root curve
        // continuously.
        if (x > 0.008856452f) {
            d = Math.pow((double) x, 0.3333333333333333d);
        } else {
            d = ((double) (x * 903.2963f) + 16.0d) / 116.0d;
        }
        float fx = (float) d;
        if (y > 0.008856452f) {
            d = Math.pow((double) y, 0.3333333333333333d);
        } else {
            d = ((double) (y * 903.2963f) + 16.0d) / 116.0d;
        }
        float fy = (float) d;
        if (z > 0.008856452f) {
            d = Math.pow((double) z, 0.3333333333333333d);
        } else {
            d = ((double) (z * 903.2963f) + 16.0d) / 116.0d;
        }
        float lightness = (116.0f * fy) - 16.0f;
        float a = (fx - fy) * 500.0f;
        float b = (fy - ((float) d)) * 200.0f;
        // L runs 0–100 and is scaled by 2.55 to 0–255 before rounding, so white gives 255. Each
        // value is rounded by adding 0.5 and truncating, so a = -3.7 becomes (int) -3.2 = -3.
        return new int[]{(int) ((((double) lightness) * 2.55d) + 0.5d), (int) (((double) a) + 0.5d), (int) (((double) b) + 0.5d)};
    }

    public static String toYoutubeEmbedUrl(String url) {
        url = stripYoutubeHost(url);
        for (String pattern : youtubePatterns) {
            Matcher matcher = Pattern.compile(pattern).matcher(url);
            if (matcher.find()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("https://www.youtube.com/embed/");
                stringBuilder.append(matcher.group(1));
                return stringBuilder.toString();
            }
        }
        return null;
    }

    public static void clearSpinner(Spinner spinner, int i) {
        // No-op.
    }

    /**
     * Computes a weighted position rating. Each branch sums stat × weight with weights that total
     * 100, so sum / 100 is a truncated weighted average, to which the grade bonus and level are
     * added. For example, all relevant stats at 80 give 8000, then 80; grade 5 adds 6 and level 2
     * adds 2, giving "88". Ids 0–27 all have a formula; any other id, or all relevant stats at
     * zero, gives sum 0 and a null result.
     */
    public static String computeRating(PlayerInfo playerInfo, int positionId, int grade, int level) {
        int sum;
        // Mirror positions share one formula, following getPositionName's order: 2 and 8 are the
        // wing-backs, 3 and 7 the full-backs, 4–6 the centre-backs, and so on through the
        // attackers.
        if (positionId == 0) {
            sum = playerInfo.getGkDiving() * 21 + playerInfo.getGkHandling() * 21 + playerInfo.getGkKicking() * 5
                    + playerInfo.getGkReflexes() * 21 + playerInfo.getGkPositioning() * 21 + playerInfo.getReactions() * 11;
        } else if (positionId == 1) {
            sum = playerInfo.getAggression() * 8 + playerInfo.getMarking() * 15 + playerInfo.getSlidingTackle() * 15
                    + playerInfo.getStandingTackle() * 15 + playerInfo.getInterceptions() * 8 + playerInfo.getBallControl() * 5
                    + playerInfo.getShortPassing() * 5 + playerInfo.getStrength() * 10 + playerInfo.getJumping() * 4
                    + playerInfo.getReactions() * 5 + playerInfo.getHeading() * 10;
        } else if (positionId == 2 || positionId == 8) {
            sum = playerInfo.getMarking() * 7 + playerInfo.getSlidingTackle() * 11 + playerInfo.getStandingTackle() * 8
                    + playerInfo.getDribbling() * 4 + playerInfo.getInterceptions() * 12 + playerInfo.getBallControl() * 8
                    + playerInfo.getCrossing() * 12 + playerInfo.getShortPassing() * 10 + playerInfo.getStamina() * 10
                    + playerInfo.getReactions() * 8 + playerInfo.getAcceleration() * 4 + playerInfo.getSprintSpeed() * 6;
        } else if (positionId == 3 || positionId == 7) {
            sum = playerInfo.getMarking() * 8 + playerInfo.getSlidingTackle() * 14 + playerInfo.getStandingTackle() * 11
                    + playerInfo.getInterceptions() * 12 + playerInfo.getBallControl() * 7 + playerInfo.getCrossing() * 9
                    + playerInfo.getShortPassing() * 7 + playerInfo.getStamina() * 8 + playerInfo.getReactions() * 8
                    + playerInfo.getAcceleration() * 5 + playerInfo.getSprintSpeed() * 7 + playerInfo.getHeading() * 4;
        } else if (positionId == 4 || positionId == 5 || positionId == 6) {
            sum = playerInfo.getAggression() * 7 + playerInfo.getMarking() * 14 + playerInfo.getSlidingTackle() * 10
                    + playerInfo.getStandingTackle() * 17 + playerInfo.getInterceptions() * 13 + playerInfo.getBallControl() * 4
                    + playerInfo.getShortPassing() * 5 + playerInfo.getStrength() * 10 + playerInfo.getJumping() * 3
                    + playerInfo.getReactions() * 5 + playerInfo.getSprintSpeed() * 2 + playerInfo.getHeading() * 10;
        } else if (positionId == 9 || positionId == 10 || positionId == 11) {
            sum = playerInfo.getAggression() * 5 + playerInfo.getMarking() * 9 + playerInfo.getSlidingTackle() * 5
                    + playerInfo.getStandingTackle() * 12 + playerInfo.getVision() * 4 + playerInfo.getInterceptions() * 14
                    + playerInfo.getBallControl() * 10 + playerInfo.getLongPassing() * 10 + playerInfo.getShortPassing() * 14
                    + playerInfo.getStrength() * 4 + playerInfo.getStamina() * 6 + playerInfo.getReactions() * 7;
        } else if (positionId == 13 || positionId == 14 || positionId == 15) {
            sum = playerInfo.getStandingTackle() * 5 + playerInfo.getVision() * 13 + playerInfo.getInterceptions() * 5
                    + playerInfo.getDribbling() * 7 + playerInfo.getBallControl() * 14 + playerInfo.getLongPassing() * 13
                    + playerInfo.getShortPassing() * 17 + playerInfo.getStamina() * 6 + playerInfo.getReactions() * 8
                    + playerInfo.getPositioning() * 6 + playerInfo.getLongShots() * 4 + playerInfo.getFinishing() * 2;
        } else if (positionId == 17 || positionId == 18 || positionId == 19) {
            sum = playerInfo.getVision() * 14 + playerInfo.getDribbling() * 13 + playerInfo.getBallControl() * 15
                    + playerInfo.getLongPassing() * 4 + playerInfo.getShortPassing() * 16 + playerInfo.getReactions() * 7
                    + playerInfo.getAgility() * 3 + playerInfo.getAcceleration() * 4 + playerInfo.getSprintSpeed() * 3
                    + playerInfo.getPositioning() * 9 + playerInfo.getLongShots() * 5 + playerInfo.getFinishing() * 7;
        } else if (positionId == 12 || positionId == 16) {
            sum = playerInfo.getVision() * 7 + playerInfo.getDribbling() * 15 + playerInfo.getBallControl() * 13
                    + playerInfo.getCrossing() * 10 + playerInfo.getLongPassing() * 5 + playerInfo.getShortPassing() * 11
                    + playerInfo.getStamina() * 5 + playerInfo.getReactions() * 7 + playerInfo.getAcceleration() * 7
                    + playerInfo.getSprintSpeed() * 6 + playerInfo.getPositioning() * 8 + playerInfo.getFinishing() * 6;
        } else if (positionId == 23 || positionId == 27) {
            sum = playerInfo.getVision() * 6 + playerInfo.getDribbling() * 16 + playerInfo.getBallControl() * 14
                    + playerInfo.getCrossing() * 9 + playerInfo.getShortPassing() * 9 + playerInfo.getReactions() * 7
                    + playerInfo.getAgility() * 3 + playerInfo.getAcceleration() * 7 + playerInfo.getSprintSpeed() * 6
                    + playerInfo.getPositioning() * 9 + playerInfo.getLongShots() * 4 + playerInfo.getFinishing() * 10;
        } else if (positionId == 21 || positionId == 20 || positionId == 22) {
            sum = playerInfo.getVision() * 8 + playerInfo.getDribbling() * 14 + playerInfo.getBallControl() * 15
                    + playerInfo.getShortPassing() * 9 + playerInfo.getReactions() * 9 + playerInfo.getAcceleration() * 5
                    + playerInfo.getSprintSpeed() * 5 + playerInfo.getPositioning() * 13 + playerInfo.getHeading() * 2
                    + playerInfo.getLongShots() * 4 + playerInfo.getShotPower() * 5 + playerInfo.getFinishing() * 11;
        } else if (positionId == 24 || positionId == 25 || positionId == 26) {
            sum = playerInfo.getDribbling() * 7 + playerInfo.getBallControl() * 10 + playerInfo.getShortPassing() * 5
                    + playerInfo.getStrength() * 5 + playerInfo.getReactions() * 8 + playerInfo.getAcceleration() * 4
                    + playerInfo.getSprintSpeed() * 5 + playerInfo.getPositioning() * 13 + playerInfo.getHeading() * 10
                    + playerInfo.getVolleys() * 2 + playerInfo.getLongShots() * 3 + playerInfo.getShotPower() * 10
                    + playerInfo.getFinishing() * 18;
        } else {
            sum = 0;
        }
        // Integer division drops the remainder before the bonus, so a sum of 7999 rates 79, not
        // 80.
        return sum != 0 ? String.valueOf(adjustByGrade(sum / 100, grade) + level) : null;
    }

    /**
     * Finds the positions where the player rates highest, each evaluated at grade 1 and level 0 so
     * that no bonus is added. i is incremented before it is read, so entries 1 through 16 of
     * AppConstants.positionCodes and positionNames are checked, and both tables need at least 17
     * entries. A code with no formula makes computeRating return null and parseInt throw.
     */
    public static String getBestPositions(PlayerInfo playerInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        int i2 = 0;
        while (i <= 15) {
            int[] positionCodes = AppConstants.positionCodes;
            i++;
            int parseInt = Integer.parseInt(computeRating(playerInfo, positionCodes[i], 1, 0));
            // A higher rating restarts the buffer with this name; an equal one appends ", " and
            // the name, so ties come out in table order.
            if (parseInt > i2) {
                stringBuffer.setLength(0);
                stringBuffer.append(AppConstants.positionNames[i]);
                i2 = parseInt;
            } else if (parseInt == i2) {
                stringBuffer.append(", ");
                stringBuffer.append(AppConstants.positionNames[i]);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Builds an HTML span of the bold position name in its group color, followed by the rating in
     * its stat color. The rating from computeRating already includes grade and level. positionId
     * must be 0–27; otherwise computeRating returns null and parseInt throws.
     */
    public static Spanned buildPositionSpan(PlayerInfo playerInfo, int positionId, int grade, int level) {
        int rating = Integer.parseInt(computeRating(playerInfo, positionId, grade, level));
        // Repeats getPositionColorHex's ranges inline, with an empty string for ids outside them.
        String positionColor = positionId == 0 ? "#FF9800"
                : (positionId >= 1 && positionId <= 8) ? "#3F51B5"
                : (positionId >= 9 && positionId <= 19) ? "#4CAF50" : (positionId >= 20 && positionId <= 27) ? "#F44336" : "";
        String statColorHex = getStatColorHex(rating, grade);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<font color='");
        stringBuilder.append(positionColor);
        stringBuilder.append("'><b>");
        stringBuilder.append(getPositionName(positionId));
        stringBuilder.append("</b></font>&nbsp;<font color='#");
        stringBuilder.append(statColorHex);
        stringBuilder.append("'>");
        stringBuilder.append(rating);
        stringBuilder.append("</font>");
        return Html.fromHtml(stringBuilder.toString());
    }

    /**
     * Shows a short toast centered on screen, built from the application context rather than an
     * activity.
     */
    public static void showToast(String message) {
        Toast toast = Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as showToast, with the shared comm07 network-error text.
     */
    public static void showNetworkError() {
        Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.comm07), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Compares two "#RRGGBB" strings whose characters 1–6 are read as three hex pairs; shorter
     * strings make substring throw. If every channel differs by less than 96, the colors count as
     * similar at once. Otherwise both are converted to Lab, with L scaled to 0–255, and their
     * Euclidean distance is compared with the same 96 cutoff.
     */
    public static boolean isSimilarColor(String color, String otherColor) {
        int red = Integer.valueOf(color.substring(1, 3), 16).intValue();
        int green = Integer.valueOf(color.substring(3, 5), 16).intValue();
        int blue = Integer.valueOf(color.substring(5, 7), 16).intValue();
        int otherRed = Integer.valueOf(otherColor.substring(1, 3), 16).intValue();
        int otherGreen = Integer.valueOf(otherColor.substring(3, 5), 16).intValue();
        int otherBlue = Integer.valueOf(otherColor.substring(5, 7), 16).intValue();
        StringBuilder stringBuilder;
        if (Math.abs(red - otherRed) < 96 && Math.abs(green - otherGreen) < 96
                && Math.abs(blue - otherBlue) < 96) {
            Log.d("debug", "GAP Down");
            return true;
        }
        int[] lab = rgbToLab(red, green, blue);
        int[] otherLab = rgbToLab(otherRed, otherGreen, otherBlue);
        // For black against white, L differs by 255 while a and b stay near 0, so the distance is
        // about 255 and the result is false.
        double distance = Math.sqrt((Math.pow((double) (otherLab[0] - lab[0]), 2.0d) + Math.pow((double) (otherLab[1] - lab[1]), 2.0d)) + Math.pow((double) (otherLab[2] - lab[2]), 2.0d));
        stringBuilder = new StringBuilder();
        stringBuilder.append("dist >> ");
        stringBuilder.append(distance);
        Log.d("debug", stringBuilder.toString());
        return distance < 96.0d;
    }

    /**
     * Shows a short centered toast and cancels it on the main looper after durationMillis.
     * Cancelling can only cut the toast short; a duration longer than the short display time
     * changes nothing.
     */
    public static void showToastFor(String message, long durationMillis) {
        final Toast toast = Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, durationMillis);
    }

    /**
     * Renders one line of bold, anti-aliased text into a bitmap sized exactly to it: width from
     * measureText and height from ascent to descent. ascent is negative, so -ascent is the
     * baseline's distance from the top. Empty text gives width 0, which Bitmap.createBitmap
     * rejects with an exception.
     */
    public static Bitmap createTextBitmap(String text, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        float baseline = -paint.ascent();
        Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text) + 0.0f), (int) ((paint.descent() + baseline) + 0.0f), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0.0f, baseline, paint);
        return bitmap;
    }

    /**
     * Parses a yyyyMMddHHmmss timestamp in the device's time zone, then subtracts 32,400,000 ms
     * (nine hours). A parse failure is logged and returns 0, the epoch.
     */
    private static long parseTimestampMillis(String timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            return simpleDateFormat.parse(timestamp).getTime() - 32400000;
        } catch (ParseException e) {
            Log.e("error", Log.getStackTraceString(e));
            return 0;
        }
    }

    /**
     * Adds the device zone's offset at that instant. Together with parseTimestampMillis, this
     * reads the timestamp as wall-clock time nine hours ahead of UTC and gives a Date that formats
     * to the matching device wall-clock time. For example, a timestamp ending 120000 shows 03:00
     * on a UTC device, while on a UTC+9 device the two shifts cancel and it stays 12:00.
     */
    private static Date toLocalDate(long millis) {
        long offsetTime = millis + TimeZone.getDefault().getOffset(millis);
        Date date = new Date();
        date.setTime(offsetTime);
        return date;
    }

    /**
     * Shows the icon only when the usericYn preference is "Y" and str is not blank. Otherwise the
     * view is hidden and its image cleared with resource 0, so a reused view does not keep an
     * earlier icon.
     */
    public static void loadUserIcon(Context context, ImageView imageView, int i, String str) {
        if (!"Y".equals(AppPreferences.getPref("usericYn")) || StringUtil.isBlank(str)) {
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(0);
            return;
        }
        Picasso.get().load(str).into(imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Formats a server timestamp for display. A different year uses the comm09 date pattern, the
     * same month and day shows elapsed minutes or hours, and anything else uses the comm10
     * pattern. An unparseable timestamp becomes millis 0, which lands in the different-year branch
     * and is formatted there.
     */
    public static String formatRelativeTime(String timestamp, Context context) {
        long millis = parseTimestampMillis(timestamp);
        Date date = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date localDate = toLocalDate(millis);
        Calendar then = Calendar.getInstance();
        then.setTime(localDate);
        SimpleDateFormat format;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            format = new SimpleDateFormat(context.getString(R.string.comm09));
        } else if (then.get(Calendar.MONTH) == now.get(Calendar.MONTH) && then.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            // Elapsed time is measured from the raw parse in the device zone, without the
            // nine-hour shift used to choose the branch.
            long time = simpleDateFormat.parse(timestamp, new ParsePosition(0)).getTime();
            long minutes = (now.getTime().getTime() - time) / 60000;
            // More than a minute in the future returns comm11, and under one minute returns
            // comm12. Under 60 minutes returns the count plus comm13, such as 42 plus comm13.
            // Anything longer returns whole hours, so 135 minutes gives 2 plus comm14.
            if (minutes < -1) {
                return context.getString(R.string.comm11);
            }
            if (minutes < 1) {
                return context.getString(R.string.comm12);
            }
            if (minutes < 60) {
                return minutes + context.getString(R.string.comm13);
            }
            return (minutes / 60) + context.getString(R.string.comm14);
        } else {
            format = new SimpleDateFormat(context.getString(R.string.comm10));
        }
        return format.format(localDate);
    }

    /**
     * Returns true when text is acceptable; otherwise it shows a centered toast and returns false.
     * With lettersOnly, text must consist only of digits, Latin letters and Hangul syllables
     * (U+AC00–U+D7A3), or the bare comm06 message is shown. An empty string passes that test.
     */
    public static boolean checkBannedWords(String text, boolean lettersOnly, Context context) {
        String message = null;
        if (!lettersOnly || Pattern.matches("^[0-9a-zA-Z\uac00-\ud7a3]*$", text)) {
            String[] bannedWords = {"sex", "\uc385\uc2a4", "\uac15\uac04", "\ub4b7\uce58\uae30", "\ub5a1\uce58\uae30",
                    "\ube60\uad6c\ub9ac", "\uc0ac\uae4c\uc2dc", "\uc0c9\uc2a4", "\uc139\uc2a4", "\ube60\uafb8\ub9ac",
                    "\ube60\uad74", "fuck", "\uc886", "\uc887", "\uc883", "\uc9c0\ub784", "\uc9c0\ub864",
                    "\uc9c0\ub8f0", "\ub2c8\ubbf8", "\ub2c8\uc560\ubbf8", "\ub2c8\uc5d0\ubbf8", "\ub610\ub77c\uc774",
                    "\ub1ec", "\ubcd1\uc2e0", "\ube05\uc2e0", "\ubd88\uc54c", "\uc0c8\uae84", "\uc26c\ud314",
                    "\uc26c\ud384", "\uc2a4\ubc1c", "\uc2dc\ubc1c", "\uc2dc\ubc8c", "\uc2dc\ud30c", "\uc2dc\ud384",
                    "\uc30d\ub144", "\uc30d\ub188", "\uc4f0\ubc14", "\uc50c\ud30d", "\uc528\ubc14", "\uc528\ubc1c",
                    "\uc528\ubc29", "\uc528\ubc8c", "\uc528\ubd88", "\uc528\ube0c\ub784", "\uc528\ud30c",
                    "\uc528\ud30d", "\uc528\ud314", "\uc528\ud384", "\uc539\ucc3d", "\uc539\ud314", "\uc539\ud384",
                    "\uc539\ud560", "\uc816\ud0f1", "\uc816\ud0f1\uc774", "\uc870\uae4c", "\ubbf8\uce5c",
                    "\u3145\u3142", "\uac1c\ub1ec", "\uac1c\uc0c9\ub07c", "\uac1c\uc138\ub07c", "\uac1c\uc138\uc774",
                    "\uac1c\uc250\uc774", "\uac1c\uc251", "\uac1c\uc27d", "\uac1c\uc2dc\ud0a4", "\uac1c\uc886",
                    "\ub2c8\uae30\ubbf8", "\ubed0\ud050", "\ubed1\ud050", "\uc26c\ubc1c", "\uc26c\ubc38",
                    "\uc27d\uc54c", "\uc2dc\ubd80\ub784", "\uc2dc\ubd80\ub7f4", "\uc2dc\ubd80\ub9ac", "\uc2dc\ubd88",
                    "\uc2dc\ube0c\ub784", "\uc2dc\ud30d", "\uc2dc\ud314", "\uc2ed\uc314", "\uc2ed\ucc3d",
                    "\uc309\ub144", "\uc345\ub188", "\uc314\ub07c", "\uc329\uc448", "\uc368\ubc8c", "\uc384\uae84",
                    "\uc384\uc5d1", "\uc4f0\ubc1c", "\uc4f0\ubc8c", "\uc4f0\ud314", "\uc528\ub315", "\uc528\ube60",
                    "\uc528\ube68", "\uc5c4\ucc3d", "\uc9c0\ub7f4", "\u3145\u3142\u3139\u3141"};
            // Each listed word is checked with a case-sensitive contains. The first hit in list
            // order ends the scan and is named in brackets after the comm06 text.
            for (String word : bannedWords) {
                if (text.contains(word)) {
                    message = context.getString(R.string.comm06) + "[" + word + "]";
                    break;
                }
            }
            if (message == null) {
                return true;
            }
        } else {
            message = context.getString(R.string.comm06);
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return false;
    }

    private static String stripYoutubeHost(String url) {
        Matcher matcher = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/").matcher(url);
        return matcher.find() ? url.replace(matcher.group(), "") : url;
    }

    /**
     * Returns the seconds since the epoch-millisecond time stored under regTime. An unset value
     * counts from 0, so the result is the full number of seconds since the epoch. A non-numeric
     * stored value makes Long.parseLong throw.
     */
    public static long getElapsedSecondsSinceLaunch() {
        String pref = AppPreferences.getPref(AppPreferences.regTime);
        if (StringUtil.isBlank(pref)) {
            pref = "0";
        }
        long since = Long.parseLong(pref);
        return (Calendar.getInstance().getTime().getTime() - since) / 1000;
    }

    /**
     * Same calculation against refreshTime, with the same handling of blank and non-numeric
     * values.
     */
    public static long getElapsedSecondsSinceSync() {
        String pref = AppPreferences.getPref(AppPreferences.refreshTime);
        if (StringUtil.isBlank(pref)) {
            pref = "0";
        }
        long since = Long.parseLong(pref);
        return (Calendar.getInstance().getTime().getTime() - since) / 1000;
    }

    /** Seconds since the last live chat message was sent. */
    public static long getElapsedSeconds() {
        // A blank lastSendTime reads as 0, which yields the very large number of seconds since the
        // epoch.
        String pref = AppPreferences.getPref(AppPreferences.lastSendTime);
        if (StringUtil.isBlank(pref)) {
            pref = "0";
        }
        return (Calendar.getInstance().getTime().getTime() - Long.parseLong(pref)) / 1000;
    }

    /** An epoch-millisecond time as the chat shows it, e.g. "14:05". */
    public static String formatTime(long millis) {
        // Formats in the device's default time zone with a 24-hour clock.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * Fetches a user's profile and shows it in a custom dialog with close and block buttons. The
     * reply must pass handleErrorResponse. A negative grade or the one excluded name gets the
     * comm57 toast instead of the dialog. Every exit from onResponse, including the early returns,
     * runs the finally block that closes the loading dialog.
     */
    public static void showUserInfoDialog(final Context context, final String userId) {
        // The profile owner's id is encrypted before sending; the viewer's own login id is sent as
        // stored.
        Call<ResponseBody> userInfo = CryptoHelper.createDataClient().create(UserApi.class).getUserInfo(CryptoHelper.encryptAes(userId), AppPreferences.getKakaoUserId());
        LoadingDialog.showLoadingDialog(context);
        userInfo.enqueue(new retrofit2.Callback<ResponseBody>() {
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }

            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (handleErrorResponse(result)) {
                        return;
                    }
                    String name = result.getString("name");
                    String msg = result.has("msg") ? result.getString("msg") : "";
                    // A missing iconPath is replaced with a fixed URL, so Picasso always receives
                    // a non-empty path; the no_image view is made visible for that case below.
                    String iconPath = result.has("iconPath") ? result.getString("iconPath") : "https://blank";
                    String blackYn = result.has("blackYn") ? result.getString("blackYn") : "";
                    String blindYn = result.has("blindYn") ? result.getString("blindYn") : "";
                    if (result.getInt("grade") >= 0 && !"\ud53c\uc628\ubd81".equals(name)) {
                        // Swap the character before the extension for "l" to get the large icon.
                        int dot = iconPath.lastIndexOf(".");
                        // For example, ".../icon_s.png" becomes ".../icon_l.png". A path with no
                        // dot is left as it is.
                        if (dot > -1) {
                            iconPath = iconPath.substring(0, dot - 1) + "l" + iconPath.substring(dot);
                        }
                        if (result.has("r3")) {
                            result.getString("r3");
                        }
                        final Dialog dialog = new Dialog(context);
                        dialog.setContentView(R.layout.include_dialog_userinfo);
                        ImageView userIcon = (ImageView) dialog.findViewById(R.id.usericon);
                        final TextView userName = (TextView) dialog.findViewById(R.id.username);
                        TextView userMsg = (TextView) dialog.findViewById(R.id.userMsg);
                        // A single line with MARQUEE ellipsizing scrolls a long name, and
                        // setSelected(true) is what starts the marquee.
                        userName.setSingleLine(true);
                        userName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        userName.setSelected(true);
                        TableLayout infoTable = (TableLayout) dialog.findViewById(R.id.userInfo);
                        TextView closeButton = (TextView) dialog.findViewById(R.id.close);
                        TextView blockButton = (TextView) dialog.findViewById(R.id.block);
                        Picasso.get().load(iconPath).placeholder(android.R.color.white).into(userIcon);
                        if (!result.has("iconPath")) {
                            dialog.findViewById(R.id.no_image).setVisibility(View.VISIBLE);
                        }
                        userName.setText(name);
                        if (!StringUtil.isBlank(msg)) {
                            userMsg.setText(msg);
                            userMsg.setVisibility(View.VISIBLE);
                        }
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Each l0 entry adds one table row, with its t field as the title and v as
                        // the value, in array order and before the fixed status row.
                        if (result.has("l0") && result.getJSONArray("l0").length() > 0) {
                            JSONArray rows = result.getJSONArray("l0");
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject item = rows.getJSONObject(i);
                                TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.item_userinfo, null);
                                TextView title = (TextView) tableRow.findViewById(R.id.title);
                                TextView value = (TextView) tableRow.findViewById(R.id.value);
                                title.setText(item.getString("t"));
                                value.setText(item.getString("v"));
                                infoTable.addView(tableRow);
                            }
                        }
                        TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.item_userinfo, null);
                        TextView title = (TextView) tableRow.findViewById(R.id.title);
                        TextView value = (TextView) tableRow.findViewById(R.id.value);
                        title.setText(context.getString(R.string.comm66));
                        // In the status row, blackYn "Y" takes precedence and is shown in the FW
                        // color. Otherwise blindYn "Y" gets the USER_BLIND color, and any other
                        // combination shows comm67 in the default color.
                        if ("Y".equals(blackYn)) {
                            value.setText(context.getString(R.string.comm69));
                            value.setTextColor(getColorCompat(context, R.color.FW));
                        } else if (!"Y".equals(blindYn)) {
                            value.setText(context.getString(R.string.comm67));
                        } else {
                            value.setText(context.getString(R.string.comm68));
                            value.setTextColor(getColorCompat(context, R.color.USER_BLIND));
                        }
                        infoTable.addView(tableRow);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // Blocking is stored only in preferences. The button dismisses the profile
                        // dialog and refuses an already blocked id with comm81. Otherwise it asks
                        // for confirmation before AppPreferences.addBlockUser stores the id, and
                        // the confirmation text reads the name back from userName.
                        blockButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                                if (AppPreferences.isBlockedUser(userId)) {
                                    showToast(context.getString(R.string.comm81));
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
                                String color = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.point1) & 16777215);
                                builder.setTitle(Html.fromHtml("<font color='" + color + "'>" + context.getString(R.string.comm79) + "</font>"));
                                builder.setMessage(context.getString(R.string.comm80, userName.getText()));
                                builder.setPositiveButton(context.getString(R.string.comm00), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        AppPreferences.addBlockUser(userId);
                                        showToast(context.getString(R.string.comm83, userName.getText()));
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.setNegativeButton(context.getString(R.string.comm01), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.show();
                            }
                        });
                        // Color 0 is fully transparent, so the window shows only the layout's own
                        // background.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                        return;
                    }
                    Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.comm57), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    showNetworkError();
                    e.printStackTrace();
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Lets a logged-in user report another user. It first fetches the USER_WARN_TYPE code list,
     * then shows a non-cancelable dialog with a reason spinner and a free-text cause. The positive
     * button validates both before sending. Without a stored login id only a toast appears and
     * nothing is fetched.
     */
    public static void showReportDialog(Context context, String userId, String userName, String contentId) {
        if (StringUtil.isBlank(AppPreferences.getKakaoUserId())) {
            Toast toast = Toast.makeText(context, context.getString(R.string.comm05), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Call<ResponseBody> warnType = CryptoHelper.createDataClient().create(MainApi.class).getCodeList(CryptoHelper.encryptAes("USER_WARN_TYPE"));
        LoadingDialog.showLoadingDialog(context);
        warnType.enqueue(new retrofit2.Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response2) {

                try {
                    JSONObject jSONObject = new JSONObject(response2.body().string());
                    if (handleErrorResponse(jSONObject)) {
                        return;
                    }

                    JSONArray jSONArray = jSONObject.getJSONArray("r0");
                    final Map hashMap = new HashMap();
                    List arrayList = new ArrayList();
                    // The first spinner entry is a prompt mapped to an empty code, so leaving it
                    // selected fails the blank-code check on submit. Each server entry maps its
                    // label c1 to its code c0. Two entries with the same label share one map slot
                    // holding the later code, while the label appears twice in the spinner.
                    hashMap.put("선택", "");
                    arrayList.add("선택");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        hashMap.put(jSONObject2.getString("c1"), jSONObject2.getString("c0"));
                        arrayList.add(jSONObject2.getString("c1"));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("#");
                    stringBuilder.append(Integer.toHexString(ContextCompat.getColor(context, R.color.point1) & 16777215));
                    String stringBuilder2 = stringBuilder.toString();
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("<font color='");
                    stringBuilder.append(stringBuilder2);
                    stringBuilder.append("'>");
                    stringBuilder.append(context.getString(R.string.comm37));
                    stringBuilder.append("</font>");
                    builder.setTitle(Html.fromHtml(stringBuilder.toString()));
                    View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_userwarncause, null);
                    TextView textView = (TextView) inflate.findViewById(R.id.message);
                    final Spinner spinner = (Spinner) inflate.findViewById(R.id.userWarnType);
                    ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.item_spinner, arrayList);
                    arrayAdapter.setDropDownViewResource(R.layout.item_spinner);
                    spinner.setAdapter(arrayAdapter);
                    clearSpinner(spinner, 0);
                    final EditText editText = (EditText) inflate.findViewById(R.id.warncause);
                    textView.setText(context.getString(R.string.comm38, new Object[]{userName}));
                    // The input filter caps the cause at 1000 characters.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
                    builder.setView(inflate);
                    // No listener is set here; the real handler is attached in onShow, because a
                    // builder listener would dismiss the dialog even when validation fails.
                    builder.setPositiveButton(context.getString(R.string.comm00), null);
                    builder.setNegativeButton(context.getString(R.string.comm01), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    final AlertDialog create = builder.create();
                    // Back presses and outside taps do not close the dialog; only Cancel or a
                    // reply to the submission does.
                    create.setCancelable(false);
                    create.setOnShowListener(new DialogInterface.OnShowListener() {
                        public void onShow(DialogInterface dialogInterface) {
                            create.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // Checks run in order: a reason must be chosen, and the
                                    // trimmed cause must be non-empty, at least 5 characters long
                                    // and pass checkBannedWords. Failures of the first two fall
                                    // through to the shared toast at the end. A banned word
                                    // returns directly, because checkBannedWords has already shown
                                    // its own toast.
                                    if (StringUtil.isBlank((String) hashMap.get(spinner.getSelectedItem()))) {
                                        showToast(context.getString(R.string.comm93));
                                        spinner.requestFocus();
                                        return;
                                    }
                                    String string;
                                    if ("".equals(editText.getText().toString().trim())) {
                                        string = context.getString(R.string.comm61);
                                    } else if (editText.getText().toString().trim().length() < 5) {
                                        string = context.getString(R.string.main56);
                                    } else if (PlayerViewUtil.checkBannedWords(editText.getText().toString(), false, context)) {
                                        // Sends the encrypted target id, the content id, the
                                        // reporter's login id, the trimmed cause, the device id
                                        // and the code mapped from the selected label.
                                        Call<ResponseBody> regUserWarn = CryptoHelper.createDataClient().create(UserApi.class).regUserWarn(CryptoHelper.encryptAes(userId), contentId, AppPreferences.getKakaoUserId(), editText.getText().toString().trim(), getAndroidId(context), (String) hashMap.get(spinner.getSelectedItem()));
                                        LoadingDialog.showLoadingDialog(context);
                                        regUserWarn.enqueue(new retrofit2.Callback<ResponseBody>() {
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response2) {
                                                try {
                                                    JSONObject jSONObject = new JSONObject(response2.body().string());
                                                    if (!handleErrorResponse(jSONObject)) {
                                                        String string = jSONObject.getString("r0");
                                                        // r0 values "D" and "S" select different
                                                        // confirmation messages, and any other value shows
                                                        // nothing. Once a reply arrives, finally closes the
                                                        // report dialog; after a transport failure the
                                                        // dialog stays open.
                                                        if ("D".equals(string)) {
                                                            showToast(context.getString(R.string.comm40));
                                                        } else if ("S".equals(string)) {
                                                            showToast(context.getString(R.string.comm41));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    showNetworkError();
                                                    Log.e("error", Log.getStackTraceString(e));
                                                } finally {
                                                    LoadingDialog.dismissLoadingDialog();
                                                    create.dismiss();
                                                }
                                            }

                                            public void onFailure(Call<ResponseBody> call, Throwable th) {
                                                showNetworkError();
                                                LoadingDialog.dismissLoadingDialog();
                                            }
                                        });
                                        return;
                                    } else {
                                        return;
                                    }
                                    Toast toast = Toast.makeText(App.getAppContext(), string, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    });
                    create.show();
                } catch (Exception e) {
                    showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                } finally {
                    // This finally runs right after create.show() and closes the loading dialog
                    // that covered the code-list fetch; the submission shows its own loading
                    // dialog.
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable th) {
                showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Binds a row made of exactly a CheckBox followed by a TextView: the box is added to list, and
     * a click anywhere on the row toggles it. Rows of any other shape are ignored and not added.
     */
    public static void bindCheckRow(LinearLayout row, List<CheckBox> list) {
        if (row.getChildCount() == 2) {
            final View box = row.getChildAt(0);
            View label = row.getChildAt(1);
            if ((box instanceof CheckBox) && (label instanceof TextView)) {
                list.add((CheckBox) box);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) box;
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }
        }
    }

    /**
     * Examines only direct LinearLayout children of flowLayout, in child order, so list ends up in
     * layout order; nested rows are not searched.
     */
    public static void bindCheckRows(FlowLayout flowLayout, List<CheckBox> list) {
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                bindCheckRow((LinearLayout) child, list);
            }
        }
    }

    /**
     * CheckImageView version of bindCheckRow. Its checked state is a Boolean, flipped by passing
     * the opposite constant back to setChecked.
     */
    public static void bindCheckImageRow(LinearLayout row, List<CheckImageView> list) {
        if (row.getChildCount() == 2) {
            final View box = row.getChildAt(0);
            View label = row.getChildAt(1);
            if ((box instanceof CheckImageView) && (label instanceof TextView)) {
                list.add((CheckImageView) box);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CheckImageView checkImageView = (CheckImageView) box;
                        checkImageView.setChecked(checkImageView.isChecked().booleanValue() ? Boolean.FALSE : Boolean.TRUE);
                    }
                });
            }
        }
    }

    /**
     * Same child scan as bindCheckRows, delegating to bindCheckImageRow.
     */
    public static void bindCheckImageRows(FlowLayout flowLayout, List<CheckImageView> list) {
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                bindCheckImageRow((LinearLayout) child, list);
            }
        }
    }

    /**
     * Draws a name with custom border and text colors on a BorderTextView. A plain TextView, or
     * the userNameDesignYn preference set to "Y", gets only the text.
     */
    public static void setBorderedText(TextView textView, String text, String borderHex, String textHex) {
        if (!(textView instanceof BorderTextView) || "Y".equals(AppPreferences.getPref("userNameDesignYn"))) {
            textView.setText(text);
            return;
        }
        int borderColor;
        try {
            // Color.parseColor throws on malformed input, so a blank or unparseable border color
            // falls back to #263238 and a text color to #FFFFFF.
            borderColor = Color.parseColor(StringUtil.isBlank(borderHex) ? "#263238" : borderHex);
        } catch (Exception unused) {
            borderColor = Color.parseColor("#263238");
        }
        int textColor;
        try {
            textColor = Color.parseColor(StringUtil.isBlank(textHex) ? "#FFFFFF" : textHex);
        } catch (Exception unused2) {
            textColor = Color.parseColor("#FFFFFF");
        }
        textView.setText(text);
        ((BorderTextView) textView).setBorder(borderColor, textColor);
    }
}
