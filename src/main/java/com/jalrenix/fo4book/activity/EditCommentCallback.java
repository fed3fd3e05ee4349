/*
 * Handles the server reply to a comment-edit request sent by EditCommentSubmitListener. It reaches
 * the activity, the edit dialog and the activity's submitting flag through
 * submitListener.showListener. When handleErrorResponse returns false, it shows a toast chosen by
 * the "r0" code, reloads comments and closes the dialog on "S", and stores the current time under
 * AppPreferences.regTime. On every outcome, failure or success, it dismisses the loading dialog
 * and sets submitting back to true so the next submit can go through.
 */
package com.jalrenix.fo4book.activity;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;

import okhttp3.ResponseBody;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

class EditCommentCallback implements Callback<ResponseBody> {

    final EditCommentSubmitListener submitListener;

    EditCommentCallback(final EditCommentSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        PlayerViewUtil.showNetworkError();
        LoadingDialog.dismissLoadingDialog();

        // Reopens the guard that EditCommentSubmitListener closed before enqueuing; the flag is
        // shared with comment writing and replying, so leaving it false would make all three
        // submit buttons ignore taps.
        submitListener.showListener.activity.submitting = true;

    }

    @Override
    public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {

        try {

            // Retrofit gives a null body for a non-2xx reply, so this throws and the catch reports
            // it as a network error.
            String res = response.body().string();
            JSONObject obj = new JSONObject(res);


            // When handleErrorResponse returns true, the code-specific toasts and the regTime
            // write are skipped; the finally block still runs.
            if (!PlayerViewUtil.handleErrorResponse(obj)) {

                String succ = obj.getString("r0");

                Toast toast;

                // "S" reloads the list so the edited text appears, then closes the dialog, and "B"
                // only closes it; "BL", "W" and unknown codes leave the dialog open with its text,
                // so the user can change it and send again.
                if ("S".equals(succ)) {

                    toast = Toast.makeText(submitListener.showListener.activity,
                            submitListener.showListener.activity.getString(R.string.comm35), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    submitListener.showListener.activity.loadComments();
                    submitListener.showListener.dialog.dismiss();

                }
                else if ("B".equals(succ)) {
                    toast = Toast.makeText(submitListener.showListener.activity,
                            submitListener.showListener.activity.getString(R.string.comm17), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    submitListener.showListener.dialog.dismiss();

                }
                else if ("BL".equals(succ)) {
                    toast = Toast.makeText(submitListener.showListener.activity,
                            submitListener.showListener.activity.getString(R.string.comm36), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                else if ("W".equals(succ)) {
                    toast = Toast.makeText(submitListener.showListener.activity,
                            submitListener.showListener.activity.getString(R.string.comm59), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                else {
                    toast = Toast.makeText(submitListener.showListener.activity,
                            submitListener.showListener.activity.getString(R.string.comm07), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

                // Written for every "r0" code, not only "S", whenever handleErrorResponse returned
                // false.
                long timeInMillis = (Calendar.getInstance().getTime()).getTime();
                AppPreferences.putPref(AppPreferences.regTime, timeInMillis + "");

            }

        } catch (Exception e){

            // Also reached by JSON problems such as a missing "r0", not only by I/O errors.
            PlayerViewUtil.showNetworkError();
            Log.e("error", Log.getStackTraceString(e));

        } finally {
            // Runs on every outcome of onResponse, including the catch path, so the loading dialog
            // and the guard are always restored.
            LoadingDialog.dismissLoadingDialog();
            submitListener.showListener.activity.submitting = true;
        }

    }
}
