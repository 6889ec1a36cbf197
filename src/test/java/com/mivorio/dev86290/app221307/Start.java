package com.mivorio.dev86290.app221307;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: `./start SCREEN` runs this to open a launcher activity in the host and print what it
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * This is a JUnit test only so that Robolectric hosts the screen. Nothing is asserted, and the
     * output goes to stdout.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // With no start.screen property this opens Podcast3030. The name is looked up in this
        // package, so give a simple class name.
        String screen = System.getProperty("start.screen", "Podcast3030");
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("com.mivorio.dev86290.app221307." + screen);
        Activity activity = AppHost.start(cls).get();
        // start.wait is in milliseconds and defaults to 3000.
        AppHost.pump(Long.getLong("start.wait", 3000L));
        System.out.print("--- screen ---\n" + AppHost.describe(activity));
        // Only the latest toast is printed; earlier toasts are not shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("--- end ---");
    }
}
