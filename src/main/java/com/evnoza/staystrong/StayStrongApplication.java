/*
 * Connects the Parse client once per process, pointing it at the server named in the manifest's
 * meta-data before any screen runs.
 */
package com.evnoza.staystrong;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;

public class StayStrongApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The app id and client key are read from the manifest's meta-data by the builder itself.
            Bundle settings = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .server(settings.getString("com.parse.SERVER_URL"))
                    .build());
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package lookup fails, Parse cannot be configured, so the checked
            // exception becomes a start-up crash.
            throw new IllegalStateException(e);
        }
    }
}
