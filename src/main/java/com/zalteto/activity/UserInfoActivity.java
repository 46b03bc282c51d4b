/*
 * Lets the user pick an avatar and previews it inside the level frame. onCreate styles the status
 * bar, reads USER_DETAIL from the cache, and binds the current avatar and frame. It then fills two
 * four-column grids and adds a bottom banner when the cached config turns banners on. Picking from
 * the grid changes only selectedIcon and the preview. The choice is sent to the server in
 * onDestroy, and a successful reply updates the cached detail and broadcasts EXP_UPDATE.
 */
package com.zalteto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.adapter.AvatarBoxAdapter;
import com.zalteto.adapter.AvatarGridAdapter;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.UserDetail;
import com.zalteto.network.ApiClient;
import com.zalteto.utils.AdHelper;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoActivity extends Activity implements AvatarGridAdapter.AvatarSelectListener {
    private ImageView avatarImage;
    private UserDetail userDetail;
    /**
     * Starts as the cached avatarIndex. onDestroy compares it with that value to decide whether to
     * send an update.
     */
    private int selectedIcon;

    /**
     * Builds the avatar choices 1 through 8 as resource ids in order, so list position 0 holds
     * avatar 1. Any failure is swallowed and leaves the grid empty.
     */
    private void setupAvatarList() {
        try {
            RecyclerView avatarRcv = findViewById(R.id.ryl_avatar);
            avatarRcv.setHasFixedSize(true);
            avatarRcv.setNestedScrollingEnabled(false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(UserInfoActivity.this, 4);

            //Avatar list
            ArrayList<Integer> avatarList = new ArrayList<>();
            for (int i = 1; i <= 8; i++) {
                int avatarResId = DeviceUtils.getAvatarResId(UserInfoActivity.this, Integer.toString(i));
                avatarList.add(avatarResId);
            }

            avatarRcv.setLayoutManager(gridLayoutManager);
            avatarRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Each cell gets 12 dp on the left and right and 6 dp on the top and bottom.
                    // The dp values are converted on every call.
                    int leftRightMargin = DeviceUtils.dpToPx(UserInfoActivity.this, 12f);
                    int topBottomMargin = DeviceUtils.dpToPx(UserInfoActivity.this, 6f);
                    outRect.set(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
                }
            });
            avatarRcv.setAdapter(new AvatarGridAdapter(UserInfoActivity.this, avatarList, UserInfoActivity.this));
        } catch (Exception ignore) {

        }
    }

    private void setupViews() {
        setupAvatarList();
        setupAvatarBox();
    }

    /**
     * Needs userDetail to be set. avatarImage is kept in a field so that onAvatarSelected can swap
     * its image.
     */
    private void bindUserInfo() {
        int avatarResId = DeviceUtils.getAvatarResId(UserInfoActivity.this, String.valueOf(userDetail.avatarIndex));
        int rahmenResId = DeviceUtils.getLevelBoxResId(UserInfoActivity.this, String.valueOf(userDetail.level), true);

        avatarImage = findViewById(R.id.iv_avatar);
        ImageView rahmenImage = findViewById(R.id.iv_lv_box);

        avatarImage.setImageResource(avatarResId);
        rahmenImage.setImageResource(rahmenResId);

        //点击返回
        findViewById(R.id.rv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mgc_act_back_f5));
        // Content is laid out under the status bar, and the status icons are drawn dark for a
        // light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_user_info);

        // If the cache read fails, userDetail stays null. If it returns null, reading avatarIndex
        // throws and is caught, and userDetail is still null. Either way the check below closes
        // the screen.
        try {
            userDetail = (UserDetail) CacheManager.getInstance(StartGame.getContext()).getObject("USER_DETAIL");
            selectedIcon = userDetail.avatarIndex;
        } catch (Exception ignore) {

        }
        if (userDetail == null) {
            finish();
            return;
        }
        bindUserInfo();
        setupViews();

        //for ad
        GameCenterConfig gameCenterConfig = (GameCenterConfig) CacheManager.getInstance(StartGame.getContext()).getObject("GAME_CENTER_CONFIG");
        // The banner is shown only when bannerSwitch is exactly "1".
        if (gameCenterConfig != null && "1".equals(gameCenterConfig.bannerSwitch)) {
            showAdBanner();
        }
    }

    @Override
    protected void onDestroy() {
        //更新Avatar到远端
        try {
            // An update is sent only when the pick differs from the avatar shown at open, and it
            // runs on TaskExecutor. The outer catch also covers a null userDetail when onCreate
            // closed the screen early.
            if (selectedIcon != userDetail.avatarIndex) {
                //选择的图标不一致，需要更新Avatar到远端
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("member_id", CacheManager.getInstance(StartGame.getContext()).getString("MEMBER_ID"));
                        map.put("ic_num", selectedIcon);
                        ApiClient.request("api/v7/ucenter/infoUpdate", map, new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // The cached detail takes the server's ic_num, which optInt
                                    // turns into 0 when it is absent. EXP_UPDATE is then broadcast
                                    // on the StartGame context.
                                    userDetail.avatarIndex = response.optInt("ic_num");
                                    CacheManager.getInstance(StartGame.getContext()).put("USER_DETAIL", userDetail);
                                    StartGame.getContext().sendBroadcast(new Intent("EXP_UPDATE"));
                                } catch (Exception ignore) {

                                }
                            }

                            @Override
                            public void onError(Exception error) {
                            }
                        });
                    }
                });
            }
        } catch (Exception ignore) {

        }
        super.onDestroy();
    }

    /**
     * Adds an empty LinearLayout over the content, centred at the bottom, to hold the banner. Any
     * failure is swallowed and no banner is shown.
     */
    private void showAdBanner() {
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            LinearLayout adLinearLayout = new LinearLayout(UserInfoActivity.this);
            addContentView(adLinearLayout, layoutParams);
            AdHelper.showBanner(UserInfoActivity.this, adLinearLayout, "", "7-1");
        } catch (Exception ignore) {

        }
    }

    private void setupAvatarBox() {
        // The margins are converted once: 6 dp on the top and bottom and 10 dp on the sides of
        // each cell in this second grid.
        final int rvTopBottomMargin = DeviceUtils.dpToPx(this, 6f);
        final int rvLeftRightMargin = DeviceUtils.dpToPx(this, 10f);

        RecyclerView avatarRcv = findViewById(R.id.ryl_avatar_box);
        avatarRcv.setHasFixedSize(true);
        avatarRcv.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(UserInfoActivity.this, 4);

        avatarRcv.setLayoutManager(gridLayoutManager);
        avatarRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(rvLeftRightMargin, rvTopBottomMargin, rvLeftRightMargin, rvTopBottomMargin);
            }
        });
        avatarRcv.setAdapter(new AvatarBoxAdapter(UserInfoActivity.this));
    }

    @Override
    public void onAvatarSelected(int index) {
        try {
            selectedIcon = index;
            int avatarResId = DeviceUtils.getAvatarResId(UserInfoActivity.this, Integer.toString(index));
            avatarImage.setImageResource(avatarResId);
        } catch (Exception ignore) {

        }
    }
}
