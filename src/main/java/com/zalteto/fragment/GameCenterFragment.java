/*
 * Runs the game center screen: a vertical game list, with a header holding the user's avatar and a
 * horizontal play-history row, fed from cached or server-fetched config, game pages and history.
 * Loading starts from the connectivity receiver registered in onViewCreated. Each connected
 * broadcast runs loadData, which fetches the config and then the first page, and also the user
 * info and then the history; flags make repeated runs cheap. A shared Handler and scrollCounter
 * time a one-off recommend dialog, which scrolls, launches, the guide and the floating start
 * button all adjust. Leto lifecycle, menu, favorite and ad callbacks feed event reports, history
 * updates, a shortcut prompt and interstitial pacing.
 */
package com.zalteto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.LetoScene;
import com.ledong.lib.leto.api.mgc.IMGCMessageListener;
import com.ledong.lib.leto.listener.ILetoAdListener;
import com.ledong.lib.leto.listener.ILetoFavoriteListener;
import com.ledong.lib.leto.listener.ILetoLifecycleListener;
import com.ledong.lib.leto.listener.ILetoMenuListener;
import com.pelnefen.game.base.ad.bean.ADType;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.ClickUtil;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.activity.UserCenterActivity;
import com.zalteto.adapter.GameAdapter;
import com.zalteto.adapter.GameHistoryAdapter;
import com.zalteto.model.AppConfig;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameItem;
import com.zalteto.model.GameRecord;
import com.zalteto.model.UserDetail;
import com.zalteto.db.FavoriteGameDao;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.network.ApiClient;
import com.zalteto.service.PingService;
import com.zalteto.utils.AdGate;
import com.zalteto.utils.InterstitialAdHelper;
import com.zalteto.utils.AnimHelper;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.ConfigParser;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.GameLaunchListener;
import com.zalteto.utils.Logger;
import com.zalteto.utils.ShortcutHelper;
import com.zalteto.utils.TaskExecutor;
import com.zalteto.utils.WindowHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCenterFragment extends Fragment {
    /**
     * Stored under the "GUIDE" cache key once the first-run guide is done or skipped; showGuide
     * only checks that the key is non-empty, so any stored value suppresses the guide.
     */
    static final String VERSION_CODE = "1.0.38";

    RecyclerView gameList;
    private RecyclerView historyList;
    GameAdapter gameAdapter;
    private GameHistoryAdapter historyAdapter;

    private LinearLayoutManager gameLayoutManager;
    private LinearLayoutManager historyLayoutManager;

    private ImageView userPicture;
    private ImageView userFrame;
    private ImageView startGameImage;
    private RelativeLayout container;

    private View headerView;

    private ImageView headerEmptyImage;
    private RelativeLayout headerEmptyRoot;
    private RelativeLayout headerRoot;

    private View loadingView;
    private LinearLayout notNetworkLayout;

    private NetworkReceiver networkReceiver;
    private ExpReceiver expReceiver;

    /**
     * Each flag is set only after its load step finishes, so later connected broadcasts that rerun
     * loadData skip finished steps; a failed config request leaves configLoaded false, so the next
     * connected broadcast asks again.
     */
    private boolean gameListLoaded = false;
    private boolean historyLoaded = false;
    private boolean configLoaded = false;

    /**
     * shortcutShown limits the add-shortcut dialog to once per fragment instance; launchCount
     * counts Leto game loads, and the dialog waits until it reaches 3.
     */
    private boolean shortcutShown = false;
    private int launchCount = 0;

    /**
     * Starts true and follows each connectivity broadcast; the tap handlers use it to choose
     * between an online launch and a launch from Leto's local game cache.
     */
    Boolean networkConnected = true;
    /**
     * Makes onResume skip the first call, so the list is redrawn only when the fragment resumes
     * again, not on first display.
     */
    private boolean resumed = false;

    /**
     * True once the floating start image is loaded and shown; the scroll listener then hides it on
     * downward scrolls and brings it back when scrolling stops.
     */
    private boolean startImageShown = false;

    private long startTime;

    /**
     * 1-based page of the game list; the scroll listener raises it before loadMoreGames, and a
     * failed page lowers it again, so the same page is requested on the next bottom scroll.
     */
    private int pageNumber = 1;

    /**
     * Count exits and game taps for the period checks in onLetoAppExit and maybeShowInterstitial;
     * each counter starts at 0, so the first exit and the first tap fall on the period.
     */
    private int exitAdCount = 0;
    private int gameAdCount = 0;

    /**
     * True until each counter's first period hit; that first hit shows an ad only when the
     * matching first-ad switch in the config is "1".
     */
    private boolean firstGameAdShown = true;
    private boolean firstExitAdShown = true;

    /**
     * Null until a config arrives from cache or the request, and it stays null when the request
     * fails with nothing cached; adGate is built in onCreate and gates the start button and the
     * list item actions.
     */
    GameCenterConfig config;
    AdGate adGate;

    /**
     * Every message it gets shows the recommend dialog whatever its what value; pending dialogs
     * are cancelled throughout with removeCallbacksAndMessages(null).
     */
    DelayedHandler handler = new DelayedHandler(GameCenterFragment.this);
    /**
     * Counts scroll stops toward the recommend dialog; any value of 4 or more switches the dialog
     * off, and launches, the guide, onDestroyView and showRecommendDialog itself set it to 4.
     */
    int scrollCounter;

    /**
     * Game id kept while the install-shortcut permission request is pending;
     * onRequestPermissionsResult reads it back.
     */
    String pendingGameId;

    /**
     * Stays null when construction fails in onCreate; each ad call in this class tests it first.
     */
    private InterstitialAdHelper adHelper;

    /**
     * Hint in the guide overlay that points at the history row; GuideShowRunnable shows it only
     * when the adapter holds games.
     */
    View guideHistoryView;

    /**
     * Shared by the list, history, recommend-dialog and guide launch paths, each of which calls
     * setGameNameAndIcon just before its jump. onError reports a launch error with the game id,
     * the ping ttl when known, the message and the game's state id from EventReporter.gameStates.
     */
    GameLaunchListener jumpListener = new GameLaunchListener() {
        @Override
        public void onError(String gameId, JumpError error, String msg) {
            try {
                JSONObject object = new JSONObject();
                object.put("gid", gameId);
                String ttl = PingService.getTtl();
                if (!TextUtils.isEmpty(ttl)) {
                    object.put("ttl", ttl);
                }
                object.put("msg", msg);
                String gs = EventReporter.gameStates.get(gameId);
                if (!TextUtils.isEmpty(gs)) {
                    object.put("gs", gs);
                }
                if (getActivity() != null) {
                    EventReporter.report(getActivity(), EventReporter.EVENT_LAUNCH_ERROR, object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMGCLaunched(GameRecord gameRecord) {
            try {
                // Records the launch in the local history table; an exception from the write is
                // swallowed, so it never reaches the launcher.
                HistoryGameDao dao = new HistoryGameDao(StartGame.getContext());
                dao.updateLastPlayed(gameRecord);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Matched in onRequestPermissionsResult to pick out the install-shortcut permission result.
     */
    private int permissionRequestCode = 1221;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the MoPub rewarded video manager through reflection, so the code runs with
        // or without that library; a missing class ends in the empty catch.
        try {
            Class<?> managerClass = Class.forName("com.mopub.mobileads.MoPubRewardedVideoManager");
            Class<?> settingsClass = Class.forName("com.mopub.common.MediationSettings");
            // The varargs parameter type is taken from an empty MediationSettings array's class,
            // and the same empty array is passed as the argument.
            Method method = managerClass.getDeclaredMethod("init", Activity.class, Array.newInstance(settingsClass, 0).getClass());
            method.invoke(managerClass, getActivity(), Array.newInstance(settingsClass, 0));
        } catch (Exception e) {
        }

        try {
            Leto.getInstance().setAdConfig(getActivity(), false, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered here, and again each time the fragment is unhidden.
        registerLetoListeners();

        try {
            StartGame.getInstance().preLoadAd(getActivity());

            // A cached config tunes Leto's ad reloading: a blank adReloadNum means 3, and
            // auto-reload stays on unless autoReloadSwitch is exactly "0", so a config with both
            // fields null behaves like no cache (3 and true). A non-numeric adReloadNum throws
            // into the empty catch, and neither setting is made.
            Object obj = CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
            if (obj instanceof GameCenterConfig) {
                GameCenterConfig gameCenterConfig = (GameCenterConfig) obj;
                Leto.getInstance().setAdReloadNum(!TextUtils.isEmpty(gameCenterConfig.adReloadNum) ? Integer.parseInt(gameCenterConfig.adReloadNum) : 3);
                Leto.getInstance().setAutoReLoadAd(!"0".equals(gameCenterConfig.autoReloadSwitch));
            } else {
                Leto.getInstance().setAdReloadNum(3);
                Leto.getInstance().setAutoReLoadAd(true);
            }
        } catch (Exception e) {
        }

        try {
            // Each helper is built against the hosting activity; a failure leaves its field null.
            adGate = new AdGate(getActivity());
        } catch (Exception e) {

        }

        try {
            adHelper = new InterstitialAdHelper(getActivity());
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }

        AppConfig appConfig = (AppConfig) CacheManager.getInstance(StartGame.getContext()).getObject("APP_CONFIG");
        if (appConfig != null) {
            if (adHelper != null) {
                // With expSwitch "1" in the cached app config, an interstitial is requested with
                // the "4" argument as soon as the fragment is created.
                if ("1".equals(appConfig.expSwitch)) {
                    adHelper.showAd(null, "", "4");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Start of the page-duration measurement, in whole epoch seconds; onDestroyView reports
        // the difference.
        startTime = System.currentTimeMillis() / 1000;
        return inflater.inflate(R.layout.fragment_game_center, container, false);
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            Object object = CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
            if (object instanceof GameCenterConfig) {
                // autoRestoreSwitch "1" has WindowHelper restore the activity window as the list
                // view goes away.
                if ("1".equals(((GameCenterConfig) object).autoRestoreSwitch)) {
                    try {
                        WindowHelper.restoreWindow(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (startTime > 0L) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Reports elapsed whole seconds; for example, a start at 1000 s and a destroy
                    // at 1042 s gives sec 42.
                    jsonObject.put("sec", (System.currentTimeMillis() / 1000 - startTime));
                    EventReporter.report(getActivity(), EventReporter.EVENT_PAGE_DURATION, jsonObject);
                } catch (Exception e) {
                }
            }

            if (getActivity() != null) {
                // Undoes the two registrations made in onViewCreated on the same activity.
                getActivity().unregisterReceiver(networkReceiver);
                getActivity().unregisterReceiver(expReceiver);
            }
        }

        try {
            // Drops any pending recommend dialog and pushes the counter past the threshold, so
            // nothing posts it again after the view is gone.
            handler.removeCallbacksAndMessages(null);
            scrollCounter = 4;
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sets this fragment's Leto listeners again whenever it becomes visible.
        if (!hidden) {
            registerLetoListeners();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because onShortCut requests a single permission; the
        // game comes from pendingGameId and the shortcut is built as in onShortCut's granted path.
        if (permissionRequestCode == requestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    GameRecord gameRecord = new HistoryGameDao(StartGame.getContext()).findById(pendingGameId);
                    ShortcutHelper.addShortcut(StartGame.getContext(), gameRecord.getName(), gameRecord.getIcon(), pendingGameId, "12");
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the scrolling flag and notifying the adapter redraws every row each time the
        // fragment resumes after the first time.
        if (gameAdapter != null && resumed) {
            gameAdapter.setScrolling(false);
            gameAdapter.notifyDataSetChanged();
        }
        resumed = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews creates the adapters and views that setupListeners attaches to, so it must run
        // first.
        initViews(view);
        setupListeners();

        // Both receivers are registered on the activity here and unregistered in onDestroyView, so
        // a recreated view registers them again.
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        expReceiver = new ExpReceiver();
        IntentFilter expFilter = new IntentFilter();
        expFilter.addAction("EXP_UPDATE");
        expFilter.addAction("LV_UPGRADE");

        if (getActivity() != null) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so the network receiver fires with the
            // current state right after registration, and that call is what starts loadData or the
            // offline view.
            getActivity().registerReceiver(networkReceiver, filter);
            getActivity().registerReceiver(expReceiver, expFilter);
        }
    }

    private void showOfflineContent() {
        showCachedGameList();
    }

    /**
     * Config first, because loadGameCenterConfig ends by calling loadGameList; the user info
     * request runs alongside it and chains into loadHistory on success.
     */
    private void loadData() {
        loadGameCenterConfig();
        loadUserInfo();
    }

    /**
     * Offline fallback: with no cached rows the no-network layout replaces the list; otherwise the
     * cached rows are shown, their images are preloaded and the history row is refreshed.
     */
    private void showCachedGameList() {
        ArrayList<List<GameItem>> gameItems = (ArrayList<List<GameItem>>) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_PRE_LOAD");
        if (gameItems == null) {
            notNetworkLayout.setVisibility(View.VISIBLE);
            gameList.setVisibility(View.GONE);
        } else {
            notNetworkLayout.setVisibility(View.GONE);
            gameList.setVisibility(View.VISIBLE);
            gameAdapter.setGames(gameItems);
            preloadGameImages(gameItems);
            historyAdapter.refresh();
        }
    }

    /**
     * 读取游戏列表配置
     */
    private void loadGameCenterConfig() {
        // The spinner is shown on every call; loadGameList removes it on each of its finished
        // paths.
        showLoadingView();

        // On a repeat run the config is already held and applied, so only the list step runs, and
        // that returns at once when the list is loaded.
        if (configLoaded) {
            loadGameList();
            return;
        }

        // A cached config skips the request entirely; the entry lasts as long as the duration
        // given when the network path stored it.
        GameCenterConfig cachedConfig = (GameCenterConfig) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
        if (cachedConfig != null) {
            // 有缓存，直接显示
            Logger.log("GameCenterFragment.getGameCenterConfig.Cache");
            this.config = cachedConfig;
            if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                ((GameCenterActivity) getActivity()).setConfig(this.config);
            }

            // The hidden, top and pinned id filters are applied to the adapter before loadGameList,
            // so that the guide points at the first game shown.
            gameAdapter.setHiddenIds(this.config.hiddenIds);
            gameAdapter.setTopIds(this.config.topIds);
            gameAdapter.setPinnedIds(this.config.pinnedIds);

            // 初始化游戏列表
            loadGameList();
            configLoaded = true;

            if (getActivity() != null) {
                // startImageSwitch "1" loads the floating start image and fades it in over 200 ms,
                // after which the scroll listener manages its visibility.
                if ("1".equals(config.startImageSwitch)) {
                    Glide.with(getActivity()).load(R.mipmap.ic_ad_git).into(startGameImage);
                    startImageShown = true;

                    AnimHelper.animate(startGameImage, AnimHelper.AnimState.STATE_SHOW, 200L);
                }
            }
        } else {
            // 没有缓存，网络请求
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("app_id", DeviceUtils.getAppId(StartGame.getContext()));

            ApiClient.request("api/v7/GameList/gameListConf", requestMap, new ApiClient.ApiCallback() {
                @Override
                public void onError(Exception e) {
                    // A failed config request still loads the list, with the default page size if
                    // config is still null, and leaves configLoaded false for a retry on the next
                    // connected broadcast.
                    Logger.log("GameCenterFragment.getGameCenterConfig.onError = " + e.getMessage());
                    loadGameList();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        config = ConfigParser.parseGameCenterConfig(jsonObject);
                        Logger.log("GameCenterFragment.getGameCenterConfig.success = " + config);
                        if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                            ((GameCenterActivity) getActivity()).setConfig(config);
                        }

                        AppConfig appConfig = (AppConfig) CacheManager.getInstance(StartGame.getContext()).getObject("APP_CONFIG");
                        // Cache lifetime in seconds: 30 minutes unless the app config's
                        // cacheMinutes is above 0; for example, cacheMinutes 10 stores the config
                        // for 600 s.
                        int duration = 30 * 60;
                        if (appConfig != null && config != null) {
                            if (appConfig.cacheMinutes > 0) {
                                duration = appConfig.cacheMinutes * 60;
                            }
                        }
                        CacheManager.getInstance(StartGame.getContext()).put("GAME_CENTER_CONFIG", config, duration);

                        if (getActivity() != null) {
                            if ("1".equals(config.startImageSwitch)) {
                                Glide.with(getActivity()).load(R.mipmap.ic_ad_git).into(startGameImage);
                                startImageShown = true;

                                AnimHelper.animate(startGameImage, AnimHelper.AnimState.STATE_SHOW, 200L);
                            }
                        }

                        // The filters are set before the finally block loads the list, so they
                        // apply to the first page; even a parse failure still loads the list and
                        // marks the config done.
                        gameAdapter.setHiddenIds(config.hiddenIds);
                        gameAdapter.setTopIds(config.topIds);
                        gameAdapter.setPinnedIds(config.pinnedIds);
                    } catch (Exception e) {
                        Logger.debug("GameCenterFragment.getGameCenterConfig.Exception = " + e.getMessage());
                    } finally {
                        loadGameList();
                        configLoaded = true;
                    }
                }
            });
        }
    }

    /**
     * 读取游戏列表
     */
    private void loadGameList() {
        // A list already loaded only needs the spinner removed.
        if (gameListLoaded) {
            hideLoadingView();
            return;
        }
        // A non-empty cached list is shown without a request; the cache holds what the network
        // path below stored, and pages from loadMoreGames are not added to it.
        final ArrayList<List<GameItem>> data = (ArrayList<List<GameItem>>) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_PRE_LOAD");
        if (data != null && data.size() > 0) {
            Logger.log("GameCenterFragment.getGameListData.Cache");
            gameAdapter.setGames(data);

            preloadGameImages(data);

            try {
                JSONObject jsonObject = new JSONObject();
                String ttl = PingService.getTtl();
                if (!TextUtils.isEmpty(ttl)) {
                    jsonObject.put("ttl", ttl);
                }
                String source = null;
                if (getActivity() != null) {
                    // sc comes from the launching intent's "sc" extra and falls back to "1" when
                    // it is absent or empty.
                    source = getActivity().getIntent().getStringExtra("sc");
                }
                jsonObject.put("sc", TextUtils.isEmpty(source) ? "1" : source);
                if (getActivity() != null) {
                    EventReporter.report(getActivity(), EventReporter.EVENT_LIST_LOAD, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The guide points at the first game shown, the top row's first when there is one.
            showGuide(gameAdapter.getFirstGame());

            historyAdapter.refresh();

            hideLoadingView();
            EventReporter.report(StartGame.getContext(), EventReporter.EVENT_LIST_SHOWN, new JSONObject());

            gameListLoaded = true;

            return;
        }

        HashMap<String, Object> requestMap = new HashMap<String, Object>();

        requestMap.put("app_id", DeviceUtils.getAppId(StartGame.getContext()));
        // Requests page pageNumber with config.perPage rows when that is above 0, else with the
        // string "20".
        requestMap.put("page_number", pageNumber);

        if (config != null && config.perPage > 0) {
            requestMap.put("per_page", config.perPage);
        } else {
            requestMap.put("per_page", "20");
        }

        ApiClient.request("api/v7/GameList/getGameList", requestMap, new ApiClient.ApiCallback() {

            @Override
            public void onError(Exception e) {
                // On failure the cached list or the no-network layout is shown, and gameListLoaded
                // stays false, so a later connected broadcast retries.
                Logger.log("GameCenterFragment.getGameListData.error = " + e);
                hideLoadingView();
                // 显示缓存
                showCachedGameList();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The parsed rows replace the adapter's list and are cached for the app
                    // config's cacheMinutes, or 30 minutes, so the next start can show them
                    // without a request.
                    List<List<GameItem>> data = ConfigParser.parseGameList(jsonObject, pageNumber);
                    Logger.log("GameCenterFragment.getGameListData.success = " + jsonObject);

                    gameAdapter.setGames(data);

                    AppConfig appConfig = (AppConfig) CacheManager.getInstance(StartGame.getContext()).getObject("APP_CONFIG");
                    if (appConfig != null && appConfig.cacheMinutes > 0) {
                        CacheManager.getInstance(StartGame.getContext()).put("GAME_CENTER_PRE_LOAD", data, appConfig.cacheMinutes * 60);
                    } else {
                        CacheManager.getInstance(StartGame.getContext()).put("GAME_CENTER_PRE_LOAD", data, 30 * 60);
                    }

                    try {
                        JSONObject reportObject = new JSONObject();
                        String ttl = PingService.getTtl();
                        if (!TextUtils.isEmpty(ttl)) {
                            reportObject.put("ttl", ttl);
                        }
                        String source = null;
                        if (getActivity() != null) {
                            source = getActivity().getIntent().getStringExtra("sc");
                        }
                        reportObject.put("sc", TextUtils.isEmpty(source) ? "1" : source);
                        if (getActivity() != null) {
                            EventReporter.report(getActivity(), EventReporter.EVENT_LIST_LOAD, reportObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The guide, and with it the 5 s dialog timer, starts only when at least one
                    // row came back.
                    if (data.size() > 0) {
                        showGuide(gameAdapter.getFirstGame());
                    }

                    historyAdapter.refresh();

                    hideLoadingView();
                } catch (Exception e) {
                    Logger.log("GameCenterFragment.getGameListData.Exception = " + e);
                    hideLoadingView();
                    // 显示缓存
                    showCachedGameList();
                }
                // Reached after success and after a parse failure alike, so the list counts as
                // loaded either way and is not requested again on reconnect.
                EventReporter.report(StartGame.getContext(), EventReporter.EVENT_LIST_SHOWN, new JSONObject());

                gameListLoaded = true;
            }
        });
    }

    /**
     * 读取游戏玩家的历史游戏
     */
    private void loadHistory() {
        // Called after user info has been handled, so MEMBER_ID is cached by then when the server
        // returned a user.
        if (historyLoaded) {
            return;
        }

        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("member_id", CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"));

        ApiClient.request("api/v7/ucenter/history", requestMap, new ApiClient.ApiCallback() {

            @Override
            public void onError(Exception e) {
                Logger.log("GameCenterFragment.getHistory.error = " + e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.log("GameCenterFragment.getHistory.success = " + jsonObject);
                // Both local tables are emptied before the server's favorites and history are
                // written, so afterwards the database holds exactly the server lists.
                new FavoriteGameDao(StartGame.getContext()).clear();
                new HistoryGameDao(StartGame.getContext()).clear();

                final List<GameRecord> favorites = ConfigParser.parseFavorites(jsonObject);
                final List<GameRecord> history = ConfigParser.parseHistory(jsonObject);

                // Inserts run on their own thread; the history row is refreshed once they are written.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < favorites.size(); i++) {
                            new FavoriteGameDao(StartGame.getContext()).save(favorites.get(i));
                        }

                        for (int i = 0; i < history.size(); i++) {
                            new HistoryGameDao(StartGame.getContext()).save(history.get(i));
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    historyAdapter.refresh();
                                }
                            });
                        }
                    }
                }).start();

                // historyLoaded is set as soon as the response arrives, before the background
                // writes finish, and the game adapter refresh here does not wait for them.
                historyLoaded = true;

                gameAdapter.refresh();
            }
        });
    }

    /**
     * 读取当前用户信息
     */
    private void loadUserInfo() {

        try {
            // The device is identified by advertising id, Android id and the cached DISTINCT_ID.
            String gaid = DeviceUtils.getGaid(StartGame.getContext());
            String aid = DeviceUtils.getAndroidId(StartGame.getContext());
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("gaid", gaid);
            requestMap.put("aid", aid);
            requestMap.put("uuid", CacheManager.getInstance(StartGame.getContext()).getString("DISTINCT_ID"));
            ApiClient.request("api/v8/ucenter/userinfo_v8", requestMap, new ApiClient.ApiCallback() {
                @Override
                public void onError(Exception e) {
                    Logger.log("GameCenterFragment.getUserInfo.error = " + e);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Logger.log("GameCenterFragment.getUserInfo.success = " + jsonObject);
                        UserDetail userDetail = ConfigParser.parseUserDetail(jsonObject);
                        // A parsed user caches MEMBER_ID, used by loadHistory and the favorite
                        // calls, and the whole detail, read back by updateUserInfo, then sets the
                        // avatar and level frame. If the activity is gone it returns before
                        // loadHistory; a null detail goes straight to loadHistory with whatever
                        // MEMBER_ID is cached.
                        if (userDetail != null) {
                            CacheManager.getInstance(StartGame.getContext()).put("MEMBER_ID", userDetail.memberId);
                            CacheManager.getInstance(StartGame.getContext()).put("USER_DETAIL", userDetail);

                            if (getActivity() != null) {
                                int userPictureId = DeviceUtils.getAvatarResId(getActivity(), String.valueOf(userDetail.avatarIndex));
                                int userFrameId = DeviceUtils.getLevelBoxResId(getActivity(), String.valueOf(userDetail.level), true);
                                userPicture.setImageResource(userPictureId);
                                userFrame.setImageResource(userFrameId);
                            } else {
                                return;
                            }
                        }

                        loadHistory();
                    } catch (Exception e) {
                        Logger.log("GameCenterFragment.getUserInfo.exception = " + e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    private void setupListeners() {
        gameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 停止滚动时

                    try {
                        // Each scroll stop cancels the pending dialog and raises scrollCounter:
                        // stops 1 and 2 post the dialog 5 s out, stop 3 posts it at once, and
                        // later stops post nothing, so scrolling keeps pushing the dialog back
                        // until the third stop.
                        handler.removeCallbacksAndMessages(null);
                        scrollCounter++;
                        if (scrollCounter < 3) {
                            handler.sendEmptyMessageDelayed(123, 5000);
                        } else {
                            if (scrollCounter == 3) {
                                handler.sendEmptyMessage(123);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Reports the deepest visible position off the UI thread; positions below 1,
                    // where only the header is visible, are not reported.
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (gameLayoutManager == null || gameList == null) {
                                    return;
                                }

                                if (getActivity() == null) {
                                    return;
                                }

                                int lastPosition = gameLayoutManager.findLastVisibleItemPosition();

                                if (lastPosition < 1) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("sc", "1");
                                jsonObject.put("p", lastPosition);

                                EventReporter.report(getActivity(), EventReporter.EVENT_LIST_SCROLL, jsonObject);
                            } catch (Exception e) {
                                Logger.log(e.getMessage());
                            }
                        }
                    });

                    // 上拉触发加载
                    try {
                        // The bottom is reached when the last visible position is the adapter's
                        // last item. Footer state 0 allows a new page; setting 1 here blocks
                        // further starts until loadMoreGames sets 0 again or ends paging with 2.
                        if (gameLayoutManager.findLastVisibleItemPosition() + 1 == gameAdapter.getItemCount()) {
                            // 底部状态为0时才加载下一页
                            if (gameAdapter.getFooterState() == 0) {
                                gameAdapter.setFooterState(1);
                                pageNumber++;
                                loadMoreGames(pageNumber);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Brings the start image back once scrolling stops, if onScrolled hid it.
                    if (startImageShown && startGameImage.getVisibility() == View.GONE) {
                        AnimHelper.animate(startGameImage, AnimHelper.AnimState.STATE_SHOW, 200L);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull  RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll marks the adapter as scrolling and hides the start image;
                // an upward or zero dy clears the flag.
                if (dy > 0) {
                    gameAdapter.setScrolling(true);

                    // 开始隐藏启动按钮
                    if (startImageShown && startGameImage.getVisibility() == View.VISIBLE) {
                        AnimHelper.animate(startGameImage, AnimHelper.AnimState.STATE_HIDDEN, 200L);
                    }
                } else {
                    gameAdapter.setScrolling(false);
                }
            }
        });

        // Taps on list items go to GameItemClickListener, which reaches back into this fragment's
        // package-private fields.
        gameAdapter.setItemListener(new GameItemClickListener(this));

        historyAdapter.setItemListener(new GameHistoryAdapter.HistoryItemListener() {
            @Override
            public void onItemClick(GameRecord record, String source) {
                try {
                    // A history tap switches the recommend dialog off, as every launch does.
                    handler.removeCallbacksAndMessages(null);
                    scrollCounter = 4;
                } catch (Exception e) {
                }

                jumpListener.setGameNameAndIcon(record.name, record.icon);

                // Online, the game launches by id, the click is reported with sc "3" and an
                // interstitial may follow; offline, only a game in Leto's local cache can start,
                // and others get a network error toast.
                if (networkConnected) {
                    if (getActivity() != null) {
                        Leto.getInstance().jumpMiniGameWithAppId(getActivity(), "" + record.id, jumpListener);
                    }

                    try {
                        JSONObject object = new JSONObject();
                        object.put("gid", record.id);
                        object.put("sc", "3");
                        object.put("p", source);
                        object.put("c", "0");
                        EventReporter.report(getActivity(), EventReporter.EVENT_GAME_CLICK, object);
                    } catch (Exception e) {
                    }

                    maybeShowInterstitial("" + record.id);
                } else {
                    if (getActivity() == null) {
                        return;
                    }

                    List<String> gameIds = Leto.getInstance().getCacheGameList(StartGame.getContext());
                    // 已缓存的游戏离线启动，反之，提示开启网络。
                    if (gameIds.contains(String.valueOf(record.id))) {
                        // Offline, the package URL and version come from the game's row in local
                        // history.
                        GameRecord gameRecord = new HistoryGameDao(StartGame.getContext()).findById(String.valueOf(record.id));
                        GameModel model = new GameModel();
                        model.setId(record.id);
                        model.setName(record.name);
                        model.setIcon(record.icon);
                        model.setPackageurl(gameRecord.getPackageUrl());
                        model.setIs_more(0);
                        model.setVersion(gameRecord.getVersion());

                        model.setDeviceOrientation("portrait");
                        model.setClassify(7);
                        if (getActivity() != null) {
                            Leto.getInstance().jumpGameWithGameInfo(getActivity(), "" + record.id, "" + record.id, model, LetoScene.GAMECENTER, jumpListener);
                        }

                        try {
                            JSONObject object = new JSONObject();
                            object.put("gid", "" + record.id);
                            object.put("sc", "3");
                            object.put("p", source);
                            object.put("c", "1");
                            EventReporter.report(getActivity(), EventReporter.EVENT_GAME_CLICK, object);
                        } catch (Exception e) {
                        }

                        maybeShowInterstitial("" + record.id);
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                }
            }
        });

        historyAdapter.setEmptyListener(new GameHistoryAdapter.HistoryEmptyListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                if (isEmpty) {
                    headerEmptyRoot.setVisibility(View.VISIBLE);
                    headerRoot.setVisibility(View.GONE);
                    if (getActivity() == null) {
                        return;
                    }
                    if (config == null) {
                        return;
                    }
                    // An empty history swaps the header to the empty layout and loads
                    // config.headerImageUrl over a placeholder; with no config, no image is
                    // loaded.
                    Glide.with(getActivity()).load(config.headerImageUrl)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.mipmap.image_header_empty_bg))
                            .into(headerEmptyImage);

                } else {
                    headerEmptyRoot.setVisibility(View.GONE);
                    headerRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void onLevelUpgrade() {
        Logger.log("GameCenterFragment.lvUpgrade");

    }

    /**
     * Holds the fragment weakly so a delayed message does not keep a destroyed fragment alive;
     * once the fragment is collected, a message does nothing.
     */
    static class DelayedHandler extends Handler {
        private final WeakReference<GameCenterFragment> fragmentRef;

        DelayedHandler(GameCenterFragment fragment) {
            fragmentRef = new WeakReference<GameCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GameCenterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showRecommendDialog();
            }
        }
    }

    private Dialog recommendDialog;

    private void showRecommendDialog() {
        try {
            // Returns without showing when another activity dialog is open, config is missing,
            // recommendSwitch is not "1", or scrollCounter is already 4 or more.
            if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                if (((GameCenterActivity) getActivity()).isDialogShowing()) {
                    return;
                }
            }

            if (config == null) {
                return;
            }

            if (TextUtils.isEmpty(config.recommendSwitch)) {
                return;
            }

            if (!"1".equals(config.recommendSwitch)) {
                return;
            }

            if (scrollCounter >= 4) {
                return;
            }

            // Claims the one showing before building the dialog: from here every call returns
            // early until the start button resets the counter to 0.
            scrollCounter = 4;

            handler.removeCallbacksAndMessages(null);

            if (getActivity() == null) {
                return;
            }
            // Candidates come from the cached game rows, the same list loadGameList stores.
            final ArrayList<List<GameItem>> data = (ArrayList<List<GameItem>>) CacheManager.getInstance(getActivity()).getObject("GAME_CENTER_PRE_LOAD");
            if (data == null) {
                return;
            }

            if (data.size() < 0) {
                return;
            }

            List<String> gameIds = Leto.getInstance().getCacheGameList(getActivity());

            List<String> recommends = new ArrayList<>();
            GameItem gameItem = null;

            // RECOMMEND_GAMES holds the ids already offered, kept in the cache, so each game is
            // recommended at most once.
            Object cachedRecommends = CacheManager.getInstance(getActivity()).getObject("RECOMMEND_GAMES");
            if (cachedRecommends instanceof  ArrayList) {
                recommends = (ArrayList) cachedRecommends;
            }

            // Picks the first item, row by row, that was never recommended, is not in Leto's local
            // cache, does not have disabledFlag "1", and is in none of the top, hidden or pinned
            // id lists. For example, with rows [[a, b], [c]], a already recommended and b cached,
            // c is chosen.
            for (int i = 0; i < data.size(); i++) {
                List<GameItem> items = data.get(i);
                for (int j = 0; j < items.size(); j++) {
                    GameItem item = items.get(j);
                    if (!recommends.contains(item.id) && !gameIds.contains(item.id) && !"1".equals(item.disabledFlag) && !config.topIds.contains(item.id) && !config.hiddenIds.contains(item.id) && !config.pinnedIds.contains(item.id)) {
                        gameItem = item;
                        break;
                    }
                }
                if (gameItem != null) {
                    break;
                }
            }

            // With no candidate there is no dialog, and the counter stays at 4.
            if (gameItem == null) {
                return;
            }

            final String gameId = gameItem.id;
            final GameItem recommendItem = gameItem;

            if (recommendDialog != null && recommendDialog.isShowing()) {
                return;
            }

            if (getActivity() == null) {
                return;
            }
            // Touching outside does not close the dialog; the close button, either launch control
            // or the back key does.
            recommendDialog = new Dialog(getActivity(), R.style.translucentDialog);
            recommendDialog.setCanceledOnTouchOutside(false);
            View dialogView = View.inflate(getActivity(), R.layout.dialog_recommend, null);

            ImageView close = dialogView.findViewById(R.id.iv_close);
            ImageView cover = dialogView.findViewById(R.id.recommend_cover);
            Glide.with(getActivity()).load(gameItem.cover).apply(RequestOptions.bitmapTransform(new ShortcutHelper.RoundTransform())).into(cover);
            TextView name = dialogView.findViewById(R.id.recommend_name);
            name.setText(gameItem.name);

            TextView star = dialogView.findViewById(R.id.recommend_star);
            star.setText(gameItem.star);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (recommendDialog != null && recommendDialog.isShowing()) {
                            recommendDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // The cover and the play button do the same thing: launch the game, report a click
            // with sc "9", and dismiss the dialog.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        jumpListener.setGameNameAndIcon(recommendItem.name, recommendItem.icon);
                        Leto.getInstance().jumpMiniGameWithAppId(getActivity(), gameId, jumpListener);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("gid", gameId);
                        jsonObject.put("sc", "9");
                        jsonObject.put("c", "0");
                        EventReporter.report(getActivity(), EventReporter.EVENT_GAME_CLICK, jsonObject);

                        if (recommendDialog != null && recommendDialog.isShowing()) {
                            recommendDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });


            dialogView.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        jumpListener.setGameNameAndIcon(recommendItem.name, recommendItem.icon);
                        Leto.getInstance().jumpMiniGameWithAppId(getActivity(), gameId, jumpListener);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("gid", gameId);
                        jsonObject.put("sc", "9");
                        jsonObject.put("c", "0");
                        EventReporter.report(getActivity(), EventReporter.EVENT_GAME_CLICK, jsonObject);

                        if (recommendDialog != null && recommendDialog.isShowing()) {
                            recommendDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            recommendDialog.setContentView(dialogView);
            recommendDialog.show();

            try {
                JSONObject jsonObject = new JSONObject();
                // Reported as dialog type "2"; the shortcut dialog reports "3".
                jsonObject.put("type", "2");
                jsonObject.put("gid", gameId);
                if (getActivity() != null) {
                    EventReporter.report(getActivity(), EventReporter.EVENT_DIALOG_SHOW, jsonObject);
                }
            } catch (Exception e) {
            }

            // The chosen id is added and the list written back, so the next dialog picks a
            // different game.
            if (!recommends.contains(gameId)) {
                recommends.add(gameId);
            }

            CacheManager.getInstance(getActivity()).put("RECOMMEND_GAMES", recommends);
        } catch (Exception e) {
        }
    }

    private void registerLetoListeners() {
        Leto.getInstance().onMGCMessage(new IMGCMessageListener() {
            @Override
            public void onMGCMessageReceived(String type, Object data) {
                Log.v("onMGCMessage", type + " " + data);
                try {
                    // game_start and game_rp payloads are reported after being parsed from their
                    // string form into JSON; a payload that does not parse throws into the catch
                    // and is only logged.
                    if ("game_start".equals(type)) {
                        if (getActivity() != null) {
                            EventReporter.report(getActivity(), EventReporter.EVENT_GAME_START, new JSONObject(data.toString()));
                        }
                    } else if ("game_rp".equals(type)) {
                        if (getActivity() != null) {
                            EventReporter.report(getActivity(), EventReporter.EVENT_GAME_RP, new JSONObject(data.toString()));
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception", e.getMessage());
                }
            }
        });

        // 监听Leto游戏的生命周期
        Leto.getInstance().setLetoLifecycleListener(new ILetoLifecycleListener() {
            @Override
            public void onLetoAppLaunched(String appId) {
                // Any Leto launch switches the recommend dialog off.
                handler.removeCallbacksAndMessages(null);
                scrollCounter = 4;
            }

            @Override
            public void onLetoAppLoaded(String appId) {
                try {
                    // Forwards the load to StartGame's lifecycle listener when one is set, then
                    // reports it, broadcasts HISTORY_RECEIVER_LIST_CHANGED and updates the history
                    // row.
                    if (StartGame.getInstance().getStartGameLifecycleListener() != null) {
                        StartGame.getInstance().getStartGameLifecycleListener().onStartGameAppLoaded(appId, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", appId);

                    String gs = EventReporter.gameStates.get(appId);
                    if (gs != null) {
                        object.put("gs", gs);
                    }
                    EventReporter.report(getActivity(), EventReporter.EVENT_GAME_LOADED, object);

                    // 发送历史
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("HISTORY_RECEIVER_LIST_CHANGED"));
                    }

                    historyAdapter.onGameLoaded(appId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // launchCount feeds the three-load threshold in showShortcutDialog.
                notifyActivityGameLoaded();

                launchCount++;
            }

            @Override
            public void onLetoAppExit(String appId) {
                try {
                    if (StartGame.getInstance().getStartGameLifecycleListener() != null) {
                        StartGame.getInstance().getStartGameLifecycleListener().onStartGameAppExit(appId, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", appId);

                    String gs = EventReporter.gameStates.get(appId);
                    if (!TextUtils.isEmpty(gs)) {
                        object.put("gs", gs);
                    }

                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_GAME_EXIT, object);
                    }

                    // 游玩结束
                    new HistoryGameDao(StartGame.getContext()).updateLastPlayed(appId);
                    // Tried on every exit; its own guards show it at most once per fragment, once
                    // at least three games have loaded.
                    showShortcutDialog();

                    if (getActivity() != null) {
                        // The start image appears after an exit only if it was not shown at
                        // startup, startImageSwitch is "1" and Leto now holds at least one cached
                        // game.
                        if (!startImageShown && config != null) {
                            if ("1".equals(config.startImageSwitch)) {
                                List<String> gameIds = Leto.getInstance().getCacheGameList(getActivity());
                                if (gameIds != null && gameIds.size() > 0) {
                                    Glide.with(getActivity()).load(R.mipmap.ic_ad_git).into(startGameImage);
                                    startImageShown = true;

                                    AnimHelper.animate(startGameImage, AnimHelper.AnimState.STATE_SHOW, 200L);
                                }
                            }
                        }
                    }

                    if (config != null && adHelper != null) {
                        if ("1".equals(config.exitAdSwitch)) {
                            // An ad shows on every (interval + 1)-th exit, and every second exit
                            // when no interval is set. For an interval of 2, period is 3, so exit
                            // counts 0, 3 and 6 qualify. An interval of -1 gives period 0, and the
                            // ArithmeticException lands in the outer catch before the count moves.
                            int period = 2;
                            try {
                                if (!TextUtils.isEmpty(config.exitAdInterval)) {
                                    period = Integer.parseInt(config.exitAdInterval) + 1;
                                }
                            } catch (NumberFormatException e) {
                                Logger.log(e.getMessage());
                            }
                            // The first period hit clears the flag whether or not an ad shows, and
                            // exitAdCount advances on every exit. With the default period of 2 and
                            // firstExitSwitch not "1", the first exit shows nothing and the first
                            // exit ad comes on the third exit.
                            if (exitAdCount % period == 0) {
                                if (firstExitAdShown) {
                                    firstExitAdShown = false;
                                    if ("1".equals(config.firstExitSwitch)) {
                                        adHelper.showAd(null, "", "6");
                                    }
                                } else {
                                    adHelper.showAd(null, "", "6");
                                }
                            }
                            exitAdCount++;
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLetoAppPaused(String appId) {

            }

            @Override
            public void onLetoAppResumed(String appId) {

            }
        });

        Leto.getInstance().setLetoMenuListener(new ILetoMenuListener() {

            @Override
            public void onShortCut(Context context, String gameId, String iconUrl, String title) {
                // With the install-shortcut permission, the shortcut is built from the game's
                // local history record; otherwise the permission is requested and the game id kept
                // for onRequestPermissionsResult.
                if (hasShortcutPermission()) {
                    try {
                        GameRecord gameRecord = new HistoryGameDao(StartGame.getContext()).findById(gameId);
                        ShortcutHelper.addShortcut(context, gameRecord.getName(), gameRecord.getIcon(), gameId, "12");
                    } catch (Exception e) {
                        Logger.log(e.getMessage());
                    }
                } else {
                    requestPermissions(new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"}, permissionRequestCode);
                    pendingGameId = gameId;
                }
            }

            @Override
            public void onGameCenter(Context context, String gameId) {
            }
        });

        Leto.getInstance().setFavoriteListener(new ILetoFavoriteListener() {
            @Override
            public void onFavorite(String gameId) {
                // The local favorite and history tables are updated first, and the server request
                // is then sent with no callback, so its result is not seen here; favoriteState 1
                // marks a favorite.
                GameRecord gameRecord = new HistoryGameDao(StartGame.getContext()).findById(gameId);
                gameRecord.setFavoriteState(1);
                HashMap<String, Object> requestMap = new HashMap<String, Object>();
                requestMap.put("type", "1"); // 加入收藏
                requestMap.put("member_id", CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"));
                requestMap.put("game_id", "" + gameRecord.getId());
                new FavoriteGameDao(StartGame.getContext()).save(gameRecord);
                new HistoryGameDao(StartGame.getContext()).update(gameRecord);
                ApiClient.request("api/v7/ucenter/favorite", requestMap, null);

                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", gameId);
                    object.put("opt", "1");
                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_FAVORITE, object);
                    }
                } catch (Exception e) {
                }

                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void unFavorite(String gameId) {
                // Unfavoriting sets favoriteState 2, deletes the favorite row and sends the same
                // request with type "2"; unlike onFavorite, no toast is shown.
                GameRecord gameRecord = new HistoryGameDao(StartGame.getContext()).findById(gameId);
                gameRecord.setFavoriteState(2);
                HashMap<String, Object> requestMap = new HashMap<String, Object>();
                requestMap.put("type", "2"); // 取消收藏
                requestMap.put("member_id", CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"));
                requestMap.put("game_id", "" + gameRecord.getId());
                new FavoriteGameDao(StartGame.getContext()).removeById(gameId);
                new HistoryGameDao(StartGame.getContext()).update(gameRecord);
                ApiClient.request("api/v7/ucenter/favorite", requestMap, null);

                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", gameId);
                    object.put("opt", "2");
                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_FAVORITE, object);
                    }
                } catch (Exception e) {
                }
            }
        });

        Leto.getInstance().setAdListener(new ILetoAdListener() {
            @Override
            public void onRequest(String advName, ADType type, String code) {
                Log.d("AdListener", "request" + advName + type + code);
                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", code);
                    object.put("opt", "1");
                    // Each ad event carries gid set to Leto's code, an opt per callback (1
                    // request, 2 shown, 3 click, 4 load), the type and platform added by
                    // reportAdEvent, and the game's state id when there is one.
                    reportAdEvent(advName, type, object);

                    String gs = EventReporter.gameStates.get(code);
                    if (!TextUtils.isEmpty(gs)) {
                        object.put("gs", gs);
                    }

                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_AD, object);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoad(String advName, ADType type, String code, boolean loaded, String msg) {
                // Skips load callbacks that have neither a code nor success, and any whose message
                // is exactly "load fail"; a failed load that gets through reports msg "1", and a
                // success reports Leto's message.
                if (TextUtils.isEmpty(code) && !loaded) {
                    return;
                }

                Log.d("AdListener", "onLoad " + advName + type + code + loaded + msg);

                if ("load fail".equals(msg)) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", code);
                    object.put("opt", "4");

                    if (!loaded) {
                        object.put("msg", "1");
                    } else {
                        object.put("msg", msg);
                    }

                    reportAdEvent(advName, type, object);

                    String gs = EventReporter.gameStates.get(code);
                    if (!TextUtils.isEmpty(gs)) {
                        object.put("gs", gs);
                    }

                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_AD, object);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onShown(String advName, ADType type, String code) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", code);
                    object.put("opt", "2");
                    reportAdEvent(advName, type, object);

                    String gs = EventReporter.gameStates.get(code);
                    if (!TextUtils.isEmpty(gs)) {
                        object.put("gs", gs);
                    }

                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_AD, object);
                    }
                } catch (Exception e) {
                }
                Log.d("AdListener", "onShown" + advName + type + code);
            }

            @Override
            public void onClick(String advName, ADType type, String code) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", code);
                    object.put("opt", "3");
                    reportAdEvent(advName, type, object);

                    String gs = EventReporter.gameStates.get(code);
                    if (!TextUtils.isEmpty(gs)) {
                        object.put("gs", gs);
                    }

                    if (getActivity() != null) {
                        EventReporter.report(getActivity(), EventReporter.EVENT_AD, object);
                    }
                } catch (Exception e) {
                }
                Log.d("AdListener", "onClick" + advName + type + code);
            }

            @Override
            public void onReward(String advName, ADType type, String code) {

            }
        });
    }

    private void showShortcutDialog() {
        try {
            // Shows only when no other activity dialog is open, recommendSwitch is "1", the
            // "SHORTCU" cache key is empty, this fragment has not shown it yet, and at least three
            // games have loaded.
            if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                if (((GameCenterActivity) getActivity()).isDialogShowing()) {
                    return;
                }
            }
            if (config == null) {
                return;
            }

            if (TextUtils.isEmpty(config.recommendSwitch)) {
                return;
            }

            if (!"1".equals(config.recommendSwitch)) {
                return;
            }

            if (!TextUtils.isEmpty(CacheManager.getInstance(StartGame.getContext()).getString("SHORTCU"))) {
                return;
            }

            if (shortcutShown) {
                return;
            }

            if (launchCount < 3) {
                return;
            }

            // The layout is inflated with the application context, while the Dialog itself needs
            // the activity.
            View remindView = LayoutInflater.from(StartGame.getContext()).inflate(R.layout.dialog_shortcut, null);
            if (getActivity() == null) {
                return;
            }
            final Dialog remindDialog = new Dialog(getActivity(), R.style.translucentDialog);
            ImageView close = remindView.findViewById(R.id.iv_close);
            Button btnAdd = remindView.findViewById(R.id.btn_add);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindDialog.cancel();
                    if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                        ((GameCenterActivity) getActivity()).showBubblePopup();
                        ((GameCenterActivity) getActivity()).setExitHandled(false);
                    }
                }
            });
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindDialog.cancel();
                    if (getActivity() != null) {
                        ShortcutHelper.addShortcut(getActivity(), "11");
                    }
                    if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                        ((GameCenterActivity) getActivity()).showBubblePopup();
                        ((GameCenterActivity) getActivity()).setExitHandled(false);
                    }
                }
            });

            remindDialog.setContentView(remindView);
            remindDialog.setCanceledOnTouchOutside(false);
            remindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                            ((GameCenterActivity) getActivity()).showBubblePopup();
                            ((GameCenterActivity) getActivity()).setExitHandled(false);
                        }
                    }
                    // Returning false leaves the back key to the dialog's own handling, after the
                    // activity has been updated.
                    return false;
                }
            });
            remindDialog.show();

            try {
                JSONObject object = new JSONObject();
                object.put("type", "3");
                if (getActivity() != null) {
                    EventReporter.report(getActivity(), EventReporter.EVENT_DIALOG_SHOW, object);
                }
            } catch (Exception e) {
            }

            // Marks the activity's exit as handled while the dialog is up; the close, add and
            // back-key paths clear it again and show the bubble popup.
            if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
                ((GameCenterActivity) getActivity()).setExitHandled(true);
            }

            shortcutShown = true;
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    private boolean hasShortcutPermission() {
        // Checks the launcher's install-shortcut permission against the application context.
        return ActivityCompat.checkSelfPermission(StartGame.getContext(), "com.android.launcher.permission.INSTALL_SHORTCUT")
                == PackageManager.PERMISSION_GRANTED;
    }

    private void updateUserInfo() {
        Logger.log("GameCenterFragment.expUpdate");
        // Redraws the avatar and level frame from the USER_DETAIL that loadUserInfo cached, with
        // no network call.
        UserDetail userDetail = (UserDetail) CacheManager.getInstance(StartGame.getContext()).getObject("USER_DETAIL");
        if (userDetail == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        int userPictureId = DeviceUtils.getAvatarResId(getActivity(), String.valueOf(userDetail.avatarIndex));
        int userFrameId = DeviceUtils.getLevelBoxResId(getActivity(), String.valueOf(userDetail.level), true);
        userPicture.setImageResource(userPictureId);
        userFrame.setImageResource(userFrameId);
    }

    private void notifyActivityGameLoaded() {
        // Each loaded game raises the activity's exit counter when the host is a
        // GameCenterActivity.
        if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
            ((GameCenterActivity) getActivity()).incrementExitCount();
        }
    }

    public void showLoadingView() {
        try {
            // Inflated on first use and again after each hideLoadingView, which drops the
            // reference.
            if (loadingView == null) {
                if (getActivity() != null) {
                    loadingView = getActivity().getLayoutInflater().inflate(R.layout.mgc_loading, null);
                }
            }

            // Removing before adding keeps a view that still has the container as parent, but is
            // not yet on screen, from being added twice; an attached spinner is left alone, so
            // repeated calls show one.
            if (!loadingView.isAttachedToWindow()) {
                container.removeView(loadingView);
                container.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    private void initViews(View view) {
        gameList = view.findViewById(R.id.rv_game_list);
        gameLayoutManager = new LinearLayoutManager(StartGame.getContext(), LinearLayoutManager.VERTICAL, false);
        gameList.setLayoutManager(gameLayoutManager);
        gameAdapter = new GameAdapter(StartGame.getContext());
        gameList.addItemDecoration(new SpacingItemDecoration(DeviceUtils.dpToPx(StartGame.getContext(), 10.0F)));
        gameList.setAdapter(gameAdapter);

        notNetworkLayout = view.findViewById(R.id.ll_not_network);
        container = view.findViewById(R.id.ll_container);
        startGameImage = view.findViewById(R.id.iv_start_game);

        // The header holds the avatar, history row and empty-history image; it is inflated on its
        // own and added to the game adapter as its header, so it scrolls with the list at position
        // 0.
        headerView = View.inflate(StartGame.getContext(), R.layout.view_header, null);
        historyList = headerView.findViewById(R.id.rv_game_history);
        headerEmptyImage = headerView.findViewById(R.id.iv_header_empty);
        headerEmptyRoot = headerView.findViewById(R.id.rl_header_empty_root);
        headerRoot = headerView.findViewById(R.id.rl_header_root);
        userPicture = headerView.findViewById(R.id.iv_user_picture);
        userFrame = headerView.findViewById(R.id.iv_user_rahmen);

        historyLayoutManager = new LinearLayoutManager(StartGame.getContext(), LinearLayoutManager.HORIZONTAL, false);
        historyList.setLayoutManager(historyLayoutManager);

        headerView.findViewById(R.id.rl_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtil.isFastClick drops rapid repeat taps, so the user center opens once.
                if (ClickUtil.isFastClick()) {
                    return;
                }

                if (getActivity() != null) {
                    GameCenterFragment.this.startActivity(new Intent(getActivity(), UserCenterActivity.class));
                    EventReporter.report(getActivity(), EventReporter.EVENT_USER_CENTER_OPEN, new JSONObject());
                }
            }
        });
        historyAdapter = new GameHistoryAdapter(StartGame.getContext());
        historyList.setAdapter(historyAdapter);

        gameAdapter.addHeaderView(headerView);

        startGameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The start button asks AdGate first; a passed check resets scrollCounter to
                    // 0, so showRecommendDialog, which refuses at 4 or more, can offer another
                    // game. The result is handed to the UI thread before the dialog is built.
                    adGate.check(new AdGate.AdGateCallback() {
                        @Override
                        public void onResult(boolean passed) {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (passed) {
                                            scrollCounter = 0;
                                            showRecommendDialog();
                                        }
                                    }
                                });
                            } catch (Exception e){
                            }
                        }
                    }, "", "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void showToast(String msg) {
        Toast.makeText(StartGame.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        public boolean isNetworkAvailable(Context context) {
            try {
                long start = System.currentTimeMillis();
                Logger.debug("isNetworkAvailable:" + start);
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info;
                // Connected if any network reports isConnected; no networks, or an exception,
                // count as offline.
                Network[] networks = manager.getAllNetworks();
                for (int i = 0; i < networks.length; i++) {
                    info = manager.getNetworkInfo(networks[i]);
                    if (info != null && info.isConnected()) {
                        return true;
                    }
                }
                Logger.debug("isNetworkAvailable:" + (System.currentTimeMillis() - start));
            } catch (Exception ex) {
                Logger.log(ex.getMessage());
                return false;
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tests with the application context, whatever context the broadcast came with.
            onNetworkChanged((isNetworkAvailable(StartGame.getContext())));
        }
    }

    /**
     * Handles the two actions registered in onViewCreated: EXP_UPDATE redraws the avatar and level
     * frame from the cached user, and LV_UPGRADE reaches onLevelUpgrade.
     */
    private class ExpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EXP_UPDATE".equals(intent.getAction())) {
                updateUserInfo();
            } else if ("LV_UPGRADE".equals(intent.getAction())) {
                onLevelUpgrade();
            }
        }
    }

    private void reportAdEvent(String advName, ADType type, JSONObject object) {
        try {
            // 广告平台：0 admob, 1 facebook, 2 ironsource, 3 unity, 4 mopub, 5 adx, -1 其他
            int platformType = 3;
            // type is "1" for a banner, "2" for a rewarded video or "3" for an interstitial; other
            // or null types add nothing.
            if (type != null) {
                switch (type) {
                    case BANNER:
                        object.put("type", "1");
                        break;
                    case REWARDED_VIDEO:
                        object.put("type", "2");
                        break;
                    case INTERSTITIAL:
                        object.put("type", "3");
                        break;
                    default:
                        break;
                }
            }

            // pt is the platform index plus one for known names, matched case-insensitively, and
            // the lowercased name otherwise: "AdMob" gives 0 and pt "1", "Unity" gives pt "4", an
            // unlisted "Xyz" gives pt "xyz". An empty name adds no pt.
            if (!TextUtils.isEmpty(advName)) {
                switch (advName.toLowerCase()) {
                    case "admob":
                        platformType = 0;
                        break;
                    case "facebook":
                        platformType = 1;
                        break;
                    case "ironsource":
                        platformType = 2;
                        break;
                    case "mopub":
                        platformType = 4;
                        break;
                    case "unity":
                        platformType = 3;
                        break;
                    case "adx":
                        platformType = 5;
                        break;
                    default:
                        platformType = -1;
                        break;
                }

                switch (platformType) {
                    case 0:
                        object.put("pt", "1");
                        break;
                    case 1:
                        object.put("pt", "2");
                        break;
                    case 2:
                        object.put("pt", "3");
                        break;
                    case 3:
                        object.put("pt", "4");
                        break;
                    case 4:
                        object.put("pt", "5");
                        break;
                    case 5:
                        object.put("pt", "6");
                        break;
                    default:
                        object.put("pt", advName.toLowerCase());
                }
            }
        } catch (Exception e) {
        }
    }

    public void onNetworkChanged(boolean isNetWorkConnected) {
        Logger.log("GameCenterFragment isNetWorkConnected: " + isNetWorkConnected);
        Logger.log("requestGameCenter = " + gameListLoaded);
        Logger.log("requestHistory = " + historyLoaded);
        Logger.log("requestConfig = " + configLoaded);

        // Connected: loadData runs, with its loaded flags keeping repeats cheap, and the list
        // becomes visible. Disconnected: the spinner goes, and unless the list is already loaded,
        // the cached list or the no-network layout is shown.
        if (isNetWorkConnected) {
            networkConnected = true;
            loadData();
            notNetworkLayout.setVisibility(View.GONE);
            gameList.setVisibility(View.VISIBLE);
        } else {
            networkConnected = false;
            hideLoadingView();
            if (gameListLoaded) {
                return;
            }
            showOfflineContent();
        }

        // The activity's recommend feature follows the connection state.
        notifyActivityState(networkConnected);
    }

    private void loadMoreGames(final int page) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();

        requestMap.put("app_id", DeviceUtils.getAppId(StartGame.getContext()));
        requestMap.put("page_number", page);

        if (config != null && config.perPage > 0) {
            requestMap.put("per_page", config.perPage);
        } else {
            requestMap.put("per_page", "20");
        }

        ApiClient.request("api/v7/GameList/getGameList", requestMap, new ApiClient.ApiCallback() {

            @Override
            public void onError(Exception e) {
                // A failed page tells the adapter, rolls pageNumber back so the same page is asked
                // for next time, and shows a network error toast.
                Logger.log("GameCenterFragment.getGmaeListMore.error = " + e);
                gameAdapter.onLoadFailed();
                --pageNumber;
                Toast.makeText(StartGame.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    List<List<GameItem>> data = ConfigParser.parseGameList(jsonObject, page);
                    Logger.log("GameCenterFragment.getGmaeListMore.success = " + jsonObject);
                    JSONArray array = jsonObject.optJSONArray("gameList");
                    // An empty page, or one shorter than pageSum, ends paging with footer 2; a
                    // full page sets 0 so the next bottom scroll loads again. With perPage 20, a
                    // page of 20 keeps paging and a page of 12 ends it.
                    if (data == null || data.size() == 0) {
                        gameAdapter.setFooterState(2);
                    } else {
                        if (array == null || array.length() == 0) {
                            gameAdapter.setFooterState(2);
                        } else {
                            int pageSum = 20;
                            if (config != null) {
                                pageSum = config.perPage;
                            }
                            if (array.length() < pageSum) {
                                gameAdapter.appendGames(data);
                                gameAdapter.setFooterState(2);
                            } else {
                                gameAdapter.appendGames(data);
                                gameAdapter.setFooterState(0);
                            }
                        }
                    }

                    historyAdapter.refresh();
                } catch (Exception e) {
                    // 显示错误
                    Logger.log("GameCenterFragment.getGmaeListMore.Exception = " + e);
                    gameAdapter.onLoadFailed();
                    --pageNumber;
                    Toast.makeText(StartGame.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void notifyActivityState(boolean isNetworkConnected) {
        if (getActivity() != null && getActivity() instanceof GameCenterActivity) {
            ((GameCenterActivity) getActivity()).setRecommendEnabled(isNetworkConnected);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            // Detaches and forgets the spinner, so the next showLoadingView inflates a new one.
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    public void showGuide(GameItem gameItem) {
        // The 5 s dialog timer restarts on every call, even when the guide itself is skipped
        // below.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(123, 5000);

        if (getActivity() == null) {
            return;
        }

        if (gameItem == null) {
            return;
        }

        // The guide shows only once: any non-empty "GUIDE" value skips it, and guideMode "0"
        // stores the value without showing anything.
        if (!TextUtils.isEmpty(CacheManager.getInstance(StartGame.getContext()).getString("GUIDE"))) {
            return;
        }

        if (config == null) {
            return;
        }

        if ("0".equals(config.guideMode)) {
            CacheManager.getInstance(StartGame.getContext()).put("GUIDE", VERSION_CODE);
            return;
        }

        // The overlay goes into the activity's view with id ll_container, found through the
        // window's decor view.
        RelativeLayout layout = (RelativeLayout) getActivity().getWindow().getDecorView().findViewById(R.id.ll_container);
        View view = View.inflate(getActivity(), R.layout.view_guide, null);
        guideHistoryView = view.findViewById(R.id.view_history);

        // GuideRunnable shows the overlay on the UI thread, waits, and then dismisses it from its
        // own thread.
        new Thread(new GuideRunnable(GameCenterFragment.this, view, gameItem, layout)).start();
    }

    private void preloadGameImages(final List<List<GameItem>> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (int i = 0; i < items.size(); i++) {
                    List<GameItem> gameItems = items.get(i);

                    for (int j = 0; j < gameItems.size(); j++) {
                        count++;
                        // Only the first 20 items across all rows are preloaded, counted row by
                        // row; for example, rows of 8, 8 and 8 preload the first two rows in full
                        // and 4 items of the third.
                        if (count > 20) {
                            return;
                        }

                        GameItem item = gameItems.get(j);
                        if (getActivity() == null) {
                            return;
                        }
                        // submit fills Glide's disk cache with the full-size icon and cover
                        // without any target view; the loop stops if the activity goes away.
                        Glide.with(getActivity()).load(item.icon).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        Glide.with(getActivity()).load(item.cover).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    }
                }
            }
        }).start();
    }

    public void maybeShowInterstitial(String gameId) {
        if (config != null && adHelper != null) {
            if ("1".equals(config.interstitialSwitch)) {
                // The same rhythm as the exit ad: one ad every (interval + 1)-th eligible tap. For
                // an interval of 1, period is 2, so counts 0, 2 and 4 show.
                int period = 2;
                try {
                    if (!TextUtils.isEmpty(config.interstitialInterval)) {
                        period = Integer.parseInt(config.interstitialInterval) + 1;
                    }
                } catch (NumberFormatException e) {
                    Logger.log(e.getMessage());
                }
                if (gameAdCount % period == 0) {
                    // A game Leto already has cached gets no ad and the count is lowered, so the
                    // increment below leaves it unchanged and the next tap is still on the period.
                    // The first hit clears the flag before that check, so with
                    // firstInterstitialSwitch not "1" it passes without an ad.
                    if (firstGameAdShown) {
                        firstGameAdShown = false;
                        if ("1".equals(config.firstInterstitialSwitch)) {
                            List<String> ids = Leto.getInstance().getCacheGameList(StartGame.getContext());
                            if (!ids.contains(String.valueOf(gameId))) {
                                adHelper.showAd(null, "", "5");
                            } else {
                                gameAdCount--;
                            }
                        }
                    } else {
                        List<String> ids = Leto.getInstance().getCacheGameList(StartGame.getContext());
                        if (!ids.contains(String.valueOf(gameId))) {
                            adHelper.showAd(null, "", "5");
                        } else {
                            gameAdCount--;
                        }
                    }
                }
                gameAdCount++;
            }
        }
    }

    /**
     * Adds the spacing (10 dp as built in initViews) to the left, right and below every row, and
     * above only the child at position 0, the header.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacingValue) {
            this.spacing = spacingValue;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            if (parent.getChildPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }
}
