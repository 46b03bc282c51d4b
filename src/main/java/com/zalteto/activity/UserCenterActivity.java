/*
 * Shows the cached user profile (id, level, experience, ranking, avatar and frame) above two paged
 * game lists, one for history and one for favorites. onCreate reads USER_DETAIL from CacheManager
 * and builds the screen through initUserViews. initUserViews also wires the navigation clicks,
 * registers the favorites receiver, and starts the first load of both lists. Each list is read
 * from its DAO on a new thread and handed to its fragment on the UI thread. onReload reloads
 * history, and onInitData refreshes the profile numbers from the cache into views that
 * initUserViews already found.
 */
package com.zalteto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnefen.game.base.util.ClickUtil;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.adapter.TabPagerAdapter;
import com.zalteto.base.BaseActivity;
import com.zalteto.model.GameRecord;
import com.zalteto.model.UserDetail;
import com.zalteto.db.FavoriteGameDao;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.fragment.GameListFragment;
import com.zalteto.receiver.FavoriteReceiver;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.Logger;
import com.zalteto.utils.ShortcutHelper;
import com.zalteto.view.UserTabView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {
    /**
     * Static, so it holds the last selected tab after this activity closes and can be read without
     * an instance. The history tab sets it to 4 and the favorites tab sets it to 5.
     */
    public static int selectedTab;
    private TextView idText;
    private TextView levelText;
    private TextView expText;
    private TextView rankingText;
    private ImageView avatarImage;
    private ImageView rahmenImage;
    private ViewPager viewPager;
    private UserTabView historyTab;
    private UserTabView favoritesTab;
    private GameListFragment historyFragment;
    private GameListFragment favoritesFragment;
    private ProgressBar expProgress;
    private UserDetail userDetail;

    private FavoriteReceiver favoriteReceiver;

    /**
     * Requires userDetail to be non-null. It fills the header from userDetail, wires the clicks,
     * builds the tabs and then starts both list loads. The views it looks up are kept in fields so
     * that onInitData can update them later.
     */
    private void initUserViews() {
        //设置用户信息
        idText = (TextView) findViewById(R.id.tv_user_id);
        levelText = (TextView) findViewById(R.id.tv_user_level_text);
        expText = (TextView) findViewById(R.id.tv_user_exp);
        avatarImage = (ImageView) findViewById(R.id.iv_user_picture);
        rahmenImage = (ImageView) findViewById(R.id.iv_user_rahmen);
        expProgress = (ProgressBar) findViewById(R.id.pb_user_exp);
        rankingText = (TextView) findViewById(R.id.tv_user_ranking);


        idText.setText("ID : " + userDetail.userId);
        levelText.setText("Lv." + userDetail.level);
        expText.setText(userDetail.exp + " / " + userDetail.maxExp);

        // The pattern ",##0" groups digits in threes. For example, a ranking of 1234567 shows as
        // 1,234,567, and 0 shows as 0.
        DecimalFormat df = new DecimalFormat(",##0");
        String formatRanking = df.format(userDetail.ranking);
        rankingText.setText(formatRanking);

        //计算EXP进度
        try {
            float maxExp = userDetail.maxExp;
            float exp = userDetail.exp;
            // The percentage is computed in float. For example, exp 45 of maxExp 60 gives 75.0,
            // which is set as 75. The int cast drops any fraction, so 74.9 shows as 74.
            float expPercent = exp * 100 / maxExp;
            expProgress.setProgress((int) expPercent);
        } catch (Exception ex) {
            Logger.log(ex.getMessage());
        }

        int avatarResId = DeviceUtils.getAvatarResId(UserCenterActivity.this, userDetail.avatarIndex + "");
        int rahmenResId = DeviceUtils.getLevelBoxResId(UserCenterActivity.this, userDetail.level + "", true);

        avatarImage.setImageResource(avatarResId);
        rahmenImage.setImageResource(rahmenResId);

        View userDetailRoot = findViewById(R.id.view_user_detail);
        userDetailRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that ClickUtil marks as too fast opens nothing and reports nothing.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(UserCenterActivity.this, UserInfoActivity.class));
                try {
                    JSONObject data = new JSONObject();
                    data.put("sc", "1");
                    EventReporter.report(UserCenterActivity.this, EventReporter.EVENT_PAGE_CLICK, data);
                } catch (Exception ignore) {

                }
            }
        });

        TextView worldRankText = (TextView) findViewById(R.id.tv_wr_text);
        // This text shows the plain number, without the grouping used for rankingText.
        worldRankText.setText("" + userDetail.ranking);

        TextView levelExpText = (TextView) findViewById(R.id.tv_exp_text);
        levelExpText.setText("" + userDetail.exp + " / " + userDetail.maxExp);

        //初始化内容Tabs试图
        initTabs();

        findViewById(R.id.iv_user_jt).setVisibility(View.GONE);
        findViewById(R.id.view_user_ranking_xian).setVisibility(View.GONE);
        findViewById(R.id.tv_user_title_ranking).setVisibility(View.GONE);

        findViewById(R.id.rv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.rl_shortcut_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShortcutHelper.addShortcut(UserCenterActivity.this, "10");
            }
        });

        findViewById(R.id.rv_wr_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserCenterActivity.this, WorldListActivity.class));
                try {
                    JSONObject data = new JSONObject();
                    data.put("sc", "3");
                    EventReporter.report(UserCenterActivity.this, EventReporter.EVENT_PAGE_CLICK, data);
                } catch (Exception ignore) {
                }
            }
        });

        findViewById(R.id.rv_exp_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this click and the header click are guarded by ClickUtil. The world-rank
                // click is not guarded.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(UserCenterActivity.this, LevelActivity.class));
                try {
                    JSONObject data = new JSONObject();
                    data.put("sc", "4");
                    EventReporter.report(UserCenterActivity.this, EventReporter.EVENT_PAGE_CLICK, data);
                } catch (Exception ignore) {
                }
            }
        });

        // Both loads start only after initTabs has created the fragments, because the loaders call
        // setGames on those fragments.
        loadFavorites();
        onReload();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }

    /**
     * The adapter receives the fragments in order, so page 0 is history and page 1 is favorites.
     * Taps, swipes and the first selection all go through the two tab click listeners.
     */
    private void initTabs() {
        historyTab = (UserTabView) findViewById(R.id.history_tab);
        favoritesTab = (UserTabView) findViewById(R.id.favorites_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);


        //注册收藏更新接收器
        favoriteReceiver = new FavoriteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FAVORITE_RECEIVER_LIST_CHANGED");
        // Unregistered in onDestroy. The null check there covers an activity that finished before
        // initUserViews ran.
        registerReceiver(favoriteReceiver, intentFilter);

        historyFragment = new GameListFragment();
        favoritesFragment = new GameListFragment();

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(historyFragment);
        fragments.add(favoritesFragment);

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this changes the page, onPageSelected calls this click again. The repeat
                // finds the pager already on page 0 and sets the same state.
                viewPager.setCurrentItem(0, false);
                historyTab.setSelected(true);
                favoritesTab.setSelected(false);
                selectedTab = 4;
            }
        });

        favoritesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, false);
                historyTab.setSelected(false);
                favoritesTab.setSelected(true);
                selectedTab = 5;
            }
        });


        // A swipe selects the page's tab as a tap does.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? historyTab : favoritesTab).callOnClick();
            }
        });

        // Selects history at start, so selectedTab is 4 once the screen is built.
        historyTab.callOnClick();
    }

    /**
     * Reads every favorite on a new thread and hands the list to the favorites fragment on the UI
     * thread. Errors in either step are printed, and the tab keeps its current list.
     */
    public void loadFavorites() {
        new Thread(() -> {
            try {
                FavoriteGameDao favoriteGameDao = new FavoriteGameDao(UserCenterActivity.this);
                ArrayList<GameRecord> favorites = favoriteGameDao.findAll();
                runOnUiThread(() -> {
                    try {
                        favoritesFragment.setGames(favorites);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        userDetail = (UserDetail) CacheManager.getInstance(StartGame.getContext()).getObject("USER_DETAIL");
        // Without a cached detail the screen closes before initUserViews, which reads every field of
        // userDetail.
        if (userDetail == null) {
            finish();
            return;
        }

        initUserViews();
    }

    @Override
    protected void onDestroy() {
        if (favoriteReceiver != null) {
            unregisterReceiver(favoriteReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads USER_DETAIL again and updates the level, experience, ranking, progress and images. A
     * missing cache entry leaves them as they are. The local userDetail shadows the field, so the
     * field keeps the value read in onCreate.
     */
    @Override
    public void onInitData() {
        Logger.log("UserCenterActivity.expUpdate");
        UserDetail userDetail = (UserDetail) CacheManager.getInstance(StartGame.getContext()).getObject("USER_DETAIL");
        if (userDetail == null) {
            return;
        }

        //设置用户信息
        levelText.setText("Lv." + userDetail.level);
        expText.setText(userDetail.exp + " / " + userDetail.maxExp);
        // Shown without grouping here, unlike the formatted value set in initUserViews.
        rankingText.setText(userDetail.ranking + "");

        //计算EXP进度
        try {
            float maxExp = userDetail.maxExp;
            float exp = userDetail.exp;
            float expPercent = exp * 100 / maxExp;
            expProgress.setProgress((int) expPercent);
        } catch (Exception ex) {
            Logger.log(ex.getMessage());
        }

        int avatarResId = DeviceUtils.getAvatarResId(UserCenterActivity.this, userDetail.avatarIndex + "");
        int rahmenResId = DeviceUtils.getLevelBoxResId(UserCenterActivity.this, userDetail.level + "", true);

        avatarImage.setImageResource(avatarResId);
        rahmenImage.setImageResource(rahmenResId);
    }

    /**
     * Only logs a message.
     */
    @Override
    public void onRefresh() {
        Logger.log("UserCenterActivity.lvUpgrade");
    }

    /**
     * Reloads history the same way loadFavorites reloads favorites. initUserViews also calls it
     * for the first load.
     */
    @Override
    public void onReload() {
        new Thread(() -> {
            try {
                HistoryGameDao historyGameDao = new HistoryGameDao(UserCenterActivity.this);
                ArrayList<GameRecord> history = historyGameDao.findAll();
                runOnUiThread(() -> {
                    try {
                        historyFragment.setGames(history);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
