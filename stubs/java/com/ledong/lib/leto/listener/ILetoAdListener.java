// Stands in for the outside Leto mini-game engine: the ad events of a game.
package com.ledong.lib.leto.listener;

import com.pelnefen.game.base.ad.bean.ADType;

public interface ILetoAdListener {
    void onRequest(String advName, ADType type, String code);

    void onLoad(String advName, ADType type, String code, boolean loaded, String msg);

    void onShown(String advName, ADType type, String code);

    void onClick(String advName, ADType type, String code);

    void onReward(String advName, ADType type, String code);
}
