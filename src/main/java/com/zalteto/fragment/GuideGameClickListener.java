/*
 * Handles a tap on the highlighted game in the guide overlay. It switches the recommend dialog
 * off, then opens a pinned game's linkUrl with ACTION_VIEW or launches any other game through
 * Leto. Afterwards it records a fresh state id, marks the guide done, removes the overlay and
 * reports the click with oid "1".
 */
package com.zalteto.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ledong.lib.leto.Leto;
import com.zalteto.StartGame;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.IdGenerator;

import java.util.List;

import org.json.JSONObject;

class GuideGameClickListener implements View.OnClickListener {
    final GuideShowRunnable showRunnable;

    GuideGameClickListener(GuideShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void onClick(View v) {
        showRunnable.guideRunnable.fragment.handler.removeCallbacksAndMessages(null);
        showRunnable.guideRunnable.fragment.scrollCounter = 4;

        // Pinned games open as links instead of launching; a pinned game without a linkUrl only
        // closes the guide.
        if (showRunnable.guideRunnable.fragment.config != null && showRunnable.guideRunnable.fragment.config.pinnedIds != null && showRunnable.guideRunnable.fragment.config.pinnedIds.contains(showRunnable.guideRunnable.game.id)) {
            if (!TextUtils.isEmpty(showRunnable.guideRunnable.game.linkUrl)) {
                Uri uri = Uri.parse(showRunnable.guideRunnable.game.linkUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                showRunnable.guideRunnable.fragment.startActivity(intent);
            }
        } else {
            showRunnable.guideRunnable.fragment.jumpListener.setGameNameAndIcon(showRunnable.guideRunnable.game.name, showRunnable.guideRunnable.game.icon);
            Leto.getInstance().jumpMiniGameWithAppId(showRunnable.guideRunnable.fragment.getActivity(), showRunnable.guideRunnable.game.id, showRunnable.guideRunnable.fragment.jumpListener);
        }

        String id = IdGenerator.generateId();
        EventReporter.gameStates.remove(showRunnable.guideRunnable.game.id);
        EventReporter.gameStates.put(showRunnable.guideRunnable.game.id, id);

        CacheManager.getInstance(StartGame.getContext()).put("GUIDE", GameCenterFragment.VERSION_CODE);
        showRunnable.guideRunnable.layout.removeView(showRunnable.guideRunnable.guideView);

        try {
            JSONObject object = new JSONObject();
            object.put("gid", showRunnable.guideRunnable.game.id);
            object.put("sc", "8");
            object.put("oid", "1");

            List<String> ids = Leto.getInstance().getCacheGameList(StartGame.getContext());
            // c is "0" when Leto already caches the game and "1" otherwise, as for the background
            // tap.
            object.put("c", ids.contains(showRunnable.guideRunnable.game.id) ? "0" : "1");
            EventReporter.report(showRunnable.guideRunnable.fragment.getContext(), EventReporter.EVENT_GAME_CLICK, object);
        } catch (Exception e) {
        }
    }
}
