/*
 * Validates a reply and posts it with regForumCommentReply under the parent comment id, using the
 * activity's shared submitting flag against repeated taps. The flag goes false on entry and is
 * restored at the end of every path that does not send; the sending path returns early and leaves
 * the reset to ReplyCallback. A reply is also held back while getElapsedSecondsSinceLaunch returns
 * less than 12.
 */
package com.jalrenix.fo4book.activity;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.ForumApi;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;

class ReplySubmitListener implements View.OnClickListener {

    final ReplyDialogShowListener showListener;

    ReplySubmitListener(final ReplyDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {

        // 더블클릭 방지
        if(showListener.activity.submitting) {

            showListener.activity.submitting = false;

            // Same rule as for edits: "" gives pinfo52, one trimmed character gives main11, and
            // two or more continue to checkBannedWords.
            if("".equals(showListener.text.getText().toString().trim())) {
                Toast toast = Toast.makeText(showListener.activity,
                        showListener.activity.getString(R.string.pinfo52), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            else if(showListener.text.getText().toString().trim().length() < 2){
                Toast toast = Toast.makeText(showListener.activity,
                        showListener.activity.getString(R.string.main11), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            else {

                if(PlayerViewUtil.checkBannedWords(showListener.text.getText().toString(), false, showListener.activity)) {

                    // A value of 5 shows comm18 with 12 - 5 = 7; at 12 or more the reply is sent.
                    long minutes = PlayerViewUtil.getElapsedSecondsSinceLaunch();

                    if(minutes < 12) {

                        final Toast toast = Toast.makeText(showListener.activity,
                                showListener.activity.getString(R.string.comm18, Long.valueOf(12L - minutes)), Toast.LENGTH_SHORT);

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Cancels the toast after 1200 ms, sooner than LENGTH_SHORT would end it.
                        new Handler().postDelayed(new ToastCancelRunnable(ReplySubmitListener.this, toast), 1200);

                    }
                    else {

                        // Only the user id is encrypted; forumId, the trimmed text, the device id
                        // from getAndroidId and the parent commentId are sent as they are.
                        final Call<ResponseBody> transfer = CryptoHelper.createDataClient().create(ForumApi.class).regForumCommentReply(
                                CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()),
                                showListener.activity.forumId,
                                showListener.text.getText().toString().trim(),
                                PlayerViewUtil.getAndroidId(showListener.activity),
                                showListener.commentId);


                        LoadingDialog.showLoadingDialog(showListener.activity);

                        transfer.enqueue(new ReplyCallback(ReplySubmitListener.this));

                        // Leaves submitting false until ReplyCallback resets it.
                        return;

                    }

                }

            }

            // Reached after a validation toast, a failed banned-word check or the wait toast, so
            // the user can tap again.
            showListener.activity.submitting = true;

        }

    }
}
