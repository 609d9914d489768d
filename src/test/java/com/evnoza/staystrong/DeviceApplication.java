/*
 * Replaces the app's Application under Robolectric. It sets up the device before
 * StayStrongApplication connects Parse, and undoes that connection when each test ends, so the
 * next test's start connects afresh.
 */
package com.evnoza.staystrong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.Parse;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

/**
 * Test host: the app's process as a device runs it. Installing grants the manifest's permissions before the app
 * starts, the media service can play R.raw.sound, and Parse ends with the process after each test.
 */
public class DeviceApplication extends StayStrongApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // A 50 ms duration with no preparation delay, so a sound played by the game finishes
        // almost at once under the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/" + R.raw.sound),
                new ShadowMediaPlayer.MediaInfo(50, 0));
        super.onCreate();
    }

    /**
     * The before-test and prepare-test hooks need nothing here.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // destroy is not public, so it is looked up with getDeclaredMethod and opened with
            // setAccessible; invoke(null) suits a static method.
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing method fails the run loudly rather than leaving Parse connected across
            // tests.
            throw new IllegalStateException(e);
        }
    }
}
