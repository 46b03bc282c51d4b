/*
 * Drives the app end to end inside Robolectric, the way the Android host would. It starts the
 * local HTTP server, resolves the package's launch intent to an activity class, builds and sets it
 * up, and delivers a connectivity broadcast. It then runs the main looper in settle until that
 * activity starts another. Each screen is handed to show, which draws the decor view into a PNG
 * and prints the texts it can see. The intent the screen started becomes the next screen, for at
 * most four screens, and the server is stopped in finally even when a screen throws.
 */
package com.zalteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): plays the part of the Android host. It starts the stand-in game-centre
 * server, launches the app's launcher activity as Android does, follows each activity the app
 * starts, sends the connectivity broadcast, lets the network answers land, then writes a PNG of
 * each screen to target/screens/ and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        HttpServer server = TestApp.startServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Intent next = launch;
            // The loop ends after the fourth screen, or as soon as a screen starts nothing within
            // settle's four seconds, so an app that keeps forwarding cannot loop forever.
            for (int screen = 1; next != null && screen <= 4; screen++) {
                // The class comes from resolving the intent against the manifest rather than from
                // the intent's component, so it is the activity Android itself would pick.
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                // Going through TestApp.broadcast means a receiver this activity registered gets
                // the activity as its context.
                TestApp.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), activity);
                // settle runs before show so that the screenshot and printed texts include
                // whatever arrived from the server.
                next = settle(activity);
                show(screen, activity);
            }
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper for a few seconds of real time, so timers and network answers land. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Polls every 100 ms. Each pass runs queued main-looper work, then asks the activity and
        // then the application for a started intent, because the app may start the next screen
        // from either context. It returns the first intent found, or null after about 4 s. The
        // final idle runs work posted during the last sleep.
        long end = System.currentTimeMillis() + 4000;
        Intent next = null;
        while (System.currentTimeMillis() < end && next == null) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out reports 0 by 0, and createBitmap rejects a zero size, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the second screen showing GameCenterActivity is written as
        // 2-GameCenterActivity.png.
        String name = screen + "-" + activity.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + name + ": " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    /**
     * Depth-first in child order. An invisible or gone view is skipped together with all its
     * children, and a TextView with empty text adds nothing, so the printed list holds only text
     * that is on screen, in layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
