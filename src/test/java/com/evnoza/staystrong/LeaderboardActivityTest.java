/*
 * Opens the leaderboard screen against a freshly seeded backend and compares its header and list
 * with rows expected from the seed. The header score comes from local settings, so each test
 * writes it before building the screen. The list and the rank come from the backend, so they are
 * awaited with waitFor.
 */
package com.evnoza.staystrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardActivityTest extends Device {

    SharedPreferences settings;

    @Before
    public void signIn() throws Exception {
        seed();
        signIn("Chen");
        settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Reads the text of the TextView with that id inside a row or a screen.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row of the list as "rank name score attempts". */
    static List<String> rows(LeaderboardActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.leaderborardListView);
        List<String> rows = new ArrayList<>();
        // Asks the adapter for every position with a null convertView, so all rows are read
        // whether or not the ListView has laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.rank_number) + " " + text(row, R.id.user_name) + " " + text(row, R.id.user_score) + " " + text(row, R.id.user_attempts));
        }
        return rows;
    }

    @Test
    public void challengersAreTheUnblockedByBestScoreWithMyRank() throws Exception {
        // A leaderboardLimit of 3 caps the list at three rows.
        settings.edit().putInt("topScore", 150).putInt("leaderboardLimit", 3).commit();
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        View screen = board.getWindow().getDecorView();

        assertTrue(((Button) board.findViewById(R.id.challengersButton)).isSelected());
        // The header shows the local 150, while the list shows the backend's 120 for the same
        // user.
        assertEquals("150", text(screen, R.id.user_score));
        // The rank and the name share one TextView, as "rank name".
        waitFor("the rank", () -> text(screen, R.id.user_name).equals("2 Chen"));
        // The list is read only once mAdapter has been set.
        waitFor("the list", () -> board.mAdapter != null);
        assertEquals(List.of("1 Amira 180 6", "2 Bilal 150 12", "3 Chen 120 5"), rows(board));
    }

    @Test
    public void ambassadorsAreTheUnblockedByTotalScoreAndTheTabsSwapColours() throws Exception {
        settings.edit().putInt("topAllScore", 500).commit();
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        View screen = board.getWindow().getDecorView();
        // The challengers list and rank must load before the tabs are switched.
        waitFor("the challengers", () -> board.mAdapter != null && text(screen, R.id.user_name).equals("5 Chen"));
        Button challengers = (Button) board.findViewById(R.id.challengersButton);
        Button ambassadors = (Button) board.findViewById(R.id.ambassadorsButton);

        // performClick runs the handler synchronously, so the header and colours are checked at
        // once and the list later.
        ambassadors.performClick();

        assertEquals("500", text(screen, R.id.user_score));
        int silly = board.getResources().getColor(R.color.sillycolor);
        int white = board.getResources().getColor(R.color.white);
        // The chosen tab takes sillycolor, and the other turns white.
        assertEquals(silly, ambassadors.getCurrentTextColor());
        assertEquals(white, challengers.getCurrentTextColor());
        assertTrue(ambassadors.isSelected() && !challengers.isSelected());
        waitFor("the rank", () -> text(screen, R.id.user_name).equals("2 Chen"));
        // The adapter's flag turning false means the list now shows total scores.
        waitFor("the ambassadors", () -> !board.mAdapter.topScore);
        // With no leaderboardLimit written here, five rows appear, in descending total.
        assertEquals(List.of("1 Bilal 1500 12", "2 Amira 900 6", "3 Chen 480 5", "4 Emre 270 3", "5 Farah 60 1"), rows(board));
    }
}
