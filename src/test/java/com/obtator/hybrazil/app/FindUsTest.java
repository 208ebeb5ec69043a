/*
 * Checks the find-us tab (pager index 4). Each link view, when clicked, starts an activity whose
 * action and URI are compared with the app's string resources. The address text switches the pager
 * to the map tab, whose WebView holds the map HTML resource.
 */
package com.obtator.hybrazil.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindUsTest extends AppTestBase {

    /**
     * Clicks the view and returns the intent it started. getNextStartedActivity removes that
     * intent from the queue, so each tap is checked against its own intent.
     */
    private static Intent tap(MainActivity activity, View tab, int id) {
        tab.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachLinkOpensItsTargetAndTheAppWhenInstalled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View tab = openTab(activity, 4).getView();
        Object[][] links = {
                {R.id.imageButtonFacebook, Intent.ACTION_VIEW, activity.getString(R.string.find_us_facebook_url)},
                {R.id.textViewTwitter, Intent.ACTION_VIEW, activity.getString(R.string.find_us_twitter_url)},
                {R.id.imageButtonYoutube, Intent.ACTION_VIEW, activity.getString(R.string.find_us_youtube_url)},
                {R.id.textViewPhone, Intent.ACTION_VIEW, activity.getString(R.string.find_us_phone_number)},
                {R.id.imageButtonEmail, Intent.ACTION_SENDTO, "mailto:" + activity.getString(R.string.find_us_email_email)}};
        for (Object[] link : links) {
            Intent started = tap(activity, tab, (Integer) link[0]);
            assertEquals(link[1], started.getAction());
            // Rebuilds the started URI as scheme, colon and scheme-specific part, so it can be
            // compared whole with the resource string.
            assertEquals(link[2], started.getScheme() + ":" + started.getData().getSchemeSpecificPart());
        }

        // Once the package named by the resource is installed, the text link starts an intent
        // whose data is the app URI resource instead of the web URL.
        installPackage(activity.getString(R.string.find_us_facebook_package));
        assertEquals(activity.getString(R.string.find_us_facebook_app), tap(activity, tab, R.id.textViewFacebook).getDataString());
    }

    @Test
    public void addressOpensTheMapsTabShowingTheMap() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        openTab(activity, 4).getView().findViewById(R.id.textViewAddress).performClick();
        // Index 5 is the map tab, which the address click must select.
        assertEquals(5, activity.mViewPager.getCurrentItem());

        WebView map = (WebView) openTab(activity, 5).getView();
        assertEquals(activity.getString(R.string.html_google_maps), shadowOf(map).getLastLoadDataWithBaseURL().data);
    }
}
