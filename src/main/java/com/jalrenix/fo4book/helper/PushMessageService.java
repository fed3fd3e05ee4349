package com.jalrenix.fo4book.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrenix.fo4book.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Receives the app's push messages. A new device token is kept under AppPreferences.deviceToken,
 * which ServerChecker sends to the server. A message (data: flag = board or "ALL", id = post id,
 * message = text) becomes an unread NOTIFI_HISTORY row for the notification history, unless the
 * user switched that post off (NOTIFI_NOPUSH).
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        AppPreferences.putPref(AppPreferences.deviceToken, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String flag = data.get("flag");
        String id = data.get("id");

        // The history shows times as the server writes them: yyyyMMddHHmmss in Korean time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        long sent = remoteMessage.getSentTime() > 0 ? remoteMessage.getSentTime() : System.currentTimeMillis();

        DatabaseHelper dbHelper = new DatabaseHelper();
        SQLiteDatabase db = dbHelper.openWithAttachments();
        Cursor noPush = db.rawQuery("SELECT 1 FROM NOTIFI_NOPUSH WHERE ID = ? AND FLAG = ?",
                new String[]{id == null ? "" : id, flag == null ? "" : flag});
        boolean switchedOff = noPush.moveToFirst();
        noPush.close();
        if (!switchedOff) {
            db.execSQL("INSERT INTO NOTIFI_HISTORY (flag, id, message, senddt, readyn) VALUES (?, ?, ?, ?, 'N')",
                    new Object[]{flag, id, data.get("message"), format.format(new Date(sent))});
        }
        dbHelper.close();
    }
}
