/*
 * Shows one list of game records in a four-column grid. A tap hands the game to the mini-game SDK
 * to launch and reports a click event. Records given to setGames are kept in games: they reach the
 * adapter at once if it exists, otherwise in onCreateView. A successful launch writes the game and
 * the current time into the history table, and a failed launch reports a launch-error event.
 */
package com.zalteto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.listener.JumpError;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.activity.UserCenterActivity;
import com.zalteto.adapter.GameHistoryAdapter;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.model.GameRecord;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.GameLaunchListener;

import java.util.List;

import org.json.JSONObject;

/**
 * One tab of the user centre: a grid of games (history or favourites); a tap launches the game.
 * setGames may come before the view exists; the list is then shown once it does.
 */
public class GameListFragment extends Fragment {
    private GameHistoryAdapter adapter;
    private List<GameRecord> games;
    private View emptyView;

    /**
     * One listener serves every launch from this fragment; each tap sets its name and icon just
     * before the jump.
     */
    private GameLaunchListener launchListener = new GameLaunchListener() {
        @Override
        public void onError(String gameId, JumpError error, String msg) {
            try {
                JSONObject object = new JSONObject();
                object.put("gid", gameId);
                object.put("msg", msg);
                // A failure while building or sending the event is ignored, so reporting cannot
                // break the launch path.
                EventReporter.report(StartGame.getContext(), EventReporter.EVENT_LAUNCH_ERROR, object);
            } catch (Exception e) {
            }
        }

        @Override
        public void onMGCLaunched(GameRecord record) {
            // Uses the record form of updateLastPlayed, so a game not yet in the history gets a
            // row.
            new HistoryGameDao(StartGame.getContext()).updateLastPlayed(record);
        }
    };

    public void setGames(List<GameRecord> records) {
        this.games = records;
        // Before onCreateView, or after onDestroyView clears it, adapter is null and only the
        // field is updated.
        if (adapter != null) {
            adapter.setGames(records);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_list, container, false);
        emptyView = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.rv_games);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new GameHistoryAdapter(getContext());
        adapter.setEmptyListener(new GameHistoryAdapter.HistoryEmptyListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                // Runs on every setGames of the adapter; a null list counts as empty and shows the
                // empty view.
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        adapter.setItemListener(new GameHistoryAdapter.HistoryItemListener() {
            @Override
            public void onItemClick(GameRecord record, String source) {
                // A tap after the fragment has left its activity launches nothing.
                if (getActivity() == null) {
                    return;
                }
                launchListener.setGameNameAndIcon(record.name, record.icon);
                // The id is passed as text, e.g. record id 42 becomes "42".
                Leto.getInstance().jumpMiniGameWithAppId(getActivity(), "" + record.id, launchListener);
                try {
                    JSONObject object = new JSONObject();
                    object.put("gid", "" + record.id);
                    // "sc" is the user centre's selected tab at the time of the tap, and "p" is
                    // the cell position the adapter passes in.
                    object.put("sc", "" + UserCenterActivity.selectedTab);
                    object.put("p", source);
                    object.put("c", "0");
                    EventReporter.report(getActivity(), EventReporter.EVENT_GAME_CLICK, object);
                } catch (Exception e) {
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Shows any list received before the view existed. If none has arrived, games is null and
        // the empty view is shown.
        adapter.setGames(games);
        return view;
    }

    @Override
    public void onDestroyView() {
        // With the adapter cleared, later setGames calls only store the list until the view is
        // made again.
        adapter = null;
        super.onDestroyView();
    }
}
