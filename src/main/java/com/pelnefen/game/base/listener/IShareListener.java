/*
 * Callback pair reporting whether a share finished or was cancelled.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

/**
 * 分享结果监听器。
 */
@Keep
public interface IShareListener {
    void onComplete();

    void onCancel();
}
