/*
 * Launches one game by id through the Leto SDK and closes itself when the game exits. onCreate
 * first initialises StartGame, tries to initialise the MoPub rewarded video manager by reflection,
 * and applies ad reload settings from the cached game center config. It then installs a lifecycle
 * listener, a menu listener and an exit callback on the Leto singleton before it launches
 * anything. A game id that is in Leto's cached game list and has a history record is launched from
 * that record; any other id is launched by app id alone. Each step reports an event through
 * EventReporter, and a non-empty "type" extra registers the user and makes the exit callback and
 * launch errors open the game center.
 */
package com.zalteto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.LetoScene;
import com.ledong.lib.leto.listener.IExitCallBack;
import com.ledong.lib.leto.listener.ILetoLifecycleListener;
import com.ledong.lib.leto.listener.ILetoMenuListener;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.JumpError;
import com.zalteto.StartGame;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameRecord;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.network.ApiClient;
import com.zalteto.service.PingService;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.GameLaunchListener;
import com.zalteto.utils.Logger;
import com.zalteto.utils.ShortcutHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleGameActivity extends Activity {
    /**
     * Holds the "type" extra from the launching intent. When it is non-empty, onCreate registers
     * the user, and both the exit callback and gameListener.onError open the game center before
     * the screen closes.
     */
    private String gameType;

    /**
     * Installed on the Leto singleton in onCreate. It reports load and exit events, passes each
     * one to the StartGame lifecycle listener when one is set, and finishes this activity on exit.
     * The launched, paused and resumed callbacks do nothing.
     */
    private ILetoLifecycleListener lifecycleListener = new ILetoLifecycleListener() {
        @Override
        public void onLetoAppLoaded(String appId) {
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                // gameStates is a shared map keyed by app id. Here only a null state is left out,
                // so an empty string is still sent; the other handlers in this class skip empty
                // values too.
                String gs = EventReporter.gameStates.get(appId);
                if (gs != null) {
                    data.put("gs", gs);
                }

                EventReporter.report(SingleGameActivity.this, EventReporter.EVENT_GAME_LOADED, data);
            } catch (Exception ignore) {

            }
            Logger.log("SingleGameActivity.GameStart");

            // This call sits in its own try, so a failed report never stops the host callback. A
            // failure inside the host callback is only printed.
            try {
                if (StartGame.getInstance().getStartGameLifecycleListener() != null) {
                    StartGame.getInstance().getStartGameLifecycleListener().onStartGameAppLoaded(appId, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onLetoAppLaunched(String appId) {
        }

        @Override
        public void onLetoAppExit(String appId) {
            // The host hears of the exit before the exit event is reported and before the activity
            // finishes.
            try {
                if (StartGame.getInstance().getStartGameLifecycleListener() != null) {
                    StartGame.getInstance().getStartGameLifecycleListener().onStartGameAppExit(appId, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                String gs = EventReporter.gameStates.get(appId);
                if (!TextUtils.isEmpty(gs)) {
                    data.put("gs", gs);
                }

                EventReporter.report(SingleGameActivity.this, EventReporter.EVENT_GAME_EXIT, data);
            } catch (Exception ignore) {

            }
            // Cleared after finish() so no window animation plays when this activity closes.
            SingleGameActivity.this.finish();
            overridePendingTransition(0, 0);
        }

        @Override
        public void onLetoAppPaused(String appId) {

        }

        @Override
        public void onLetoAppResumed(String appId) {
        }
    };
    /**
     * Handles two in-game menu actions. Going to the game center reports an exit event, opens
     * GameCenterActivity, and finishes both the Activity passed in as context and this activity.
     * Adding a shortcut passes the game's title, icon and id to ShortcutHelper with a fixed code.
     */
    private ILetoMenuListener menuListener = new ILetoMenuListener() {
        @Override
        public void onGameCenter(Context context, String appId) {
            //跳转游戏中心
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                String gs = EventReporter.gameStates.get(appId);
                if (!TextUtils.isEmpty(gs)) {
                    data.put("gs", gs);
                }

                EventReporter.report(context, EventReporter.EVENT_GAME_EXIT, data);
            } catch (Exception ignore) {

            }
            // context is cast to Activity on the next line, so this handler needs an Activity
            // context. The game center is opened before either screen is finished.
            SingleGameActivity.this.openGameCenter();
            ((Activity) context).finish();
            SingleGameActivity.this.finish();
        }

        @Override
        public void onShortCut(Context context, String appId, String iconUrl, String title) {
            //桌面快捷方式
            ShortcutHelper.addShortcut(SingleGameActivity.this, title, iconUrl, appId, "12");
        }
    };
    /**
     * Receives launch results from both launch paths, the cached one and launchMiniGame.
     * onMGCLaunched is empty, so only errors cause any action.
     */
    private GameLaunchListener gameListener = new GameLaunchListener() {
        @Override
        public void onError(String appId, JumpError error, String msg) {
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                // The TTL from PingService is added only when it is non-empty. The error message
                // is always added.
                String ttl = PingService.getTtl();
                if (!TextUtils.isEmpty(ttl)) {
                    data.put("ttl", ttl);
                }
                data.put("msg", msg);
                String gs = EventReporter.gameStates.get(appId);
                if (!TextUtils.isEmpty(gs)) {
                    data.put("gs", gs);
                }

                EventReporter.report(SingleGameActivity.this, EventReporter.EVENT_LAUNCH_ERROR, data);


                // Without a type extra the activity just closes after the error is reported. With
                // one, the game center is started first.
                if (!TextUtils.isEmpty(gameType)) {
                    openGameCenter();
                }

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMGCLaunched(GameRecord gameRecord) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // StartGame is initialised before any other call in this method uses it.
        StartGame.getInstance().init(this);

        //Mopub初始化
        try {
            // MoPub is reached only through reflection. init(Activity, MediationSettings[]) is
            // looked up and called with this activity and an empty array. When the classes are not
            // on the classpath, the exception is swallowed and the launch goes on.
            Class mopubManager = Class.forName("com.mopub.mobileads.MoPubRewardedVideoManager");
            Class mediationSettingsClass = Class.forName("com.mopub.common.MediationSettings");
            // Array.newInstance(type, 0).getClass() gives the MediationSettings[] class, which
            // matches the array parameter in the lookup.
            Method actMethod = mopubManager.getDeclaredMethod("init", Activity.class, Array.newInstance(mediationSettingsClass, 0).getClass());
            actMethod.invoke(mopubManager, this, Array.newInstance(mediationSettingsClass, 0));
        } catch (Exception ignored) {


        }

        //for ad
        try {
            StartGame.getInstance().preLoadAd(this);
            Object object = CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
            if (object instanceof GameCenterConfig) {
                GameCenterConfig gcc = (GameCenterConfig) object;
                // An empty adReloadNum falls back to 3. A non-numeric value makes parseInt throw
                // NumberFormatException, which the catch swallows, so neither Leto setting is
                // applied.
                Leto.getInstance().setAdReloadNum(!TextUtils.isEmpty(gcc.adReloadNum) ? Integer.parseInt(gcc.adReloadNum) : 3);
                // Auto reload is turned off only when autoReloadSwitch is exactly "0". A null
                // value or any other string turns it on.
                Leto.getInstance().setAutoReLoadAd(!"0".equals(gcc.autoReloadSwitch));
            } else {
                // Without a cached config the defaults are 3 reloads with auto reload on.
                Leto.getInstance().setAdReloadNum(3);
                Leto.getInstance().setAutoReLoadAd(true);
            }
        } catch (Exception ignored) {


        }

        // requestWindowFeature must be called before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);/* 设置无标题 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        String appId = intent.getStringExtra("gameid");
        // Without a game id there is nothing to launch. Returning here also skips installing the
        // listeners.
        if (TextUtils.isEmpty(appId)) {
            finish();
            return;
        }
        gameType = intent.getStringExtra("type");
        if (!TextUtils.isEmpty(gameType)) {
            registerUser();
        }
        // The listeners are installed before either launch call, so callbacks from the launch
        // reach this activity.
        Leto.getInstance().setLetoMenuListener(menuListener);
        Leto.getInstance().setLetoLifecycleListener(lifecycleListener);
        // show finishes the Activity it receives, after opening the game center when a type extra
        // is present. onDestroy clears this callback for this activity.
        Leto.getInstance().setExitCallBack(this, new IExitCallBack() {
            @Override
            public void show(Context context) {
                if (!TextUtils.isEmpty(gameType)) {
                    openGameCenter();
                }
                ((Activity) context).finish();
            }
        });
        if (Leto.getInstance().getCacheGameList(this).contains(appId)) {

            HistoryGameDao historyGameDao = new HistoryGameDao(StartGame.getContext());
            GameRecord gameRecord = historyGameDao.findById(appId);
            // A record with id 0 and an empty name and package URL is treated as having no stored
            // history. In that case the game is launched by app id instead.
            if (gameRecord.getId() == 0 && TextUtils.isEmpty(gameRecord.getName()) && TextUtils.isEmpty(gameRecord.getPackageUrl())) {
                launchMiniGame(appId);
                return;
            }
            GameModel model = new GameModel();
            model.setId(gameRecord.getId());
            model.setName(gameRecord.getName());
            model.setIcon(gameRecord.getIcon());
            model.setPackageurl(gameRecord.getPackageUrl());
            // These are fixed values: is_more 1, portrait orientation and classify 7. The app id
            // is passed as both id arguments of jumpGameWithGameInfo.
            model.setIs_more(1);
            model.setVersion(gameRecord.getVersion());
            model.setDeviceOrientation("portrait");
            model.setClassify(7);
            Leto.getInstance().jumpGameWithGameInfo(this, appId, appId, true, model, LetoScene.GAMECENTER, gameListener);
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                data.put("sc", "6");
                // c is "1" on this cached path and "0" in launchMiniGame, so the start event tells
                // the two launch paths apart.
                data.put("c", "1");

                EventReporter.report(this, EventReporter.EVENT_GAME_START, data);
            } catch (Exception ignore) {

            }
        } else {
            launchMiniGame(appId);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the exit callback that onCreate registered for this activity.
        Leto.getInstance().setExitCallBack(this, null);
        super.onDestroy();
    }

    /**
     * Launches by app id only and reports the start with c set to "0". It is used when the game is
     * not in Leto's cache or has no history record.
     */
    private void launchMiniGame(String appId) {
        Leto.getInstance().jumpMiniGameWithAppId(this, appId, true, gameListener);
        try {
            JSONObject data = new JSONObject();
            data.put("gid", appId);
            data.put("sc", "6");
            data.put("c", "0");

            EventReporter.report(this, EventReporter.EVENT_GAME_START, data);
        } catch (Exception ignore) {

        }
    }

    /**
     * Fetches a member id once. The method returns at once when MEMBER_ID is cached. Otherwise it
     * sends the device's GAID, Android id and cached DISTINCT_ID from a new thread and caches any
     * returned id as MEMBER_ID. Failures are only logged, so the next launch with a type extra
     * tries again.
     */
    private void registerUser() {
        if (!TextUtils.isEmpty(CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"))) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String gaid = DeviceUtils.getGaid(StartGame.getContext());
                    String aid = DeviceUtils.getAndroidId(StartGame.getContext());
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("gaid", gaid);
                    params.put("aid", aid);
                    params.put("uuid", CacheManager.getInstance(StartGame.getContext()).getString("DISTINCT_ID"));
                    ApiClient.request("api/v7/ucenter/userinfo", params, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Logger.log("SingleGameActivity.registerUserInfo.success = " + response);
                            try {
                                // A response without an id leaves MEMBER_ID unset.
                                if (response.has("id")) {
                                    CacheManager.getInstance(StartGame.getContext()).put("MEMBER_ID", response.getString("id"));
                                }
                            } catch (JSONException e) {
                                Logger.log("SingleGameActivity.registerUserInfo.exception = " + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            Logger.log("SingleGameActivity.registerUserInfo.error = " + error.getMessage());
                        }
                    });
                } catch (Exception ex) {
                    Logger.log(ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * 跳转游戏中心
     */
    public void openGameCenter() {
        // Starts GameCenterActivity with sc "3" and reports a game-center-open event. It does not
        // finish this activity itself.
        Intent intent = new Intent(SingleGameActivity.this, GameCenterActivity.class);
        intent.putExtra("sc", "3");
        SingleGameActivity.this.startActivity(intent);
        try {
            JSONObject data = new JSONObject();
            data.put("scid", "00000");
            data.put("sc", "1");
            EventReporter.report(this, EventReporter.EVENT_GAME_CENTER_OPEN, data);
        } catch (Exception ignore) {

        }
    }
}
