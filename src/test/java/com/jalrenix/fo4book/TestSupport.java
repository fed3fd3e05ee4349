package com.jalrenix.fo4book;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.util.AppPreferences;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, waiting for the app's network answers, a login. */
public final class TestSupport {
    private TestSupport() {
    }

    static {
        // Retrofit hands its answers to the main thread only on Android's own VM; here it runs on the JVM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the stub server, and the content provider that gives Picasso its context, as Android does. */
    public static StubServer server() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        return StubServer.start();
    }

    /**
     * Runs the main thread's queue, its clock moving with real time, until the condition holds
     * (answers arrive on other threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** The first fragment of this class that the activity holds. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A row of the list as its adapter builds and binds it, laid out on a 1080 px wide screen. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return laidOut(holder.itemView);
    }

    /** Lays a row out on a 1080 px wide screen, as tall as it needs. */
    public static View laidOut(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        return row;
    }

    /**
     * The text a laid-out row shows in this view; fails if the view gets no room in the row, or a
     * view drawn after it (a button, a background, an image or a text) lies over it.
     */
    public static String shown(View row, int id) {
        View view = row.findViewById(id);
        Rect box = bounds(view, row);
        String name = view.getResources().getResourceEntryName(id);
        if (box.isEmpty() || box.left < 0 || box.right > row.getWidth()) {
            fail(name + " has no room: " + box.toShortString());
        }
        List<View> drawn = new ArrayList<>();
        drawOrder(row, drawn);
        for (View other : drawn.subList(drawn.indexOf(view) + 1, drawn.size())) {
            boolean ancestor = false;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                ancestor |= p == other;
            }
            boolean covers = !(other instanceof ViewGroup) || other.getBackground() != null || other.isClickable();
            if (!ancestor && covers && bounds(other, row).contains(box.centerX(), box.centerY())) {
                fail(name + " is covered by " + other);
            }
        }
        return ((TextView) view).getText().toString();
    }

    private static Rect bounds(View view, View root) {
        int x = 0;
        int y = 0;
        for (View v = view; v != root; v = (View) v.getParent()) {
            x += v.getLeft() - ((View) v.getParent()).getScrollX();
            y += v.getTop() - ((View) v.getParent()).getScrollY();
        }
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    private static void drawOrder(View view, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                drawOrder(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The newest AlertDialog showing (the loading popup may be shown after it), once there is one. */
    public static AlertDialog dialog() {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    found[0] = (AlertDialog) shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the latest toast shows this string. */
    public static void toast(int id, Object... args) {
        String expected = App.getAppContext().getString(id, args);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text a TextView under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Stores a login the way LoginActivity does after the server knows the user. */
    public static void login(String userId, String name) {
        AppPreferences.saveUserInfo(userId, name, "", "", "", userId);
    }
}
