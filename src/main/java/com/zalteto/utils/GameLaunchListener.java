/*
 * Adapts the engine's launch callback into a GameRecord for the subclass's onMGCLaunched; download
 * callbacks are ignored.
 */
package com.zalteto.utils;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.zalteto.model.GameRecord;

/**
 * A jump listener that turns a launched game into a GameRecord. The name and icon shown in the list
 * are set before the jump, since the engine's model may not carry them.
 */
public abstract class GameLaunchListener implements IJumpListener {
    private String gameName;
    private String gameIcon;

    /**
     * The values are never cleared, so they apply to every later launch through this listener
     * until set again.
     */
    public void setGameNameAndIcon(String name, String icon) {
        this.gameName = name;
        this.gameIcon = icon;
    }

    @Override
    public void onLaunched(GameModel gameModel) {
        GameRecord record = new GameRecord();
        record.id = gameModel.getId();
        // The name and the icon each fall back to the engine model's value only when none was set.
        record.name = gameName != null ? gameName : gameModel.getName();
        record.icon = gameIcon != null ? gameIcon : gameModel.getIcon();
        record.packageUrl = gameModel.getPackageurl();
        record.version = gameModel.getVersion();
        onMGCLaunched(record);
    }

    @Override
    public void onDownloaded(String path) {
    }

    public abstract void onMGCLaunched(GameRecord gameRecord);
}
