/*
 * Checks the app's cold start from the launcher. Backend.launch must have left the coordinate
 * database in place and opened MainActivity with a five-page pager. The test then taps each
 * bottom-navigation tab and checks that the pager moves to that page and that its fragment is
 * resumed.
 */
package com.pelledor.JS12379.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherCopiesTheCoordinateDbThenOpensMainWithFivePages() {
        Backend.start();
        MainActivity main = Backend.launch();
        File db = main.getDatabasePath("coordinate.db");
        assertTrue(db.exists());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());

        ViewGroup tabs = main.findViewById(R.id.bottomNavigation);
        // The loop walks from the last tab down to the first, so each later click targets a page
        // other than the one just checked. A page left over from the previous step therefore
        // cannot satisfy the assertions.
        for (int i = 4; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            Backend.idleFor(100);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).isResumed());
        }
    }
}
