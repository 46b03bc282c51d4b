// Stands in for the outside Leto mini-game engine: no game runs; it keeps what it is handed so a test can act as the engine.
package com.ledong.lib.leto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ledong.lib.leto.api.mgc.IMGCMessageListener;
import com.ledong.lib.leto.listener.IExitCallBack;
import com.ledong.lib.leto.listener.ILetoAdListener;
import com.ledong.lib.leto.listener.ILetoFavoriteListener;
import com.ledong.lib.leto.listener.ILetoLifecycleListener;
import com.ledong.lib.leto.listener.ILetoMenuListener;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Leto {
    private static final String PREFS = "leto_game_cache";
    private static final String KEY_GAMES = "games";

    private static Leto instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ILetoMenuListener menuListener;
    private ILetoLifecycleListener lifecycleListener;
    private ILetoFavoriteListener favoriteListener;
    private ILetoAdListener adListener;
    private IExitCallBack exitCallBack;
    private IMGCMessageListener mgcMessageListener;

    private boolean adEnabled;
    private int adTimeout;
    private int adReloadNum;
    private boolean autoReloadAd;

    private Leto(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new Leto(context);
        }
    }

    public static Leto getInstance() {
        return instance;
    }

    public void jumpMiniGameWithAppId(Context context, String appId, IJumpListener listener) {
        jumpMiniGameWithAppId(context, appId, false, listener);
    }

    public void jumpMiniGameWithAppId(Context context, String appId, boolean standalone, IJumpListener listener) {
        launch(appId, new GameModel(), listener);
    }

    public void jumpGameWithGameInfo(Context context, String srcAppId, String appId, GameModel model, LetoScene scene, IJumpListener listener) {
        jumpGameWithGameInfo(context, srcAppId, appId, false, model, scene, listener);
    }

    public void jumpGameWithGameInfo(Context context, String srcAppId, String appId, boolean standalone, GameModel model, LetoScene scene, IJumpListener listener) {
        GameModel game = new GameModel();
        if (model != null) {
            game.setName(model.getName());
            game.setIcon(model.getIcon());
            game.setPackageurl(model.getPackageurl());
            game.setIs_more(model.getIs_more());
            game.setVersion(model.getVersion());
            game.setDeviceOrientation(model.getDeviceOrientation());
            game.setClassify(model.getClassify());
        }
        launch(appId, game, listener);
    }

    /**
     * The launch is told on the main thread after the call returns, as a real download and start
     * would be: an empty or non-numeric id fails; otherwise the game counts as cached, the
     * lifecycle listener hears launched and loaded, and the jump listener gets the game's model.
     */
    private void launch(final String appId, final GameModel game, final IJumpListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    game.setId(Integer.parseInt(appId));
                } catch (NumberFormatException e) {
                    // game ids are numbers, so no game has an empty or non-numeric one
                    if (listener != null) {
                        listener.onError(appId, JumpError.BAD_PARAMS, "no game " + appId);
                    }
                    return;
                }
                addCachedGame(appId);
                if (lifecycleListener != null) {
                    lifecycleListener.onLetoAppLaunched(appId);
                }
                if (listener != null) {
                    listener.onLaunched(game);
                }
                if (lifecycleListener != null) {
                    lifecycleListener.onLetoAppLoaded(appId);
                }
            }
        });
    }

    private void addCachedGame(String appId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> games = new HashSet<>(prefs.getStringSet(KEY_GAMES, new HashSet<String>()));
        games.add(appId);
        prefs.edit().putStringSet(KEY_GAMES, games).apply();
    }

    public List<String> getCacheGameList(Context context) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new ArrayList<>(prefs.getStringSet(KEY_GAMES, new HashSet<String>()));
    }

    public void setAdConfig(Activity activity, boolean enabled, int timeout) {
        this.adEnabled = enabled;
        this.adTimeout = timeout;
    }

    public void setAdReloadNum(int num) {
        this.adReloadNum = num;
    }

    public void setAutoReLoadAd(boolean autoReload) {
        this.autoReloadAd = autoReload;
    }

    public void setLetoMenuListener(ILetoMenuListener listener) {
        this.menuListener = listener;
    }

    public ILetoMenuListener getLetoMenuListener() {
        return menuListener;
    }

    public void setLetoLifecycleListener(ILetoLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    public ILetoLifecycleListener getLetoLifecycleListener() {
        return lifecycleListener;
    }

    public void setFavoriteListener(ILetoFavoriteListener listener) {
        this.favoriteListener = listener;
    }

    public ILetoFavoriteListener getFavoriteListener() {
        return favoriteListener;
    }

    public void setAdListener(ILetoAdListener listener) {
        this.adListener = listener;
    }

    public ILetoAdListener getAdListener() {
        return adListener;
    }

    public void setExitCallBack(Activity activity, IExitCallBack callBack) {
        this.exitCallBack = callBack;
    }

    public IExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    public void onMGCMessage(IMGCMessageListener listener) {
        this.mgcMessageListener = listener;
    }

    public IMGCMessageListener getMGCMessageListener() {
        return mgcMessageListener;
    }
}
