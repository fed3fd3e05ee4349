/*
 * Keeps at most one loading popup on screen through a static reference. showLoadingDialog creates
 * and shows a popup only when none is held, and dismissLoadingDialog closes it and clears the
 * reference, so the next show builds a new one. The popup has no title and a transparent
 * background, and touching outside it does not cancel it.
 */
package com.jalrenix.fo4book.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.jalrenix.fo4book.R;

public class LoadingDialog {
    private static Dialog loadingDialog = null;

    public static void dismissLoadingDialog(){
        if (loadingDialog !=null){
             try {
                 loadingDialog.dismiss();
             } catch (IllegalArgumentException e){
                 String stackTrace = Log.getStackTraceString(e);
             }
             loadingDialog = null;
        }
    }

    public static void showLoadingDialog(Context ctx){
        if (loadingDialog == null){
            loadingDialog = new LoadingPopup(ctx);
            loadingDialog.show();
        }
    }

    static class LoadingPopup extends Dialog {
        boolean backPressBlocked = false;

        public LoadingPopup(Context context){
            super(context);
        }

        private void makeNonCancelable() {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onBackPressed() {
            // Because the popup is non-cancelable, super.onBackPressed does not close it, so
            // dismiss() does. The static reference is cleared only if it still points to this
            // popup.
            if(!backPressBlocked) {
                super.onBackPressed();
                dismiss();
                if (loadingDialog == this) loadingDialog = null;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.pop_loading);
            makeNonCancelable();
        }
    }
}
