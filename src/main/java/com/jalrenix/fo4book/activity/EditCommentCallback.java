package com.jalrenix.fo4book.activity;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.AppUtils;
import com.jalrenix.fo4book.util.LoadingDialog;

import i.d0;

import java.util.Calendar;

import l.b_2;
import l.d_2;
import l.r;

import org.json.JSONObject;

class EditCommentCallback implements d_2<d0> {

    final EditCommentSubmitListener submitListener;

    EditCommentCallback(final EditCommentSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onFailure(b_2<d0> call, Throwable t) {

        AppUtils.showNetworkError();
        LoadingDialog.dismissLoadingDialog();

        submitListener.showListener.activity.submitting = true;

    }

    @Override
    public void onResponse(final b_2<d0> call, r<d0> response) {

        try {

            String res = response.a().H();
            JSONObject obj = new JSONObject(res);


            if (!AppUtils.handleErrorResponse(obj)) {

                String succ = obj.getString("r0");

                Toast toast;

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

                long timeInMillis = (Calendar.getInstance().getTime()).getTime();
                AppPreferences.putPref(AppPreferences.regTime, timeInMillis + "");

            }

        } catch (Exception e){

            AppUtils.showNetworkError();
            Log.getStackTraceString(e);

        } finally {
            LoadingDialog.dismissLoadingDialog();
            submitListener.showListener.activity.submitting = true;
        }

    }
}
