/*
 * Base for the Robolectric tests and the screen launcher, giving them a reseeded backend, a
 * signed-in user and ways to drive the main looper. Code under test posts work to the main looper
 * from other threads and waits on the backends. Tests therefore advance through waitFor and run,
 * which idle the looper in a polling loop, and through tap, which idles once after the gesture.
 * signIn writes shared preferences and the static OAuthHandler tokens, so it must run before the
 * activity under test is built.
 */
package com.evnoza.staystrong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnoza.staystrong.util.OAuthHandler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

/** Test host: what a device and the sign-in outside the app give it, for the tests and the screen launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

    /**
     * Copied into OAuthHandler's static fields by signIn.
     */
    static final String TWITTER_TOKEN = "chen-twitter-token";
    static final String TWITTER_TOKEN_SECRET = "chen-twitter-token-secret";

    /**
     * Shared with the app under test, so preferences written here are the ones its screens read.
     */
    Application app = RuntimeEnvironment.getApplication();

    /** Puts the backend back to its seed. */
    static void seed() throws Exception {
        // The seed script must exit with 0; otherwise the test fails before it starts.
        assertEquals(0, new ProcessBuilder("node", "stubs/parse-server/seed.js").inheritIO().start().waitFor());
    }

    /** Signs in as the seed's user, as the app's sign-in does: userInfo, the Twitter tokens and a Facebook session. */
    ParseObject signIn(String userName) throws Exception {
        // getFirst throws when no user has that name, so only seed users can sign in.
        ParseObject user = ParseQuery.getQuery("User").whereEqualTo("userName", userName).getFirst();
        // commit writes synchronously, so the activity built next sees these values.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", userName)
                .putString("profilePhotoUrl", user.getString("profilePhotoUrl"))
                .putString("user_parse_id", user.getObjectId())
                .commit();
        OAuthHandler.accessToken = TWITTER_TOKEN;
        OAuthHandler.accessTokenSecret = TWITTER_TOKEN_SECRET;
        // Opens a Facebook session from a fixed token, so share code finds an active session
        // without a login screen.
        Session.openActiveSessionWithAccessToken(app, AccessToken.createFromExistingAccessToken(
                "made-up-facebook-token", null, null, AccessTokenSource.TEST_USER, null), null);
        return user;
    }

    /** The tweets that the Twitter API stand-in has accepted, in order. */
    static List<String> tweets() throws Exception {
        Path log = Path.of("stubs/twitter/run/tweets.log");
        // A missing log reads as no tweets.
        return Files.exists(log) ? Files.readAllLines(log) : List.of();
    }

    /** Runs the main looper until the condition holds, as the app's threads and the backends answer. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each wait gets 30 seconds before it fails, naming the condition.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first lets posted Runnables, such as a downloaded photo, land before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("gave up waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Lets the app, its threads and the backends run for the given seconds. */
    static void run(int seconds) throws Exception {
        // seconds * 1000L is computed as a long, so large second counts cannot overflow an int.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger's tap at (x, y) in the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 20 ms apart, so the view sees a click rather than a drag or a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handlers queued by the gesture before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
