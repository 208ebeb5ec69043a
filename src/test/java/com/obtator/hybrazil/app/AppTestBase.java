package com.obtator.hybrazil.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import wordpress.WordPressSite;

/** Runs each test against the stand-in site, started before it and stopped after. */
public abstract class AppTestBase {

    protected WordPressSite site;

    @Before
    public void startSite() throws Exception {
        site = WordPressSite.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Runs the main looper, where AsyncTasks deliver their results, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Switches MainActivity's pager to a tab and returns the tab's fragment. */
    protected static Fragment openTab(MainActivity activity, int position) {
        activity.mViewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }
}
