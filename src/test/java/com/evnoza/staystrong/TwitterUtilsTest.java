/*
 * Exercises TwitterUtils posting against credentials held in OAuthHandler's static fields,
 * checking each outcome through the list that tweets() returns. Because those fields are shared
 * between tests, the setup restores the valid token and secret before every test runs. One test
 * checks that a bad secret posts nothing, and the other checks the posted image's scaled size.
 */
package com.evnoza.staystrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evnoza.staystrong.util.OAuthHandler;
import com.evnoza.staystrong.util.TwitterUtils;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class TwitterUtilsTest extends Device {

    @Before
    public void signInToTwitter() {
        OAuthHandler.accessToken = TWITTER_TOKEN;
        OAuthHandler.accessTokenSecret = TWITTER_TOKEN_SECRET;
    }

    @Test
    public void aTweetSignedWithTheWrongSecretIsRefused() throws Exception {
        // The count is taken before the secret is corrupted, so an unchanged size afterwards
        // proves that nothing was posted.
        int before = tweets().size();
        OAuthHandler.accessTokenSecret = "not-the-secret";

        assertFalse(TwitterUtils.postTweet("Hello (again)!"));
        assertEquals(before, tweets().size());
    }

    @Test
    public void anImageIsUploadedAsAJpegScaledToFitWithItsStatus() throws Exception {
        // At 1600×1200, scaling to fit halves both sides, which gives the 800×600 asserted below.
        Bitmap image = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(TwitterUtils.postMultiPart(file.toURI().toString(), "Look at this!"));
        List<String> tweets = tweets();
        String last = tweets.get(tweets.size() - 1);
        // Passing the last tweet as the failure message shows the actual posted text when the
        // prefix does not match.
        assertTrue(last, last.startsWith("{\"status\":\"Look at this!\",\"media\":{\"width\":800,\"height\":600,"));
    }
}
