/*
 * Feeds ConfigParser the data object of JSON fixtures under stubs/server/data/api, checks the
 * parsed fields, and also checks DeviceUtils.getGaid. Each check compares a list of expected
 * values with a list of fields, so one failure shows every field side by side. The expected values
 * mirror the fixtures, so editing a fixture means editing these lists.
 */
package com.zalteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalteto.model.AppConfig;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameItem;
import com.zalteto.model.GameRecord;
import com.zalteto.model.UserDetail;
import com.zalteto.single.SgGameInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * The path is relative to the working directory, and the file must be an object with a data
     * member; because the method is public and static, other tests can call it.
     */
    public static JSONObject data(String path) throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("stubs/server/data/api/" + path + ".json"));
        return new JSONObject(new String(file, "UTF-8")).getJSONObject("data");
    }

    @Test
    public void readsAppAndListConfig() throws Exception {
        AppConfig c = ConfigParser.parseAppConfig(data("v7/ucenter/getConfig"));
        // cacheMinutes and gameListInterval parse to ints (10 and 30); every other field is a
        // string, even flags such as "1" and "0".
        assertEquals(Arrays.asList(10, 30, "1", "127.0.0.1", "0", "0", "127.0.0.1", "1", "org.example.partner.game",
                        "http://127.0.0.1:8710/", "1001", "0", "0"),
                Arrays.asList(c.cacheMinutes, c.gameListInterval, c.startupFlag, c.gameCenterIp, c.banned, c.pingEnabled,
                        c.pingHost, c.pkgVersion, c.pkgName, c.cdnIp, c.gameId, c.singleMode, c.expSwitch));
        assertNull(ConfigParser.parseAppConfig(null));
        GameCenterConfig g = ConfigParser.parseGameCenterConfig(data("v7/GameList/gameListConf"));
        // The exit list keeps all 4 entries although exitRecommendMaxCount is 3, so that cap is
        // not applied while parsing.
        assertEquals(Arrays.asList(3, "[1012]", "[1005]", "[1009]", "[1009]", "1001", "http://127.0.0.1:8710/img/shortcut.png",
                        "http://127.0.0.1:8710/img/header.png", 3, 4, "http://127.0.0.1:8710/pages/1009", "3", "1", "1", "0", "2", "0"),
                Arrays.asList(g.perPage, g.hiddenIds.toString(), g.topIds.toString(), g.pinnedIds.toString(),
                        g.linkGameIds.toString(), g.defaultGameId, g.shortcutIconUrl, g.headerImageUrl, g.exitRecommendMaxCount,
                        g.exitRecommendList.size(), g.exitRecommendList.get(3).linkUrl, g.adReloadNum, g.bannerSwitch,
                        g.interstitialInterval, g.firstInterstitialSwitch, g.exitAdInterval, g.firstExitSwitch));
    }

    @Test
    public void readsGamesHistoryUserAndMaterial() throws Exception {
        List<List<GameItem>> page = ConfigParser.parseGameList(data("v7/GameList/getGameList_1"), 1);
        // A page parses into groups: page 1 gives 3 groups, with 1006 having no linkUrl and group
        // 2 starting with a linked entry; page 2's first group holds 2 items.
        assertEquals(3, page.size());
        GameItem item = page.get(1).get(1);
        assertEquals(Arrays.asList("1006", "Color Match", "http://127.0.0.1:8710/img/cover_1006.png", "4.2", "1", null),
                Arrays.asList(item.id, item.name, item.cover, item.star, item.disabledFlag, item.linkUrl));
        assertEquals("http://127.0.0.1:8710/pages/1009", page.get(2).get(0).linkUrl);
        assertEquals(2, ConfigParser.parseGameList(data("v7/GameList/getGameList_2"), 2).get(0).size());

        JSONObject history = data("v7/ucenter/history");
        List<GameRecord> records = ConfigParser.parseHistory(history);
        // History keeps the fixture's order 1003, 1001, 1005, with favoriteState 1 for the first
        // entry and 2 for the others; parseFavorites reads from the same history data.
        assertEquals("1003:1 1001:2 1005:2", records.get(0).id + ":" + records.get(0).favoriteState + " "
                + records.get(1).id + ":" + records.get(1).favoriteState + " " + records.get(2).id + ":" + records.get(2).favoriteState);
        assertEquals("http://127.0.0.1:8710/pkg/1001.zip", records.get(1).packageUrl);
        List<GameRecord> favorites = ConfigParser.parseFavorites(history);
        assertEquals("1007 Tiny Farm 1 1", favorites.get(1).id + " " + favorites.get(1).name + " "
                + favorites.get(1).version + " " + favorites.get(1).favoriteState);

        UserDetail u = ConfigParser.parseUserDetail(data("v8/ucenter/userinfo_v8"));
        // memberId and userId stay strings, while level, exp, maxExp, ranking and avatarIndex are
        // ints; the v7 fixture gives avatarIndex 1, and an empty object gives null.
        assertEquals(Arrays.asList("50001", "10086520", 3, 45, 60, 1234567, 2),
                Arrays.asList(u.memberId, u.userId, u.level, u.exp, u.maxExp, u.ranking, u.avatarIndex));
        assertEquals(1, ConfigParser.parseUserDetail(data("v7/ucenter/userinfo")).avatarIndex);
        assertNull(ConfigParser.parseUserDetail(new JSONObject()));

        SgGameInfo info = ConfigParser.parseGameInfo(data("v7/ucenter/sceneGameMaterial"));
        assertEquals("301 1001 Star Jumper http://127.0.0.1:8710/img/icon_1001.png",
                info.material_id + " " + info.gameId + " " + info.gameName + " " + info.icon);
        assertNull(ConfigParser.parseGameInfo(new JSONObject("{\"material_id\":\"302\"}")));
    }

    @Test
    public void gaidNeverThrows() {
        // getGaid returns an empty string instead of throwing, both under Robolectric and for a
        // null context.
        assertEquals("", DeviceUtils.getGaid(RuntimeEnvironment.getApplication()));
        assertEquals("", DeviceUtils.getGaid(null));
    }
}
