/*
 * Receives an AdGate result for a list item action. Only when the action asked for a check and the
 * check passed does it remove the item from the game list and then launch it through
 * GameItemClickListener.onGameClick; any other result leaves the list untouched.
 */
package com.zalteto.fragment;

import com.zalteto.model.GameItem;
import com.zalteto.utils.AdGate;

class GameCheckCallback implements AdGate.AdGateCallback {
    final GameItemClickListener listener;
    final boolean remove;
    final GameItem item;
    final String source;

    GameCheckCallback(GameItemClickListener listener, boolean remove, GameItem item, String source) {
        this.listener = listener;
        this.remove = remove;
        this.item = item;
        this.source = source;
    }

    @Override
    public void onResult(boolean passed) {
        if (remove) {
            if (passed) {
                listener.fragment.gameAdapter.removeItem(item.id);
                listener.onGameClick(item, source);
            }
        }
    }
}
