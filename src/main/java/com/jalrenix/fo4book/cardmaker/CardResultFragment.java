/*
 * Builds a custom player card from data held by CardMakerActivity and saves a rendered copy to the
 * device's picture storage. In onResume the fragment checks the activity's ready flag, runs
 * generateCard and then clears the flag. generateCard works on a background thread: it draws the
 * downloaded background, the user's photo, the flag, the team badge and a salary icon onto one
 * canvas, then fills the text views on the UI thread. The save button asks for confirmation, and
 * captureAndSave then renders captureView to a bitmap. That bitmap is written through MediaStore
 * on Android Q and later, or straight to external storage on older versions.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CardMakerActivity;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.imgur.DocumentHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class CardResultFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach. resolveActivity falls back to it, and the class-icon load in generateCard
     * reads it directly.
     */
    Activity activity = null;
    /**
     * The views below are bound in onCreateView; captureView is the layout that captureAndSave
     * renders into the saved image.
     */
    ImageView cardBackground;
    ImageView classIcon;
    TextView playerName;
    TextView salary;
    TextView ovr;
    TextView position;
    TextView strText;
    TextView createdBy;
    FloatingActionButton saveButton;
    RelativeLayout captureView;

    private int[] cardSize = {210,336,0,0}; // w,h,x,y
    /**
     * Each bounds array uses the same w,h,x,y order as cardSize: the photo is scaled to 162x162
     * and drawn with its top-left corner at (42,88) on the 210x336 background.
     */
    private int[] photoBounds = {162,162,42,88};
    private int[] flagBounds = {32,16,20,146};
    private int[] teamBounds = {36,36,18,197};
    private int[] salaryIconBounds = {34,38,88,282};

    /**
     * Prefers getActivity() and falls back to the Activity stored in onAttach when that
     * returns null.
     */
    private Activity resolveActivity() {
        return getActivity() == null ? activity : getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // saveButton is assigned in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so the field is already set here.
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onClick(View view) {

        if (view == saveButton) {

            AlertDialog.Builder builder = new AlertDialog.Builder(resolveActivity(), R.style.AppTheme_Dialog);
            // Masking with 0xffffff drops the alpha byte so the hex text is just RGB, e.g.
            // 0xFF3366CC becomes "3366cc" and the title colour is "#3366cc".
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(resolveActivity(), R.color.point1) & 0xffffff);

            builder.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.team24) + "</font>"))
                    .setMessage(getString(R.string.cardmaker14))
                    .setPositiveButton(getString(R.string.comm00), (dialog1, which) -> {
                        // Confirming runs the capture and save on the UI thread, since dialog
                        // callbacks arrive there.
                        captureAndSave(dialog1,which);
                    })
                    .setNegativeButton(getString(R.string.comm01), (dialog1, which) -> {
                        dialog1.cancel();
                    });
            builder.show();

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void captureAndSave(DialogInterface dialogInterface, int i) {
        // 戳捕畫面，建立出 Bitmap
        captureView.setDrawingCacheEnabled(true);
        captureView.buildDrawingCache(true);
        // Uses the measured size, so captureView must already have been laid out; the drawing
        // cache calls above come before the draw into this ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(captureView.getMeasuredWidth(), captureView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // canvas
        Canvas canvas = new Canvas(bitmap);
        // create surface
        captureView.draw(canvas);

        // resize bitmap (2x card size)
        Bitmap resizeImage = Bitmap.createScaledBitmap(bitmap, cardSize[0]*2, cardSize[1]*2, true);
        // recycle old res
        bitmap.recycle();

        // The scaled copy is always twice cardSize (420x672), whatever the on-screen size of
        // captureView; the API level then picks the MediaStore path or the direct file path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveImageBeforeQ2(resizeImage);
        } else {
            saveImageAfterQ2(resizeImage);
        }
    }

    /**
     * 新增透明度：將指定顏色的像素改為透明
     */
    public static Bitmap makeColorTransparent(Bitmap bitmap,  String colorToReplace) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws on any other text; in
        // generateCard that exception reaches its catch block and the error toast.
        int colorToReplaceInt = Color.parseColor(colorToReplace);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] allPixels = new int[myBitmap.getHeight() * myBitmap.getWidth()];
        // Copies every source pixel into the new mutable ARGB_8888 bitmap, which keeps the input
        // bitmap unchanged.
        bitmap.getPixels(allPixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        myBitmap.setPixels(allPixels, 0, width, 0, 0, width, height);
        // Color.alpha(0) evaluates to 0, fully transparent black.
        int newColor = Color.alpha(0);

        // Only exact matches are replaced, alpha included: "#00FF00" parses to 0xFF00FF00, so only
        // fully opaque pixels of exactly that green become transparent.
        for(int i = 0; i < myBitmap.getHeight() * myBitmap.getWidth(); i++)
            if(allPixels[i] == colorToReplaceInt)
                allPixels[i] = newColor;

        myBitmap.setPixels(allPixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

        return myBitmap;
    }

    /**
     * On Q and later, the PNG is added to Pictures/FOBOOK through MediaStore. The row is created
     * with IS_PENDING=1 while bytes are written and is then published with IS_PENDING=0.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void saveImageAfterQ2(Bitmap bitmap) {

        Log.d("debug","into saveImageAfterQ()");

        String nowTimes = System.currentTimeMillis() + "";
        // The name is "FOB", then the current millisecond count, then ".png", so two saves in the
        // same millisecond would share a name.
        String fileName = "FOB" + nowTimes + ".png";

        final ContentValues values = new ContentValues();

        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
        // 檔案路徑，這邊直接在照片目錄下面新增一个自己的專屬據标夾 FOBOOK
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                + File.separator + "FOBOOK");
        // 告诉其他APP，该檔案只属于本APP，在未呼叫MediaStore API修改之前，别的APP无法获取，解决檔案冲突问题
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        final ContentResolver resolver = App.getAppContext().getContentResolver();
        // Inserting the row only reserves the entry; the image bytes are written later through a
        // file descriptor opened on this Uri.
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

        // The file-system path is resolved from the Uri and used only in the success toast.
        String realPath = DocumentHelper.getPath(App.getAppContext(), uri);

        FileOutputStream os = null;
        ParcelFileDescriptor openFileDescriptor = null;
        ByteArrayInputStream isFile = null;
        ByteArrayOutputStream baos = null;

        try {

            // ----- 轉output stream begin -------------
            openFileDescriptor = resolver.openFileDescriptor(uri ,"w",null);
            // If no descriptor is returned, nothing is written, yet the code below still clears
            // the pending flag.
            if (openFileDescriptor != null) {

                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG,100 ,baos=new ByteArrayOutputStream());
                byte[] byte_arr = baos.toByteArray();
                isFile =new ByteArrayInputStream(byte_arr);

                // Copies the compressed bytes through a 1024-byte buffer into a second stream,
                // giving the same bytes that os writes below.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                while ((len = isFile.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] outByte = bos.toByteArray();
                os = new FileOutputStream(openFileDescriptor.getFileDescriptor());
                os.write(outByte);
                os.close();
                isFile.close();
                openFileDescriptor.close();

                resolver.update(uri, values, null, null);


            }
            // ------ 轉output stream end ------------

        } catch (IOException e ) {
            e.printStackTrace();
            // On a write failure the half-made MediaStore row is deleted and the method returns
            // before the pending flag is cleared.
            resolver.delete(uri, null, null);
            return;

        } finally {


            try {
                if (os != null) os.close();
                if (isFile != null) isFile.close();
                if (openFileDescriptor != null) openFileDescriptor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 告诉其他APP，该檔案可以被存取
        values.clear();
        // Resets the values to only IS_PENDING=0, so this update publishes the entry without
        // rewriting the other columns.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);

        String finalRealPath = realPath;
        // captureAndSave runs on the UI thread, so runOnUiThread runs this toast at once rather
        // than queuing it.
        resolveActivity().runOnUiThread(() -> {
            PlayerViewUtil.showToastFor(App.getAppContext().getString(R.string.comm54,finalRealPath),2000L);
        });
    }

    /**
     * Before Q, the PNG is written under fo4Book/screenshot in external storage, and the folder is
     * created when it is missing. A media-scan broadcast then makes the new file visible to
     * gallery apps.
     */
    private void saveImageBeforeQ2(Bitmap bitmap) {

        Log.d("debug","into saveImageBeforeQ()");

        // 檔案路徑，這邊直接在系统目录下面新增一个自己的専属据标夾 fo4Book/screenshot
        String fileDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fo4Book/screenshot";
        File file = new File(fileDirName);
        if (!file.exists()) file.mkdirs();

        // 檔案名称
        String nowTimes = System.currentTimeMillis() + "";
        String fileName = fileDirName + File.separator + "FOB" + nowTimes + ".png";
        File f = new File(fileName);

        FileOutputStream fos = null;

        try {
            // The inner try handles a file that can't be opened; the outer try catches an
            // IOException thrown by close in the inner finally.
            try {
                fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(f));
                App.getAppContext().sendBroadcast(intent);

                resolveActivity().runOnUiThread(() -> {
                    PlayerViewUtil.showToastFor(App.getAppContext().getString(R.string.comm54,fileName),2000L);
                });

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycles the scaled capture on every outcome, because the bitmap is not used after
            // this method.
            bitmap.recycle();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.tab_cardmakerresult,container,false);

        cardBackground = view.findViewById(R.id.bg_cardimg);
        classIcon = view.findViewById(R.id.ic_class);
        playerName = view.findViewById(R.id.player_name);
        salary = view.findViewById(R.id.salary);
        ovr = view.findViewById(R.id.ovr);
        position = view.findViewById(R.id.position);
        strText = view.findViewById(R.id.str);
        createdBy = view.findViewById(R.id.createdby);
        saveButton = view.findViewById(R.id.btn_save);
        captureView = view.findViewById(R.id.captureView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag after generating means a card is drawn once for each new data set, not
        // again on every resume.
        if (((CardMakerActivity) resolveActivity()).isDataReady()) {
            generateCard();
            ((CardMakerActivity) resolveActivity()).resetDataReady();
        }
    }

    public void generateCard() {
        // The loading dialog is shown on the calling UI thread; it is dismissed from the UI thread
        // on both the success path and the failure path.
        LoadingDialog.showLoadingDialog(resolveActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 取得參數
                    Map<String,String> params = ((CardMakerActivity) resolveActivity()).getCardData();
                    Log.d("debug","params : " + params.toString());

                    String ovr = params.get("ovr");
                    String salary = params.get("salary");
                    String position = params.get("position");
                    String playername = params.get("playername");
                    String classid = params.get("classid");
                    String bgPath = params.get("bgPath");
                    String selectedFilePath = params.get("selectedFilePath");
                    String nationId = params.get("nationId");
                    String teamId = params.get("teamId");
                    String str = params.get("str");
                    String overFontColor = params.get("overFontColor");
                    String selectedColor = params.get("selectedColor");

                    // downloadBitmap returns a mutable ARGB_8888 copy, which a Canvas needs in
                    // order to draw onto the background.
                    Bitmap cardBg = downloadBitmap(bgPath, cardSize);
                    Canvas canvas = new Canvas(cardBg);

                    Bitmap selectedBitmap = BitmapFactory.decodeFile(selectedFilePath);
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(selectedBitmap, photoBounds[0], photoBounds[1], true);
                    // The chosen colour is cleared only after scaling to 162x162 and only when a
                    // colour was given.
                    if (!StringUtil.isBlank(selectedColor)) bitmap2 = makeColorTransparent(bitmap2 ,selectedColor);
                    canvas.drawBitmap(bitmap2,photoBounds[2],photoBounds[3],null);

                    Bitmap nation = downloadBitmap(getString(R.string.countries_url,nationId),flagBounds);
                    // The flag and the team badge are optional layers: if a download fails it
                    // returns null and that area of the card stays as the background shows it.
                    if (nation != null) canvas.drawBitmap(nation,flagBounds[2],flagBounds[3],null);

                    Bitmap team= downloadBitmap(getString(R.string.team_url2,teamId),teamBounds);
                    if (team != null) canvas.drawBitmap(team,teamBounds[2],teamBounds[3],null);

                    // The salary icon comes from bundled resources, so it needs no network access.
                    Bitmap salaryIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cardmaker_salay);
                    salaryIcon = Bitmap.createScaledBitmap(salaryIcon,salaryIconBounds[0],salaryIconBounds[1],true);
                    canvas.drawBitmap(salaryIcon, salaryIconBounds[2], salaryIconBounds[3], null);

                    // The views may only be changed on the UI thread, so the finished bitmap and
                    // all text are applied here; Picasso then loads the class icon on its own.
                    resolveActivity().runOnUiThread(() -> {
                        cardBackground.setImageBitmap(cardBg);
                        Picasso.get().load(activity.getString(R.string.season_url,classid)).into(classIcon);
                        playerName.setText(playername);
                        // 薪水
                        CardResultFragment.this.salary.setText(salary);
                        // OVR
                        CardResultFragment.this.ovr.setText(ovr);
                        CardResultFragment.this.ovr.setTextColor(Color.parseColor(overFontColor));
                        // 位置
                        CardResultFragment.this.position.setText(position);
                        CardResultFragment.this.position.setTextColor(Color.parseColor(overFontColor));

                        // 訓練
                        int drawableId;
                        int textColorId = PlayerViewUtil.getColorCompat(getContext(), R.color.str1t);
                        // Training level maps to a badge and text colour: 2–4 use str2, 5–7 use
                        // str5, 8–10 use str8, and any other number uses str1 with the str1t
                        // colour set above. For example, "6" gets the str5 background and str5t
                        // text.
                        switch (Integer.parseInt(str)) {

                            case 2:
                            case 3:
                            case 4:
                                drawableId = R.drawable.str2;
                                textColorId = PlayerViewUtil.getColorCompat(getContext(), R.color.str2t);
                                break;
                            case 5:
                            case 6:
                            case 7:
                                drawableId = R.drawable.str5;
                                textColorId = PlayerViewUtil.getColorCompat(getContext(), R.color.str5t);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                drawableId = R.drawable.str8;
                                textColorId = PlayerViewUtil.getColorCompat(getContext(), R.color.str8t);
                                break;

                            default:
                                drawableId = R.drawable.str1;

                        }

                        strText.setBackgroundResource(drawableId);
                        strText.setTextColor(textColorId);
                        strText.setText(str);

                        // The creator label appears only once a card has been filled in.
                        createdBy.setVisibility(View.VISIBLE);

                        LoadingDialog.dismissLoadingDialog();
                    });

                } catch (Exception e) {
                    // Any failure on the worker thread, such as a missing photo file or a failed
                    // background download, ends here. The toast and the dialog dismissal go
                    // through the UI thread.
                    e.printStackTrace();
                    resolveActivity().runOnUiThread(() -> {
                        PlayerViewUtil.showToast(getString(R.string.cardmaker12));
                        LoadingDialog.dismissLoadingDialog();
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches an image over HTTP with a 3-second connect timeout, scales it to bounds[0] x
     * bounds[1] and returns a mutable ARGB_8888 copy. Any exception is logged and null is
     * returned; if the data can't be decoded, the null result makes the scaling call throw into
     * that catch.
     */
    public Bitmap downloadBitmap(String url, int[] bounds) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(3*1000);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            bitmap = Bitmap.createScaledBitmap(bitmap, bounds[0], bounds[1], true);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            return bitmap;
        } catch (Exception ex) {
            Log.e("error", Log.getStackTraceString(ex));
        } finally {
            // The connection is disconnected and the stream closed on every outcome; a failure
            // while closing is only printed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
