// Stands in for the outside Leto mini-game engine: the entries of a game's menu.
package com.ledong.lib.leto.listener;

import android.content.Context;

public interface ILetoMenuListener {
    void onGameCenter(Context context, String appId);

    void onShortCut(Context context, String appId, String iconUrl, String title);
}
