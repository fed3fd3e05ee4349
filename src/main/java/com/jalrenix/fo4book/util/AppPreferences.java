/*
 * Static helpers over the app's default SharedPreferences, with the public String fields serving
 * as key names. getPref returns null for absent keys, and putPref and removePref write with apply.
 * On top of these, the class keeps login identity, a blocked-user string set, a search history
 * serialized as a JSON array string, and default detail-stat keys taken from
 * AppConstants.attributeKeys. clearUserInfo removes the identity keys, including the checkDate
 * that ServerChecker uses to limit its daily request.
 */
package com.jalrenix.fo4book.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrenix.fo4book.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.helper.StringUtil;

public class AppPreferences {
    public static String regTime = "regtime";


    public static String refreshTime = "refreshtime";
    public static String checkDate = "checkDate";


    public static String deviceToken = "deviceToken";
    public static String blockUser = "blockUser";

    public static String kakaoUserId = "kakaouserid";
    public static String userName = "username";
    public static String email = "email";
    public static String userIconPath = "userIconPath";
    public static String bgColor = "bgColor";
    public static String gradeColor = "gradeColor";
    public static String kakaoNowId = "kakaonowid";
    public static String imgServer = "imgserver";
    public static String userSearchHistory = "userSearchHistory";

    public static String detailStat1 = "detailStat1";
    public static String detailStat2 = "detailStat2";
    public static String lastSendTime = "lastSendTime";

    /** The time now in epoch milliseconds; a live chat shows the messages sent from then on. */
    public static long getNow() {
        return System.currentTimeMillis();
    }


    /**
     * Parses the stored array, which is oldest first, and reverses it, so ["a","b","c"] returns c,
     * b, a. An absent or blank value yields an empty list, and a parse error keeps the entries
     * read before it.
     */
    public static ArrayList<String> getUserSearchHistory() {
        String value = getPref(userSearchHistory);
        ArrayList<String> arrUserSearch = new ArrayList<String>();

        if(!StringUtil.isBlank(value)) {
            try {
                JSONArray obj = new JSONArray(value);

                for (int i = 0; i < obj.length(); i++) {
                    arrUserSearch.add(obj.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.reverse(arrUserSearch);

        return arrUserSearch;
    }


    /**
     * Logged in means both kakaoUserId and userName are stored. An empty string still counts; only
     * absence fails.
     */
    public static boolean isLoggedIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        boolean isLoggedIn = true;

        if(prefs.getString(kakaoUserId, null) == null) {
            isLoggedIn = false;
        } else if(prefs.getString(userName, null) == null) {
            isLoggedIn = false;
        }

        return isLoggedIn;
    }


    public static boolean isBlockedUser(String userId) {
        return getBlockUsers().contains(userId);
    }

    /**
     * Adding an id that is already present leaves the set unchanged. The same editor is applied
     * twice: first to drop the key, then to store the updated set.
     */
    public static void addBlockUser(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        Set<String> addBlockUser = prefs.getStringSet(blockUser, new HashSet<String>());

        addBlockUser.add(userId);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(blockUser);
        editor.apply();
        editor.putStringSet(blockUser, addBlockUser);
        editor.apply();
    }

    public static void removeBlockUser(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        Set<String> blockUsers = prefs.getStringSet(blockUser, new HashSet<String>());

        blockUsers.remove(userId);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(blockUser);
        editor.apply();
        editor.putStringSet(blockUser, blockUsers);
        editor.apply();
    }

    /**
     * Returns an empty set when nothing is stored.
     */
    public static Set<String> getBlockUsers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return prefs.getStringSet(blockUser, new HashSet<String>());
    }

    public static String getBgColor() {
        return getPref(bgColor);
    }

    public static String getGradeColor() {
        return getPref(gradeColor);
    }


    /**
     * Seeds attributeKeys[1] when the value is blank, then reads again. Because apply updates
     * memory at once, the second read sees the seed.
     */
    public static String getDetailStat1() {
        if(StringUtil.isBlank(getPref(detailStat1))) {
            putPref(detailStat1, AppConstants.attributeKeys[1]);
        }

        return getPref(detailStat1);
    }

    public static String getDetailStat2() {
        if(StringUtil.isBlank(getPref(detailStat2))) {
            putPref(detailStat2, AppConstants.attributeKeys[0]);
        }

        return getPref(detailStat2);
    }


    /**
     * An absent value becomes "", so callers can test it with isBlank instead of checking for
     * null.
     */
    public static String getKakaoUserId() {
        String val = getPref(kakaoUserId);

        if(val == null) {
            val = "";
        }

        return val;
    }

    public static String getUserName() {
        String val = getPref(userName);

        if(val == null) {
            val = "";
        }

        return val;
    }

    public static void removePref(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(prefKey);
        editor.apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getPref(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return prefs.getString(prefKey, null);
    }

    public static void putPref(String prefKey, String prefValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(prefKey, prefValue);
        edit.apply();
    }

    /**
     * Moves a repeated name to the end and caps the list at 50. With ["a","b","c"], adding "b"
     * removes it and appends it, giving ["a","c","b"]. The parameter shadows the static key field
     * userName inside this method.
     */
    public static void addSearchHistory(String userName) {
        String values = getPref(userSearchHistory);
        JSONArray obj = null;

        try {
            if(StringUtil.isBlank(values)) {
                obj = new JSONArray();
            } else {
                obj = new JSONArray(values);
            }

            for(int i=0; i<obj.length(); i++) {
                if(obj.getString(i).equals(userName)) {
                    obj.remove(i);
                    break;
                }
            }

            // This check runs after duplicate removal, so re-adding an existing name at 50 entries
            // drops nothing; a new name at 50 drops index 0, the oldest.
            if(obj.length() >= 50) {
                obj.remove(0);
            }

            obj.put(userName);

            AppPreferences.putPref(AppPreferences.userSearchHistory, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes six separate applies; email and checkDate are left unchanged.
     */
    public static void saveUserInfo(String kakaoId, String userName, String userIconPath, String bgColor, String gradeColor, String kakaoNowId) {
        putPref(AppPreferences.kakaoUserId, kakaoId);
        putPref(AppPreferences.userName, userName);
        putPref(AppPreferences.userIconPath,  userIconPath);
        putPref(AppPreferences.bgColor, bgColor);
        putPref(AppPreferences.gradeColor, gradeColor);
        putPref(AppPreferences.kakaoNowId, kakaoNowId);

    }

    /**
     * Removing checkDate makes the next ServerChecker call query again. The colors, search
     * history, block list and detail stats stay.
     */
    public static void clearUserInfo() {
        removePref(AppPreferences.checkDate);
        removePref(AppPreferences.kakaoUserId);
        removePref(AppPreferences.userName);
        removePref(AppPreferences.email);
        removePref("usergrade");
        removePref(AppPreferences.deviceToken);
        removePref(AppPreferences.userIconPath);
        removePref(AppPreferences.kakaoNowId);
    }

    /**
     * Fills only blank keys, so choices already stored survive. The three notification flags
     * default to "Y", and the detail stats get the same defaults as their getters.
     */
    public static void initDefaultPrefs() {
        if(StringUtil.isBlank(getPref("notifiYn"))) {
            putPref("notifiYn", "Y");
        }

        if(StringUtil.isBlank(getPref("notiSoundYn"))) {
            putPref("notiSoundYn", "Y");
        }

        if(StringUtil.isBlank(getPref("notiVibeYn"))) {
            putPref("notiVibeYn", "Y");
        }

        if(StringUtil.isBlank(getPref(AppPreferences.detailStat1))) {
            putPref(AppPreferences.detailStat1, AppConstants.attributeKeys[1]);
        }

        if(StringUtil.isBlank(getPref(AppPreferences.detailStat2))) {
            putPref(AppPreferences.detailStat2, AppConstants.attributeKeys[0]);
        }
    }

    /**
     * A blank path is ignored and the earlier one kept. ServerChecker writes this key directly,
     * even when the path is empty.
     */
    public static void setUserIconPath(String path) {
        if(!StringUtil.isBlank(path)) {
            AppPreferences.putPref(userIconPath, path);
        }
    }
}
