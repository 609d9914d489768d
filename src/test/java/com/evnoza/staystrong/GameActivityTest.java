/*
 * Plays whole rounds on the game screen against a freshly seeded backend and checks what a
 * finished round writes to local settings and to the user's backend row. Each test starts with a
 * best of 10, a total of 100 and 4 attempts in settings. playRound taps, shortens the clock after
 * the first tap and waits for the end dialog. chenInBackend polls the backend until the expected
 * value appears, because saving runs asynchronously.
 */
package com.evnoza.staystrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.RoundedDrawable;
import com.makeramen.RoundedImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class GameActivityTest extends Device {

    ParseObject chen;
    SharedPreferences settings;
    ActivityController<GameActivity> screen;
    GameActivity game;

    @Before
    public void signInAndStart() throws Exception {
        seed();
        chen = signIn("Chen");
        settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putInt("topScore", 10).putInt("topAllScore", 100).putInt("attemptsCount", 4).commit();
        screen = Robolectric.buildActivity(GameActivity.class).setup();
        game = screen.get();
        // Taps are given in view coordinates, so the button must have a size before any tap lands
        // on it.
        waitFor("the button's layout", () -> game.btn.getWidth() > 0);
    }

    /** Taps the button, each tap at its own point or all on one pixel, and lets the clock run out. */
    AlertDialog playRound(int taps, boolean onePixel) throws Exception {
        for (int i = 0; i < taps; i++) {
            // Scattered taps move 7 px across and 3 px down each time, so tap 0 lands at (10, 20)
            // and tap 19 at (143, 77); one-pixel mode puts every tap at (50, 50).
            tap(game.btn, onePixel ? 50 : 10 + 7 * i, onePixel ? 50 : 20 + 3 * i);
            // Set after the first tap, which starts the round, so the round ends about 2 seconds
            // later instead of running the full clock.
            if (i == 0) game.remainingTime = 2;
        }
        // Every tap must count, including the one that started the clock.
        assertEquals(String.valueOf(taps), ((TextView) game.findViewById(R.id.score_textview)).getText().toString());
        waitFor("the end of the round", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("00:00", ((TextView) game.findViewById(R.id.time_textview)).getText().toString());
        assertTrue(!game.btn.isEnabled());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    ParseObject chenInBackend(String changedKey, int expected) throws Exception {
        // Polls by object id until the watched key holds the expected value, then fetches once
        // more to read the rest of the row.
        waitFor("the backend's " + changedKey, () -> ParseQuery.getQuery("User").get(chen.getObjectId()).getInt(changedKey) == expected);
        return ParseQuery.getQuery("User").get(chen.getObjectId());
    }

    @Test
    public void firstTapStartsTheRoundAndANewBestIsSavedHereAndInTheBackend() throws Exception {
        Button btn = game.btn;
        assertTrue(btn.getText().length() > 0);
        // 20 taps beat the seeded best of 10.
        AlertDialog dialog = playRound(20, false);

        assertEquals("", btn.getText().toString());
        assertEquals("Game Finished", shadowOf(dialog).getTitle().toString());
        assertEquals("You have finished the game with score 20", shadowOf(dialog).getMessage().toString());
        assertEquals(20, settings.getInt("topScore", 0));
        // The total is 100 plus 20, and attempts are 4 plus 1.
        assertEquals(120, settings.getInt("topAllScore", 0));
        assertEquals(5, settings.getInt("attemptsCount", 0));
        ParseObject row = chenInBackend("topAllScore", 120);
        assertEquals(20, row.getInt("topScore"));
        assertEquals(5, row.getInt("attemptsCount"));
    }

    @Test
    public void aRoundBelowTheBestKeepsItButCountsTowardsTheTotals() throws Exception {
        // Raises the best to 50, so a 3-tap round falls below it.
        settings.edit().putInt("topScore", 50).commit();
        playRound(3, false);

        assertEquals(50, settings.getInt("topScore", 0));
        // 100 + 3 = 103: the total and the attempts still grow.
        assertEquals(103, settings.getInt("topAllScore", 0));
        assertEquals(5, settings.getInt("attemptsCount", 0));
        ParseObject row = chenInBackend("topAllScore", 103);
        assertEquals(5, row.getInt("attemptsCount"));
        // The backend's best must equal what it held at sign-in.
        assertEquals(chen.getInt("topScore"), row.getInt("topScore"));
    }

    @Test
    public void tapsOnOnePixelAreCaughtAndNoScoreIsSaved() throws Exception {
        // All 20 taps land on one pixel.
        AlertDialog dialog = playRound(20, true);

        assertEquals("Cheating Detected", shadowOf(dialog).getTitle().toString());
        waitFor("the cheater row", () -> !ParseQuery.getQuery("cheater").whereEqualTo("user_id", chen.getObjectId()).find().isEmpty());
        List<ParseObject> cheaters = ParseQuery.getQuery("cheater").find();
        // This counts every cheater row, not only this user's, so it relies on the seed holding
        // none.
        assertEquals(1, cheaters.size());
        assertEquals(20, cheaters.get(0).getInt("score"));
        assertEquals(10, settings.getInt("topScore", 0));
        assertEquals(100, settings.getInt("topAllScore", 0));
        assertEquals(4, settings.getInt("attemptsCount", 0));
        // Read right after the cheater row exists: the user's row must still match its sign-in
        // values.
        ParseObject row = ParseQuery.getQuery("User").get(chen.getObjectId());
        assertEquals(chen.getInt("attemptsCount"), row.getInt("attemptsCount"));
        assertEquals(chen.getInt("topAllScore"), row.getInt("topAllScore"));
    }

    @Test
    public void aRoundLeftWhenTheScreenIsDestroyedEndsWithIt() throws Exception {
        tap(game.btn, 10, 20);
        game.remainingTime = 2;
        // Tears the screen down about 2 seconds before the round would end; run(3) goes past that
        // point.
        screen.pause().stop().destroy();
        run(3);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No dialog and no extra attempt: the abandoned round is neither finished nor counted.
        assertEquals(4, settings.getInt("attemptsCount", 0));
    }

    @Test
    public void theProfilePhotoReplacesThePlaceholder() throws Exception {
        RoundedImageView photo = (RoundedImageView) game.findViewById(R.id.profile_pic);
        // The seed's photo of Chen is plain blue; the placeholder is grey.
        waitFor("the photo", () -> ((RoundedDrawable) photo.getDrawable()).toBitmap().getPixel(40, 40) == 0xFF1E88E5);
        // The same radius, 255, that LeaderboardAdapter passes to the downloader.
        assertEquals(255f, photo.getCornerRadius(), 0f);
    }
}
