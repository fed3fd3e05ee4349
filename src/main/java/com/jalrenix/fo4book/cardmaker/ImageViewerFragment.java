/*
 * Shows one remote image full-screen and lets the user save a copy to shared storage with a long
 * press. The URL and a status text arrive as fragment arguments. onCreateView binds the views,
 * then onActivityCreated picks a loader from the URL's extension: a progress-reporting loader into
 * a plain ImageView for GIFs, or a Fresco controller on a zoomable PhotoDraweeView for everything
 * else. A long press asks for confirmation, checks storage permissions and starts
 * ImageDownloadTask. That task streams the bytes either to a file (below Android 10) or to a
 * MediaStore entry (Android 10 and later), updating the shared progress dialog as it goes.
 * onResume briefly toasts the status text.
 */
package com.jalrenix.fo4book.cardmaker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.CircularProgressBar;
import com.jalrenix.fo4book.helper.ProgressDrawable;
import com.jalrenix.fo4book.helper.ProgressImageLoader;
import com.jalrenix.fo4book.helper.imgur.DocumentHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImageViewerFragment extends Fragment implements View.OnLongClickListener {
    PhotoDraweeView photoView;
    CircularProgressBar progressBar;
    ImageView gifView;

    /**
     * Cached in onAttach so dialogs, the wake lock and string lookups still have a context when
     * getActivity() returns null, for example while a download outlives the fragment's attachment.
     */
    Activity activity = null;
    /**
     * Built once in onActivityCreated and shared with every ImageDownloadTask, which shows,
     * updates and dismisses it; each new download replaces its cancel listener.
     */
    private ProgressDialog progressDialog;

    /**
     * Prefers the live host and falls back to the Activity captured in onAttach, which may be null
     * if the fragment was never attached to an Activity.
     */
    private Activity getHostActivity() {
        if (getActivity() == null) {
            return activity;
        }
        return getActivity();
    }

    /**
     * Receives Fresco progress levels on a 0–10000 scale and converts them to a percentage, so
     * 4550 shows as 45; any value of 10000 or more means loading finished, and the circular bar is
     * hidden instead.
     */
    private void updateProgress(int i) {
        if (i < 10000) {
            progressBar.setProgress(i / 100);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Arguments are stored in the Bundle rather than in fields so they survive the framework
     * recreating the fragment; getUrl and getStatus read them back.
     */
    public static ImageViewerFragment newInstance(String msgUrl, String status) {
        ImageViewerFragment f = new ImageViewerFragment();

        Bundle args = new Bundle();
        args.putString("url", msgUrl);
        args.putString("status", status);
        f.setArguments(args);

        return f;
    }

    public String getStatus(){
        return getArguments().getString("status");
    }

    public String getUrl() {
        return getArguments().getString("url");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The extension is everything after the last dot of the URL, so "…/pic.GIF" gives "gif"; a
        // URL with no dot yields -1 here, and the whole URL becomes the "extension".
        int kindStart = getUrl().lastIndexOf(".");
        // The dialog starts indeterminate and only switches to a 0–100 bar once onProgressUpdate
        // receives a percentage, which happens only when the server reports a content length.
        progressDialog = new ProgressDialog(activity, R.style.AppTheme_Dialog);
        progressDialog.setMessage("다운로드중");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        progressBar.setProgressColor(PlayerViewUtil.getColorCompat(activity, R.color.point1));
        progressBar.setProgressWidth(PlayerViewUtil.dpToPx(4));
        progressBar.setTextColor(PlayerViewUtil.getColorCompat(activity, android.R.color.white));

        String kind = getUrl().substring(kindStart + 1).toLowerCase();

        // GIFs bypass Fresco and go to gifView, with the loader driving progressBar directly; only
        // the view of the chosen branch is made visible and given the long-press listener.
        if ("gif".equals(kind)) {
            RequestOptions options = new RequestOptions().priority(Priority.HIGH);
            ProgressImageLoader loader = new ProgressImageLoader(gifView, progressBar);
            loader.loadImage(getUrl(), options);
            gifView.setVisibility(View.VISIBLE);
            gifView.setOnLongClickListener(this);
        } else {
            // FIT_CENTER shows the whole image, and the ProgressDrawable forwards Fresco's
            // progress levels to updateProgress so the circular bar tracks the download.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressDrawable(this::updateProgress))
                .build();

            photoView.setHierarchy(hierarchy);

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(getUrl()));
            // Passing the current controller lets Fresco reuse it instead of allocating a new one
            // when the view already has a controller.
            controller.setOldController(photoView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // PhotoDraweeView needs the real image size to compute its zoom and pan
                    // bounds; the same update runs for intermediate images so progressive frames
                    // are already sized correctly.
                    if (imageInfo != null) {
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    super.onIntermediateImageFailed(id, throwable);
                }
                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    if (imageInfo != null) {
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
                @Override
                public void onRelease(String id) {
                    super.onRelease(id);
                }
                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                }
            });

            photoView.setController(controller.build());
            photoView.setVisibility(View.VISIBLE);
            photoView.setOnLongClickListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; if the host context is something else, activity stays
        // null.
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound here before onActivityCreated, which assumes progressBar, gifView
        // and photoView are non-null.
        View v = inflater.inflate(R.layout.tab_imageviewer, container, false);
        gifView = v.findViewById(R.id.gifView);
        photoView = v.findViewById(R.id.imageView);
        progressBar = v.findViewById(R.id.circularProgress);
        return v;
    }

    @Override
    public boolean onLongClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);
        // The resolved ARGB color is masked to its RGB part to build an HTML font color, e.g.
        // 0xFF3366CC becomes "#3366cc".
        long color = ContextCompat.getColor(getHostActivity(), R.color.point1) & 0x00FFFFFF;
        String hexColor = "#" + Long.toHexString(color);
        builder.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.comm74) + "</font>"));
        builder.setMessage(getString(R.string.comm73));
        builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int hasReadPermission = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int hasWritePermission = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // -1 is PackageManager.PERMISSION_DENIED; if either permission is missing, both
                // are requested with request code 2 and no download starts from this click.
                if (hasReadPermission == -1 || hasWritePermission == -1) {
                    ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    // A fresh task is created on each confirmation because an AsyncTask instance
                    // can only be executed once.
                    final ImageDownloadTask downloadTask = new ImageDownloadTask();
                    downloadTask.execute(getUrl());
                    // Cancelling the shared dialog (back key, since it is cancelable) cancels this
                    // particular task with interruption; the download loop then sees isCancelled()
                    // and stops.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadTask.cancel(true); // 다이얼로그 박스가 사라지면서 실행되는 AsyncTask도 종료
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(getString(R.string.comm01),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

        builder.show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the application context so the toast does not depend on the fragment's host; a
        // missing status shows an empty toast.
        final Toast toast = Toast.makeText(App.getAppContext(), getStatus() == null ? "" : getStatus(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM,0,PlayerViewUtil.dpToPx(50));
        toast.show();
        // The Handler is bound to the current (main) looper and cancels the toast after 1200 ms,
        // shorter than LENGTH_SHORT would keep it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1200);
    }

    /**
     * Background Async Task to download file
     * */
    private class ImageDownloadTask extends AsyncTask<String, String, Long> {
        /**
         * The wake lock is acquired in onPreExecute and released in the finally block of whichever
         * save method runs.
         */
        private PowerManager.WakeLock wakeLock;
        /**
         * fileName is written on the background thread and read by onPostExecute to build the
         * success message.
         */
        private String fileName;
        /**
         * failed is set only by the catch blocks, and tells onPostExecute to stay silent and the Q
         * path to delete its MediaStore entry.
         */
        private boolean failed;
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A partial wake lock keeps the CPU running so the transfer continues if the screen
            // turns off; its tag is the task's class name.
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            progressDialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected Long doInBackground(String... f_url) {
            Long total = -1L;

            // Below Android 10, the task writes directly to a folder on external storage; from
            // Android 10 on, it goes through MediaStore scoped storage instead.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
                total = saveImageBefore(f_url);
            else
                total = saveImageAfterQ(f_url);

            return total;
        }

        private Long saveImageBefore(String... f_url){
            Log.d("debug","ImageDownload saveImageBefore()");
            long total = -1;
            InputStream input = null;
            OutputStream output = null;
            String url = f_url[0];
            // Files land in <external storage>/fo4Book/download, created with any missing parents
            // on first use; onPostExecute rebuilds the same path for the media scan.
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fo4Book/download";
            File newDir = new File(folder);

            if (!newDir.exists())
                newDir.mkdirs();

            int kindStart = getUrl().lastIndexOf(".");
            // The name is the current time in milliseconds plus the URL's lowercased extension,
            // e.g. "<millis>.jpg", so repeated saves of one image do not overwrite each other.
            fileName = System.currentTimeMillis() + "." + getUrl().substring(kindStart + 1).toLowerCase();
            String fullPath = folder + "/" + fileName;
            try {
                URL url2 = new URL(url);
                URLConnection conection = url2.openConnection();
                conection.connect();
                // This first connection is used only to read the declared length, which is -1 when
                // the server sends none; the bytes come from the separate connection that
                // openStream opens below.
                total = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url2.openStream(), 8192);

                output = new FileOutputStream(fullPath);

                byte data[] = new byte[1024];
                long total2 = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // The cancel check runs once per chunk of at most 1024 bytes; returning here
                    // still runs the finally block, so the streams close and the wake lock is
                    // released.
                    if (isCancelled()) {
                        return -1L;
                    }

                    total2 += count;

                    // 진행률 표시 (백분율 전송)
                    if (total > 0) {
                        // With 524288 of 2097152 bytes read, the percent is 25 and the message
                        // part is "512KB / 2048KB (25%)"; integer division truncates both KB
                        // figures.
                        float per = ((float) total2 / total) * 100;
                        showDownMessage("" + (int)(total2 * 100 / total), activity.getString(R.string.comm105, (total2 / 1024) + "KB / " + (total / 1024) + "KB (" + (int) per + "%)"));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                // The result is the declared content length, not the count of bytes written, so it
                // is -1 for a successful download of unknown size.
                return total;

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a failure to create the output file, marks the task
                // failed; the half-written file is left in place.
                failed = true;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                wakeLock.release();
            }

            return total;
        }

        private Long saveImageAfterQ(String... f_url) {
            Log.d("debug","ImageDownload saveImageAfterQ()");
            long total = -1;
            InputStream input = null;
            OutputStream output = null;
            String url = f_url[0];

            int kindStart = getUrl().lastIndexOf(".");
            // The "FOB" prefix plus millisecond timestamp becomes the display name of the
            // MediaStore entry.
            fileName = "FOB" + System.currentTimeMillis() + "." + getUrl().substring(kindStart + 1).toLowerCase();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            // The entry is placed under Pictures/FOBOOK on the primary external volume.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "FOBOOK");
            // IS_PENDING = 1 keeps the new entry hidden from other apps while bytes are written.
            // It is reset to 0 after the finally block once the copy completes; a failed entry is deleted.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = App.getAppContext().getContentResolver();
            // insert creates the pending row and returns its content Uri, which the file
            // descriptor and the later update and delete calls all target.
            Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

            // fileName is replaced by the filesystem path resolved from the new Uri, and this path
            // is what the success toast shows.
            fileName = DocumentHelper.getPath(App.getAppContext(), uri);

            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // "w" opens the entry's backing file for writing; if the provider returns null,
                // nothing is downloaded and the code falls through to the pending-flag update with
                // failed still false.
                parcelFileDescriptor  = resolver.openFileDescriptor(uri, "w", null);

                if (parcelFileDescriptor  != null) {
                    URL url2 = new URL(url);
                    URLConnection conection = url2.openConnection();
                    conection.connect();
                    total = conection.getContentLength();
                    input = new BufferedInputStream(url2.openStream(), 8192);
                    output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                    byte data[] = new byte[1024];
                    long total2 = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            return -1L;
                        }
                        total2 += count;
                        // 진행률 표시 (백분율 전송)
                        if (total > 0) {
                            float per = ((float) total2 / total) * 100;
                            showDownMessage("" + (int)(total2 * 100 / total), activity.getString(R.string.comm105, (total2 / 1024) + "KB / " + (total / 1024) + "KB (" + (int) per + "%)"));
                        }
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    parcelFileDescriptor.close();
                    // This re-applies the insert values, with IS_PENDING still set to 1, to the
                    // entry after the copy.
                    resolver.update(uri, values, null, null);;
                }

            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (input != null) {
                        input.close();
                    }

                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }

                } catch (IOException ignored) {
                }

                wakeLock.release();
            }

            // Clearing leaves only IS_PENDING in the values for the final update, so the display
            // name and path set at insert stay as they are.
            values.clear();
            if (failed) {
                resolver.delete(uri, null, null);
                return total;
            }
            // Setting IS_PENDING to 0 publishes the finished image to the gallery and other apps.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);

            return total;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            // setting progress percentage
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // progress[0] is the integer percent from showDownMessage and progress[1] the
            // localized size text; this runs on the main thread.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
            progressDialog.setMessage(progress[1]);
        }

        /**
         * publishProgress passes both strings to onProgressUpdate on the main thread, so the
         * background loop never touches the dialog itself.
         */
        private void showDownMessage(String percent, String message) {
            String[] progress = new String[] { percent, message };
            publishProgress(progress);
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it closes on both success and failure; a failed
            // download ends without a message.
            progressDialog.dismiss();
            if (failed) {
                return;
            }
            String msg;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                Log.d("debug","ImageDownload saveImageBeforeQ()");
                final String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fo4Book/download";
                int kindStart = getUrl().lastIndexOf(".");
                File file = new File(folder + "/" + fileName);

                // Only the pre-Android-10 file needs this broadcast, because it was written
                // outside MediaStore and the media scanner would not otherwise index it into the
                // gallery.
                getHostActivity().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file))
                );
                msg = getHostActivity().getString(R.string.comm54, file.getPath());
            } else {
                Log.d("debug","ImageDownload saveImageAfterQ()");
                // On Android 10 and later, fileName already holds the path resolved from the
                // MediaStore Uri.
                msg = getHostActivity().getString(R.string.comm54, fileName);
            }
            PlayerViewUtil.showToast(msg);
        }
    }
}
