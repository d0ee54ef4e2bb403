/*
 * Checks that a login with a seeded farmer account ends on MainActivity and that the home screen
 * fills its headline list and weather text. Each test gets a new AppDriver in setUp, and tearDown
 * stops it.
 */
package com.solvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Starts the program in its host: the launcher from the manifest, a fresh install, a seeded user's login, the home tab. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void startsAndReachesTheHomeTab() throws Exception {
        d.login("farmer01", "farmer123");
        assertEquals("com.solvino.rebuildthird.activity.MainActivity", d.current.getClass().getName());
        final RecyclerView top = d.view(R.id.rv_top);
        // The adapter may be set or filled after login returns, so this condition is polled
        // instead of asserted once. It guards against a null adapter before counting items.
        d.waitFor("the headlines", new Callable<Boolean>() {
            public Boolean call() {
                return top.getAdapter() != null && top.getAdapter().getItemCount() > 0;
            }
        });
        assertTrue(d.text(R.id.tv_weather).length() > 0);
    }
}
