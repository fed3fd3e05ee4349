/*
 * Sends an edited comment from the edit dialog. It checks the shared canSubmit gate, rejects empty
 * or one-character text with a toast, runs the banned-word check, then posts the update with
 * SubmitCallback. The gate stays closed while the request is out and SubmitCallback reopens it;
 * every other path reopens it at the end.
 */
package com.jalrenix.fo4book.cardmaker;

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

class PositiveClickListener implements View.OnClickListener {

    final ShowCommentDialogListener listener;

    PositiveClickListener(ShowCommentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view1) {
        if (listener.fragment.canSubmit) {
            // Closed before any check, so a second tap during validation or a pending request does
            // nothing.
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
                    PlayerViewUtil.getElapsedSecondsSinceLaunch();
                    // Sends the trimmed text, while the banned-word check saw the untrimmed text.
                    Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).updatePlayerRealComment(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), listener.fragment.playerId, listener.commentId, listener.text.getText().toString().trim());
                    LoadingDialog.showLoadingDialog(listener.fragment.getHostActivity());
                    call.enqueue(new SubmitCallback(this));
                    // canSubmit is reset by the callback
                    return;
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
