/*
 * Full-screen game download progress dialog that works like DownloadDialog but passes on
 * IGameDownloadListener events. Progress redraws go through the main-looper handler, and progress,
 * completion, error and cancel are forwarded to the listener. onTrace, onZip, onDownloadStart,
 * onLaunched and onGetGameInfo have empty bodies, so those events reach nobody. A back press or
 * onCancel sets the cancelled flag, notifies and drops the listener and cancels the OkHttp call
 * given to setCall. This class has no reset, so once set, the flag stays true for the instance.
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

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IGameDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.SgLoadingView;

import okhttp3.Call;

public class GameDownloadDialog extends Dialog implements IGameDownloadListener {
    private SgLoadingView progressView;
    /**
     * Volatile and copied to a local before each forward, so a concurrent onCancel that clears it
     * cannot cause a null call between the check and the call.
     */
    private volatile IGameDownloadListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Call call;
    private boolean cancelled;

    public GameDownloadDialog(@NonNull Context context) {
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
    public void onTrace(int position, int total) {

    }

    @Override
    public void onProgressUpdate(final int progress, long size) {
        // Posted to the main looper so the progress view is only touched on the UI thread,
        // whatever thread reports progress.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(progress);
            }
        });
        IGameDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onProgressUpdate(progress, size);
        }
    }

    @Override
    public void onZip(int percent) {

    }

    @Override
    public void onDownloadComplete(String path, long size, int versionType) {
        IGameDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onDownloadComplete(path, size, versionType);
        }
    }

    @Override
    public void onError(JumpError error, String errorCode, int versionCode) {
        IGameDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onError(error, errorCode, versionCode);
        }
    }

    @Override
    public void onCancel() {
        cancelled = true;
        if (listener != null) {
            listener.onCancel();
            // Dropped after notifying, so only the first cancel reaches the listener, and later
            // events are ignored until setListener is called again.
            listener = null;
        }
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setListener(IGameDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onLaunched(GameModel gameApp) {

    }

    @Override
    public void onGetGameInfo(GameModel gameApp) {

    }
}
