/*
 * Singleton entry point that starts the game SDK, loads remote or cached app configuration and
 * opens the game center or a single game. init stores the context and then calls loadAppConfig.
 * loadAppConfig writes flags into CacheManager and into the gameId and singleGameMode fields. It
 * then chains loadGameListConfig, which always continues into preloadGameList, and also calls
 * reportDeviceInfo and startPingService. startGameCenter and getGameCenterFragment later read the
 * cached ban flag and those fields. Most methods dereference the static appContext, so init, or
 * startGameCenter for that field alone, has to run first.
 */
package com.zalteto;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gms.safe.Defensive;
import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdCacheManager;
import com.pelnefen.game.base.util.ClickUtil;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.activity.SingleGameActivity;
import com.zalteto.model.AppConfig;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameItem;
import com.zalteto.monitor.PackageReceiver;
import com.zalteto.monitor.PingHelper;
import com.zalteto.db.DataTrackDao;
import com.zalteto.fragment.GameCenterFragment;
import com.zalteto.network.ApiClient;
import com.zalteto.network.MGCPreloadHttpUtil;
import com.zalteto.service.PingService;
import com.zalteto.utils.AppHelper;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.ConfigParser;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.IStartGameLifecycleListener;
import com.zalteto.utils.IdGenerator;
import com.zalteto.utils.Logger;
import com.zalteto.utils.StartGameJumpListener;
import com.zalteto.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StartGame {

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile StartGame instance;
    /**
     * Shared by every method; it is set by init(Context), or by startGameCenter when still null.
     */
    private static Context appContext;
    public static String sc;
    private IStartGameLifecycleListener lifecycleListener;
    private StartGameJumpListener jumpListener;
    /**
     * Stays 0 unless the config's singleMode is "1". Together with gameId it routes
     * startGameCenter to the single-game screen.
     */
    private int singleGameMode = 0;
    private String gameId;


    /**
     * Guards init(Context) so its setup and config load happen only on the first call.
     */
    private boolean initialized = false;

    /**
     * Looks for a running process whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND. It returns false when the process list is null or any call throws.
     */
    private boolean isAppInForeground() {
        boolean isForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = appContext.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return isForeground;
        }
        return isForeground;
    }

    public static Context getContext() {
        return appContext;
    }

    protected StartGame() {
    }

    public static StartGame getInstance() {
        if (instance == null) {
            synchronized (StartGame.class) {
                if (instance == null)
                    instance = new StartGame();
            }
        }
        return instance;
    }

    /**
     * Casting the cached object to boolean throws when the key is missing, because null cannot be
     * unboxed. The catch then treats the device as not banned. A banned device gets a toast and an
     * empty Fragment.
     */
    public Fragment getGameCenterFragment(String scid) {
        try {
            boolean banned = (boolean) CacheManager.getInstance(appContext).getObject("GAME_CENTER_IS_BAN");
            if (banned) {
                Toast.makeText(appContext, "Sorry, Device Unsupported", Toast.LENGTH_SHORT).show();
                return new Fragment();
            }
        } catch (Exception e) {

        }
        // Reports sc "2" for the fragment path; startGameCenter reports "1" for the activity path.
        reportGameCenterEvent(scid, "2");
        return new GameCenterFragment();
    }

    public IStartGameLifecycleListener getStartGameLifecycleListener() {
        return lifecycleListener;
    }

    public StartGameJumpListener getStartGameListener() {
        return jumpListener;
    }

    /**
     * Hops onto the UI thread and passes the application context to init(Context); a null activity
     * does nothing.
     */
    public void init(final Activity activity) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init(activity.getApplicationContext());
                }
            });
    }

    /**
     * Logs and returns when gameId is null or empty; otherwise opens SingleGameActivity with the
     * id in the "gameid" extra.
     */
    public void jumpMiniGame(Activity activity, String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            Log.e("StartGame", "gameID can not be null");
            
            return;
        }
        Intent intent = new Intent(activity, SingleGameActivity.class);
        intent.putExtra("gameid", gameId);
        
        activity.startActivity(intent);

    }

    private boolean adPreloaded = false;

    /**
     * The adPreloaded flag makes only the first call on this instance ask AdCacheManager to
     * preload.
     */
    public void preLoadAd(Activity activity) {
        if (!adPreloaded) {
            adPreloaded = true;
            AdCacheManager.getInstance().preloadAd(activity);
        }

    }

    /**
     * Sends package name, game id and app id as query parameters. DownloadGameListener, built with
     * the caller's context, handles the response.
     */
    public void preloadGame(Context context, String gameId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("packagename", DeviceUtils.getPackageName(context));
        params.put("game_id", gameId);
        params.put("app_id", DeviceUtils.getAppId(context));

        MGCPreloadHttpUtil.get("api/v7/game/gameInfo?open_token=OPEN_TOKEN_PLACEHOLDER&", params,
                new MGCPreloadHttpUtil.DownloadGameListener(context));
    }

    public void setStartGameLifecycleListener(IStartGameLifecycleListener listener) {
        lifecycleListener = listener;
    }

    public void setStartGameListener(StartGameJumpListener listener) {
        jumpListener = listener;
    }

    /**
     * ClickUtil.isFastClick drops rapid repeat calls. The ban check reads the same cached flag as
     * getGameCenterFragment, and a missing flag again counts as not banned.
     */
    public void startGameCenter(Context context, String scid) {
        if (ClickUtil.isFastClick())
            return;
        if (appContext == null)
            appContext = context.getApplicationContext();
        try {
            boolean banned = (boolean) CacheManager.getInstance(appContext).getObject("GAME_CENTER_IS_BAN");
            if (banned) {
                Toast.makeText(appContext, "Sorry, Device Unsupported", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {

        }
        //单小程序，跳转小游戏页面
        String member = CacheManager.getInstance(getContext()).getString("MEMBER_ID");
        // The single-game path needs all three conditions: no cached MEMBER_ID, singleGameMode 1,
        // and a non-empty gameId from config.
        if (TextUtils.isEmpty(member) && singleGameMode == 1 && !TextUtils.isEmpty(gameId)) {
            Intent intent = new Intent(context, SingleGameActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gameid", gameId);
            intent.putExtra("type", "type");
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, GameCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the scid "00000" adds the "sc" extra, with value "3".
        if ("00000".equals(scid)) {
            intent.putExtra("sc", "3");
        }
        context.startActivity(intent);
        // The event is reported only after the activity start call returns without throwing.
        reportGameCenterEvent(scid, "1");
    }

    /**
     * Uses the cached raw config response while it is still cached, or else requests a new one.
     * Both branches then apply the same settings and continue into the game list load, the device
     * report and the ping service.
     */
    private void loadAppConfig() {
        JSONObject cachedResponse = CacheManager.getInstance(appContext).getJson("APP_CONFIG_RESPONSE");
        if (cachedResponse == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", DeviceUtils.getAppId(getContext()));
            ApiClient.request("api/v7/ucenter/getConfig", params, new ApiClient.ApiCallback() {
                @Override
                public void onError(Exception exception) {
                    // On failure nothing is stored, but the game list still loads with a 30-minute
                    // interval and device info is still reported.
                    loadGameListConfig(30);
                    reportDeviceInfo();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    AppConfig config = ConfigParser.parseAppConfig(response);
                    if (config == null) {
                        // An unparsable config stops the chain here, so no game list load, device
                        // report or ping service follows.
                        return;
                    }
                    int cacheTime = config.cacheMinutes;
                    // cacheMinutes is turned into seconds: 10 gives 600. Zero or a negative value
                    // falls back to 300 seconds.
                    CacheManager.getInstance(appContext).put("APP_CONFIG_RESPONSE", response, cacheTime > 0 ? (cacheTime * 60) : 60 * 5);
                    CacheManager.getInstance(appContext).put("APP_CONFIG", config);
                    if ("1".equals(config.startupFlag)) {
                        AppHelper.initStartup(appContext);
                    }
                    CacheManager.getInstance(appContext).put("GAME_CENTER_IP", config.gameCenterIp);
                    // Stored as a Boolean, which is what the ban checks in startGameCenter and
                    // getGameCenterFragment cast it back to.
                    CacheManager.getInstance(appContext).put("GAME_CENTER_IS_BAN", "1".equals(config.banned));
                    if ("1".equals(config.pingEnabled)) {
                        PingHelper.start(appContext, config.pingHost, config.pkgVersion, new PingHelper.PingCallback() {
                        });
                        //注册安装包监听
                        registerPackageReceiver(config.pkgName, config.pkgVersion);
                    }
                    if (!TextUtils.isEmpty(config.cdnIp)) {
                        // Replaces ApiClient.baseUrl for every later request, including the game
                        // list calls below.
                        ApiClient.baseUrl = config.cdnIp;
                    }
                    try {
                        gameId = config.gameId;
                        String singleModeFlag = config.singleMode;
                        // singleGameMode can only be raised to 1 here. A config without "1" leaves
                        // any earlier value in place.
                        if ("1".equals(singleModeFlag)) {
                            singleGameMode = Integer.parseInt(singleModeFlag);
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }

                    try {
                        // If reading the interval or starting the request throws, the catch
                        // retries with 30 minutes.
                        loadGameListConfig(config.gameListInterval);
                    } catch (Exception e) {
                        loadGameListConfig(30);
                        Logger.error(e.getMessage());
                    }
                    reportDeviceInfo();
                    // Passes the raw response, not the parsed config, because startPingService
                    // checks for the "cdn_ip" key in the JSON.
                    startPingService(response);
                }
            });

        } else {
            // This branch does not re-store APP_CONFIG_RESPONSE, so the cached response keeps its
            // original expiry.
            AppConfig config = ConfigParser.parseAppConfig(cachedResponse);
            if (config == null) {
                return;
            }
            CacheManager.getInstance(appContext).put("APP_CONFIG", config);
            if ("1".equals(config.startupFlag)) {
                AppHelper.initStartup(appContext);
            }
            CacheManager.getInstance(appContext).put("GAME_CENTER_IP", config.gameCenterIp);
            CacheManager.getInstance(appContext).put("GAME_CENTER_IS_BAN", "1".equals(config.banned));
            if ("1".equals(config.pingEnabled)) {
                PingHelper.start(appContext, config.pingHost, config.pkgVersion, new PingHelper.PingCallback() {
                });
                //注册安装包监听
                registerPackageReceiver(config.pkgName, config.pkgVersion);
            }
            if (!TextUtils.isEmpty(config.cdnIp)) {
                ApiClient.baseUrl = config.cdnIp;
            }
            try {
                gameId = config.gameId;
                String singleModeFlag = config.singleMode;
                if("1".equals(singleModeFlag)){
                    singleGameMode = Integer.parseInt(singleModeFlag);
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }

            try {
                loadGameListConfig(config.gameListInterval);
            } catch (Exception e) {
                loadGameListConfig(30);
                Logger.error(e.getMessage());
            }
            reportDeviceInfo();
            startPingService(cachedResponse);

        }
    }

    /**
     * Builds brand, model, OS version, screen size, density, carrier and locale. Device info is
     * reported only when the app is in the foreground. Next, with the app in the foreground and a
     * network available, queued tracking data is flushed and a session is reported. Last, a
     * background task reads identifiers.
     */
    private void reportDeviceInfo() {

        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("mft", Build.BRAND);
            deviceInfo.put("mod", Build.MODEL);
            deviceInfo.put("osv", Build.VERSION.RELEASE);
            deviceInfo.put("w", appContext.getResources().getDisplayMetrics().widthPixels);
            deviceInfo.put("h", appContext.getResources().getDisplayMetrics().heightPixels);
            deviceInfo.put("d", appContext.getResources().getDisplayMetrics().density);
            try {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The carrier is added only when TelephonyManager is available; any failure
                    // just leaves the "car" key out.
                    deviceInfo.put("car", telephonyManager.getNetworkOperatorName());
                }
            } catch (Exception e1) {

            }
            try {
                deviceInfo.put("lan", Locale.getDefault().toString());

                // Skipped in the background; any error here, including from the report, is
                // ignored.
                if (isAppInForeground()) {
                    EventReporter.report(appContext, EventReporter.EVENT_DEVICE_INFO, deviceInfo);
                }
            } catch (Exception ignored) {
            }

        } catch (Exception e) {

        }
        // Foreground state is checked again, independently of the device-info report above.
        if (isAppInForeground() && GameCenterActivity.isNetworkAvailable(appContext)) {
            DataTrackDao dataTrackDao = new DataTrackDao(appContext);
            dataTrackDao.flush();
            ApiClient.reportSession();
        }

        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();

                try {
                    // All three lookups share one try, so a failure in one stops the later keys
                    // from being added.
                    String gaid = DeviceUtils.getGaid(getContext());
                    params.put("gaid", gaid);
                    String aid = DeviceUtils.getAndroidId(getContext());
                    params.put("aid", aid);
                    String sessionId = CacheManager.getInstance(getContext()).getString("GAME_CENTER_LUNCH_SESSION_ID");
                    params.put("session_id", sessionId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only the first call does anything. It stores the context as given, so init(Activity) is the
     * path that guarantees an application context. DISTINCT_ID is generated only when absent and
     * then kept. A new launch session id is generated on every first init. loadAppConfig runs last
     * because it relies on appContext and the cache entries set above.
     */
    public void init(final Context context) {
        if (!initialized) {
            initialized = true;
            this.appContext = context;
            Defensive defensive = Defensive.a(context);
            defensive.a();
            //init distinct id
            if (TextUtils.isEmpty(CacheManager.getInstance(getContext()).getString("DISTINCT_ID"))) {
                CacheManager.getInstance(getContext()).put("DISTINCT_ID", IdGenerator.generateId());
            }
            CacheManager.getInstance(context).put("GAME_CENTER_LUNCH_SESSION_ID", IdGenerator.generateId());
            Leto.init(context);
            try {
                // Sets sun.net.http.retryPost to false, the JDK flag that turns off automatic
                // retry of POST requests; failures are ignored.
                System.setProperty("sun.net.http.retryPost", "false");
            } catch (Exception e) {
            }
            loadAppConfig();
        }

    }

    /**
     * Starts PingService only when the config JSON contains "cdn_ip", passing the whole config as
     * a string. A null config or any failure is swallowed.
     */
    private void startPingService(JSONObject config) {
        try {
            if (config.has("cdn_ip")) {
                Intent intent = new Intent(appContext, PingService.class);
                intent.putExtra("ping_config", config.toString());
                appContext.startService(intent);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Caches the game center config for intervalMinutes * 60 seconds, for example 15 gives 900.
     * Below 1 it uses 1800 seconds. preloadGameList runs after success, a network error or a parse
     * error alike.
     */
    private void loadGameListConfig(final int intervalMinutes) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", DeviceUtils.getAppId(getContext()));
        ApiClient.request("api/v7/GameList/gameListConf", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(Exception exception) {

                preloadGameList(intervalMinutes);


            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    GameCenterConfig config = ConfigParser.parseGameCenterConfig(response);
                    if (intervalMinutes < 1) {
                        CacheManager.getInstance(appContext).put("GAME_CENTER_CONFIG", config, 30 * 60);
                    } else {
                        CacheManager.getInstance(appContext).put("GAME_CENTER_CONFIG", config, intervalMinutes * 60);
                    }
                    preloadGameList(intervalMinutes);
                } catch (Exception e) {
                    preloadGameList(intervalMinutes);
                    Logger.warn(e.getMessage());

                }

            }


        });
    }

    private void registerPackageReceiver(String pkgName, String pkgVersion) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        PackageReceiver receiver = new PackageReceiver();
        receiver.setPackageName(pkgName);
        receiver.setSource(pkgVersion);
        appContext.registerReceiver(receiver, filter);
    }

    /**
     * Loads page 1 of the game list. The per_page setting comes from the GAME_CENTER_CONFIG that
     * loadGameListConfig may have just cached.
     */
    private void preloadGameList(final int intervalMinutes) {

        final HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", DeviceUtils.getAppId(getContext()));
        params.put("page_number", "1");
        // per_page comes from the cached config's perPage when it is positive, otherwise "20".
        // Note it is an Integer in one case and a String in the other.
        GameCenterConfig gameCenterConfig = (GameCenterConfig) CacheManager.getInstance(getContext()).getObject("GAME_CENTER_CONFIG");
        if (gameCenterConfig != null) {
            int pageSize = gameCenterConfig.perPage;
            if (pageSize > 0) {
                params.put("per_page", pageSize);
            } else {
                params.put("per_page", "20");
            }
        } else {
            params.put("per_page", "20");
        }

        ApiClient.request("api/v7/GameList/getGameList", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(Exception exception) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The result is a list of groups, each a list of GameItem.
                    final ArrayList<List<GameItem>> games = ConfigParser.parseGameList(response, 1);
                    // Uses the same expiry rule as the config: intervalMinutes * 60 seconds, or
                    // 1800 when below 1.
                    if (intervalMinutes < 1) {
                        CacheManager.getInstance(appContext).put("GAME_CENTER_PRE_LOAD", games, 30 * 60);
                    } else {
                        CacheManager.getInstance(appContext).put("GAME_CENTER_PRE_LOAD", games, intervalMinutes * 60);
                    }

                    // Walks the groups in order and requests icon and cover images for the first
                    // 10 items overall. It returns at the 11th. For example, groups of 6 and 8
                    // fetch all 6 from the first and 4 from the second. submit() starts the
                    // downloads into Glide's disk cache at original size, and no result is
                    // awaited.
                    final Thread preloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int position = 0;

                            for (int i = 0; i < games.size(); i++) {
                                List<GameItem> list = games.get(i);
                                for (int j = 0; j < list.size(); j++) {
                                    if (position < 10) {
                                        position += 1;
                                        GameItem item = list.get(j);
                                        // 缓存图标
                                        Glide.with(appContext)
                                                .load(item.icon)
                                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                        // 缓存封面
                                        Glide.with(appContext)
                                                .load(item.cover)
                                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                                    } else {
                                        return;
                                    }
                                }
                            }
                        }
                    });

                    preloadThread.start();
                } catch (Exception e) {
                    Logger.warn(e.getMessage());
                }

            }


        });
    }


    /**
     * Sends scid and the entry code sc as a game-center event; JSON or reporting errors are
     * ignored.
     */
    private void reportGameCenterEvent(String scid, String sc) {
        try {
            JSONObject event = new JSONObject();
            event.put("scid", scid);
            event.put("sc", sc);
            EventReporter.report(appContext, EventReporter.EVENT_GAME_CENTER, event);
        } catch (Exception ignored) {
        }
    }
}
