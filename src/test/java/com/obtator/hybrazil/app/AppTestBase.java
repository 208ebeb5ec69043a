package com.obtator.hybrazil.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Installs a package on the device, as Play services or another app would be. */
    protected static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Switches MainActivity's pager to a tab and returns the tab's fragment. */
    protected static Fragment openTab(MainActivity activity, int position) {
        activity.mViewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Opens JsonPostWp as the app does and waits until it shows what the site answered. */
    protected static JsonPostWp openPost(Intent intent) throws InterruptedException {
        JsonPostWp post = Robolectric.buildActivity(JsonPostWp.class, intent).setup().get();
        waitUntil(() -> post.findViewById(R.id.layPost).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, post.findViewById(R.id.layLoading).getVisibility());
        return post;
    }
}
