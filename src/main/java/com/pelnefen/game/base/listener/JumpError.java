/*
 * The kind of failure passed to IJumpListener.onError and IDownloadListener.onError.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

/**
 * Why a game could not be opened or downloaded.
 */
@Keep
public enum JumpError {
    BAD_PARAMS,
    NETWORK_ERROR,
    DOWNLOAD_ERROR,
    LAUNCH_ERROR
}
