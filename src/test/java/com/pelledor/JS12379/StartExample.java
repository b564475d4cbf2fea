package com.pelledor.JS12379;

import android.Manifest;

import com.pelledor.JS12379.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the stand-in backend, then the app from its launcher as Android starts
 * it, with a screenshot of each screen in target/screens/. Android's part only: grant the location
 * permission as a user would have, launch, run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Backend.launch();
        Backend.screenshot(Backend.splash, "1-splash");
        Backend.idleFor(3000);
        System.out.println("Screens: " + Backend.screenshot(main, "2-main").getParentFile().getAbsolutePath());
    }
}
