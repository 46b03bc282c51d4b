/*
 * Handles taps from the game list for GameCenterFragment, reading and writing its package-private
 * fields directly. A game tap switches the recommend dialog off, then launches the game by id when
 * online or, when offline, only a game already in Leto's cache, using package data saved in local
 * history; either way the click is reported with sc "1" and an interstitial may follow. Link items
 * open their URL with ACTION_VIEW, and gated actions go through AdGate into GameCheckCallback.
 */
package com.zalteto.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.LetoScene;
import com.pelnefen.game.base.bean.GameModel;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.adapter.GameAdapter;
import com.zalteto.model.GameItem;
import com.zalteto.model.GameRecord;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.utils.EventReporter;

import java.util.List;

import org.json.JSONObject;

class GameItemClickListener implements GameAdapter.GameItemListener {
    final GameCenterFragment fragment;

    GameItemClickListener(GameCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGameClick(final GameItem gameItem, final String position) {

        try {
            // A counter of 4 keeps later scroll stops from scheduling the recommend dialog.
            fragment.handler.removeCallbacksAndMessages(null);
            fragment.scrollCounter = 4;
        } catch (Exception e) {
        }

        fragment.jumpListener.setGameNameAndIcon(gameItem.name, gameItem.icon);

        if (fragment.networkConnected) {
            if (fragment.getActivity() != null) {
                Leto.getInstance().jumpMiniGameWithAppId(fragment.getActivity(), gameItem.id, fragment.jumpListener);
            }

            try {
                JSONObject object = new JSONObject();
                object.put("gid", gameItem.id);
                object.put("sc", "1");
                object.put("p", position);
                object.put("c", "0");
                EventReporter.report(fragment.getActivity(), EventReporter.EVENT_GAME_CLICK, object);
            } catch (Exception e) {
            }

            fragment.maybeShowInterstitial(gameItem.id);
        } else {
            if (fragment.getActivity() == null) {
                return;
            }

            List<String> gameIds = Leto.getInstance().getCacheGameList(fragment.getActivity());
            // 已缓存的游戏离线启动，反之，提示开启网络。
            if (gameIds.contains(gameItem.id)) {
                // Any exception while building the model or launching skips the launch and the
                // click report, but the interstitial check below still runs.
                try {
                    GameRecord record = new HistoryGameDao(StartGame.getContext()).findById(gameItem.id);
                    GameModel model = new GameModel();
                    // List ids are strings and are parsed to int for GameModel; a non-numeric id
                    // throws into the catch.
                    model.setId(Integer.parseInt(gameItem.id));
                    model.setName(gameItem.name);
                    model.setIcon(gameItem.icon);
                    model.setPackageurl(record.getPackageUrl());
                    model.setIs_more(1);
                    model.setVersion(record.getVersion());

                    model.setDeviceOrientation("portrait");
                    model.setClassify(7);
                    if (fragment.getActivity() != null) {
                        Leto.getInstance().jumpGameWithGameInfo(fragment.getActivity(), gameItem.id, gameItem.id, model, LetoScene.GAMECENTER, fragment.jumpListener);
                    }

                    JSONObject object = new JSONObject();
                    object.put("gid", gameItem.id);
                    object.put("sc", "1");
                    object.put("p", position);
                    object.put("c", "1");
                    EventReporter.report(fragment.getActivity(), EventReporter.EVENT_GAME_CLICK, object);
                } catch (Exception e) {
                }

                fragment.maybeShowInterstitial(gameItem.id);
            } else {
                fragment.showToast(fragment.getString(R.string.network_error));
            }
        }
    }

    @Override
    public void onGameLinkClick(GameItem gameItem, String position) {
        if (!TextUtils.isEmpty(gameItem.linkUrl)) {
            Uri uri = Uri.parse(gameItem.linkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onGameAction(GameItem game, String position, boolean needCheck) {
        try {
            // needCheck picks AdGate's "1" or "2" argument and also becomes GameCheckCallback's
            // remove flag, so only checked actions act on the result.
            fragment.adGate.check(new GameCheckCallback(this, needCheck, game, position), game.id, needCheck ? "1" : "2");
        } catch (Exception e) {

        }
    }
}
