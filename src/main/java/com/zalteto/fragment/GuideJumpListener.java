/*
 * Launch callback for the default game started by a tap on the guide's background. Only errors are
 * acted on: each one reports a launch error with the game id, the ping ttl when known, the message
 * and the game's state id. The activity for the report is reached through the click listener, the
 * show runnable and the guide runnable.
 */
package com.zalteto.fragment;

import android.text.TextUtils;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.zalteto.service.PingService;
import com.zalteto.utils.EventReporter;

import org.json.JSONObject;

class GuideJumpListener implements IJumpListener {
    final GuideBackgroundClickListener backgroundListener;

    GuideJumpListener(GuideBackgroundClickListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    @Override
    public void onLaunched(GameModel game) {

    }

    @Override
    public void onDownloaded(String path) {

    }

    @Override
    public void onError(String appId, JumpError error, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("gid", appId);
            String ttl = PingService.getTtl();
            if (!TextUtils.isEmpty(ttl)) {
                object.put("ttl", ttl);
            }
            object.put("msg", msg);

            String gs = EventReporter.gameStates.get(appId);

            if (!TextUtils.isEmpty(gs)) {
                object.put("gs", gs);
            }
            if (backgroundListener.showRunnable.guideRunnable.fragment.getActivity() != null) {
                EventReporter.report(backgroundListener.showRunnable.guideRunnable.fragment.getActivity(), EventReporter.EVENT_LAUNCH_ERROR, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
