/*
 * Handles the server's answer to a new comment by reading the "r0" result code. "S" clears the
 * search, reloads from page 1 and closes the write dialog. "B" and "BL" show their messages and
 * close it, "W" shows a message and keeps it open, and any other code shows comm07. Whatever the
 * outcome, the loading dialog is dismissed and the fragment's canSubmit gate reopened.
 */
package com.jalrenix.fo4book.cardmaker;

import android.view.Gravity;
import android.widget.Toast;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import okhttp3.ResponseBody;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

class WriteCallback implements Callback<ResponseBody> {

    private final SubmitWriteListener submitListener;

    WriteCallback(SubmitWriteListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            // An early return here still runs finally, so the gate reopens.
            if (PlayerViewUtil.handleErrorResponse(jsonObject)) return;
            String result = jsonObject.getString("r0");
            if ("S".equals(result)) {
                Toast toast = Toast.makeText(submitListener.listener.fragment.getHostActivity(), submitListener.listener.fragment.getHostActivity().getString(R.string.comm08), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                submitListener.listener.fragment.searchQuery = "";
                // page 1 and reachedEnd false must come before reload, which does nothing once the
                // end is reached and clears the old rows only for page 1.
                submitListener.listener.fragment.page = 1;
                submitListener.listener.fragment.reachedEnd = false;
                submitListener.listener.fragment.reload();

                submitListener.listener.dialog.dismiss();
            } else if ("B".equals(result)) {
                Toast toast = Toast.makeText(submitListener.listener.fragment.getHostActivity(), submitListener.listener.fragment.getHostActivity().getString(R.string.comm17), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                submitListener.listener.dialog.dismiss();
            } else if ("BL".equals(result)) {
                Toast toast = Toast.makeText(submitListener.listener.fragment.getHostActivity(), submitListener.listener.fragment.getString(R.string.comm36), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                submitListener.listener.dialog.dismiss();
            } else if ("W".equals(result)) {
                Toast toast = Toast.makeText(submitListener.listener.fragment.getHostActivity(), submitListener.listener.fragment.getString(R.string.comm59), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(submitListener.listener.fragment.getHostActivity(), submitListener.listener.fragment.getHostActivity().getString(R.string.comm07), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Stores the current time in milliseconds under regTime after every parsed result, but
            // not after an early error return.
            Date dt = Calendar.getInstance().getTime();
            long millis = dt.getTime();
            AppPreferences.putPref(AppPreferences.regTime, millis+"");
        } catch (Exception e) {
            PlayerViewUtil.showNetworkError();
            e.printStackTrace();
        } finally {
            LoadingDialog.dismissLoadingDialog();
            submitListener.listener.fragment.canSubmit = true;
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        PlayerViewUtil.showNetworkError();
        t.printStackTrace();
        LoadingDialog.dismissLoadingDialog();
        // Reopened on failure too, or no later comment could be sent.
        submitListener.listener.fragment.canSubmit = true;
    }
}
