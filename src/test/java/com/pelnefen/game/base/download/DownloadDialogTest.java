/*
 * Tests DownloadDialog and GameDownloadDialog. Progress reported from another thread shows up in
 * the SgLoadingView once the main looper runs. Completion and error callbacks go straight to the
 * listener. Pressing back cancels the OkHttp Call and reports onCancel a single time, after which
 * later callbacks are dropped. For DownloadDialog, reset clears the cancelled flag and the shown
 * progress.
 */
package com.pelnefen.game.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.IGameDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.view.SgLoadingView;
import com.zalteto.R;
import com.zalteto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The call is never executed and only serves to check that cancelling reaches it.
     */
    private Call call() {
        return new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:9/").build());
    }

    /**
     * Reads the private progress field of the view with id progress, because the test has no other
     * way to see the value drawn.
     */
    private int shownProgress(Dialog dialog) throws Exception {
        Field field = SgLoadingView.class.getDeclaredField("progress");
        field.setAccessible(true);
        return field.getInt(dialog.findViewById(R.id.progress));
    }

    /**
     * Joining the thread ensures the update has been posted before idling. The idle then runs the
     * posted UI work on the main looper.
     */
    private void progressFromDownloadThread(Runnable update) throws Exception {
        Thread thread = new Thread(update);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two presses check that cancelling happens only once, with a single "cancel" event.
     */
    private void backTwice(Dialog dialog) {
        dialog.onBackPressed();
        dialog.onBackPressed();
    }

    @Test
    public void downloadDialogShowsProgressPassesCallbacksAndCancelsOnce() throws Exception {
        final DownloadDialog dialog = new DownloadDialog(activity);
        dialog.setListener(new IDownloadListener() {
            public void onProgressUpdate(int progress, long size) {
                events.add("progress " + progress + " " + size);
            }

            public void onComplete(String filePath) {
                events.add("complete " + filePath);
            }

            public void onError(JumpError error, String errorCode) {
                events.add("error " + error + " " + errorCode);
            }

            public void onCancel() {
                events.add("cancel");
            }
        });
        Call call = call();
        dialog.setCall(call);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shownProgress(dialog));
        progressFromDownloadThread(() -> dialog.onProgressUpdate(40, 400));
        assertEquals(40, shownProgress(dialog));
        // Completion and error are passed on while the dialog is still open, even after a progress
        // update.
        dialog.onComplete("/pkg.zip");
        dialog.onError(JumpError.DOWNLOAD_ERROR, "500");
        backTwice(dialog);
        // Arrives after the cancel and is not passed on, so the event list ends with "cancel".
        dialog.onError(JumpError.NETWORK_ERROR, "late");
        assertEquals(Arrays.asList("progress 40 400", "complete /pkg.zip", "error DOWNLOAD_ERROR 500", "cancel"), events);
        assertTrue(call.isCanceled());
        assertTrue(dialog.isCancelled());
        assertFalse(dialog.isShowing());
        // Puts the dialog back to its starting state: not cancelled and showing 0 progress.
        dialog.reset();
        assertFalse(dialog.isCancelled());
        assertEquals(0, shownProgress(dialog));
    }

    @Test
    public void gameDownloadDialogShowsProgressPassesCallbacksAndCancelsOnce() throws Exception {
        final GameDownloadDialog dialog = new GameDownloadDialog(activity);
        dialog.setListener(new IGameDownloadListener() {
            public void onGetGameInfo(GameModel gameInfo) {
                events.add("info");
            }

            public void onDownloadStart() {
                events.add("start");
            }

            public void onProgressUpdate(int percent, long size) {
                events.add("progress " + percent + " " + size);
            }

            public void onDownloadComplete(String path, long size, int type) {
                events.add("complete " + path + " " + size + " " + type);
            }

            public void onZip(int percent) {
                events.add("zip");
            }

            public void onTrace(int status, int total) {
                events.add("trace");
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onLaunched(GameModel gameInfo) {
                events.add("launched");
            }

            public void onError(JumpError error, String msg, int code) {
                events.add("error " + error + " " + msg + " " + code);
            }
        });
        Call call = call();
        dialog.setCall(call);
        dialog.show();
        progressFromDownloadThread(() -> dialog.onProgressUpdate(100, 900));
        assertEquals(100, shownProgress(dialog));
        // Path, size and the type value 2 are passed to the listener unchanged.
        dialog.onDownloadComplete("/game.zip", 900, 2);
        dialog.onError(JumpError.LAUNCH_ERROR, "bad", 7);
        backTwice(dialog);
        assertEquals(Arrays.asList("progress 100 900", "complete /game.zip 900 2", "error LAUNCH_ERROR bad 7", "cancel"), events);
        assertTrue(call.isCanceled());
        assertTrue(dialog.isCancelled());
        assertFalse(dialog.isShowing());
    }
}
