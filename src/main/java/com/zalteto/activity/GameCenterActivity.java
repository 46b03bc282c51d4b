/*
 * Hosts the game center screen. onCreate starts StartGame, lets BaseActivity build the window,
 * wires the back and shortcut views, and adds a GameCenterFragment into R.id.fragment. When
 * recommendEnabled has been set from outside, a back press opens an exit dialog of recommended
 * games, unless exitHandled is set, in which case the press does nothing; otherwise the activity
 * finishes. The dialog reads the cached "GAME_CENTER_CONFIG", or the config given through
 * setConfig, and each tapped game either opens a link, launches through Leto when online, or
 * starts a cached copy offline. launchCallback is shared by both launch paths; it reports errors
 * and records when a game was last played.
 */
package com.zalteto.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.LetoScene;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.JumpError;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.adapter.RecommendAdapter;
import com.zalteto.base.BaseActivity;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameItem;
import com.zalteto.model.GameRecord;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.fragment.GameCenterFragment;
import com.zalteto.service.PingService;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.GameLaunchListener;
import com.zalteto.utils.Logger;
import com.zalteto.utils.ShortcutHelper;
import com.zalteto.view.BubblePopupWindow;

import org.json.JSONObject;

import java.util.List;

public class GameCenterActivity extends BaseActivity {
    /**
     * Only incrementExitCount raises this. showExitDialog compares it with exitRecommendMaxCount
     * but never changes it.
     */
    private int exitCount = 0;//退出次数
    /**
     * When true and recommendations are on, back presses are swallowed: no dialog and no finish.
     */
    private boolean exitHandled = false;
    /**
     * Defaults to false, so until setRecommendEnabled(true) is called, back simply finishes.
     */
    private boolean recommendEnabled;
    /**
     * Used by showExitDialog only when the cache holds no config.
     */
    private GameCenterConfig config;
    /**
     * True from dialog.show() until any button, item tap or cancel resets it.
     */
    private boolean dialogShowing = false;
    private RelativeLayout shortcutLayout;
    private ImageView shortcutIcon;

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void incrementExitCount() {
        this.exitCount += 1;
    }

    /**
     * Anchors a bubble on the shortcut icon and has a background thread dismiss it about two
     * seconds later. It returns early if onCreate has not yet assigned shortcutIcon or the
     * activity is finishing.
     */
    public void showBubblePopup() {
        if (shortcutIcon == null || isFinishing()) {
            return;
        }
        final BubblePopupWindow popupWindow = new BubblePopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_view, null);
        popupWindow.setBubbleView(contentView);
        popupWindow.showAt(shortcutIcon);
        // 自动关闭
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the dismissal check below still runs at
                    // once.
                    Logger.error(e.getMessage());
                }
                // Skips the dismissal if the user already closed the popup or the activity is
                // going away.
                if (isFinishing() || !popupWindow.isShowing()) {
                    return;
                }
                // The popup belongs to the UI, so the dismissal is posted back to the main thread
                // rather than run here.
                runOnUiThread(new Runnable() {
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Decides between finishing and showing the recommendation dialog. The decision and the dialog
     * both use the same config, taken from the cache first and otherwise from the field. Both
     * finish paths and any exception return before the exit-dialog event is reported.
     */
    private void showExitDialog() {
        GameCenterConfig config = null;
        try {
            config = (GameCenterConfig) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
            if (config == null) {
                config = this.config;
            }
            // 没有配置
            if (config == null || TextUtils.isEmpty(config.exitRecommend) || "0".equals(config.exitRecommend) || config.exitRecommendList == null || config.exitRecommendList.size() < 1) {
                // Finishes with no dialog when there is no config, exitRecommend is empty or "0",
                // or the recommend list is null or empty.
                finish();
                return;
            }
            // 超过最大次数限制
            if (config.exitRecommendMaxCount <= 0 || exitCount > config.exitRecommendMaxCount) {
                // With a max count of 3, exitCount values 0 to 3 still show the dialog and 4
                // finishes. A max of 0 or less always finishes.
                finish();
                return;
            }
            //加载布局
            final LayoutInflater inflater = LayoutInflater.from(this);
            //引入布局
            View v = inflater.inflate(R.layout.dialog_exit_center, null);
            // 创建dialog
            final Dialog dialog = new Dialog(this, R.style.translucentDialog);
            // 关闭游戏
            v.findViewById(R.id.btn_recom_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finish runs even if the dialog was already gone, so this button always
                    // closes the activity.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialogShowing = false;
                    }
                    finish();
                }
            });
            // 其他游戏
            v.findViewById(R.id.btn_recom_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button only closes the dialog and leaves the user in the game center.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                            dialogShowing = false;
                        }
                    } catch (Exception e) {
                    }
                }
            });
            GridView gv_more = v.findViewById(R.id.gv_recom_list);
            // The local config is reassigned above, so the click listener needs this final copy to
            // capture it.
            final GameCenterConfig shownConfig = config;
            RecommendAdapter adapter = new RecommendAdapter(this, config.exitRecommendList);
            adapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GameItem item, int position) {
                    // Membership is checked against the config the dialog was built from. Listed
                    // games open their linkUrl in a viewer instead of launching, and nothing opens
                    // if linkUrl is empty.
                    if (shownConfig.linkGameIds != null && shownConfig.linkGameIds.contains(item.id)) {
                        if (!TextUtils.isEmpty(item.linkUrl)) {
                            Uri uri = Uri.parse(item.linkUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {
                        // Name and icon are stored on the shared callback before either launch
                        // path, so later callbacks carry this game's details.
                        launchCallback.setGameNameAndIcon(item.name, item.icon);
                        if (GameCenterActivity.isNetworkAvailable(GameCenterActivity.this)) {
                            // 有网络,直接启动游戏
                            Leto.getInstance().jumpMiniGameWithAppId(GameCenterActivity.this, item.id, launchCallback);
                            try {
                                JSONObject extra = new JSONObject();
                                extra.put("gid", item.id);
                                // The online and offline branches report the same keys and differ
                                // only in "c": "0" here and "1" for the cached launch.
                                extra.put("sc", "7");
                                extra.put("p", position);
                                extra.put("c", "0");
                                EventReporter.report(GameCenterActivity.this, EventReporter.EVENT_GAME_LAUNCH, extra);
                            } catch (Exception e) {
                            }
                        } else {
                            // Offline, a game can start only if Leto lists it as cached; anything
                            // else gets the network error toast.
                            List<String> games = Leto.getInstance().getCacheGameList(GameCenterActivity.this);
                            if (games.contains(item.id)) {
                                try {
                                    GameRecord record = new HistoryGameDao(StartGame.getContext()).findById(item.id);
                                    // 无网络，启动缓存的游戏
                                    GameModel gameModel = new GameModel();
                                    // A non-numeric item.id throws here. The empty catch then
                                    // skips the launch and the report without any message.
                                    gameModel.setId(Integer.parseInt(item.id));
                                    gameModel.setName(item.name);
                                    gameModel.setIcon(item.icon);
                                    // The package URL and version come from the history record
                                    // stored for this game, not from the recommend item.
                                    gameModel.setPackageurl(record.getPackageUrl());
                                    gameModel.setIs_more(1);
                                    gameModel.setVersion(record.getVersion());
                                    gameModel.setDeviceOrientation("portrait");
                                    gameModel.setClassify(7);

                                    Leto.getInstance().jumpGameWithGameInfo(GameCenterActivity.this, item.id, item.id, gameModel, LetoScene.GAMECENTER, launchCallback);
                                    JSONObject extra = new JSONObject();
                                    extra.put("gid", item.id);
                                    extra.put("sc", "7");
                                    extra.put("p", position);
                                    extra.put("c", "1");
                                    EventReporter.report(GameCenterActivity.this, EventReporter.EVENT_GAME_LAUNCH, extra);
                                } catch (Exception e) {
                                }
                            } else {
                                showToast(getString(R.string.network_error));
                            }
                        }
                    }
                    // Runs after every branch, so the dialog closes on any tap, including ones
                    // that opened nothing.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                            dialogShowing = false;
                        }
                    } catch (Exception e) {
                    }
                }
            });
            gv_more.setAdapter(adapter);
            dialog.setContentView(v);
            // Outside touches do not close it. The back key cancels it, which resets dialogShowing
            // as the handlers do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
            dialog.show();
            // Set only after show() succeeds, so a failure while building the dialog leaves it
            // false.
            dialogShowing = true;
        } catch (Exception e) {
            // On any failure the activity stays open with no dialog, and the exit event is not
            // sent.
            Logger.error(e.getMessage());
            return;
        }
        // Reached only after the dialog is shown, so the event counts dialogs actually displayed.
        try {
            JSONObject extra = new JSONObject();
            extra.put("type", "1");
            EventReporter.report(GameCenterActivity.this, EventReporter.EVENT_EXIT_DIALOG, extra);
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_center;
    }

    @Override
    public void onBackPressed() {
        if (recommendEnabled) {
            // 展示退出推荐界面
            if (exitHandled) {
                return;
            }
            // Each unhandled press builds a fresh dialog, and showExitDialog may finish instead of
            // showing one.
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it comes before the layout inflation and receiver
        // registration that BaseActivity.onCreate performs.
        StartGame.getInstance().init(getApplicationContext());
        super.onCreate(savedInstanceState);
        findViewById(R.id.rv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the on-screen back button through onBackPressed, so it gets the same
                // exit-dialog handling as the hardware key.
                GameCenterActivity.this.onBackPressed();
            }
        });
        shortcutLayout = findViewById(R.id.rv_shortcut);
        shortcutIcon = findViewById(R.id.iv_shortcut);
        // 从快捷方式进入时隐藏添加快捷方式入口
        Intent intent = getIntent();

        // An absent or empty "shortcut" extra counts as a normal launch, so the add-shortcut entry
        // is shown and its icon comes from the cached config, with the bundled icon as
        // placeholder.
        if (TextUtils.isEmpty(intent.getStringExtra("shortcut"))) {
            shortcutLayout.setVisibility(View.VISIBLE);
            shortcutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShortcutHelper.addShortcut(GameCenterActivity.this, "1");
                }
            });
            GameCenterConfig config = (GameCenterConfig) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
            if (config != null) {
                Glide.with(this).load(config.shortcutIconUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.icon_shortcut)).into(shortcutIcon);
            }
            // Checked only inside this branch, so no shortcut click is reported when the
            // "shortcut" extra is present.
            if (intent.getBooleanExtra("shortcut_boolean", false)) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("scid", "11111");//点击点位
                    extra.put("sc", "1");//点位
                    EventReporter.report(GameCenterActivity.this, EventReporter.EVENT_SHORTCUT_CLICK, extra);
                } catch (Exception e) {
                }
            }
        } else {
            shortcutLayout.setVisibility(View.GONE);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = new GameCenterFragment();
        ft.add(R.id.fragment, fg);
        ft.commit();
    }

    /**
     * Set from outside. While true, back presses are swallowed whenever recommendations are
     * enabled.
     */
    public void setExitHandled(boolean handled) {
        this.exitHandled = handled;
    }

    /**
     * The argument is unboxed into a primitive, so passing null throws NullPointerException.
     */
    public void setRecommendEnabled(Boolean enabled) {
        this.recommendEnabled = enabled;
    }

    /**
     * Stores the fallback for showExitDialog and reloads the shortcut icon. It loads into
     * shortcutIcon, which onCreate assigns, and it does so even when the shortcut layout is
     * hidden.
     */
    public void setConfig(GameCenterConfig config) {
        this.config = config;
        if (this.config != null) {
            Glide.with(this).load(config.shortcutIconUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_shortcut)).into(shortcutIcon);
        }
    }

    private GameLaunchListener launchCallback = new GameLaunchListener() {
        @Override
        public void onError(String gameId, JumpError error, String msg) {
            // Builds the error event with gid and msg, adding ttl and the recorded game state "gs"
            // only when they are non-empty. Any failure is dropped silently.
            try {
                JSONObject extra = new JSONObject();
                extra.put("gid", gameId);
                String ttl = PingService.getTtl();
                if (!TextUtils.isEmpty(ttl)) {
                    extra.put("ttl", ttl);
                }
                extra.put("msg", msg);
                String gs = EventReporter.gameStates.get(gameId);
                if (!TextUtils.isEmpty(gs)) {
                    extra.put("gs", gs);
                }
                EventReporter.report(GameCenterActivity.this, EventReporter.EVENT_GAME_ERROR, extra);
            } catch (Exception e) {
            }
        }

        @Override
        public void onMGCLaunched(GameRecord record) {
            // Updates the last-played entry for the launched game in the history database.
            HistoryGameDao dao = new HistoryGameDao(StartGame.getContext());
            dao.updateLastPlayed(record);
        }
    };

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        try {
            long curTime = System.currentTimeMillis();
            Logger.debug("isNetworkAvailable:" + curTime);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (int i = 0; i < allNetworks.length; i++) {
                NetworkInfo info = connectivityManager.getNetworkInfo(allNetworks[i]);
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
            Logger.debug("isNetworkAvailable:" + (System.currentTimeMillis() - curTime));
            return false;
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return false;
        }
    }
}
