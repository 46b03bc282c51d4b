// Stands in for the outside Leto mini-game engine: the life of a running game.
package com.ledong.lib.leto.listener;

public interface ILetoLifecycleListener {
    void onLetoAppLaunched(String appId);

    void onLetoAppLoaded(String appId);

    void onLetoAppPaused(String appId);

    void onLetoAppResumed(String appId);

    void onLetoAppExit(String appId);
}
