/*
 * Two host callbacks, each given the mini game's app id and where the game was started.
 */
package com.zalteto.utils;

/**
 * Set by the host through StartGame.setStartGameLifecycleListener; told when a mini game has loaded
 * and when it exits. fromGameCenter is true when the game was started from the game centre list.
 */
public interface IStartGameLifecycleListener {
    void onStartGameAppLoaded(String appId, boolean fromGameCenter);

    void onStartGameAppExit(String appId, boolean fromGameCenter);
}
