// Stands in for the outside Leto mini-game engine: the favourite button inside a game.
package com.ledong.lib.leto.listener;

public interface ILetoFavoriteListener {
    void onFavorite(String appId);

    void unFavorite(String appId);
}
