/*
 * Handles a tap on the guide overlay outside the highlighted game. With a default game id in the
 * config, it switches the recommend dialog off, launches that game unless it is pinned, records a
 * fresh state id for it, marks the guide done, removes the overlay and reports the click with oid
 * "2". Without a default game it only removes the overlay and marks the guide done.
 */
package com.zalteto.fragment;

import android.text.TextUtils;
import android.view.View;

import com.ledong.lib.leto.Leto;
import com.zalteto.StartGame;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.IdGenerator;

import java.util.List;

import org.json.JSONObject;

class GuideBackgroundClickListener implements View.OnClickListener {
    final GuideShowRunnable showRunnable;

    GuideBackgroundClickListener(GuideShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void onClick(View v) {
        try {
            if (showRunnable.guideRunnable.fragment.config != null && !TextUtils.isEmpty(showRunnable.guideRunnable.fragment.config.defaultGameId)) {
                showRunnable.guideRunnable.fragment.handler.removeCallbacksAndMessages(null);
                showRunnable.guideRunnable.fragment.scrollCounter = 4;
                // A pinned default game is not launched, but its state id, the guide marker and
                // the click report are still written.
                if (!(showRunnable.guideRunnable.fragment.config.pinnedIds != null && showRunnable.guideRunnable.fragment.config.pinnedIds.size() >= 1 && showRunnable.guideRunnable.fragment.config.pinnedIds.contains(showRunnable.guideRunnable.fragment.config.defaultGameId))) {
                    Leto.getInstance().jumpMiniGameWithAppId(showRunnable.guideRunnable.fragment.getActivity(), showRunnable.guideRunnable.fragment.config.defaultGameId, new GuideJumpListener(this));
                }

                String id = IdGenerator.generateId();
                // A fresh IdGenerator id replaces any earlier state id for the game; launch error,
                // load, exit and ad reports attach it as "gs".
                EventReporter.gameStates.remove(showRunnable.guideRunnable.fragment.config.defaultGameId);
                EventReporter.gameStates.put(showRunnable.guideRunnable.fragment.config.defaultGameId, id);
                CacheManager.getInstance(StartGame.getContext()).put("GUIDE", GameCenterFragment.VERSION_CODE);
                showRunnable.guideRunnable.layout.removeView(showRunnable.guideRunnable.guideView);

                JSONObject object = new JSONObject();
                object.put("gid", showRunnable.guideRunnable.fragment.config.defaultGameId);
                object.put("sc", "8");
                object.put("oid", "2");

                List<String> ids = Leto.getInstance().getCacheGameList(StartGame.getContext());
                // c is "0" when Leto already caches the game and "1" otherwise.
                object.put("c", ids.contains(showRunnable.guideRunnable.fragment.config.defaultGameId) ? "0" : "1");
                EventReporter.report(showRunnable.guideRunnable.fragment.getContext(), EventReporter.EVENT_GAME_CLICK, object);
            } else {
                showRunnable.guideRunnable.layout.removeView(showRunnable.guideRunnable.guideView);
                CacheManager.getInstance(StartGame.getContext()).put("GUIDE", GameCenterFragment.VERSION_CODE);
            }
        } catch (Exception e) {
        }
    }
}
