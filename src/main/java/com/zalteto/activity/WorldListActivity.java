/*
 * Shows the cached user's id and world ranking, or closes at once when no user is cached. The
 * layout comes from getLayoutId, and onCreate fills the views only after super.onCreate has run.
 */
package com.zalteto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.base.BaseActivity;
import com.zalteto.model.UserDetail;
import com.zalteto.utils.CacheManager;

import java.text.DecimalFormat;

/**
 * The world ranking entry of the user centre: the cached user's place in the ranking.
 */
public class WorldListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_world_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow acts like the system back button.
                onBackPressed();
            }
        });
        UserDetail userDetail = (UserDetail) CacheManager.getInstance(StartGame.getContext()).getObject("USER_DETAIL");
        // Without a cached user, the activity finishes and returns before touching the id and
        // ranking views. Otherwise the ranking is grouped by thousands in the default locale, so
        // 1234567 shows as 1,234,567.
        if (userDetail == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_user_id)).setText("ID : " + userDetail.userId);
        ((TextView) findViewById(R.id.tv_user_ranking)).setText(new DecimalFormat(",##0").format(userDetail.ranking));
    }
}
