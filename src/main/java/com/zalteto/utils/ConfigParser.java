/*
 * Maps the JSON "data" objects of the server's answers onto AppConfig, GameCenterConfig, GameItem,
 * GameRecord, UserDetail and SgGameInfo. Every reader uses the opt calls. A missing key gives 0
 * for numbers and null for text through optString. The array helpers give an empty list for a
 * missing array and drop entries without an id. parseHistory reads the favourites of the same
 * answer to mark each history record. Only parseGameInfo can throw, through its getString calls.
 */
package com.zalteto.utils;

import com.zalteto.model.AppConfig;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameItem;
import com.zalteto.model.GameRecord;
import com.zalteto.model.UserDetail;
import com.zalteto.single.SgGameInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "data" objects of the server's answers into the model classes.
 */
public class ConfigParser {

    /**
     * The app config of api/v7/ucenter/getConfig; null when there is none.
     */
    public static AppConfig parseAppConfig(JSONObject json) {
        if (json == null) {
            return null;
        }
        AppConfig config = new AppConfig();
        // optInt gives 0 for a missing or non-numeric value; a numeric string such as "30" is read
        // as 30.
        config.cacheMinutes = json.optInt("cache_time");
        config.gameListInterval = json.optInt("game_list_interval");
        // The switches and flags stay as text, null when absent; each caller decides which value
        // turns them on.
        config.startupFlag = optString(json, "startup");
        config.gameCenterIp = optString(json, "game_center_ip");
        config.banned = optString(json, "is_ban");
        config.pingEnabled = optString(json, "ping_switch");
        config.pingHost = optString(json, "ping_host");
        config.pkgVersion = optString(json, "pkg_version");
        config.pkgName = optString(json, "pkg_name");
        config.cdnIp = optString(json, "cdn_ip");
        config.gameId = optString(json, "game_id");
        config.singleMode = optString(json, "single_mode");
        config.expSwitch = optString(json, "exp_switch");
        return config;
    }

    /**
     * The game-list config of api/v7/GameList/gameListConf.
     */
    public static GameCenterConfig parseGameCenterConfig(JSONObject json) {
        GameCenterConfig config = new GameCenterConfig();
        config.perPage = json.optInt("per_page");
        // Each id list is never null: a missing or non-array value gives an empty list.
        config.hiddenIds = parseIds(json.optJSONArray("hidden_ids"));
        config.topIds = parseIds(json.optJSONArray("top_ids"));
        config.pinnedIds = parseIds(json.optJSONArray("pinned_ids"));
        config.linkGameIds = parseIds(json.optJSONArray("link_game_ids"));
        config.defaultGameId = optString(json, "default_game_id");
        config.shortcutIconUrl = optString(json, "shortcut_icon");
        config.headerImageUrl = optString(json, "header_image");
        config.guideMode = optString(json, "guide_mode");
        config.startImageSwitch = optString(json, "start_image_switch");
        config.recommendSwitch = optString(json, "recommend_switch");
        config.exitRecommend = optString(json, "exit_recommend");
        // Goes through the same reader as the game list, so recommended entries without an id are
        // left out.
        config.exitRecommendList = parseGames(json.optJSONArray("exit_recommend_list"));
        config.exitRecommendMaxCount = json.optInt("exit_recommend_max_count");
        config.adReloadNum = optString(json, "ad_reload_num");
        config.autoReloadSwitch = optString(json, "auto_reload_switch");
        config.autoRestoreSwitch = optString(json, "auto_restore_switch");
        config.bannerSwitch = optString(json, "banner_switch");
        config.interstitialSwitch = optString(json, "interstitial_switch");
        config.interstitialInterval = optString(json, "interstitial_interval");
        config.firstInterstitialSwitch = optString(json, "first_interstitial_switch");
        config.exitAdSwitch = optString(json, "exit_ad_switch");
        config.exitAdInterval = optString(json, "exit_ad_interval");
        config.firstExitSwitch = optString(json, "first_exit_switch");
        return config;
    }

    /**
     * One list a group of the answer's "gameList" (an array of groups, each an array of games).
     */
    public static ArrayList<List<GameItem>> parseGameList(JSONObject json, int page) {
        // Empty groups are dropped, so a group's index here can differ from its index in the
        // answer: [[a], [], [b]] gives two groups, a's and b's.
        ArrayList<List<GameItem>> groups = new ArrayList<List<GameItem>>();
        JSONArray array = json.optJSONArray("gameList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-array element gives null here, which parseGames turns into an empty list,
                // so it is dropped like an empty group.
                List<GameItem> games = parseGames(array.optJSONArray(i));
                if (games.size() > 0) {
                    groups.add(games);
                }
            }
        }
        // page is used only in this log line.
        Logger.d("ConfigParser.parseGameList page " + page + ": " + groups.size() + " groups");
        return groups;
    }

    /**
     * The "favorites" of api/v7/ucenter/history, each a favourite (state 1).
     */
    public static List<GameRecord> parseFavorites(JSONObject json) {
        // parseRecords has already dropped entries whose id is missing or 0; each kept record is
        // then marked 1.
        List<GameRecord> records = parseRecords(json.optJSONArray("favorites"));
        for (GameRecord record : records) {
            record.favoriteState = 1;
        }
        return records;
    }

    /**
     * The "history" of api/v7/ucenter/history; a game that is also among the favourites has state
     * 1, any other 2.
     */
    public static List<GameRecord> parseHistory(JSONObject json) {
        // The favourites come from the same answer, so a history record is matched only against
        // favourites sent with it.
        List<GameRecord> favorites = parseFavorites(json);
        List<GameRecord> records = parseRecords(json.optJSONArray("history"));
        for (GameRecord record : records) {
            record.favoriteState = 2;
            // A linear scan of the favourites for each record, without a break; once matched, the
            // state stays 1. With favourites 5 and 9 and history 9 and 3, record 9 gets 1 and
            // record 3 gets 2.
            for (GameRecord favorite : favorites) {
                // The ids are ints read by optInt, so == compares their values.
                if (favorite.id == record.id) {
                    record.favoriteState = 1;
                }
            }
        }
        return records;
    }

    /**
     * The user of api/v8/ucenter/userinfo_v8; null without a member id.
     */
    public static UserDetail parseUserDetail(JSONObject json) {
        // The id is kept as text; a numeric id such as 42 becomes "42".
        String memberId = optString(json, "id");
        if (memberId == null) {
            return null;
        }
        UserDetail detail = new UserDetail();
        detail.memberId = memberId;
        detail.userId = optString(json, "uid");
        detail.level = json.optInt("level");
        detail.exp = json.optInt("exp");
        detail.maxExp = json.optInt("max_exp");
        detail.ranking = json.optInt("ranking");
        // ic_num falls back to 1 when it is absent.
        detail.avatarIndex = json.optInt("ic_num", 1);
        return detail;
    }

    /**
     * The game of a scene's material (api/v7/ucenter/sceneGameMaterial); null when the material
     * has no game.
     */
    public static SgGameInfo parseGameInfo(JSONObject json) throws JSONException {
        // material_id comes from the outer object, the game's fields from its nested "game"
        // object.
        JSONObject game = json.optJSONObject("game");
        if (game == null || optString(game, "id") == null) {
            return null;
        }
        SgGameInfo info = new SgGameInfo();
        // getString throws JSONException when its key is missing, so a material without
        // material_id, or a game without name or icon, fails the whole call instead of returning
        // null.
        info.material_id = json.getString("material_id");
        info.gameId = game.getString("id");
        info.gameName = game.getString("name");
        info.icon = game.getString("icon");
        return info;
    }

    /**
     * Reads an array of game objects; never returns null.
     */
    private static List<GameItem> parseGames(JSONArray array) {
        List<GameItem> games = new ArrayList<GameItem>();
        if (array == null) {
            return games;
        }
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects, and objects with no id or a null id, are skipped
            // rather than added half filled.
            JSONObject json = array.optJSONObject(i);
            if (json == null || optString(json, "id") == null) {
                continue;
            }
            GameItem item = new GameItem();
            item.id = optString(json, "id");
            item.name = optString(json, "name");
            item.icon = optString(json, "icon");
            item.cover = optString(json, "cover");
            item.linkUrl = optString(json, "link_url");
            item.star = optString(json, "star");
            item.disabledFlag = optString(json, "disabled_flag");
            games.add(item);
        }
        return games;
    }

    /**
     * Reads history or favourite records; never returns null.
     */
    private static List<GameRecord> parseRecords(JSONArray array) {
        List<GameRecord> records = new ArrayList<GameRecord>();
        if (array == null) {
            return records;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // optInt yields 0 for a missing or non-numeric id, so those entries and entries with
            // id 0 are all skipped.
            if (json == null || json.optInt("id") == 0) {
                continue;
            }
            GameRecord record = new GameRecord();
            record.id = json.optInt("id");
            record.name = optString(json, "name");
            record.icon = optString(json, "icon");
            record.packageUrl = optString(json, "packageurl");
            record.version = optString(json, "version");
            records.add(record);
        }
        return records;
    }

    private static List<String> parseIds(JSONArray array) {
        List<String> ids = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element is kept as text, so a numeric id 12 becomes "12"; unlike the other
                // readers, no element is skipped.
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    /**
     * The value as text, or null when the key is absent or null.
     */
    private static String optString(JSONObject json, String key) {
        // Any present value is turned into text, so 1 becomes "1" and true becomes "true".
        return json.isNull(key) ? null : json.optString(key);
    }
}
