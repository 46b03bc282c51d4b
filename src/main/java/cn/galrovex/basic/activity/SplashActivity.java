/*
 * Shows a full-screen splash layout, then hands off to the activity registered for a fixed intent
 * action and closes itself. The hand-off runs either from a timer thread or from a permission
 * result.
 */
package cn.galrovex.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.galrovex.basic.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that shows for two seconds, then opens the screen for the "cn.galrovex.game" action.
 */
public class SplashActivity extends Activity {
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.galrovex_splash_activity);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the main thread.
                startMainActivity();
            }
        } , 2 * 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash that is left or recreated opens nothing later.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on to the next screen whatever the grant results are.
        startMainActivity();
    }
    
    private void startMainActivity() {
        Intent intent = new Intent("cn.galrovex.game");
        startActivity(intent);
        finish();
    }
}
