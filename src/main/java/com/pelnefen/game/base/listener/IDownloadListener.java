/*
 * Download callbacks: progress together with the total size, then an end callback that gives the
 * saved path, an error with its code, or a cancellation.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

/**
 * Download callbacks of a plain file download.
 */
@Keep
public interface IDownloadListener {
    void onProgressUpdate(int progress, long size);

    void onComplete(String filePath);

    void onError(JumpError error, String errorCode);

    void onCancel();
}
