/*
 * start drives one run and hands each screen to show, which prints the visible texts through print
 * and draws the window into a PNG; find locates the button to press by its text. The AppServer
 * lives only for the run and is stopped in finally even when a step throws, as it does for a
 * missing button.
 */
package com.valsarix.tiktak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The start command (README): opens the launcher as the launcher intent would, with the server
 * stand-in running, lets the main looper run, prints the texts on the screen and saves a picture
 * of it as target/start.png. With -Dopen=TEXT it then presses the button showing TEXT and does
 * the same for the screen that opens (target/start-open.png). A picker that the button starts is
 * answered with the file -Dpick=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(java.net.URI.create(System.getProperty("app.server")).getPort());
        server.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.valsarix.tiktak", Start.class.getName());
            Activity activity = Robolectric.buildActivity(Start.class, launch).setup().get();
            Activity shown = show(activity, "target/start.png");
            String open = System.getProperty("open");
            // An unset or empty open property skips the click, leaving only target/start.png.
            if (open != null && !open.isEmpty()) {
                View button = find(activity.getWindow().getDecorView(), open);
                if (button == null) throw new AssertionError("no button " + open);
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // A content picker cannot open here, so its result is delivered directly and the
                // activity the app starts in response is taken instead.
                if (next != null && Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                    Uri picked = Uri.fromFile(new File(System.getProperty("pick", "")).getAbsoluteFile());
                    shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().setData(picked));
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                // If nothing was started, shown still holds the launcher, so start-open.png
                // pictures the launcher as it stands after the click.
                if (next != null) {
                    // The class is loaded from the intent's component name, so the started intent
                    // must name an explicit component.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    shown = Robolectric.buildActivity(type, next).setup().get();
                }
                show(shown, "target/start-open.png");
            }
        } finally {
            server.stop();
        }
    }

    private static Activity show(Activity activity, String file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root);
        // Measuring and laying out at exactly 480 by 800 pixels makes the view tree match the
        // bitmap below, whatever the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect; the target directory
            // must already exist, or opening the stream throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
        return activity;
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden parts of a
        // screen print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons and edit fields are TextViews too, so their labels and contents print as
            // well; texts come out depth first in child order.
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled texts match too; the first match depth
        // first wins and, unlike print, hidden views are searched as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
