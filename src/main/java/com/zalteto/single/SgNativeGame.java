/*
 * Loads and launches a single mini-game for one scene through the Leto SDK, and reports each step
 * to EventReporter. A caller sets an OnNativeGameListener and calls loadGame, which fetches the
 * scene's game info from the server and stores it. Only after that succeeds can startSingleGame
 * work: it registers the menu, lifecycle and favorite callbacks on the Leto singleton and opens
 * the game. The stored gameInfo is shared by the launch, the launch event and the shortcut
 * callback. After a launch, registerUser fetches a member id if none is cached, and the favorite
 * requests then use it.
 */
package com.zalteto.single;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.listener.ILetoFavoriteListener;
import com.ledong.lib.leto.listener.ILetoLifecycleListener;
import com.ledong.lib.leto.listener.ILetoMenuListener;
import com.pelnefen.game.base.listener.JumpError;
import com.zalteto.StartGame;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.model.GameRecord;
import com.zalteto.network.ApiClient;
import com.zalteto.service.PingService;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.ConfigParser;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.GameLaunchListener;
import com.zalteto.utils.Logger;
import com.zalteto.utils.ShortcutHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单独启动
 */
public class SgNativeGame {
    /**
     * Every event report and the game-center start use this context, not the context the SDK
     * passes to a callback.
     */
    private Context context;
    /**
     * Sent as scene_id when loading material and as scid in the scene-click event.
     */
    private String sceneId;
    /**
     * Stays null until a loadGame response parses; startSingleGame refuses to launch while it is
     * null.
     */
    private SgGameInfo gameInfo;
    /**
     * 小游戏菜单回调
     **/
    private ILetoMenuListener menuListener = new ILetoMenuListener() {

        // Reports an exit for the current game, opens GameCenterActivity with source "3", reports
        // a scene click, then closes the game screen; c must be an Activity or the final cast
        // throws.
        @Override
        public void onGameCenter(Context c, String appId) {
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                // The game state is optional and is added only when it is non-empty.
                String gs = EventReporter.gameStates.get(appId);
                if(!TextUtils.isEmpty(gs)){
                    data.put("gs", gs);
                }
                EventReporter.report(context, EventReporter.EVENT_GAME_EXIT, data);
            } catch (Exception e) {
            }

            Intent intent = new Intent(context, GameCenterActivity.class);
            intent.putExtra("sc","3");
            context.startActivity(intent);
            try {
                JSONObject data = new JSONObject();
                data.put("scid", sceneId);
                data.put("sc", "1");
                EventReporter.report(context, EventReporter.EVENT_SCENE_CLICK, data);
            } catch (Exception e) {
            }
            ((Activity) c).finish();
        }

        @Override
        public void onShortCut(Context c, String appId, String iconUrl, String title) {
            // Prefers the loaded scene's name, icon and id over the values the SDK passes, and
            // falls back to those only when loadGame has not succeeded.
            if (gameInfo != null) {
                ShortcutHelper.addShortcut(c, gameInfo.gameName, gameInfo.icon, gameInfo.gameId,"12");
            } else {
                ShortcutHelper.addShortcut(c, title, iconUrl, appId,"12");
            }
        }
    };
    /**
     * 小游戏生命周期回调
     **/

    private ILetoLifecycleListener lifecycleListener = new ILetoLifecycleListener() {
        @Override
        public void onLetoAppLoaded(String appId) {
            try {
                // Any exception from the outside listener is caught, so the start event below is
                // still reported.
                if (StartGame.getInstance().getStartGameLifecycleListener() != null) {
                    StartGame.getInstance().getStartGameLifecycleListener().onStartGameAppLoaded(appId, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                String gs = EventReporter.gameStates.get(appId);
                // Unlike the exit and error paths, only null is left out here, so an empty state
                // string is still sent.
                if(gs != null){
                    data.put("gs", gs);
                }
                EventReporter.report(context, EventReporter.EVENT_GAME_START, data);
            } catch (Exception e) {
            }
            Logger.d("SgNativeGame.GameStart");
        }

        @Override
        public void onLetoAppLaunched(String appId) {

        }

        @Override
        public void onLetoAppExit(String appId) {
            try {
                if (StartGame.getInstance().getStartGameLifecycleListener() != null) {
                    // The false argument is passed on both the loaded and exit paths of this
                    // listener.
                    StartGame.getInstance().getStartGameLifecycleListener().onStartGameAppExit(appId, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                String gs = EventReporter.gameStates.get(appId);
                if(!TextUtils.isEmpty(gs)){
                    data.put("gs", gs);
                }
                EventReporter.report(context, EventReporter.EVENT_GAME_EXIT, data);
            } catch (Exception e) {
            }
        }

        @Override
        public void onLetoAppPaused(String appId) {
        }

        @Override
        public void onLetoAppResumed(String appId) {
        }
    };
    /**
     * 小游戏打开失败回调
     **/
    private GameLaunchListener jumpErrorListener = new GameLaunchListener() {
        @Override
        public void onError(String appId, JumpError error, String msg) {
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                // The ttl comes from PingService and is added only when non-empty; the message is
                // always included, even if null.
                String ttl = PingService.getTtl();
                if(!TextUtils.isEmpty(ttl)){
                    data.put("ttl", ttl);
                }
                data.put("msg", msg);
                String gs = EventReporter.gameStates.get(appId);
                if(!TextUtils.isEmpty(gs)){
                    data.put("gs", gs);
                }
                // Without a context the error is dropped silently, because report needs one.
                if(context != null){
                    EventReporter.report(context, EventReporter.EVENT_GAME_ERROR, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onMGCLaunched(GameRecord gameRecord) {}
    };
    /**
     * 小游戏收藏回调
     */
    private ILetoFavoriteListener favoriteListener = new ILetoFavoriteListener() {
        @Override
        public void onFavorite(String appId) {
            // Type "1" marks a favorite and "2" removes it, and the event's opt field uses the
            // same code. The member id is whatever is cached, so it may be empty if registerUser
            // has not finished yet.
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "1");
            params.put("member_id", CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"));
            params.put("game_id", appId);
            // A null callback means the server's reply is ignored.
            ApiClient.request("api/v7/ucenter/favorite", params, null);
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                data.put("opt", "1");
                if(context != null){
                    EventReporter.report(context, EventReporter.EVENT_FAVORITE, data);
                }
            } catch (Exception e) {}
        }

        @Override
        public void unFavorite(String appId) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "2");
            params.put("member_id", CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"));
            params.put("game_id", appId);
            // The same endpoint as onFavorite; only the type value differs.
            ApiClient.request("api/v7/ucenter/favorite", params, null);
            try {
                JSONObject data = new JSONObject();
                data.put("gid", appId);
                data.put("opt", "2");
                if(context != null){
                    EventReporter.report(context, EventReporter.EVENT_FAVORITE, data);
                }
            } catch (Exception e) {}
        }
    };
    /**
     * Receives the outcome of both loadGame and startSingleGame, and every path checks it for null
     * before use.
     */
    public OnNativeGameListener mOnNativeGameListener;

    /**
     * Nothing is fetched here; loadGame must be called before startSingleGame.
     */
    public SgNativeGame(Context context,String sceneId) {
        this.context = context;
        this.sceneId = sceneId;
    }

    /**
     * 加载游戏
     */
    public void loadGame() {
        try {
            // If the cached flag is null or not a Boolean, the unboxing cast throws and the catch
            // only logs it, so loading goes on as if the device were not banned.
            boolean isBan = (boolean) CacheManager.getInstance(context).getObject("GAME_CENTER_IS_BAN");
            if (isBan) {
                if (mOnNativeGameListener != null) {
                    mOnNativeGameListener.onError("Sorry, Device Unsupported");
                }
                return;
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("scene_id", sceneId);

        // The failure messages map to causes: "Server connection failed" means the request failed,
        // "Resource acquisition failure" means the parser returned null, and "Internal abnormal :"
        // plus a message means the JSON was malformed.
        ApiClient.request("api/v7/ucenter/sceneGameMaterial", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The result is kept in the field, so a later startSingleGame launches this
                    // game.
                    gameInfo = ConfigParser.parseGameInfo(response);
                    if(gameInfo == null){
                        if (mOnNativeGameListener != null) {
                            mOnNativeGameListener.onError("Resource acquisition failure");
                        }
                        return;
                    }
                    Logger.d("SgNativeGame.loadGame.success = "+gameInfo.toString());
                    if(gameInfo == null){
                        if (mOnNativeGameListener != null) {
                            mOnNativeGameListener.onError("Resource acquisition failure");
                        }
                        return;
                    }
                    if (mOnNativeGameListener != null) {
                        mOnNativeGameListener.onSuccess(gameInfo);
                    }
                } catch (JSONException e) {
                    Logger.d("SgNativeGame.loadGame.Exception = "+e);
                    if (mOnNativeGameListener != null) {
                        mOnNativeGameListener.onError("Internal abnormal :"+e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (mOnNativeGameListener != null) {
                    mOnNativeGameListener.onError("Server connection failed");
                }
            }
        });
    }

    /**
     * Callback pair for loading and launching; onSuccess fires only from loadGame.
     */
    public static interface OnNativeGameListener {
        void onSuccess(SgGameInfo gameInfo);
        void onError(String msg);
    }

    /**
     * Replaces any earlier listener, and a null listener silences all results.
     */
    public void setOnNativeGameListener(OnNativeGameListener listener) {
        this.mOnNativeGameListener = listener;
    }
    /**
     * 启动单独游戏
     */
    public void startSingleGame() {

        try {
            // This is the same ban check as in loadGame, so a device banned after loading is still
            // stopped here.
            boolean isBan = (boolean) CacheManager.getInstance(context).getObject("GAME_CENTER_IS_BAN");
            if (isBan) {
                if (mOnNativeGameListener != null) {
                    mOnNativeGameListener.onError("Sorry, Device Unsupported");
                }
                return;
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }

        // The callbacks are set on the shared Leto instance before the network check, so they stay
        // registered even when no launch happens.
        Leto.getInstance().setLetoMenuListener(menuListener);
        Leto.getInstance().setLetoLifecycleListener(lifecycleListener);
        Leto.getInstance().setFavoriteListener(favoriteListener);

        boolean isNetwork = isNetworkAvailable(context);

        Logger.d("SgNativeGame.loadGame.OnClick.isNetwork="+isNetwork);

        if(isNetwork){
            // No game until loadGame has succeeded.
            if (gameInfo == null) {
                if (mOnNativeGameListener != null) {
                    mOnNativeGameListener.onError("Resource acquisition failure");
                }
                return;
            }
            // The launch event below is reported right after the jump request is made, whether or
            // not the SDK later reports an error through jumpErrorListener.
            Leto.getInstance().jumpMiniGameWithAppId(context, gameInfo.gameId, true, jumpErrorListener);
            try {
                JSONObject data = new JSONObject();
                data.put("gid", gameInfo.gameId);
                data.put("sc", "2");
                // The event records source "2", the material id as pl, and c as "0".
                data.put("pl", gameInfo.material_id);
                data.put("c", "0");
                EventReporter.report(context, EventReporter.EVENT_GAME_LAUNCH, data);
            } catch (Exception e) {
            }

            // This runs only on the network path after a launch, so a member id is requested at
            // most once per launch without one cached.
            registerUser();
            return;
        }

        if (mOnNativeGameListener != null) {
            mOnNativeGameListener.onError("Network connection failed");
        }
    }

    @SuppressLint("MissingPermission")
    private boolean isNetworkAvailable(Context context) {
        try{
            long startTime = System.currentTimeMillis();
            Logger.i("isNetworkAvailable:"+startTime);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();

            for (int i=0;i<networks.length;i++) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if(networkInfo != null && networkInfo.isConnected()){
                    return true;
                }
            }
            // The elapsed time is logged only when no connected network was found.
            Logger.i("isNetworkAvailable:"+(System.currentTimeMillis() - startTime));
            return false;
        }catch (Exception e){
            Logger.d(e.getMessage());
        }
        return false;
    }

    /**
     * This does nothing if a member id is already cached. Otherwise it sends the advertising id,
     * Android id and cached DISTINCT_ID to the server on a new thread.
     */
    private void registerUser() {
        String userId = CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID");
        if(!TextUtils.isEmpty(userId)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    String gaid = DeviceUtils.getGaid(StartGame.getContext());
                    String aid = DeviceUtils.getAndroidId(StartGame.getContext());

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("gaid", gaid);
                    params.put("aid", aid);
                    params.put("uuid", CacheManager.getInstance(StartGame.getContext()).getString("DISTINCT_ID"));

                    ApiClient.request("api/v7/ucenter/userinfo", params, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Logger.d("SgInterstitialView.registerUserInfo.success = " + response);
                            try {
                                // A reply without id leaves nothing cached, so the next launch
                                // asks again.
                                if (response.has("id")) {
                                    CacheManager.getInstance(StartGame.getContext()).put("MEMBER_ID", response.getString("id"));
                                }
                            } catch (JSONException e) {
                                Logger.d("SgInterstitialView.registerUserInfo.exception = " + e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            Logger.d("SgInterstitialView.registerUserInfo.error = " + error);
                        }
                    });

                }catch (Exception e){
                    Logger.d(e.getMessage());
                }
            }
        }).start();

    }
}
