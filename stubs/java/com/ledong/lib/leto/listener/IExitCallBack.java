// Stands in for the outside Leto mini-game engine: told when the player leaves a game.
package com.ledong.lib.leto.listener;

import android.content.Context;

public interface IExitCallBack {
    void show(Context context);
}
