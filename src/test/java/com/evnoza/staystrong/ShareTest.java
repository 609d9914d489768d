/*
 * Drives the leaderboard's share button for a signed-in user whose settings hold a best of 42, a
 * total of 300 and 7 rounds. It checks the share dialog, the texts filled in from those numbers
 * and what each channel does. open builds the screen and clicks share, and shareDialog waits for
 * the two cells, which appear only once the template has arrived. Unlike the other tests this
 * class does not reseed, so the tweet check counts tweets before and after.
 */
package com.evnoza.staystrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ShareTest extends Device {

    LeaderboardActivity board;

    @Before
    public void signInAndOpenTheLeaderboard() throws Exception {
        // Signs in before the settings are written, so the screen built in open reads them.
        signIn("Chen");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("topScore", 42).putInt("topAllScore", 300).putInt("attemptsCount", 7).commit();
    }

    void open() {
        board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        // The click starts the share flow, whose dialog appears asynchronously.
        board.findViewById(R.id.sharebutton).performClick();
    }

    /** The share dialog's cells, once the Score template has arrived and the dialog is laid out. */
    GridView shareDialog() throws Exception {
        waitFor("the share dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Share via ...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        GridView cells = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The GridView adds its cells during layout, so their count is awaited too.
        waitFor("the cells", () -> cells.getChildCount() == 2);
        return cells;
    }

    static String word(GridView cells, int i) {
        return ((TextView) cells.getChildAt(i).findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void aBlockedPlayerGetsTheNoticeAndNoShareDialog() throws Exception {
        // The string "true", not a boolean, marks the player as blocked.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("blocked", "true").commit();
        open();
        // Two seconds let any dialog the click triggers appear before the latest one is read.
        run(2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notification", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sorry! We can't allow you to share"));
    }

    @Test
    public void theDialogOffersBothChannelsWithTheTemplateFilledFromSettings() throws Exception {
        open();
        GridView cells = shareDialog();

        assertEquals("Facebook", word(cells, 0));
        assertEquals("Twitter", word(cells, 1));
        // 42, 300 and 7 are substituted into the caption, description and tweet fields.
        assertEquals("I tapped 42 times in 60 seconds!", board.caption);
        assertEquals("That makes 300 taps in 7 rounds of Stay Strong.", board.description);
        assertEquals("My best: 42 taps (60s) on 'Stay Strong'! Beat it * 7 rounds", board.twitterShare);
    }

    @Test
    public void facebookOpensTheFeedDialogWithTheFilledTexts() throws Exception {
        open();
        // Cell 0 holds Facebook, as the previous test checks.
        tap(shareDialog().getChildAt(0), 10, 10);

        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed instanceof WebDialog);
        // The feed dialog's WebView URL carries the texts as query parameters.
        Uri url = Uri.parse(shadowOf(find(feed.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals("Stay Strong", url.getQueryParameter("name"));
        assertEquals("I tapped 42 times in 60 seconds!", url.getQueryParameter("caption"));
        assertEquals("That makes 300 taps in 7 rounds of Stay Strong.", url.getQueryParameter("description"));
        assertEquals("http://127.0.0.1:1337/", url.getQueryParameter("link"));
        assertEquals("http://127.0.0.1:1337/photos/blue.png", url.getQueryParameter("picture"));
    }

    @Test
    public void twitterTweetsTheFilledText() throws Exception {
        // Counted first, because the log keeps tweets from earlier runs.
        int before = tweets().size();
        open();
        tap(shareDialog().getChildAt(1), 10, 10);

        // The toast marks the end of the tweet request.
        waitFor("the toast", () -> "Tweeted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> tweets = tweets();
        assertEquals(before + 1, tweets.size());
        // The log line is the JSON body the request carried.
        assertEquals("{\"status\":\"My best: 42 taps (60s) on 'Stay Strong'! Beat it * 7 rounds\"}", tweets.get(tweets.size() - 1));
    }

    /**
     * Depth-first, returning the first view of the given type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
