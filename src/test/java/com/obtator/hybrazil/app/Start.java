package com.obtator.hybrazil.app;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (surefire runs it only when asked: see README): starts the stand-in
 * site, launches MainActivity under Robolectric, the Android host here, on a device with Play
 * services installed, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        installPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ViewPager pager = activity.mViewPager;
        PagerAdapter tabs = pager.getAdapter();
        System.out.println(activity.getTitle());
        for (int i = 0; i < tabs.getCount(); i++)
            System.out.println((i == pager.getCurrentItem() ? " [" : "  ") + tabs.getPageTitle(i) + (i == pager.getCurrentItem() ? "]" : ""));

        ListView posts = (ListView) openTab(activity, pager.getCurrentItem()).getView().findViewById(R.id.listViewPosts);
        waitUntil(() -> posts.getAdapter().getCount() > 0);
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            View row = posts.getAdapter().getView(i, null, posts);
            System.out.println();
            for (int id : new int[] {R.id.txtListPostTitle, R.id.txtListPostAuthor, R.id.txtListPostDate,
                    R.id.txtListPostExcerpt, R.id.txtListPostCategories, R.id.txtListPostTags, R.id.txtListPostComments})
                System.out.println("  " + ((TextView) row.findViewById(id)).getText().toString().trim());
        }
    }
}
