/*
 * Callbacks for opening a mini game: the launched game, the path of a finished download, or an
 * error naming the game's id.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.GameModel;

/**
 * Told how a jump into a mini game went.
 */
@Keep
public interface IJumpListener {
    void onLaunched(GameModel gameModel);

    void onDownloaded(String path);

    void onError(String appId, JumpError error, String msg);
}
