/*
 * Once per day, for a stored user id, fetches the user's grade, colors and icon path from the
 * server while a loading dialog is shown. It stores them with today's stamp in checkDate, so later
 * calls that day skip the fetch. Otherwise, when a user id exists, it only sends the device token
 * and ignores the reply. A failure while setting up on this thread clears checkDate so the next
 * call tries again.
 */
package com.jalrenix.fo4book.util;

import android.app.Activity;
import android.util.Log;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.MainApi;
import com.jalrenix.fo4book.api.UserApi;

import okhttp3.ResponseBody;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class ServerChecker {
    private static SimpleDateFormat dateFormat;

    public static void checkServerData(final Activity activity) {
        // The stamp is year, month and day in the device's default time zone, so a new day starts
        // at local midnight.
        dateFormat = new SimpleDateFormat("yyyyMMdd");

        String userId = AppPreferences.getKakaoUserId();
        String checkDate = AppPreferences.getPref(AppPreferences.checkDate);

        try {
            long now = System.currentTimeMillis();
            Date date = new Date(now);

            String nowDate = dateFormat.format(date);
            Log.d("debug", "CHK Date : (" +checkDate + " ? " + nowDate+")");

            // A never-checked user has a null checkDate, which never equals the stamp, so the
            // fetch runs.
            if(!nowDate.equals(checkDate) && !StringUtil.isBlank(userId)) {
                MainApi apiService =
                        CryptoHelper.createDataClient().create(MainApi.class);
                Call<ResponseBody> call = apiService.checkByDay(CryptoHelper.encryptAes(userId), AppPreferences.getPref(AppPreferences.deviceToken));

                // Each callback path dismisses the dialog once: in finally on a response, and
                // directly on failure.
                LoadingDialog.showLoadingDialog(activity);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A non-success status leaves body() null, so this line throws and
                            // ends in the catch, which shows the network error.
                            JSONObject rtnData = new JSONObject(response.body().string());

                            if (!PlayerViewUtil.handleErrorResponse(rtnData)) {
                                // g0, g1 and g2 are required and throw into the catch when
                                // missing; g3 is optional and defaults to "".
                                int userGrade = rtnData.getInt("g0");
                                String bgColor = rtnData.getString("g1");
                                String colorCode = rtnData.getString("g2");
                                String iconPath = "";

                                if(rtnData.has("g3")) {
                                    iconPath = rtnData.getString("g3");
                                }

                                Log.d("debug", "grade : "+userGrade);

                                AppPreferences.putPref("usergrade", userGrade+"");
                                AppPreferences.putPref(AppPreferences.bgColor, bgColor);
                                AppPreferences.putPref(AppPreferences.gradeColor, colorCode);
                                AppPreferences.putPref(AppPreferences.userIconPath, iconPath);
                                // checkDate is written last, so a response that fails to parse
                                // leaves the day unchecked and the next call retries.
                                AppPreferences.putPref(AppPreferences.checkDate, nowDate);
                            }
                        } catch (Exception e) {
                            Log.d("debug", Log.getStackTraceString(e));
                            PlayerViewUtil.showNetworkError();
                            String errString = Log.getStackTraceString(e);
                        } finally {
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        PlayerViewUtil.showNetworkError();
                        LoadingDialog.dismissLoadingDialog();
                    }
                });
            } else  {
                // The else also covers a blank user id, hence the second check.
                if(!StringUtil.isBlank(AppPreferences.getKakaoUserId())) {
                    UserApi apiService =
                            CryptoHelper.createDataClient().create(UserApi.class);
                    Call<ResponseBody> call = apiService.updateDeviceToken(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), AppPreferences.getPref(AppPreferences.deviceToken));

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                }

            }
        } catch(Exception ex) {
            // Only exceptions thrown on this thread reach here; the callbacks run later, outside
            // this try.
            AppPreferences.removePref(AppPreferences.checkDate);
            Log.d("error", "ServerChecker.check()");
        }
    }
}
