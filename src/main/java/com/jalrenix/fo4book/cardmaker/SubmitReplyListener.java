/*
 * Sends a reply from the reply dialog. It checks the shared canSubmit gate, rejects empty or
 * one-character text, runs the banned-word check, and posts the reply only once at least 12
 * seconds have passed by getElapsedSecondsSinceLaunch. The gate stays closed while the request is
 * out and ReplyCallback reopens it; every other path reopens it at the end.
 */
package com.jalrenix.fo4book.cardmaker;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;

class SubmitReplyListener implements View.OnClickListener {

    final ShowReplyDialogListener listener;

    SubmitReplyListener(ShowReplyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener.fragment.canSubmit) {
            listener.fragment.canSubmit = false;
            // Trimmed, so "   " counts as empty, while " a " is one character and falls to the
            // main11 toast.
            if ("".equals(listener.text.getText().toString().trim())) {
                Toast toast = Toast.makeText(listener.fragment.getHostActivity(), listener.fragment.getHostActivity().getString(R.string.pinfo52), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (listener.text.getText().toString().trim().length() >= 2) {
                // A false result skips sending and falls through to reopen the gate.
                if (PlayerViewUtil.checkBannedWords(listener.text.getText().toString(), false, listener.fragment.getHostActivity())) {
                    long elapsedSecond = PlayerViewUtil.getElapsedSecondsSinceLaunch();
                    // Below the 12-second mark a toast shows the seconds left: an elapsed value of
                    // 5 shows 7.
                    if (elapsedSecond >= 12) {
                        // Sends the trimmed reply text with the device's Android id and the id of
                        // the comment being answered.
                        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).regPlayerRealCommentReply(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), listener.fragment.playerId, listener.text.getText().toString().trim(), PlayerViewUtil.getAndroidId(listener.fragment.getHostActivity()), listener.commentId);
                        LoadingDialog.showLoadingDialog(listener.fragment.getHostActivity());
                        call.enqueue(new ReplyCallback(this));
                        // canSubmit is reset by the callback
                        return;
                    } else {
                        Toast toast = Toast.makeText(listener.fragment.getHostActivity(), listener.fragment.getHostActivity().getString(R.string.comm18, (12 - elapsedSecond)), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Handler handler = new Handler();
                        // ToastCancelRunnable cuts the wait message off after 1200 ms.
                        handler.postDelayed(new ToastCancelRunnable(this, toast), 1200);
                    }
                }
            } else {
                Toast toast = Toast.makeText(listener.fragment.getHostActivity(), listener.fragment.getHostActivity().getString(R.string.main11), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            listener.fragment.canSubmit = true;
        }
    }
}
