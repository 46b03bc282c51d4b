/*
 * Shows the cached user's profile: ID, level, experience bar, ranking figure, avatar with level
 * frame, and a four-column avatar-box grid. onCreate reads "USER_DETAIL" from CacheManager and
 * finishes at once if it is absent, so initUserInfo and initAvatarBox can rely on userDetail being
 * set. A bottom banner is added only when the cached config's bannerSwitch is "1".
 */
package com.zalteto.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.adapter.AvatarBoxAdapter;
import com.zalteto.base.BaseActivity;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.UserDetail;
import com.zalteto.utils.AdHelper;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.Logger;

import java.text.DecimalFormat;

public class LevelActivity extends BaseActivity {

    private TextView userIdText, levelText, expText, titleText;
    private ImageView avatarImage, frameImage;
    private ProgressBar expProgress;
    /**
     * Loaded once in onCreate and read by initUserInfo; it is never reloaded while the screen is
     * open.
     */
    private UserDetail userDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDetail = (UserDetail) CacheManager.getInstance(StartGame.getContext()).getObject("USER_DETAIL");
        // The early return also skips the banner, so a screen that is closing never requests an
        // ad.
        if (userDetail == null) {
            finish();
            return;
        }
        initUserInfo();
        GameCenterConfig config = (GameCenterConfig) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
        if (config != null && "1".equals(config.bannerSwitch)) {
            addAdBanner();
        }
    }

    /**
     * Places a new LinearLayout at the bottom centre on top of the existing content and asks
     * AdHelper to fill it. Any exception is swallowed so the profile still displays without a
     * banner.
     */
    private void addAdBanner() {
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            LinearLayout linearLayout = new LinearLayout(this);
            addContentView(linearLayout, layoutParams);
            AdHelper.showBanner(this, linearLayout, "","7-3");
        } catch (Exception e) {
        }
    }

    private void initAvatarBox() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ryl_avatar_box);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Four avatar boxes per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {

                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        // Every item gets 10dp on the left and right and 6dp above and below, so
                        // neighbours end up 20dp apart horizontally and 12dp vertically.
                        int x_space = DeviceUtils.dpToPx(LevelActivity.this, 10.0F);
                        int y_space = DeviceUtils.dpToPx(LevelActivity.this, 6.0F);
                        outRect.set(x_space, y_space, x_space, y_space);
                    }
                }
        );
        AvatarBoxAdapter adapter = new AvatarBoxAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initUserInfo() {
        // Hides the settings icon, the arrow and the ranking block from the shared layout, leaving
        // the rest of the profile header.
        findViewById(R.id.iv_user_setting).setVisibility(View.GONE);
        findViewById(R.id.iv_user_jt).setVisibility(View.GONE);
        findViewById(R.id.rl_user_ranking_root).setVisibility(View.GONE);
        findViewById(R.id.rv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LevelActivity.this.onBackPressed();
            }
        });
        userIdText = (TextView) findViewById(R.id.tv_user_id);
        levelText = (TextView) findViewById(R.id.tv_user_level_text);
        expText = (TextView) findViewById(R.id.tv_user_exp);
        avatarImage = (ImageView) findViewById(R.id.iv_user_picture);
        frameImage = (ImageView) findViewById(R.id.iv_user_rahmen);
        expProgress = (ProgressBar) findViewById(R.id.pb_user_exp);
        titleText = (TextView) findViewById(R.id.tv_user_title_ranking);

        // These texts are filled straight from the cached detail. The bar below shows progress
        // toward the next level, for example "30 / 120".
        userIdText.setText("ID : " + userDetail.userId);
        levelText.setText("Lv." + userDetail.level);
        expText.setText(userDetail.exp + " / " + userDetail.maxExp);
        // Groups thousands with the locale separator, so 1234567 shows as "1,234,567" and 0 shows
        // as "0".
        DecimalFormat format = new DecimalFormat(",##0");
        String text = format.format(userDetail.ranking);
        titleText.setText(text);
        try {
            // Percent toward the next level, for example 30 of 120 gives 25. The division is
            // floating point, so a zero maxExp gives infinity or NaN rather than an
            // exception. The int cast then gives Integer.MAX_VALUE or 0.
            float percent = userDetail.exp * 100f / userDetail.maxExp;
            expProgress.setProgress((int) percent);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        // Avatar index and level are turned into strings to look up the drawable resources for the
        // picture and its level frame.
        int avatarId = DeviceUtils.getAvatarResId(this, String.valueOf(userDetail.avatarIndex));
        int frameId = DeviceUtils.getLevelBoxResId(this, String.valueOf(userDetail.level), true);
        avatarImage.setImageResource(avatarId);
        frameImage.setImageResource(frameId);
        // Built last, after the header views are filled.
        initAvatarBox();
    }
}
