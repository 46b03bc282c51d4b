package com.zalteto.utils;

/**
 * The host's jump listener, kept by StartGame.setStartGameListener.
 */
public interface StartGameJumpListener {
}
