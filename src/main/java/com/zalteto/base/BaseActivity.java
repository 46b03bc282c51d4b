/*
 * Base activity for the app's screens. onCreate styles the status bar, inflates the subclass's
 * getLayoutId, runs the initViews hook, then registers receivers for connectivity changes, history
 * list changes and experience or level updates. onDestroy unregisters all three before calling
 * super, so subclasses that override either method must call super to keep registration and
 * unregistration paired. onReload, onRefresh, initViews and onInitData are empty hooks for
 * subclasses.
 */
package com.zalteto.base;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalteto.R;
import com.zalteto.receiver.ExpUpdateReceiver;
import com.zalteto.receiver.FavoriteReceiver;
import com.zalteto.utils.NetStateChangeReceiver;

public abstract class BaseActivity extends FragmentActivity {

    NetStateChangeReceiver netStateReceiver;
    private FavoriteReceiver favoriteReceiver;
    private ExpUpdateReceiver expUpdateReceiver;
    /**
     * Starts true and is only stored and returned here. isEnabled unboxes it.
     */
    private Boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag setStatusBarColor has no effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mgc_act_back_f5));
        // A light status bar gets dark icons, and LAYOUT_FULLSCREEN lets content draw behind the
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(getLayoutId());
        // Called after setContentView, so overrides can find their views.
        initViews();
        // 网络监听
        netStateReceiver = new NetStateChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateReceiver, intentFilter);
        //收藏状态变化广播
        favoriteReceiver = new FavoriteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HISTORY_RECEIVER_LIST_CHANGED");
        registerReceiver(favoriteReceiver, filter);

        //经验与等级更新广播
        expUpdateReceiver = new ExpUpdateReceiver();
        IntentFilter exp = new IntentFilter();
        exp.addAction("EXP_UPDATE");
        exp.addAction("LV_UPGRADE");
        registerReceiver(expUpdateReceiver, exp);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(favoriteReceiver);
        unregisterReceiver(netStateReceiver);
        unregisterReceiver(expUpdateReceiver);
        super.onDestroy();
    }

    public void onReload() {
    }

    public void onRefresh() {
    }

    public void initViews() {
    }

    public void onInitData() {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
