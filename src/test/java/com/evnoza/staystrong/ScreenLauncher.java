/*
 * Renders one app screen for inspection rather than asserting anything. It signs in, builds the
 * named activity and replays the clicks from the system properties. It then dumps every window's
 * visible texts and a PNG of it, plus the latest toast. Each click is resolved against the windows
 * open at that moment, so a dialog opened by one click can be the target of the next.
 */
package com.evnoza.staystrong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Random;

/**
 * The start command's host, left out of the test run: one screen of the app as a signed-in user of the seed sees
 * it. -Dscreen=GameActivity or LeaderboardActivity; -Duser (a seed user, Chen by default); -Dclicks: taps, in
 * order, on views named by id or by the words they show, "btn*30" for 30 taps at scattered points and "btn*30."
 * for 30 on one pixel; -Dseconds: how long the screen runs after them. Each window is saved as
 * target/screen-N.png and its texts are printed.
 */
public class ScreenLauncher extends Device {

    /**
     * Source of scattered tap points; it is unseeded, so each run lands differently.
     */
    final Random finger = new Random();

    @Test
    public void launch() throws Exception {
        signIn(System.getProperty("user", "Chen"));
        // Screen names are relative to the test's package, e.g. "LeaderboardActivity".
        Class<?> screen = Class.forName(getClass().getPackage().getName() + "." + System.getProperty("screen", "GameActivity"));
        Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
        run(3);
        // An empty property splits into one empty string, which is skipped below.
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            // "btn*30." splits into "btn" and "30."; the dot is stripped before parsing, which
            // gives 30 taps, and an entry without a star is one tap.
            String[] target = click.split("\\*");
            View view = find(target[0]);
            if (view == null) throw new IllegalArgumentException("nothing on the screen is called " + target[0]);
            int taps = target.length > 1 ? Integer.parseInt(target[1].replace(".", "")) : 1;
            for (int i = 0; i < taps; i++) {
                // Only a trailing dot on the whole entry selects the centre pixel.
                boolean onePixel = click.endsWith(".");
                // nextInt needs a positive bound, so the view must already be laid out.
                tap(view, onePixel ? view.getWidth() / 2 : finger.nextInt(view.getWidth()), onePixel ? view.getHeight() / 2 : finger.nextInt(view.getHeight()));
            }
            // Two seconds after each entry let handlers and backend replies settle before the next
            // lookup.
            run(2);
        }
        run(Integer.getInteger("seconds", 3));

        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Window i is printed and saved under the same index.
        for (int i = 0; i < names.length; i++) {
            View root = windows.getRootView(names[i]);
            System.out.println("== window " + i + " (target/screen-" + i + ".png)");
            print(root);
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen-" + i + ".png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The view with that id or showing those words, in the topmost window that has one. */
    View find(String name) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Walks from the last-added root, the topmost window, downwards.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            // getIdentifier yields 0 for an unknown name, and the text search then runs.
            View view = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
            if (view == null) view = findWords(root, name);
            if (view != null) return view;
        }
        return null;
    }

    static View findWords(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(words)) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        // Depth-first in child order; the first exact match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findWords(((ViewGroup) view).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    static void print(View view) {
        // Web pages are reported even when hidden, because this check comes before the visibility
        // test.
        if (view instanceof WebView) System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
