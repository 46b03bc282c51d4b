/*
 * Full-screen dialog that shows download progress and passes download callbacks on to an optional
 * listener. Progress redraws are posted to the main looper, while the listener is called on
 * whichever thread reports the event. A back press or onCancel marks the dialog cancelled,
 * notifies the listener once, drops it and cancels any OkHttp call given to setCall. reset clears
 * the flag and the progress, but a new listener must be set before callbacks are forwarded again.
 */
package com.pelnefen.game.base.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.SgLoadingView;

import okhttp3.Call;

public class DownloadDialog extends Dialog implements IDownloadListener {
    private SgLoadingView progressView;
    /**
     * Volatile so that a set or clear on one thread is seen by callbacks on another; the
     * forwarding methods copy it to a local first, so a concurrent clear between the check and the
     * call cannot produce a null call.
     */
    private volatile IDownloadListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Call call;
    private boolean cancelled;

    public DownloadDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_download_progress_view"), null);
        progressView = view.findViewById(MResource.getIdByName(context, "R.id.progress"));
        updateProgress(0);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onCancel();
        if (call != null) {
            call.cancel();
            // Cleared so that a second back press does not cancel the call again.
            call = null;
        }
    }

    private void updateProgress(int progress) {
        progressView.setProgress(progress);
        dismissLoading();
    }

    private void dismissLoading() {

    }

    @Override
    public void onProgressUpdate(final int progress, long size) {
        // Posted to the main looper so the view is updated on the UI thread, whatever thread calls
        // this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(progress);
            }
        });
        IDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onProgressUpdate(progress, size);
        }
    }

    @Override
    public void onComplete(String filePath) {
        IDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onComplete(filePath);
        }
    }

    @Override
    public void onError(JumpError error, String errorCode) {
        IDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onError(error, errorCode);
        }
    }

    @Override
    public void onCancel() {
        cancelled = true;
        if (listener != null) {
            listener.onCancel();
            // Dropped after notifying, so repeated cancels notify at most once, and later
            // progress, completion or error events go nowhere until setListener runs again.
            listener = null;
        }
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void reset() {
        this.cancelled = false;
        // Calls updateProgress directly rather than through the handler, so reset must run on the
        // main thread.
        updateProgress(0);
    }

    public void setListener(IDownloadListener listener) {
        this.listener = listener;
    }
}
