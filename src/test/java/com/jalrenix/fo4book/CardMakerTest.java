package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.fragment;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrenix.fo4book.activity.CardMakerActivity;
import com.jalrenix.fo4book.cardmaker.CardMakerInputFragment;
import com.jalrenix.fo4book.cardmaker.CardResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardMakerTest {

    /** The device's media store, as far as a saved picture needs it: one file per insert. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can read it after the save; insert sets it and openFile writes into
         * it, so only the last inserted picture is kept.
         */
        static File saved;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is named after the _display_name the app inserts, and the returned Uri is
            // the insert Uri with "/1" appended.
            saved = new File(getContext().getCacheDir(), values.getAsString("_display_name"));
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The app's output stream writes straight into the saved file, using whatever mode
            // string it asks for.
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // These stubs store nothing: update reports one row, query returns no cursor, delete
            // reports none.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static void select(View form, int id, int position) {
        Spinner spinner = form.findViewById(id);
        // Waits until the adapter holds at least position + 1 entries, since setSelection on a
        // shorter list would not reach that item.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // A wait on a condition that is already true gives work queued by the selection a turn
        // before the next spinner is set.
        waitFor(() -> true);
    }

    /** The whole form but the player's name, with a red-and-blue photo picked from the gallery. */
    private static View fillForm(CardMakerActivity maker) throws Exception {
        View form = fragment(maker, CardMakerInputFragment.class).getView();
        select(form, R.id.sp_class, 0);
        select(form, R.id.sp_position, 1); // GK
        select(form, R.id.sp_str, 4);
        select(form, R.id.league, 1);
        select(form, R.id.team, 1);
        select(form, R.id.continent, 1);
        select(form, R.id.nation, 1);
        ((EditText) form.findViewById(R.id.ovr)).setText("99");
        ((EditText) form.findViewById(R.id.salary)).setText("30");

        // Two pixels, red then blue, so that a colour made transparent can be told from the one
        // kept.
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, Color.RED);
        photo.setPixel(1, 0, Color.BLUE);
        File file = new File(maker.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With the storage permission granted, pressing upload goes on to start the picker, which
        // the next line captures.
        shadowOf(maker.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.btn_upload).performClick();
        Intent picker = shadowOf(maker).getNextStartedActivity();
        // The picker result carries a file Uri for the photo just written.
        shadowOf(maker).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The form shows the file name once the photo is taken.
        waitFor(() -> ((TextView) form.findViewById(R.id.fileName)).getText().length() > 0);
        return form;
    }

    @Test
    public void filledFormDrawsTheCardAndSavesItAsPng() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        CardMakerActivity maker = Robolectric.buildActivity(CardMakerActivity.class).setup().get();
        View form = fillForm(maker);

        form.findViewById(R.id.btn_search).performClick();
        // With the player's name still empty, search shows the cardmaker10 toast.
        assertEquals(maker.getString(R.string.cardmaker10), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.player_name)).setText("나의 전설");
        form.findViewById(R.id.action_bg_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup sliders = (ViewGroup) picker.findViewById(android.R.id.content);
        // The sliders are set in tree order, so red 255, green 0, blue 0.
        pick(sliders, 255, 0, 0);
        form.findViewById(R.id.btn_search).performClick();

        View card = fragment(maker, CardResultFragment.class).getView();
        // The result fragment fills in asynchronously, so the test waits for the name before
        // reading the other fields.
        waitFor(() -> ((TextView) card.findViewById(R.id.player_name)).getText().toString().equals("나의 전설"));
        assertEquals("99", ((TextView) card.findViewById(R.id.ovr)).getText().toString());
        assertEquals("GK", ((TextView) card.findViewById(R.id.position)).getText().toString());

        card.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for more than eight bytes so the full header can be read below.
        waitFor(() -> MediaStoreProvider.saved != null && MediaStoreProvider.saved.length() > 8);
        byte[] head = Arrays.copyOf(Files.readAllBytes(MediaStoreProvider.saved.toPath()), 8);
        // The standard eight-byte PNG signature shows the card was written as PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
    }

    /** Sets the colour picker's three sliders and presses its button. */
    private static void pick(ViewGroup root, int... rgb) {
        // One-element arrays let the lambda update values it can only capture as effectively
        // final; next counts the SeekBars met so each takes the next rgb value, and ok ends up
        // holding the last Button found.
        int[] next = {0};
        Button[] ok = new Button[1];
        walk(root, v -> {
            if (v instanceof SeekBar) {
                ((SeekBar) v).setProgress(rgb[next[0]++]);
            } else if (v instanceof Button) {
                ok[0] = (Button) v;
            }
        });
        ok[0].performClick();
    }

    private static void walk(View v, java.util.function.Consumer<View> each) {
        // Visits each view before its children, depth first, in child order.
        each.accept(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), each);
            }
        }
    }

    @Test
    public void chosenColourBecomesTransparentInThePhoto() {
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, Color.RED);
        photo.setPixel(1, 0, Color.BLUE);
        // "#FF0000" matches the red pixel, which gets alpha 0, while the blue pixel is left
        // exactly as it was.
        Bitmap result = CardResultFragment.makeColorTransparent(photo, "#FF0000");
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        assertEquals(Color.BLUE, result.getPixel(1, 0));
    }
}
