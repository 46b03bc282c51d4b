/*
 * Serializable holder for game-list settings: paging, several id lists, switches kept as strings,
 * and the exit recommendations with their maximum count. The lists start empty, so readers can
 * iterate them without creating them.
 */
package com.zalteto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The game-list configuration of api/v7/GameList/gameListConf. The id lists are never null.
 */
public class GameCenterConfig implements Serializable {
    public int perPage;
    public List<String> hiddenIds = new ArrayList<String>();
    public List<String> topIds = new ArrayList<String>();
    public List<String> pinnedIds = new ArrayList<String>();
    public List<String> linkGameIds = new ArrayList<String>();
    public String defaultGameId;
    public String shortcutIconUrl;
    public String headerImageUrl;
    public String guideMode;
    public String startImageSwitch;
    public String recommendSwitch;
    public String exitRecommend;
    /**
     * Serializing this config also writes each GameItem, so GameItem must be Serializable or Java
     * serialization throws NotSerializableException.
     */
    public List<GameItem> exitRecommendList = new ArrayList<GameItem>();
    public int exitRecommendMaxCount;
    public String adReloadNum;
    public String autoReloadSwitch;
    public String autoRestoreSwitch;
    public String bannerSwitch;
    public String interstitialSwitch;
    public String interstitialInterval;
    public String firstInterstitialSwitch;
    public String exitAdSwitch;
    public String exitAdInterval;
    public String firstExitSwitch;
}
