// Stands in for the outside Leto mini-game engine: the scene a game is opened from.
package com.ledong.lib.leto;

public enum LetoScene {
    GAMECENTER
}
