/*
 * Captures a main view and a footer view as bitmaps, stacks the footer below the main image and
 * saves the result as a PNG in shared storage. On Android Q and later it writes through MediaStore
 * into Pictures/FOBOOK. Earlier versions write a file under external storage and ask the media
 * scanner to index it. A successful save shows a toast with the location, and the views must
 * already be measured, because their measured sizes set the bitmap sizes.
 */
package com.jalrenix.fo4book.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.helper.imgur.DocumentHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScreenshotSaver {
    static public void saveStitchedScreenshot(View mainView, View footerView){
        Bitmap screenshot, footer, stitched;

        mainView.setDrawingCacheEnabled(true);
        mainView.buildDrawingCache(true);
        // Drawing the view onto a Canvas backed by a fresh ARGB_8888 bitmap renders it at its
        // measured size.
        screenshot = Bitmap.createBitmap(mainView.getMeasuredWidth(), mainView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        mainView.draw(new Canvas(screenshot));
        mainView.setDrawingCacheEnabled(false);

        footerView.setDrawingCacheEnabled(true);
        footerView.buildDrawingCache(true);
        footer = Bitmap.createBitmap(footerView.getMeasuredWidth(), footerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        footerView.draw(new Canvas(footer));
        footerView.setDrawingCacheEnabled(false);

        // Example: a 1080x1800 main view with a 1080x200 footer gives a 1080x2000 result, with the
        // footer drawn from y=1800.
        int stitchedHeight = screenshot.getHeight() + footer.getHeight();
        // The stretched copy only supplies a bitmap of the combined size, and the two drawBitmap
        // calls paint over it. A footer narrower than the main view leaves the stretched pixels
        // visible to its right.
        stitched = Bitmap.createScaledBitmap(screenshot, screenshot.getWidth(), stitchedHeight,true);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(stitched);

        canvas.drawBitmap(screenshot, 0, 0, paint);

        canvas.drawBitmap(footer, 0, screenshot.getHeight(), paint);

        // Both source bitmaps are no longer needed once drawn, so recycling them frees their
        // memory before saving.
        screenshot.recycle();
        footer.recycle();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveImageBeforeQ3(footerView, stitched);
        } else {
            saveImageAfterQ3(footerView, stitched);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    static private void saveImageAfterQ3(View footerView, Bitmap bitmap) {
        Log.d("debug", "into saveImageAfterQ()");
        // The millisecond clock in the name keeps successive saves from colliding.
        String fileName = "FOB" + System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "FOBOOK");
        // IS_PENDING hides the new entry from other apps until the write is finished and the flag
        // is reset to 0 below.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = App.getAppContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        // filepath is used only in the toast message.
        String filepath = DocumentHelper.getPath(App.getAppContext(), uri);

        FileOutputStream fos = null;
        ParcelFileDescriptor pfd = null;
        InputStream in = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "w", null);
            if (pfd != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG output is lossless, so the quality argument has no effect on the bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();
                in = new ByteArrayInputStream(b);
                baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int read;
                while ((read = in.read(buff)) != -1) {
                    baos.write(buff, 0, read);
                }
                byte[] data = baos.toByteArray();
                fos = new FileOutputStream(pfd.getFileDescriptor());
                fos.write(data);
                fos.close();
                in.close();
                pfd.close();
                resolver.update(uri, values, null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the pending row is deleted so no empty entry is left behind. The
            // method then returns without clearing the flag or showing a toast.
            resolver.delete(uri, null, null);
            return;
        } finally {
            try {
                if (fos != null) fos.close();
                if (in != null) in.close();
                if (pfd != null)
                    pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        values.clear();
        // Clearing IS_PENDING publishes the image to the gallery.
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, values, null, null);

        PlayerViewUtil.showToastFor(App.getAppContext().getString(R.string.comm54, filepath), 2000);
    }

    static private void saveImageBeforeQ3(View footerView, Bitmap bitmap) {
        Log.d("debug", "into saveImageBeforeQ()");
        // Before Q the image goes straight into a fixed folder under external storage, which is
        // created if it is missing.
        String DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fo4Book/screenshot";

        File dir = new File(DIR_PATH);
        if (!dir.exists()) dir.mkdirs();

        String path = DIR_PATH + File.separator + "FOB" + System.currentTimeMillis() + ".png";
        File file = new File(path);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // The scan broadcast makes the gallery index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            App.getAppContext().sendBroadcast(mediaScanIntent);
            PlayerViewUtil.showToastFor(App.getAppContext().getString(R.string.comm54, path), 2000);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            footerView.setDrawingCacheEnabled(false);
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // The stitched bitmap is recycled here once it has been written.
            bitmap.recycle();
        }
    }
}
